package utility;

/**
 * The collage editor keeps a field of this type; nothing calls it.
 */
public class UtilityHelper {
}
