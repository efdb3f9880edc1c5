package standin.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import java.security.SecureRandom;
import java.util.Base64;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stands in for a device part the Robolectric host lacks: Google Play services' push registration, which
 * FirebaseMessaging asks for the device token. getToken() returns a completed Task holding a random token made once per
 * app installation and kept, as on a device, in that installation's data (so it lasts as long as the app's data does,
 * at most the JVM's life on this host). getInstance() hands out the instance without the default FirebaseApp, which
 * the host never initialises (it runs no content providers such as FirebaseInitProvider).
 */
@Implements(FirebaseMessaging.class)
public class ShadowFirebaseMessaging {

    /** Preferences file in the app's data that holds the installation's token. */
    private static final String STORE = "standin_fcm_registration";

    private static final SecureRandom RANDOM = new SecureRandom();

    private static FirebaseMessaging instance;

    @Implementation
    protected static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = Shadow.newInstanceOf(FirebaseMessaging.class);
        }
        return instance;
    }

    @Implementation
    protected Task<String> getToken() {
        synchronized (ShadowFirebaseMessaging.class) {
            SharedPreferences store = RuntimeEnvironment.getApplication().getSharedPreferences(STORE, Context.MODE_PRIVATE);
            String token = store.getString("token", null);
            if (token == null) {
                token = newToken();
                store.edit().putString("token", token).commit();
            }
            return Tasks.forResult(token);
        }
    }

    /** A registration token: an installation id, a colon and a random registration part. */
    private static String newToken() {
        return random(16) + ":" + random(105);
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
