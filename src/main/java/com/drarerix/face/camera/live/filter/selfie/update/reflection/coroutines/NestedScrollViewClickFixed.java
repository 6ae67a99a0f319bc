/*
 * Lets the owner switch off touch scrolling and passes every change of the scroll offset to a
 * single listener. Scrolling is switched off by returning false from both touch hooks, while
 * scroll changes are reported after NestedScrollView has processed them.
 */
package com.drarerix.face.camera.live.filter.selfie.update.reflection.coroutines;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * The shop's scroll container: scrolling can be switched off (an empty list), and scroll changes
 * go to one listener.
 */
public class NestedScrollViewClickFixed extends NestedScrollView {
    /**
     * While false, both touch hooks report the event as unhandled without calling the parent, so
     * no drag or intercept happens; scrolls made from code still run and are still reported.
     */
    private boolean scrollingEnabled = true;
    private ScrollChangeListener scrollChangeListener;

    public NestedScrollViewClickFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    /**
     * Only one listener is kept: setting another replaces it, and null stops the reports.
     */
    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        scrollChangeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(this, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    public interface ScrollChangeListener {
        void onScrollChanged(NestedScrollViewClickFixed v, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
