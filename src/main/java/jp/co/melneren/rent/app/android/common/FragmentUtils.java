/*
 * Adds a dialog fragment under a tag without a container view, and commits even after the activity
 * has saved its state, in which case the add can be lost on restore. Any exception is printed and
 * swallowed.
 */
package jp.co.melneren.rent.app.android.common;

import app.base.BaseActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

public abstract class FragmentUtils {
    public static void showFragment(BaseActivity baseActivity, DialogFragment fragment, String tag) {
        try {
            FragmentTransaction fragmentTransaction = baseActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(fragment, tag);
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
