package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import com.photo.frame.collageFunction.textsticker.BaseData;

/**
 * Matrix and effect settings of one StickerView. The saved sticker bitmap is drawn at xPos, yPos
 * under canvasMatrix.
 */
public class StickerData extends BaseData {
    public float xPos;
    public float yPos;
    int blur;
    float motionBlurDistance;
    float motionBlurAngle;
    int focalZoomHorizontal;
    int focalZoomVertical;
}
