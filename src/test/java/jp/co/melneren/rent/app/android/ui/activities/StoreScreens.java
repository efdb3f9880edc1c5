package jp.co.melneren.rent.app.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.maps.SupportMapFragment;
import java.time.Duration;
import jp.co.melneren.rent.app.android.LaunchScreen.AppDriver;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.logic.LoginBusiness;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;
import org.robolectric.shadow.api.Shadow;
import standin.device.ShadowSupportMapFragment;

/** Drives the store screens for StoreSearchTest and StoreDetailTest. */
final class StoreScreens {

    private StoreScreens() {
    }

    /** Starts the app (synced, past the first launch) on the reserve screen, logged in if asked. */
    static Activity home(boolean loggedIn) throws Exception {
        AppDriver.launch();
        ToyoRentaApplication.getPreference().setFirstLaunch(false);
        Activity home = AppDriver.launch();
        if (loggedIn) {
            LoginBusiness.login("member1", "Passw0rd1", (app.base.BaseActivity) home, null);
            settle(2000);
        }
        return home;
    }

    /** Opens the menu, as the reserve screen's header does. */
    static Activity menu(boolean loggedIn) throws Exception {
        Activity home = home(loggedIn);
        return AppDriver.start(new Intent(home, G9000_MenuActivity.class));
    }

    /** Runs the main looper while the background requests answer. */
    static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Presses a view and opens the screen it starts. */
    static Activity press(Activity activity, int viewId) throws Exception {
        activity.findViewById(viewId).performClick();
        settle(300);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started from " + activity, next);
        Activity started = AppDriver.start(next);
        settle(1500);
        return started;
    }

    static String screen(Activity activity) {
        return AppDriver.describe(activity);
    }

    /** The menu's store search opens the store selector in menu-search mode. */
    static Activity storeSearch(boolean loggedIn) throws Exception {
        return storeSearch(menu(loggedIn));
    }

    static Activity storeSearch(Activity menu) throws Exception {
        Activity selector = press(menu, R.id.shop_menu_area);
        assertTrue(selector.toString(), selector instanceof G2020_SelectStore);
        assertEquals(G2020_SelectStore.SelectionFlag.MenuSearch, selector.getIntent().getSerializableExtra("SELECTION_FLAG"));
        return selector;
    }

    /** The screen's map, to look at and to tap as a finger does. */
    static ShadowSupportMapFragment map(Activity activity) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SupportMapFragment) {
                return Shadow.extract(fragment);
            }
        }
        throw new AssertionError("no map on " + activity);
    }

    /** Hands each finished screen's result to the screen below it, from the top of the stack down to the first. */
    static void unwind(Activity... stack) throws Exception {
        for (int i = stack.length - 1; i > 0; i--) {
            assertTrue(stack[i] + " still open", stack[i].isFinishing());
            shadowOf(stack[i - 1]).receiveResult(stack[i].getIntent(), shadowOf(stack[i]).getResultCode(), shadowOf(stack[i]).getResultIntent());
            settle(300);
        }
    }

    /** The texts shown in a part of the screen, one a line. */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
