package jp.co.melneren.rent.app.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.time.Duration;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import standin.backend.StandInBackend;

/**
 * Starts the launcher activity that the manifest names, with the app's Application class, follows the
 * activities it starts until the screen settles, and prints the screen. Run by {@link LaunchMain}.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreen {

    @Test
    public void launch() throws Exception {
        Activity activity = AppDriver.launch();
        System.out.println(AppDriver.describe(activity));
    }

    /** Drives the app as a user's device would: starts activities, runs the main looper and waits for background work. */
    public static class AppDriver {
        /** The device's zone for {@link #launch()}: Japan, where the app is used; a test may set {@link #japanAt}. */
        public static TimeZone japan = TimeZone.getTimeZone("Asia/Tokyo");

        public static Activity launch() throws Exception {
            return launch(japan);
        }

        /**
         * Japan's zone under the ID the app checks ("Asia/Tokyo"), with an offset that puts the device's wall clock
         * at hour:minute now, whatever the real hour: for the flows that the app closes at night.
         */
        public static TimeZone japanAt(int hour, int minute) {
            long day = 24 * 3600_000L;
            long offset = Math.floorMod((hour * 60L + minute) * 60_000L - System.currentTimeMillis(), day);
            return new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Asia/Tokyo");
        }

        public static Activity launch(TimeZone timeZone) throws Exception {
            if (Boolean.getBoolean("app.log")) {
                ShadowLog.stream = System.err;
                flags.AppConfig.debugEnabled = true;
            }
            StandInBackend.start();
            TimeZone.setDefault(timeZone);
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
            main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            return follow(start(main), 60_000);
        }

        @SuppressWarnings("unchecked")
        public static Activity start(Intent intent) throws Exception {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        }

        /** Runs the looper until no new activity starts for a while; starts each activity the current one asks for. */
        public static Activity follow(Activity current, long timeoutMillis) throws Exception {
            long end = System.currentTimeMillis() + timeoutMillis;
            long quietSince = System.currentTimeMillis();
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    current = start(next);
                    quietSince = System.currentTimeMillis();
                    continue;
                }
                if (System.currentTimeMillis() - quietSince > 5_000) {
                    break;
                }
                Thread.sleep(50);
            }
            return current;
        }

        public static String describe(Activity activity) {
            StringBuilder sb = new StringBuilder("Screen: ").append(activity.getClass().getSimpleName()).append('\n');
            if (activity.getTitle() != null) {
                sb.append("Title: ").append(activity.getTitle()).append('\n');
            }
            appendTexts(activity.getWindow().getDecorView(), sb);
            return sb.toString();
        }

        private static void appendTexts(View view, StringBuilder sb) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                if (text != null && text.length() > 0) {
                    sb.append("  [").append(view.getClass().getSimpleName()).append("] ").append(text).append('\n');
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    appendTexts(group.getChildAt(i), sb);
                }
            }
        }
    }
}
