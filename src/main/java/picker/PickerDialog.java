package picker;

/**
 * The collage editor keeps fields of this type and of its Callback; nothing calls them.
 */
public class PickerDialog {
    public interface Callback {
    }
}
