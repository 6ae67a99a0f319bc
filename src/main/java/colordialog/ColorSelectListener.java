package colordialog;

import android.content.DialogInterface;

/** OK of the colour dialog: the colour chosen on the wheel. */
public interface ColorSelectListener {
    void onColorSelected(DialogInterface d, int selectedColor, Integer[] allColors);
}
