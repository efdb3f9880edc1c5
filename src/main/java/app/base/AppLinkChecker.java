package app.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import jp.co.melneren.rent.app.android.common.Logger;

/**
 * Opens a link in the app or browser that handles it, and tells whether one did.
 */
public class AppLinkChecker {

    private final Activity activity;

    public AppLinkChecker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Starts the view intent for the URI; false when the URI is null or nothing can open it.
     */
    public boolean tryOpen(Uri uri) {
        if (uri == null) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.warnWithThrowable("リンクを開けるアプリがありません。：uri=" + uri, e);
            return false;
        }
    }

    /**
     * Same as tryOpen: the link is opened when it can be.
     */
    public boolean canOpen(Uri uri) {
        return tryOpen(uri);
    }
}
