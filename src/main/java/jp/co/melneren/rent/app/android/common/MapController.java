/*
 * Drives one GoogleMap. The constructor sets the display and centers on Tokyo station, and it
 * seeds a camera builder that moveCamera reuses. showStoreMarkers replaces all store markers,
 * tagging each with its store key and recording it in markersByKey, so that clicks and
 * showStoreInfoWindow can find stores by key. The marker from moveCamera is kept apart in
 * currentMarker and is not removed by clearMarkers. Marker clicks reach the listener field as it
 * is when the click happens, so setListener and clearListener work at any time.
 */
package jp.co.melneren.rent.app.android.common;

import android.location.Location;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.melneren.rent.app.android.R;
import app.util.AppUtils;
import jp.co.melneren.rent.app.android.db.models.Stores;

/**
 * GoogleMapを利用するためのユーティリティクラスです。
 */
public class MapController {
    /** GoogleMap */
    private GoogleMap map;
    /** カメラ位置のビルダー */
    private CameraPosition.Builder cameraBuilder;
    /** moveCameraで表示するマーカー */
    private Marker currentMarker;

    /** 東京駅の緯度経度情報 */
    public static final LatLng tokyoLatLng = new LatLng(35.681167, 139.767052);

    /**
     * 地図上での店舗選択リスナーインターフェースです。
     * GoogleMap画面上で店舗のマーカーが選択されたときに通知されます。
     */
    public interface StoreSelectListener {
        /**
         * 地図上で店舗が選択された際にコールされます。
         * @param key 選択された店舗のユニークキー
         */
        void onStoreSelected(String key);
    }

    /**
     * 店舗のユニークキーとマーカーオブジェクトを保持する連想配列
     */
    private Map markersByKey = new HashMap<>();

    /** 店舗地点選択リスナー実装クラスのインスタンス */
    private StoreSelectListener listener = null;

    /** コンストラクタ */
    public MapController(GoogleMap map) {
        this.map = map;

        // 基本的な表示の設定を行う
        this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.map.setBuildingsEnabled(true);

        this.map.getUiSettings().setZoomControlsEnabled(true);

        // 東京駅を中心にカメラを移動する
        CameraPosition camera = new CameraPosition(tokyoLatLng, 14.0f, 0, 0);
        // Zoom 14 with tilt and bearing 0.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(camera));

        // Seeded after the move, so the builder starts with tilt and bearing 0. moveCamera later
        // changes only zoom and target on this same builder.
        this.cameraBuilder = new CameraPosition.Builder(map.getCameraPosition());
    }

    /**
     * 新しい店舗リストを作成して最寄り店舗へのカメラ移動処理に渡し、そのリストを返します。
     */
    public ArrayList getNearestStores(LatLng currentLatLng) {
        // The list given to the helper is the same instance returned, so anything the helper finds
        // is shown on the map from that list.
        ArrayList stores = new ArrayList<>();
        moveToNearestStoreSimple(stores, currentLatLng);
        return stores;
    }

    /**
     * Distance is the straight-line meters in results[0] from Location.distanceBetween. The strict
     * comparison keeps the first store on a tie, and an empty list leaves nearestStores null, so
     * the camera and markers are left unchanged.
     */
    private void moveToNearestStoreSimple(ArrayList stores, LatLng currentLatLng) {
        Stores nearestStores = null;
        float[] results = new float[3];
        float minDistance = Float.MAX_VALUE;
        // 直線距離が最も近い店舗を探す
        for (Stores store : (ArrayList<Stores>) stores) {
            LatLng storeLatLng = store.getStoreLatLng();
            Location.distanceBetween(currentLatLng.latitude, currentLatLng.longitude, storeLatLng.latitude, storeLatLng.longitude, results);
            float distance = results[0];
            if (minDistance > distance) {
                minDistance = distance;
                nearestStores = store;
            }
        }
        if (nearestStores != null) {
            // If parsing fails, both values stay 0.0 and the mirrored point below is computed from
            // those zeros.
            double nearStoresLng = 0.0d;
            double nearStoresLat = 0.0d;

            try {
                nearStoresLat = Double.parseDouble(nearestStores.latitude);
                nearStoresLng = Double.parseDouble(nearestStores.longitude);
            } catch (Exception e) {
                Logger.warnWithThrowable("緯度、経度の型変換に失敗しました。：nearStores.latitude=" + nearestStores.latitude
                        + ", nearStores.longitude=" + nearestStores.longitude, e);
            }

            // 現在地、最寄り店舗、及び最寄り店舗を現在地について反対側へ折り返した地点が地図の範囲に収まるようにする
            LatLngBounds bounds = LatLngBounds.builder()
                    .include(new LatLng(currentLatLng.latitude, currentLatLng.longitude))
                    .include(AppUtils.toLatLng(nearestStores.latitude, nearestStores.longitude))
                    .include(new LatLng(currentLatLng.latitude + (currentLatLng.latitude - nearStoresLat),
                            currentLatLng.longitude + (currentLatLng.longitude - nearStoresLng)))
                    .build();

            // Fits all three points with 50 pixels of padding on each side.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));

            showStoreMarkers(stores);
        }
    }

