package standin.device;

import java.lang.reflect.Field;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Stands in for device parts the Robolectric host lacks, by putting them in place before each test's Application is
 * created: the Android Keystore provider ({@link AndroidKeyStoreProvider}), Android's HTTPS error-status behaviour
 * ({@link AndroidHttpsConnections}), and a fresh app process. Robolectric finds
 * this plugin through META-INF/services, so every Robolectric run (tests and the start command) gets it with no
 * per-test code.
 */
public class DevicePartsPlugin implements TestEnvironmentLifecyclePlugin {

    /** Process-wide instances (class, static field) that a device's new app process starts without. */
    private static final String[][] PROCESS_SINGLETONS = {
            {"com.squareup.picasso.Picasso", "singleton"},
            {"jp.co.melneren.rent.app.android.common.ToyoRentaPreference", "instance"},
    };

    @Override
    public void onSetupApplicationState() {
        AndroidKeyStoreProvider.install();
        AndroidHttpsConnections.install();
        // Each test is a fresh app process on a device. A class that no earlier test initialised holds no instance
        // (and must not be initialised this early).
        try {
            Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
            for (String[] singleton : PROCESS_SINGLETONS) {
                Class<?> owner = Class.forName(singleton[0], false, DevicePartsPlugin.class.getClassLoader());
                if (!unsafe.shouldBeInitialized(owner)) {
                    Field field = owner.getDeclaredField(singleton[1]);
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
