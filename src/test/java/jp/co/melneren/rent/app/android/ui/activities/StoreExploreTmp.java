package jp.co.melneren.rent.app.android.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import java.time.Duration;
import jp.co.melneren.rent.app.android.LaunchScreen.AppDriver;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.logic.LoginBusiness;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class StoreExploreTmp {
    @After
    public void tearDown() { StandInBackend.reset(); }

    static void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    static Activity step(Activity a, int id) throws Exception {
        View v = a.findViewById(id);
        System.out.println("CLICK " + id + " on " + a.getClass().getSimpleName() + " view=" + v);
        v.performClick();
        idle(500);
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("NEXT " + next + " extras=" + (next == null ? null : next.getExtras()));
        if (next == null) return null;
        Activity n = AppDriver.start(next);
        idle(3000);
        System.out.println(AppDriver.describe(n));
        return n;
    }

    Activity g2020(G2020_SelectStore.SelectionFlag flag) throws Exception {
        AppDriver.launch();
        ToyoRentaApplication.getPreference().setFirstLaunch(false);
        Activity home = AppDriver.launch();
        Intent i = new Intent(home, G2020_SelectStore.class);
        i.putExtra("SELECTION_FLAG", flag);
        Activity a = AppDriver.start(i);
        idle(2000);
        System.out.println(AppDriver.describe(a));
        return a;
    }

    @Test public void region() throws Exception {
        Activity a = g2020(G2020_SelectStore.SelectionFlag.MenuSearch);
        Activity b = step(a, R.id.g2020_search_region);
        Activity c = step(b, 1);
        Activity d = step(c, 0);
        Activity e = step(d, R.id.radio_button);
    }
    @Test public void air() throws Exception {
        Activity a = g2020(G2020_SelectStore.SelectionFlag.MenuSearch);
        Activity b = step(a, R.id.g2020_search_aircraft);
        Activity c = step(b, 0);
        Activity d = step(c, 0);
    }
    @Test public void key() throws Exception {
        Activity a = g2020(G2020_SelectStore.SelectionFlag.MenuSearch);
        Activity k = step(a, R.id.g2020_search_store);
        android.widget.SearchView sv = k.findViewById(R.id.search_view);
        sv.performClick();
        sv.setQuery("新宿", false);
        idle(3000);
        System.out.println(AppDriver.describe(k));
    }
    @Test public void detail() throws Exception {
        Activity a = g2020(G2020_SelectStore.SelectionFlag.MenuSearch);
        LoginBusiness.login("member1", "Passw0rd1", (app.base.BaseActivity) a, null);
        idle(3000);
        Intent i = new Intent(a, G2690_DetailStoreActivity.class);
        i.putExtra("SELECTION_FLAG", G2020_SelectStore.SelectionFlag.MenuSearch);
        i.putExtra("SELECTION_STORE", new Stores().getStore("2701", "27"));
        Activity d = AppDriver.start(i);
        idle(3000);
        System.out.println(AppDriver.describe(d));
        step(d, R.id.g2692_go_to_task);
        idle(3000);
        System.out.println(AppDriver.describe(d));
        Activity m = AppDriver.start(new Intent(a, G9320_ManageUsualStoreActivity.class));
        idle(3000);
        System.out.println(AppDriver.describe(m));
        step(d, R.id.g2690_btn_bottom);
    }
}