    /** マーカーの除去 */
    private void clearMarkers() {
        // Removes each marker from the map before emptying the index, so no marker is left on the
        // map without an entry.
        if (markersByKey != null) {
            Iterator<Map.Entry<String, Marker>> it = markersByKey.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Marker> entry = it.next();
                entry.getValue().remove();
            }
            markersByKey.clear();
        }
    }

    /**
     * カメラを指定の場所に移動します。
     * @param latLng 移動先の場所の緯度/経度座標
     * @param zoom ズームレベル
     * @param showMarker trueの場合は指定位置のマーカーを表示、falseの場合は非表示です。
     */
    public void moveCamera(LatLng latLng, float zoom, boolean showMarker) {
        if ((cameraBuilder != null) && (map != null)) {
            // The zoom stays in the shared builder, so later camera builds keep it until it is set
            // again.
            cameraBuilder.zoom(zoom);

            // 地図の中心位置の調整を行う為、指定位置よりも少し下方向にカメラを移動する
            LatLng camPoint = new LatLng(latLng.latitude - 0.001, latLng.longitude);
            cameraBuilder.target(camPoint);

            CameraUpdate camera = CameraUpdateFactory.newCameraPosition(cameraBuilder.build());
            map.moveCamera(camera);

            if (showMarker) {
                if (currentMarker != null) {
                    currentMarker.remove();
                }
                // The marker goes on latLng, not on the shifted point, and only one such marker
                // exists at a time.
                currentMarker = map.addMarker(new MarkerOptions().position(latLng).title(""));
            }
        }
    }

    /**
     * 店舗の座標の情報を表すマーカーを地図上に描画します。
     * @param stores 店舗
     */
    public void showStoreMarkers(List stores) {
        // Markers from any earlier call are removed first, so only the given stores are shown.
        clearMarkers();
        for (Stores store : (List<Stores>) stores) {
            MarkerOptions options = new MarkerOptions().position(store.getStoreLatLng());

            // A null selfStationFlg is not TRUE, so that store gets the regular store icon and
            // title.
            if (Boolean.TRUE.equals(store.selfStationFlg)) {
                // The higher z-index of 1 draws regular store markers above these markers where
                // they overlap.
                options.zIndex(0).
                        title(store.selfStationAbbrName).
                        icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_current_location));
            } else {
                options.zIndex(1).
                        title(store.storeName).
                        icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_seventeen_station));
            }

            Marker marker = map.addMarker(options);
            marker.setTag(store.getUniqueKey());
            // A duplicate unique key replaces the earlier entry, so only the last marker for that
            // key is indexed.
            markersByKey.put(store.getUniqueKey(), marker);
        }

        // Each call installs a new click listener, replacing the previous one on the map.
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // A marker with no tag, such as the one from moveCamera, gives the listener a null
                // key.
                String key = (String) marker.getTag();
                if (listener != null) {
                    listener.onStoreSelected(key);
                }
                // Returning false keeps the map's default click handling, which centers on the
                // marker and opens its info window.
                return false;
            }
        });
    }

    /**
     * 指定された店舗のマーカーの吹き出し情報を表示します。
     * @param key showStoreMarkersで設定した店舗のユニークキー
     */
    public void showStoreInfoWindow(String key) {
        // A key that showStoreMarkers has not indexed finds no marker, and the call does nothing.
        Marker marker = (Marker) markersByKey.get(key);
        if (marker != null) {
            marker.showInfoWindow();
        }
    }

    /**
     * リスナーを外します。
     */
    public void clearListener() {
        this.listener = null;
    }

    /**
     * リスナーを設定します。
     */
    public void setListener(StoreSelectListener listener) {
        this.listener = listener;
    }
}
