package standin.device;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stands in for a device part the Robolectric host lacks: Google Play services' map renderer, without which
 * SupportMapFragment.getMapAsync never calls onMapReady. getMapAsync hands the screen, on the main looper, the maps
 * library's own GoogleMap built on a small delegate kept here: markers (position, title, icon, z-index, tag, info
 * window), the camera (positions, latitude/longitude moves, zooms and bounds, fitted as on a 1080-pixel square view),
 * the map's and UiSettings' switches, and the click and camera listeners, which the camera moves tell on the main
 * looper as a device does. The library's CameraUpdateFactory and BitmapDescriptorFactory get delegates whose updates
 * and icons this map reads. The fragment's view is a plain map area, where the library's own view would be its notice
 * that Google Play services are missing; no tiles are drawn. A test acts on the map as a finger does through
 * {@link #tapMarker} and {@link #tapMap} on the fragment's shadow (Shadow.extract).
 */
@Implements(SupportMapFragment.class)
public class ShadowSupportMapFragment {

    private static final int VIEW_PX = 1080;
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /** GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION: a move the app asked for. */
    private static final int REASON_DEVELOPER_ANIMATION = 3;

    @RealObject
    private SupportMapFragment fragment;

    private GoogleMap map;
    private final Map<String, Object> settings = new HashMap<>();
    private final Map<String, Object> uiSettings = new HashMap<>();
    /** marker delegate -> its properties, in the order added */
    private final Map<Object, Map<String, Object>> markers = new LinkedHashMap<>();
    /** listener setter name -> {listener interface, the library's listener} */
    private final Map<String, Object[]> listeners = new HashMap<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int nextMarkerId;

    @Implementation
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Implementation
    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (map == null) {
            initialiseFactory(CameraUpdateFactory.class);
            initialiseFactory(BitmapDescriptorFactory.class);
            map = new GoogleMap(proxy(IGoogleMapDelegate.class, this::onMap));
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** Titles of the map's markers, in the order they were added. */
    public List<String> markerTitles() {
        List<String> titles = new ArrayList<>();
        markers.values().forEach(m -> titles.add((String) m.get("Title")));
        return titles;
    }

    /** The title of the marker whose info window shows, or null. */
    public String infoWindowTitle() {
        for (Map<String, Object> m : markers.values()) {
            if (Boolean.TRUE.equals(m.get("InfoWindowShown"))) {
                return (String) m.get("Title");
            }
        }
        return null;
    }

    public CameraPosition cameraPosition() {
        return camera;
    }

    /**
     * Taps the visible marker of this title: its click listener is told, and unless that consumes the tap the marker
     * shows its info window and the camera centres on it.
     */
    public void tapMarker(String title) {
        for (Map.Entry<Object, Map<String, Object>> e : markers.entrySet()) {
            Map<String, Object> m = e.getValue();
            if (title.equals(m.get("Title")) && !Boolean.FALSE.equals(m.get("Visible"))) {
                if (!Boolean.TRUE.equals(tell("setOnMarkerClickListener", e.getKey()))) {
                    showInfoWindow(e.getKey());
                    move(new Update("newLatLng", new Object[]{m.get("Position")}));
                }
                return;
            }
        }
        throw new AssertionError("no marker " + title + " on the map: " + markerTitles());
    }

    /** Taps the map away from any marker. */
    public void tapMap(LatLng point) {
        markers.values().forEach(m -> m.put("InfoWindowShown", false));
        tell("setOnMapClickListener", point);
    }

    private Object onMap(Object self, Method method, Object[] args) {
        String name = method.getName();
        switch (name) {
            case "getCameraPosition": return camera;
            case "getMinZoomLevel": return MIN_ZOOM;
            case "getMaxZoomLevel": return MAX_ZOOM;
            case "moveCamera":
            case "animateCamera":
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                move(ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                return null;
            case "addMarker": return addMarker((MarkerOptions) args[0], method.getReturnType());
            case "clear": markers.clear(); return null;
            case "getUiSettings": return proxy(IUiSettingsDelegate.class, (p, m, a) -> property(uiSettings, m, a));
            default:
                if (name.startsWith("setOn") || name.equals("setInfoWindowAdapter")) {
                    listeners.put(name, new Object[]{method.getParameterTypes()[0], args[0]});
                    return null;
                }
                return property(settings, method, args);
        }
    }

    private Object addMarker(MarkerOptions options, Class<?> delegateType) {
        Map<String, Object> m = new HashMap<>();
        m.put("Id", "m" + nextMarkerId++);
        m.put("Position", options.getPosition());
        m.put("Title", options.getTitle());
        m.put("Snippet", options.getSnippet());
        m.put("ZIndex", options.getZIndex());
        m.put("Visible", options.isVisible());
        m.put("Alpha", options.getAlpha());
        m.put("Rotation", options.getRotation());
        m.put("Flat", options.isFlat());
        m.put("Draggable", options.isDraggable());
        m.put("Icon", options.getIcon() == null ? null : options.getIcon().zzb());
        m.put("Tag", ObjectWrapper.wrap(null));
        Object marker = proxy(delegateType, (self, method, args) -> {
            // The maps library's names (play-services-maps 17.0.0) for Marker's setTag, getTag, setIcon, equals and
            // hashCode are zze, zzk, zzg, zzj(marker) and zzj().
            switch (method.getName()) {
                case "remove": markers.remove(self); return null;
                case "zze": m.put("Tag", args[0]); return null;
                case "zzk": return m.get("Tag");
                case "zzg": m.put("Icon", args[0]); return null;
                case "zzj": return args == null ? (Object) System.identityHashCode(self) : (Object) (self == args[0]);
                case "showInfoWindow": showInfoWindow(self); return null;
                case "hideInfoWindow": m.put("InfoWindowShown", false); return null;
                default: return property(m, method, args);
            }
        });
        markers.put(marker, m);
        return marker;
    }

    private void showInfoWindow(Object marker) {
        markers.forEach((k, m) -> m.put("InfoWindowShown", k == marker));
    }

    /** A camera update as CameraUpdateFactory asked for it: the factory method's name and arguments. */
    private static final class Update {
        final String kind;
        final Object[] args;

        Update(String kind, Object[] args) {
            this.kind = kind;
            this.args = args;
        }
    }

    private void move(Object update) {
        Update u = (Update) update;
        LatLng target = camera.target;
        float zoom = camera.zoom;
        switch (u.kind) {
            case "newCameraPosition": target = ((CameraPosition) u.args[0]).target; zoom = ((CameraPosition) u.args[0]).zoom; break;
            case "newLatLng": target = (LatLng) u.args[0]; break;
            case "newLatLngZoom": target = (LatLng) u.args[0]; zoom = (Float) u.args[1]; break;
            case "zoomIn": zoom += 1; break;
            case "zoomOut": zoom -= 1; break;
            case "zoomTo": zoom = (Float) u.args[0]; break;
            case "zoomBy":
            case "zoomByWithFocus": zoom += (Float) u.args[0]; break;
            case "scrollBy": {
                double degreesPerPx = 360 / (256 * Math.pow(2, zoom));
                target = new LatLng(target.latitude - (Float) u.args[1] * degreesPerPx, target.longitude + (Float) u.args[0] * degreesPerPx);
                break;
            }
            case "newLatLngBounds":
            case "newLatLngBoundsWithSize": {
                LatLngBounds bounds = (LatLngBounds) u.args[0];
                int padding = (Integer) u.args[u.args.length - 1];
                int width = u.args.length == 4 ? (Integer) u.args[1] : VIEW_PX;
                int height = u.args.length == 4 ? (Integer) u.args[2] : VIEW_PX;
                target = bounds.getCenter();
                double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude + 360) % 360;
                double ySpan = mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude);
                zoom = (float) Math.min(log2((width - 2 * padding) * 360 / (256 * lngSpan)),
                        log2((height - 2 * padding) * 2 * Math.PI / (256 * ySpan)));
                break;
            }
            default: throw new UnsupportedOperationException("camera update " + u.kind);
        }
        if (u.kind.equals("newCameraPosition")) {
            CameraPosition p = (CameraPosition) u.args[0];
            camera = new CameraPosition(target, clamp(zoom), p.tilt, p.bearing);
        } else {
            camera = new CameraPosition(target, clamp(zoom), camera.tilt, camera.bearing);
        }
        CameraPosition moved = camera;
        new Handler(Looper.getMainLooper()).post(() -> {
            tell("setOnCameraMoveStartedListener", REASON_DEVELOPER_ANIMATION);
            tell("setOnCameraMoveListener");
            tell("setOnCameraChangeListener", moved);
            tell("setOnCameraIdleListener");
        });
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }

    private static float clamp(float zoom) {
        return Float.isNaN(zoom) ? MAX_ZOOM : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Tells the listener set through this setter, if any, by its interface's one method; returns its answer. */
    private Object tell(String setter, Object... args) {
        Object[] listener = listeners.get(setter);
        if (listener == null || listener[1] == null) {
            return null;
        }
        for (Method m : ((Class<?>) listener[0]).getDeclaredMethods()) {
            if (Modifier.isAbstract(m.getModifiers())) {
                try {
                    return m.invoke(listener[1], args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    /** The library's static initialiser of a factory's delegate (zza), given one that describes each call. */
    private static void initialiseFactory(Class<?> factory) {
        try {
            for (Method init : factory.getMethods()) {
                if (init.getName().equals("zza") && Modifier.isStatic(init.getModifiers()) && init.getParameterCount() == 1
                        && init.getParameterTypes()[0].isInterface()) {
                    init.invoke(null, proxy(init.getParameterTypes()[0], (p, m, a) -> ObjectWrapper.wrap(new Update(m.getName(), a))));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** setX keeps a value that getX/isX give back; unset values read as Java's defaults, or true for UiSettings' isX. */
    private Object property(Map<String, Object> values, Method method, Object[] args) {
        String name = method.getName();
        Class<?> type = method.getReturnType();
        if (name.startsWith("set") && args != null && args.length == 1) {
            values.put(name.substring(3), args[0]);
            return type == boolean.class ? Boolean.TRUE : null;
        }
        if ((name.startsWith("get") || name.startsWith("is")) && (args == null || args.length == 0)) {
            Object value = values.get(name.substring(name.startsWith("is") ? 2 : 3));
            if (value != null) {
                return value;
            }
            if (values == uiSettings && type == boolean.class) {
                return !name.equals("isZoomControlsEnabled");
            }
        }
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            switch (method.getName()) {
                case "equals": if (method.getDeclaringClass() == Object.class) return self == args[0]; break;
                case "hashCode": if (method.getDeclaringClass() == Object.class) return System.identityHashCode(self); break;
                case "toString": if (method.getDeclaringClass() == Object.class) return type.getSimpleName(); break;
                case "asBinder": return null;
                default: break;
            }
            return handler.invoke(self, method, args);
        });
    }
}
