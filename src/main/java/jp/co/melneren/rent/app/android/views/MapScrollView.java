package jp.co.melneren.rent.app.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that holds a map or selectable rows. A child sets mapTouched on ACTION_DOWN, and the
 * scroll view then leaves the rest of that gesture to the child instead of scrolling.
 */
public class MapScrollView extends ScrollView {
    /** Set by a touched child; cleared when a new gesture starts. */
    public boolean mapTouched = false;

    public MapScrollView(Context context) {
        super(context);
    }

    public MapScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The scroll view sees ACTION_DOWN before its children, so the flag of the last gesture is
        // cleared here and the child sets it again.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mapTouched = false;
        }
        if (mapTouched) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
