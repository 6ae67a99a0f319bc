package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

/**
 * Evenly spaced items, given the spacing first: the spacing of GridSpacingDecoration2 without
 * outer edges.
 */
public class GridSpacingDecoration extends GridSpacingDecoration2 {

    public GridSpacingDecoration(int spacing, int spanCount) {
        super(spanCount, spacing, false);
    }
}
