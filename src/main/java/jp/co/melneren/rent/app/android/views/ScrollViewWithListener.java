/*
 * A scroll view that reports every scroll-position change to one registered listener and lets the
 * caller choose what onTouchEvent reports as consumed.
 */
package jp.co.melneren.rent.app.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ScrollViewWithListener extends ScrollView {
    private OnScrollListener listener;
    /**
     * The value onTouchEvent returns; false unless setTouchReturn changes it.
     */
    private boolean touchReturn = false;

    public ScrollViewWithListener(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (this.listener != null) {
            // Runs after super, so the listener sees the updated scroll position.
            this.listener.onScrollChanged2(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Scrolling still runs in super, but its own result is discarded in favour of touchReturn.
        super.onTouchEvent(event);
        return touchReturn;
    }

    public void setListener(OnScrollListener onScrollListener) {
        this.listener = onScrollListener;
    }

    public void setTouchReturn(boolean touchReturn) {
        this.touchReturn = touchReturn;
    }

    public interface OnScrollListener {
        void onScrollChanged2(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
