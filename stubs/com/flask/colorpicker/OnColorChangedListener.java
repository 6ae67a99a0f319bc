// Stand-in for the flask colour picker library (com.github.QuadFlask:colorpicker), which is not
// served on Maven Central: the listener that ColorPickerView reports the touched colour to.
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
