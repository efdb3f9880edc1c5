package standin.device;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for a device part the Robolectric host lacks: Google Play services' fused location provider, which never
 * answers without them. The device's position is the system property {@value #PROPERTY} ("latitude,longitude", e.g.
 * -Dstandin.location=34.7335,135.5002); with none set there is no fix, as on a device without one. The client serves
 * the calls the code makes: getLastLocation and getCurrentLocation give the position (null without a fix, cancelled
 * through a cancelled token), requestLocationUpdates registers a callback or listener and, with a fix, delivers it
 * once on the given looper (the calling thread's for null) or executor (the device stays where it is),
 * removeLocationUpdates unregisters it, so a removed callback gets nothing more.
 */
@Implements(LocationServices.class)
public class ShadowLocationServices {

    public static final String PROPERTY = "standin.location";

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return client();
    }

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return client();
    }

    /** The device's position now, or null without a fix. */
    static Location position() {
        String setting = System.getProperty(PROPERTY, "").trim();
        if (setting.isEmpty()) {
            return null;
        }
        String[] latLng = setting.split(",");
        Location location = new Location("fused");
        location.setLatitude(Double.parseDouble(latLng[0].trim()));
        location.setLongitude(Double.parseDouble(latLng[1].trim()));
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static FusedLocationProviderClient client() {
        Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (self, method, args) -> {
                    switch (method.getName()) {
                        case "getLastLocation":
                            return Tasks.forResult(position());
                        case "getCurrentLocation":
                            return ((CancellationToken) args[1]).isCancellationRequested() ? Tasks.forCanceled() : Tasks.forResult(position());
                        case "requestLocationUpdates": {
                            if (args.length != 3) {
                                break;
                            }
                            Object receiver = args[1] instanceof Executor ? args[2] : args[1];
                            Executor executor = args[1] instanceof Executor ? (Executor) args[1]
                                    : new Handler(args[2] != null ? (Looper) args[2] : Looper.myLooper())::post;
                            registered.add(receiver);
                            Location fix = position();
                            if (fix != null) {
                                executor.execute(() -> {
                                    if (!registered.contains(receiver)) {
                                        return;
                                    }
                                    if (receiver instanceof LocationCallback) {
                                        ((LocationCallback) receiver).onLocationResult(LocationResult.create(Collections.singletonList(fix)));
                                    } else {
                                        ((LocationListener) receiver).onLocationChanged(fix);
                                    }
                                });
                            }
                            return Tasks.forResult(null);
                        }
                        case "removeLocationUpdates":
                            registered.remove(args[0]);
                            return Tasks.forResult(null);
                        case "flushLocations":
                            return Tasks.forResult(null);
                        case "equals":
                            return self == args[0];
                        case "hashCode":
                            return System.identityHashCode(self);
                        case "toString":
                            return "FusedLocationProviderClient stand-in";
                        default:
                            break;
                    }
                    throw new UnsupportedOperationException("FusedLocationProviderClient." + method.getName() + " is not stood in");
                });
    }
}
