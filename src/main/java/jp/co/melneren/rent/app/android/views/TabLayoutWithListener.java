package jp.co.melneren.rent.app.android.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * TabLayout used by the tabbed screens (G2000, G3000, G4000); the screens set its touch listener.
 */
public class TabLayoutWithListener extends TabLayout {

    public TabLayoutWithListener(Context context) {
        super(context);
    }

    public TabLayoutWithListener(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayoutWithListener(final Context context, final AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
