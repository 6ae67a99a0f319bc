package app.attrs;

import sweet.face.camera.live.filter.selfie.R;

/** Styleable attribute arrays that custom views read with obtainStyledAttributes. */
public class AttributeIds {
    public static final int[] circleSizePaint = R.styleable.CircleSizePaint;
}
