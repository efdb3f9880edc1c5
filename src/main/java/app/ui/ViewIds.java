/*
 * Exposes the spacing_block view id through a static constant.
 */
package app.ui;

import jp.co.melneren.rent.app.android.R;

/**
 * VIEW_ID.
 */
public abstract class ViewIds {

    public static final int viewId;

    static {
        viewId = R.id.spacing_block;
    }
}
