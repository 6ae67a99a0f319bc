package listener;

/**
 * Reports the position tapped in a colour or item list (the brush colours, the collage pen
 * colours and the sticker pack strip).
 */
public interface ColorPickListener {
    void onColorPicked(int position);
}
