/*
 * Scroll view that calls a listener whenever a scroll change leaves its bottom edge within
 * scrollBottomMargin pixels of the end of its first child.
 */
package jp.co.melneren.rent.app.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class ExpandableScrollView extends ScrollView {

    /**
     * The default of 0 means only reaching the very bottom triggers the listener.
     */
    private int              scrollBottomMargin = 0;
    private ScrollToBottomListener scrollToBottomListener;

    public ExpandableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View view = getChildAt(0);

        if (scrollToBottomListener != null && view != null) {
            // Example: view height 800, child height 2000, margin 100. The listener fires once t
            // reaches 1100, and again on each further scroll change while near the bottom.
            if((t + getHeight()) >= (view.getHeight() - scrollBottomMargin)) {
                scrollToBottomListener.onScrollToBottom(this);
            }
        }
    }

    public void setScrollBottomMargin(int margin) {
        scrollBottomMargin = margin;
    }
    
    public void setScrollToBottomListener(ScrollToBottomListener listener) {
        scrollToBottomListener = listener;
    }

    public interface ScrollToBottomListener {
        void onScrollToBottom(ExpandableScrollView scrollView);
    }
}
