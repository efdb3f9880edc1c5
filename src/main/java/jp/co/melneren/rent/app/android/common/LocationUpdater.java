/*
 * Wraps the fused location client and is itself the LocationCallback it registers, so continuous
 * fixes and availability changes arrive here and go to the LocationCallbacks listener. The start
 * methods also report how the registration task ends, and requestCurrentLocation asks for a single
 * high-accuracy fix delivered to onLocation. Every request method first checks permission and then
 * creates the shared client lazily. stopLocationUpdates cancels any pending single fix through the
 * shared token source and unregisters this callback.
 */
package jp.co.melneren.rent.app.android.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import androidx.core.content.ContextCompat;

public class LocationUpdater extends LocationCallback {

    private Context context;
    private LocationCallbacks callback;
    private CancellationTokenSource cancellationSource;

    public LocationUpdater(Context context, LocationCallbacks callback) {
        this.context = context;
        this.callback = callback;
        // There is one current token source per instance. Once stopLocationUpdates cancels it,
        // a fresh source replaces it so later calls to requestCurrentLocation still run.
        this.cancellationSource = new CancellationTokenSource();
    }

    /**
     * The methods ending in 2 mirror the LocationCallback and task-listener methods of the same
     * name. onLocation is called only by requestCurrentLocation, and only with a non-null
     * location.
     */
    public interface LocationCallbacks {
        void onLocationAvailability2(LocationAvailability locationAvailability);
        void onLocationResult2(LocationResult locationResult);
        void onComplete2(Task<Void> task);
        void onFailure2(Exception e);
        void onCanceled2();
        void onSuccess2(Void aVoid);
        void onLocation(Location location); // 1回限りの座標取得の場合
    }

    /**
     * Stays null until the first request that passes the permission check, then one client is
     * shared by all three request methods and by stopLocationUpdates.
     */
    private FusedLocationProviderClient locationClient = null;

    /** ビルダーから生成した条件でGPS座標取得を開始する */
    public void startLocationUpdatesFromBuilder(LocationRequest.Builder builder) {
        // Returns silently unless at least one of fine or coarse location is granted, so no
        // callback of any kind fires on a denial.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(context);
        }

        // The task listeners below report whether registering the request worked, not individual
        // fixes; the fixes arrive later through onLocationResult on this object.
        locationClient.requestLocationUpdates(builder.build(), this, null)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (callback != null) {
                            callback.onComplete2(task);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onFailure2(e);
                        }
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        if (callback != null) {
                            callback.onCanceled2();
                        }
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (callback != null) {
                            callback.onSuccess2(aVoid);
                        }
                    }
                });
    }

    /** GPS座標取得を開始する */
    public void startLocationUpdates(LocationRequest locationRequest) {
        // Same flow as the builder variant, except the caller supplies an already built request.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(context);
        }

        locationClient.requestLocationUpdates(locationRequest, this, null)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (callback != null) {
                            callback.onComplete2(task);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        if (callback != null) {
                            callback.onFailure2(e);
                        }
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        if (callback != null) {
                            callback.onCanceled2();
                        }
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (callback != null) {
                            callback.onSuccess2(aVoid);
                        }
                    }
                });
    }

    /**
     * The pending single-fix request is cancelled through the old token before a fresh source
     * replaces it. Unregistering this callback stops onLocationResult and onLocationAvailability
     * from being forwarded.
     */
    public void stopLocationUpdates() {
        if (cancellationSource != null) {
            cancellationSource.cancel();
            cancellationSource = new CancellationTokenSource();
        }
        if (locationClient != null) {
            locationClient.removeLocationUpdates(this);
        }
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        // The callback is read at delivery time and may be null, in which case the event is
        // dropped after super runs.
        super.onLocationAvailability(locationAvailability);
        if (callback != null) {
            callback.onLocationAvailability2(locationAvailability);
        }
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        if (callback != null) {
            callback.onLocationResult2(locationResult);
        }
    }

    /**
     * Requests one fix instead of a stream, and needs no earlier startLocationUpdates call.
     */
    public void requestCurrentLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (locationClient == null) {
            locationClient = LocationServices.getFusedLocationProviderClient(context);
        }

        // The context must be an Activity, because the success listener is registered with it as
        // an activity-scoped listener, which the task library removes when that activity stops.
        // The fix is requested only while the current token is not cancelled.
        if (cancellationSource.getToken().isCancellationRequested() == false) {
            Task<Location> current = locationClient.getCurrentLocation(
                    LocationRequest.PRIORITY_HIGH_ACCURACY,
                    cancellationSource.getToken()
            );

            // 結果通知
            current.addOnSuccessListener(((Activity) context), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    handleLocation(location);
                }

                // メインスレッドでのコールバック処理
                public void handleLocation(Location location) {
                    // getCurrentLocation can succeed with a null location when none is available;
                    // that case is dropped without notifying the listener.
                    if (location != null && callback != null) {
                        callback.onLocation(location);
                    }
                }
            });

        }
    }
}
