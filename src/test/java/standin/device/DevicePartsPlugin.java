package standin.device;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Stands in for device parts the Robolectric host lacks, by putting them in place before each test's Application is
 * created: the Android Keystore provider ({@link AndroidKeyStoreProvider}). Robolectric finds this plugin through
 * META-INF/services, so every Robolectric run (tests and the start command) gets it with no per-test code.
 */
public class DevicePartsPlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        AndroidKeyStoreProvider.install();
        // Each test is a fresh app process on a device; Picasso's process-wide instance must not outlive it.
        // A class that no earlier test initialised holds no instance (and must not be initialised this early).
        try {
            Class<?> picasso = Class.forName("com.squareup.picasso.Picasso", false, DevicePartsPlugin.class.getClassLoader());
            java.lang.reflect.Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            if (!((sun.misc.Unsafe) theUnsafe.get(null)).shouldBeInitialized(picasso)) {
                java.lang.reflect.Field singleton = picasso.getDeclaredField("singleton");
                singleton.setAccessible(true);
                singleton.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
