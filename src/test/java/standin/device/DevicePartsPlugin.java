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
    }
}
