package jp.co.melneren.rent.app.android.common;

import app.base.BaseActivity;
import androidx.fragment.app.G_2;
import androidx.fragment.app.e_2;

public abstract class FragmentUtils {
    public static void showFragment(BaseActivity baseActivity, e_2 fragment, String tag) {
        // Any exception is printed and swallowed, so callers get no signal that the fragment was
        // not shown.
        try {
            G_2 fragmentTransaction = baseActivity.getSupportFragmentManager().p();
            fragmentTransaction.e(fragment, tag);
            fragmentTransaction.h();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
