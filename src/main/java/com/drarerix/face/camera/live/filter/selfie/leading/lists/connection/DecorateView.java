/*
 * Base view for decoration layers, with do-nothing defaults for matrix, data, selection, hit
 * testing and removal that subclasses override. It also holds the touch-up listener and clears
 * selection on sibling layers. It runs a confirm dialog that removes a layer from its parent and
 * reports the deletion through StickerView.DecorateListener.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.photo.frame.collageFunction.textsticker.BaseData;
import com.photo.frame.collageFunction.textsticker.MyMatrix;

import sweet.face.camera.live.filter.selfie.R;

public class DecorateView extends View {

    protected OnDecorateTouchUpListener onTouchUpListener;

    public DecorateView(Context context) {
        super(context);
    }

    public void setMatrix(MyMatrix matrix) {
    }

    public BaseData getData() {
        return null;
    }

    public boolean isEditing() {
        return false;
    }

    public void setDecorateViewSelected(boolean isSelected) {

    }

    public void onRemoved() {
    }

    /**
     * Deselects the other layers in the same parent, so only one layer is selected at a time.
     */
    protected void deselectOthers() {
        ViewGroup parent = (ViewGroup) getParent();
        // A detached view has no parent, so the loop does not run; this view's own selection is
        // left as it is.
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child != this && child instanceof DecorateView)
                ((DecorateView) child).setDecorateViewSelected(false);
        }
    }

    public boolean isHit(float x, float y) {
        return false;
    }

    /**
     * Every point yields -2 unless a subclass overrides this.
     */
    public float getScaleLimit(float x, float y) {
        return -2;
    }

    public void setOnDecorateViewTouchUp(OnDecorateTouchUpListener listener) {
        this.onTouchUpListener = listener;
    }

    /**
     * Removal happens only if view is still attached. onRemoved is called on this layer, not on
     * view, and when a listener is given, view must be a StickerView because it is cast for the
     * callback. The negative button or cancelling leaves everything in place.
     */
    public void showDeleteConfirm(Context mContext, final View view,
                                  final StickerView.DecorateListener decorateListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(R.string.delete_image_message)
                .setCancelable(true)
                .setPositiveButton(mContext.getString(R.string.positive_dialog_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                ViewGroup viewGroup = (ViewGroup) view.getParent();
                                if (viewGroup != null) {
                                    viewGroup.removeView(view);
                                    DecorateView.this.onRemoved();
                                    if (decorateListener != null) {
                                        decorateListener.onStickerDeleted((StickerView) view);
                                    }
                                }
                            }
                        })
                .setNegativeButton(mContext.getString(R.string.negative_dialog_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public interface OnDecorateTouchUpListener {
        void onTouchUp(BaseData data);
    }
}
