/*
 * Shows a map screen for choosing or browsing rental stores, with a keyword search panel and a
 * distance-sorted radio list of nearby stores. onCreate starts three asynchronous jobs at once:
 * the location fix, loading all stores and loading the map. The location callback loads nearby
 * stores and rebuilds the radio list. Typed text runs a Google Places text search and a store
 * keyword search, whose results fill two lists in the search panel. The shared fields
 * nearbyStores, currentLocation, selectedButton and storesByKey connect these paths. Taps either
 * validate the store into storeBar (Reserve mode) or open the detail screen, and a second
 * header_help tap returns the chosen store to the caller.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.net.ResponseHandler;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.CircularBounds;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.api.net.SearchByTextRequest;
import com.google.android.libraries.places.api.net.SearchByTextResponse;

import app.base.ResultForwardActivity;

import app.util.AppUtils;
import app.util.EmptyChecks;

import callback.MapLoadCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.StoreComponent;
import jp.co.melneren.rent.app.android.common.LocationUpdater;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.MapController;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_206X_BarView;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore.SelectionFlag;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore.StoreSelectType;
import jp.co.melneren.rent.app.android.views.HeaderLayout;

/**
 * 予約開始/終了にて、
 * 店舗選択画面(G2020) にて、検索実行、店舗選択時の画面
 */
public class G2600_SearchStoreKeyActivity extends ResultForwardActivity {

    // ファインロケーション更新用
    private static final int LOCATION_REQUEST_INTERVAL = 5000;
    /**
     * The same interval settings are built twice: locationRequest is used on SDK 30 and below, and
     * locationRequestBuilder on newer SDKs (see requestLocation).
     */
    private static final int LOCATION_REQUEST_INTERVAL_MIN = 16;
    private final static LocationRequest locationRequest = LocationRequest.create()
        .setInterval(LOCATION_REQUEST_INTERVAL).setFastestInterval(LOCATION_REQUEST_INTERVAL_MIN).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    private final static LocationRequest.Builder locationRequestBuilder = new LocationRequest.Builder(LOCATION_REQUEST_INTERVAL)
            .setMinUpdateIntervalMillis(LOCATION_REQUEST_INTERVAL_MIN).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    private SearchView searchView;
    private TextView clearButton;
    private View searchPanel;
    MapController mapHelper;
    /**
     * Stays at MapController.tokyoLatLng until the first location fix arrives. It is the origin
     * for every distance shown, the 5 km filter and the Places location bias.
     */
    private LatLng currentLocation = MapController.tokyoLatLng;
    /**
     * Package-visible because StoreButtonListener reads and replaces it. It holds the radio button
     * of the row now checked, or null.
     */
    RadioButton selectedButton;
    /**
     * Cleared and refilled by refreshStoreList. The map tap handler matches a store to a row here
     * by comparing label text.
     */
    private ArrayList<RadioButton> radioButtons = new ArrayList<>();
    private LocationUpdater locationProvider = null;
    private StoreSelectType storeSelectType;
    private SelectionFlag selectionFlag;
    private String reserveDateType;
    G2020_206X_BarView storeBar;
    /**
     * Filled only when the all-stores load returns a non-empty list, so map taps are ignored until
     * then. Lookups use Stores.getUniqueKey(), which is the key the map listener reports.
     */
    private Map<String, Stores> storesByKey;
    /** テキストエリアに指定されたワード */
    private String keyword;
    /** 現在検索処理中かどうか */
    private boolean searching;

    /** 近隣店舗、または検索結果の店舗情報 */
    private List nearbyStores;

    /**
     * 店舗情報保存：コールバック
     */
    private MapLoadCallback storeListCallback = new MapLoadCallback() {
        // Called both directly and through onResponse. On an empty or null list storesByKey keeps
        // its previous value, but markers are still passed to the map.
        public void onLoaded(List stores) {
            // ログ
            Logger.debug("店舗情報取得：店舗情報の取得が完了しました。");
            // 店舗情報取得完了 -> storesByKey => Key:店舗ID（uniqueKey）Value:店舗情報 に設定
            if (!EmptyChecks.isNullOrEmptyList(stores)) {
                // LinkedHashMap keeps the order the API returned. A repeated uniqueKey keeps only
                // the last store.
                storesByKey = new LinkedHashMap();
                for (Object storesData : stores) {
                    Stores storeData = (Stores) storesData;
                    storesByKey.put(storeData.getUniqueKey(), storeData);
                }
            }
            // The map may not be ready yet, because the map and the store load are started
            // together in onCreate. In that case no markers are drawn here.
            if(mapHelper != null) {
                // 地図に店舗ピン立てる
                mapHelper.showStoreMarkers(stores);
                // カメラを現在地へ移動、ズーム率を変更する
                mapHelper.moveCamera(currentLocation, 14.0f, false);
            }
        }

        @Override
        public void onResponse(Object response) {
            onLoaded((List) response);
        }
    };

    /**
     * 近隣の店舗情報取得：コールバック
     */
    private MapLoadCallback nearbyCallback = new MapLoadCallback() {
        public void onLoaded(List stores) {
            // ログ
            Logger.debug("店舗情報取得：近隣店舗情報の取得が完了しました。");
            // Replaces the shared list with the stores near the new location, then rebuilds the
            // radio list filtered to 5 km.
            nearbyStores = (ArrayList) stores;
            refreshStoreList();
        }

        @Override
        public void onResponse(Object response) {
            onLoaded((List) response);
        }
    };

    /**
     * 地図読込完了後の処理
     */
    @SuppressLint("all")
    private OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {
            Logger.debug("Googleマップ：マップ初期化処理完了。");

            // mapHelper is null until this point. The store and location callbacks check it before
            // use.
            mapHelper = new MapController(googleMap);

            // 地図をタッチ時の処理
            findViewById(R.id.map_layout).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Hiding select_arrow2 makes the next header_help tap take its recentre branch
                    // instead of returning the result. Returning false lets the map still receive
                    // the gesture.
                    findViewById(R.id.select_arrow2).setVisibility(View.GONE);
                    ((HeaderLayout)findViewById(R.id.header)).setHeaderTexts(R.string.headline_search_store, R.string.subtitle_select_store, 0);
                    return false;
                }
            });

            mapHelper.setListener(new MapController.StoreSelectListener() {
                @Override
                public void onStoreSelected(String storesUniqueKey) {
                    // ログ
                    Logger.debug("店舗がタップされました。：storesUniqueKey="+storesUniqueKey);

                    // Map taps do nothing until storesByKey has been loaded.
                    if (!EmptyChecks.isNullOrEmptyMap(storesByKey)) {
                        Stores stores = storesByKey.get(storesUniqueKey);
                        if(selectionFlag.equals(SelectionFlag.Reserve)) {    // 予約開始/終了にて、店舗選択画面より呼ばれた場合
                            // Builds the label exactly as refreshStoreList does, with the
                            // abbreviated name for self stations and the store name otherwise, so
                            // that text equality finds the row.
                            String nearestName = "";
                            if(Boolean.TRUE.equals(stores.selfStationFlg)) {
                                nearestName = getResources().getString(R.string.radio_search_store, stores.selfStationAbbrName);
                            }else{
                                nearestName = getResources().getString(R.string.radio_search_store, stores.storeName);
                            }

                            // 一致するラジオボタンを選択し、一致しない場合は選択を外す
                            boolean matched = false;
                            // Stops at the first row whose text matches. The new row is checked
                            // before the earlier one is unchecked.
                            for (RadioButton radioButton : radioButtons) {
                                if(nearestName.equals(radioButton.getText().toString())) {
                                    radioButton.setChecked(true);
                                    if (selectedButton != null) {
                                        selectedButton.setChecked(false);
                                    }
                                    selectedButton = radioButton;
                                    matched = true;
                                    break;
                                }
                            }
                            // A store with no row, for example one beyond 5 km, leaves no row
                            // checked.
                            if (!matched && selectedButton != null) {
                                selectedButton.setChecked(false);
                                selectedButton = null;
                            }

                            // 店舗個別有効チェック中エリア表示
                            if (!stores.noSelectFlg) {
                                // 店舗個別有効チェックAPIで
                                String targetDate = formatReserveDate();
                                // The date passed is the pickup or return time from
                                // formatReserveDate, chosen by reserveDateType.
                                storeBar.validateStore(stores, targetDate, G2600_SearchStoreKeyActivity.this, null);

                            } else {
                                // 店舗個別有効チェック中非表示
                                storeBar.setSelectStore(stores);
                            }

                        }else{
                            // 個別の店舗情報画面への遷移
                            showStoreDetail(G2600_SearchStoreKeyActivity.this, stores);
                        }
                    }
                }
            });
                // 位置情報を利用する許可済みの判定
                if (ContextCompat.checkSelfPermission(G2600_SearchStoreKeyActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(G2600_SearchStoreKeyActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                    // The my-location layer is enabled only when fine or coarse permission is
                    // granted. If the location fix arrived before the map, nearbyStores is already
                    // filled, and the camera goes to its first entry.
                    googleMap.setMyLocationEnabled(true);
                    // 地図に近隣の店舗情報表示
                    if (!EmptyChecks.isNullOrEmptyList(nearbyStores)) {
                        mapHelper.showStoreMarkers(nearbyStores);
                        Stores nearStores = (Stores)nearbyStores.get(0);
                        mapHelper.moveCamera(AppUtils.toLatLng(nearStores.latitude, nearStores.longitude), 14.0f, false);
                    }
                }
        }
    };

    // サーチビュー側の項目
    private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // getQuery() is cast to SpannableStringBuilder so that its spans and their flags can
            // be read.
            SpannableStringBuilder queryText = (SpannableStringBuilder)searchView.getQuery();
            Object[] spans = queryText.getSpans(0, queryText.length(), Object.class);
            if (spans != null) {
                for (Object span : spans) {
                    // If any span in the query has flag bit 0x100 set, the change returns early:
                    // the panel is not toggled and no search starts.
                    if ((queryText.getSpanFlags(span) & 0x100) == 256) {
                        return false;
                    }
                }
            }
            
            if(TextUtils.isEmpty(newText)){
                // An empty query hides the panel. showStoreList and showNearbyStoreList return
                // early while it is hidden, so results that arrive later are not drawn.
                searchPanel.setVisibility(View.INVISIBLE);
            }else {
                // The panel must be visible before showNearbyStoreList, which returns early
                // otherwise. The current nearbyStores are shown at once, and searchStores later
                // replaces them.
                searchPanel.setVisibility(View.VISIBLE);
                showNearbyStoreList();
                searchStores(newText);
            }
            return false;
        }
        /**
         * 入力内容が確定された際の処理
         */
        @Override
        public boolean onQueryTextSubmit(String query) {
            Logger.debug("キーワード入力：入力内容確定。：query="+query);
            searchPanel.setVisibility(View.VISIBLE);
            showNearbyStoreList();
            searchStores(query);
            // Removes focus from the field after a submit, so the focus listener does not fire
            // openSearchView again.
            searchView.clearFocus();
            return false;
        }
    };

    /**
     * Read by StoreButtonListener to choose between the reserve check and opening the detail
     * screen directly.
     */
    SelectionFlag getSelectionFlag() {
        return selectionFlag;
    }

    /**
     * 位置情報の利用権限をチェックして、未許可の場合は許可するように求める
     * @return true：権限あり、false：権限なし
     */
    private boolean checkLocationPermission() {
        Logger.debug("パーミッションチェック：チェック開始：呼び出し元="+ Logger.callerTrace());
        //  許可確認
        // （位置情報許可用）
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // ログ
            Logger.debug("パーミッションチェック：チェック完了「拒否」されている。");
            // Permission is requested only when both fine and coarse are denied. Request code 1000
            // is the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1000);
            return false;
        } else {
            // ログ
            Logger.debug("パーミッションチェック：チェック完了「許可」されている。");
            return true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the low 16 bits of requestCode are compared with 263, the code startDetailActivity
        // uses. The store chosen on the detail screen then becomes storeBar's selection.
        if (resultCode == RESULT_OK && (requestCode & 0xFFFF) == 263) {
            storeBar.setSelectStore((Stores) data.getSerializableExtra("SELECTION_STORE"));
        }
    }

    @Override
    protected void onDestroy() {
        // locationProvider is created in requestLocation and may still be null if no update was
        // ever started.
        if (locationProvider != null) {
            // 位置情報の更新停止
            locationProvider.stopLocationUpdates();
        }
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g2_600_search_store_key);

        ((TextView)findViewById(R.id.header_title)).setText(R.string.title_search_store);
        ((TextView)findViewById(R.id.header_help)).setText(R.string.opener_seek_store);
        findViewById(R.id.map_move_btn).setVisibility(View.INVISIBLE);

        // Four intent extras feed this screen: SELECTION_STORE_TYPE, SELECTION_STORE, RESERVE_DATA
        // and SELECTION_FLAG. SELECTION_FLAG must be present, because equals is called on it
        // directly.
        storeSelectType = (StoreSelectType)getIntent().getSerializableExtra("SELECTION_STORE_TYPE");
        storeBar = (G2020_206X_BarView) findViewById(R.id.StoreInfo);
        storeBar.setStoreSelectState(storeSelectType);

        storeBar = (G2020_206X_BarView) findViewById(R.id.StoreInfo);
        storeBar.setSelectStore((Stores) getIntent().getSerializableExtra("SELECTION_STORE"));
        storeBar.setStoreSelectState(storeSelectType);

        storeBar.setTargetDate((ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA"));
        selectionFlag = (SelectionFlag) getIntent().getSerializableExtra("SELECTION_FLAG");
        if(!selectionFlag.equals(SelectionFlag.Reserve)) {
            // storeBar appears only in Reserve mode. Other modes use the map and lists only to
            // open store details.
            storeBar.setVisibility(View.GONE);
        }

        searchPanel = findViewById(R.id.search_panel);
        // While the panel is invisible, both search-result list builders and their row clicks do
        // nothing.
        searchPanel.setVisibility(View.INVISIBLE);

        searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(true);
        searchView.setIconified(true);

        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        // The text field inside SearchView is found through the framework id
        // android:id/search_src_text, so its colour and size can be set.
        AutoCompleteTextView searchText = (AutoCompleteTextView) searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        //テキストカラー変更
        searchText.setTextColor(Color.BLACK);
        // テキストサイズ変更
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_l_l1));

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                openSearchView();
            }
        });
        // サーチビューのフォーカス変化の検知
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View view, final boolean b) {
                // Focus reopens the search only while the header is still shown. openSearchView
                // hides the header, so later focus gains do not repeat it.
                if (b &&
                        findViewById(R.id.header).getVisibility() != View.GONE) {
                    openSearchView();
                }
            }
        });
        // The clear button undoes openSearchView: it empties the text, shows the header again,
        // hides the panel and drops focus.
        clearButton = (TextView) findViewById(R.id.search_layout).findViewById(R.id.search_close_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                searchText.setText("");
                findViewById(R.id.header).setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.GONE);
                searchPanel.setVisibility(View.INVISIBLE);
                searchView.clearFocus();
            }
        });

        // The return-type code selects which reservation time formatReserveDate formats ("1" means
        // start). It is also sent with keyword store searches.
        reserveDateType = StoreComponent.getReturnTypeCode(storeSelectType);

        //Googleサービス、位置情報関連、データ取得等イベント処理開始
        Logger.debug("Googleサービス、位置情報関連、データ取得等イベント処理開始。");

        // 現在位置特定
        requestLocation();

        // 店舗情報を取得（API）
        StoreComponent.loadAllStores(storeListCallback);

        // マップ起動
        ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(mapReadyCallback);

        // サーチビュー
        searchView.setOnQueryTextListener(queryListener);

        // ヘッダーのリスナー追加
        findViewById(R.id.header_help).setOnClickListener(new View.OnClickListener() {
            // The same button toggles between two states using select_arrow2 visibility. When the
            // arrow is hidden it shows the arrow and recentres. When the arrow is shown it returns
            // the selected store and closes the screen.
            @Override
            public void onClick(View view) {
                // 検索リストビューの表示/非表示を切り替え
                if(findViewById(R.id.select_arrow2).getVisibility() == View.GONE){
                    findViewById(R.id.select_arrow2).setVisibility(View.VISIBLE);
                    ((HeaderLayout)findViewById(R.id.header)).setHeaderTexts(R.string.title_search_store, R.string.opener_seek_store, 0);
                    // 位置情報を利用する許可済みの判定
                    if (checkLocationPermission()){
                        // 現在地へ移動
                        mapHelper.moveCamera(currentLocation, 14.0f, false);
                    } else {
                        // 位置情報を利用できない場合は、東京駅周辺で配置
                        mapHelper.moveCamera(new LatLng(35.681167, 139.767052), 14.0f, false);
                    }
                }else{
                    // 選択中の店舗情報を呼び出し元へ返却する
                    Intent rData = new Intent();
                    // Returns the store held by storeBar, which may come from a list selection, a
                    // map tap or the detail screen result.
                    rData.putExtra("SELECTION_STORE", storeBar.getStores());
                    setResult(RESULT_OK, rData);
                    finish();
                }
            }
        });
    }

    /*
    Places 検索結果の1件
    */
    private static class PlaceItem {
        /**
         * A place with no location keeps latitude and longitude at 0, so its distance is measured
         * from (0, 0).
         */
        public String id = "";
        public String name = "";
        public double latitude;
        public double longitude;
        public LatLng toLatLng() { return new LatLng(latitude, longitude); }
        public PlaceItem() {}
    }

    /**
     * パーミッション要求結果の処理
     * 位置情報の利用が許可された場合、現在位置の取得を開始する
     */
    /*
    パーミッションチェック
    引数： リクエストコード、パーミッション、取得結果（許可OR未許可）
    呼出元： Androidアプリ標準のチェック機能
    戻値： なし
     */
    @CallSuper
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Logger.debug("パーミッションチェック：チェック結果による処理分け。");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays mean no result was delivered, so there is nothing to check.
        if (grantResults.length == 0 || permissions.length == 0) {
            return;
        }
        switch (requestCode) {
            case 1000:
                // Either grant is enough to restart location updates through requestLocation.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // ロケーション・パーミッションを持っているので更新開始
                    Logger.debug("checkSelfPermission BOTH true");
                    requestLocation();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 基準地から5km以内の店舗を抽出し、並べ替える
     * @param storeLatLng 基準地緯度経度
     * @param storeDatas 対象の店舗リスト
     * @return ソート済みの店舗リスト
     */
    private static List filterStoresByDistance(LatLng storeLatLng, List storeDatas) {
        // Example: stores 4.2 km and 6.0 km away give a one-item list, with distance set to 4.2.
        // Exactly 5 km is kept. The distance is written into each kept Stores object, and
        // refreshStoreList shows it later.
        List targetList = new ArrayList();
        for (Object storeData : storeDatas) {
            Stores store = (Stores) storeData;
            // 対象店舗距離
            float distance = AppUtils.distanceKm(storeLatLng, store.getStoreLatLng());
            if (distance > 5) {
                continue;
            }
            store.distance = distance;
            targetList.add(store);
        }
        // Sorts nearest first using the model's DistanceComparator.
        Collections.sort(targetList, new Stores.DistanceComparator());
        return targetList;
    }

    /**
     * 個別の店舗情報画面への遷移
     */
    private void showStoreDetail(Context context, Stores store) {
        // force is false, so in Reserve mode this call does nothing. Only StoreButtonListener and
        // ReserveCheckCallback open details there, through showStoreDetailWithFlag.
        startDetailActivity(context, store, false);
    }

    private void startDetailActivity(Context context, Stores store, boolean force) {
        // Details open unless the screen is in Reserve mode and force is false.
        if (!force && selectionFlag.equals(SelectionFlag.Reserve)) {
            // 予約から呼ばれ、強制指定がない場合は遷移しない
        } else {
            // インテントで、選択フラグ、店舗情報、予約情報をバンドルする
            Intent detail = new Intent();
            detail.putExtra("SELECTION_FLAG", selectionFlag);
            detail.putExtra("SELECTION_STORE", store);
            detail.putExtra("RESERVE_DATA", (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA"));
            detail.putExtra("TARGET_DATE", storeBar.getTargetDate());
            detail.setClass(context, G2690_DetailStoreActivity.class);
            detail.putExtra("SELECTION_STORE_TYPE", storeSelectType);
            // Request code 263 is the value onActivityResult checks to take the chosen store back
            // into storeBar.
            startActivityForResult(detail, 263);
        }
    }

    /*
     * Places SearchByText の検索結果を検索候補に反映する
     * */
    private void onPlacesResult(String query, SearchByTextResponse resp) {
        // Copies each place's id, display name and location into a PlaceItem. A null name becomes
        // an empty string.
        ArrayList list = new ArrayList();
        for (Place place : resp.getPlaces()) {
            PlaceItem item = new PlaceItem();
            item.id = place.getId();
            item.name = place.getDisplayName() != null ? place.getDisplayName() : "";
            LatLng latLng = place.getLocation() != null ? place.getLocation() : null;
            if (latLng != null) {
                item.latitude = latLng.latitude;
                item.longitude = latLng.longitude;
            }
            list.add(item);
        }
        // The searching flag is cleared only here and in the failure listener. The keyword store
        // search does not touch it.
        showStoreList(list);
        // 処理中フラグの解除
        searching = false;

        // 最後の検索ワードと結果の検索ワードが異なる場合は再度検索
        if (!EmptyChecks.isNullOrEmptyString(keyword) && !keyword.equals(query)) {
            searchStores(keyword);
        }
    }

    // 現在地取得
    private LocationUpdater.LocationCallbacks locationCallback = new LocationUpdater.LocationCallbacks() {
        @Override
        public void onLocationAvailability2(LocationAvailability locationAvailability) {

        }

        @Override
        public void onLocationResult2(LocationResult locationResult) {
            // Uses the latest fix in the batch and replaces currentLocation, which every later
            // distance is measured from.
            Location currentLocation2 = locationResult.getLastLocation();
            currentLocation = new LatLng(currentLocation2.getLatitude(), currentLocation2.getLongitude());
            // 現在地に近隣する店舗を取得
            StoreComponent.loadNearbyStores(currentLocation, nearbyCallback);
            // 現在地へ移動
            if(mapHelper != null) {
                mapHelper.moveCamera(currentLocation, 14.0f, false);
            }
            // Redraws the radio list at once with the new location, using whatever nearbyStores
            // holds. nearbyCallback redraws it again once the nearby load returns.
            refreshStoreList();
            // 位置情報の更新停止
            locationProvider.stopLocationUpdates();
        }

        @Override
        public void onSuccess2(Void unused) {

        }

        @Override
        public void onFailure2(@NonNull Exception e) {

        }

        @Override
        public void onLocation(Location location) {

        }

        @Override
        public void onCanceled2() {

        }

        @Override
        public void onComplete2(Task task) {

        }
    };

    // 現在位置の取得を開始する
    @SuppressLint("MissingPermission")
    private void requestLocation() {
        // When GPS is off an error dialog is shown, but the provider below is still created and
        // started.
        if (!isGpsEnabled()) {
            showConnectionErrorDialog();
        } else {
            // ログ
            Logger.debug("ロケーション取得可否チェック：ロケーション取得ができる。");
            // 位置情報パーミッションのチェック
            requestLocationPermission();
        }

        // One provider is kept for the activity's lifetime, so a second call after a permission
        // grant reuses it.
        if (locationProvider == null) {
            locationProvider = new LocationUpdater(ToyoRentaApplication.getContext(), locationCallback);
        }
        // SDK 30 and below use the prebuilt LocationRequest, and SDK 31 and above use the Builder
        // form.
        if (android.os.Build.VERSION.SDK_INT <= 30) {
            locationProvider.startLocationUpdates(locationRequest); // 30以下は、こちら
        } else{
            locationProvider.startLocationUpdatesFromBuilder(locationRequestBuilder);  // 31以降  android 12～
        }

    }

    /**
     * 店舗選択時処理
     * 地図の中心を、選択された店舗の緯度経度に移動
     *
     * @param storeData 店舗情報
     * @param button    店舗ボタン
     */
    private void selectStore(final Stores storeData, RadioButton button) {
        // The earlier row is unchecked here, and the new button is stored as selectedButton below.
        // mapHelper must already exist.
        if (selectedButton != null) {
            selectedButton.setChecked(false);
        }
        mapHelper.moveCamera(AppUtils.toLatLng(storeData.latitude, storeData.longitude), 14.0f, false);

        // 画面下部の店舗情報を選択された店舗に設定
        if (storeBar != null) {
            storeBar.setSelectStore(storeData);
        }

        // 選択された店舗リストの店舗ボタン保存
        selectedButton = button;

        // 予約から呼び出された場合のみ店舗有効チェックを行う
        if (selectionFlag.equals(SelectionFlag.Reserve)) {// 予約開始/終了にて、店舗選択画面より呼ばれた場合

            /*
            * selfStationFlg の店舗、選択不可の店舗は店舗有効チェックをしない
            */
            if (!Boolean.TRUE.equals(storeData.selfStationFlg)) {
                // The validation call is skipped for self stations and for stores flagged as not
                // selectable. Its result message goes into storeBar.
                if (!storeData.noSelectFlg) {
                    // 店舗個別有効チェックAPIで
                    String targetDate = formatReserveDate();
                    StoreComponent.fetchValidationResult(storeData.storeCode, storeData.storeRCode, targetDate, this, new ResponseHandler() {
                        @Override
                        public void onResponse2(int code, Object message) {
                            onValidated(code, (String)message);
                        }
                        public void onValidated(int code, String message) {
                            storeBar.setValidationResult(message);
                        }
                    });
                }
            }
        }
    }


    /*
     * 検索テキストエリアを開いた場合の制御
     * 入力済みのキーワードがあれば検索する
     * */
    private void openSearchView() {
        // Expands the field, swaps the header for the clear button, and searches again if text is
        // already present.
        searchView.setIconified(false);
        findViewById(R.id.header).setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);
        String query = searchView.getQuery().toString();
        if (!"".equals(query)) {
            searchPanel.setVisibility(View.VISIBLE);
            showNearbyStoreList();
            searchStores(query);
        }
    }

    // キーワード検索APIの結果
    private class SearchResultCallback implements ResponseHandler{
        @Override
        public void onResponse2(int code, Object response) {
            // Keyword results replace nearbyStores and redraw the panel's store list. The radio
            // list is not rebuilt here.
            onSearchResults(code, (List)response);
        }

        public void onSearchResults(int code, List stores) {
            // ログ
            Logger.debug("キーワード検索：キーワード検索API 検索結果取得完了。");

            nearbyStores = stores;
            showNearbyStoreList();
        }
    }

    /*
     * テキストエリアよりテキストが入力された場合の処理
     * 引数： String
     * 戻値： なし
     * 機能： Google Places と店舗検索APIでキーワード検索する。
     *    検索中に入力されたキーワードは、検索完了後に再検索する
     * */
    private void searchStores(String text) {
        // The keyword is saved before the busy check, so a search already running can retry with
        // the newest text when it finishes.
        keyword = text;
        // 既に処理中の場合は検索は行わない
        if (searching) {
            return;
        }
        // ログ
        Logger.debug("キーワード検索：検索開始。：keyword="+keyword);
        // 処理中フラグの更新
        searching = true;

        // Google マップのAPIキーを取得する
        ApplicationInfo appInfo = null;
        String api_key = null;
        try {
            // The key is read from the manifest meta-data entry
            // com.google.android.maps.v2.API_KEY. A missing metaData bundle lands in the
            // NullPointerException branch.
            appInfo = ToyoRentaApplication.getContext().getPackageManager().getApplicationInfo(ToyoRentaApplication.getContext().getPackageName(),
                    PackageManager.GET_META_DATA);
            api_key = appInfo.metaData.getString("com.google.android.maps.v2.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            // ログ
            Logger.error("ApplicationInfo取得エラー：" + e.getMessage());

        } catch (NullPointerException e){
            // ログ
            Logger.error("ApplicationInfoがnullです");
        }
        if(api_key!=null){
            // API KEYが存在する場合
            if (!Places.isInitialized()) {
                // Places is initialised once per process, with the new Places API and Japanese
                // locale.
                Places.initializeWithNewPlacesApiEnabled(
                        this.getApplicationContext(),
                        api_key,
                        Locale.JAPANESE);
            }
        } else {
            // API KEYなしの場合は処理中断
            Logger.error("APIキーが取得できませんでした");
            return;
        }

        // Google Places SDK で現在地周辺のテキスト検索
        PlacesClient placesClient;
        placesClient = Places.createClient(this);
        // Captures the keyword this request was built for, so onPlacesResult can compare it with
        // the latest keyword.
        final String finalKeyword = keyword;
        // Asks only for id, display name and location. Results are biased to a 1000 m circle
        // around currentLocation and to region JP.
        SearchByTextRequest request = SearchByTextRequest.builder(keyword,
                Arrays.asList(
                        Place.Field.ID,
                        Place.Field.DISPLAY_NAME,
                        Place.Field.LOCATION)
                )
                .setLocationBias(CircularBounds.newInstance(currentLocation, 1000))
                .setRegionCode("JP")
                .build();

        // The Places search and the store keyword search below run in parallel, and neither waits
        // for the other.
        placesClient.searchByText(request)
                .addOnSuccessListener(searchByTextResponse -> onPlacesResult(finalKeyword, searchByTextResponse))
                .addOnFailureListener(e -> {
                    Logger.error("SearchByText 検索エラー: " + e.getMessage());
                    // 処理中フラグの解除
                    searching = false;
                });

        // テキストのキーワードで店舗情報を検索
        StoreComponent.fetchStores(keyword, reserveDateType, this,
                new SearchResultCallback());
    }

    /**
     * Places 検索結果の一覧表示
     * @param list List<PlaceItem>
     */
    private void showStoreList(ArrayList list) {
        // Results that arrive after the panel was hidden are dropped. Otherwise the header title
        // is set from storeSelectType before the list is drawn.
        if(searchPanel.getVisibility() == View.INVISIBLE){
            return;
        }
        // 受取/返却種別に応じた見出しの表示
        switch (storeSelectType) {
            case Pickup:
                ((TextView)findViewById(R.id.header_title)).setText(getString(R.string.pickup));
                break;
            case Dropoff:
                ((TextView)findViewById(R.id.header_title)).setText(getString(R.string.dropoff));
                break;
            case Both:
                ((TextView)findViewById(R.id.header_title)).setText(getString(R.string.pickup_dropoff));
                break;
            default:
                break;
        }

        // The place list is rebuilt from scratch on each result, so only the latest search is
        // shown.
        LinearLayout containLayout = findViewById(R.id.near_shop_panel);
        containLayout.removeAllViews();
        // Each row shows the place name and its distance from currentLocation. A separator is
        // added after every row, including the last.
        for (int i=0; i<list.size(); i++) {
            final PlaceItem item = (PlaceItem) list.get(i);

            RelativeLayout shopButton = (RelativeLayout) getLayoutInflater().inflate(R.layout.parts_search_shop_name, null);
            ((ImageView)shopButton.findViewById(R.id.storePin)).setImageResource(R.drawable.store_pin);
            ((TextView)shopButton.findViewById(R.id.shopName)).setText(item.name);
            ((TextView)shopButton.findViewById(R.id.shopDistance)).setText(getResources().getString(R.string.distance, AppUtils.distanceKm(currentLocation, item.toLatLng())));

            // Choosing a place moves the map there and switches the store tap handling to
            // validation only. Nearby stores of that point then become nearbyStores.
            shopButton.setOnClickListener(new View.OnClickListener() {
                /**
                 * 選択された地点へ地図を移動し、周辺の店舗を表示する
                 * @param view 押下されたビュー
                 */
                @Override
                public void onClick(View view) {
                    if(searchPanel.getVisibility() == View.INVISIBLE){
                        return;
                    }
                    if(locationProvider != null){
                        // 位置情報の更新停止
                        locationProvider.stopLocationUpdates();
                    }
                    // The old listener is removed first, so map taps no longer sync the radio list
                    // or open details.
                    mapHelper.clearListener();

                    mapHelper.setListener(new MapController.StoreSelectListener() {
                        @Override
                        public void onStoreSelected(String storesUniqueKey) {

                            if (storeBar != null && selectionFlag.equals(SelectionFlag.Reserve)
                                    && !EmptyChecks.isNullOrEmptyMap(storesByKey)) {      // 予約開始/終了にて、店舗選択画面より呼ばれた場合
                                String targetDate = formatReserveDate();
                                Stores store = storesByKey.get(storesUniqueKey);
                                // A key missing from storesByKey is ignored.
                                if (store == null) {
                                    return;
                                }

                                if (!store.noSelectFlg) {
                                    // 店舗個別有効チェックAPIで
                                    storeBar.validateStore(store, targetDate, G2600_SearchStoreKeyActivity.this, null);

                                } else {
                                    // 店舗個別有効チェック中非表示
                                    storeBar.setSelectStore(store);
                                }

                            }
                        }
                    });

                    // 地図センターを選択された緯度経度に
                    mapHelper.moveCamera(item.toLatLng(), 14.0f, false);
                    // Replaces the shared list with stores near the chosen place. The radio list
                    // is not rebuilt from it.
                    nearbyStores = mapHelper.getNearestStores(item.toLatLng());

                    // 検索テキストエリアに地点名を表示
                    searchView.setQuery(item.name, false);
                    // The query is set without submitting it, so no new search starts. The panel
                    // and search header are then closed.
                    searchView.clearFocus();
                    searchPanel.setVisibility(View.INVISIBLE);
                    // 選択画面ヘッダー戻し、検索ヘッダー非表示
                    findViewById(R.id.select_arrow2).setVisibility(View.GONE);
                    clearButton.setVisibility(View.GONE);
                    findViewById(R.id.header).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.header_help)).setText(R.string.subtitle_select_store);
                    ((TextView)findViewById(R.id.header_title)).setText(R.string.headline_search_store);
                }
            });

            containLayout.addView(shopButton);
            // Inflating with the container as parent attaches the separator directly.
            getLayoutInflater().inflate(R.layout.parts_space_line, containLayout); // 店舗間にスペースを挿入
        }
    }

    /**
     * 日時文字列の取得
     * @return String yyyyMMddHHmm
     */
    private String formatReserveDate(){
        // 貸出/返却の種別に応じた予約日時を使う
        ReserveDatas reserve = (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA");
        // Produces a 12-digit year-month-day-hour-minute string, using the default locale and time
        // zone. A reserveDateType of "1" uses startDateTime, and any other value uses
        // returnDateTime.
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
        // 「貸出」or「返却」
        if("1".equals(reserveDateType)) {
            return format.format(reserve.startDateTime.getTime());
        }else{
            return format.format(reserve.returnDateTime.getTime());
        }
    }

    /**
     * 検索パネル内の店舗一覧表示
     */
    private void showNearbyStoreList() {
        // Fills rental_station_panel from nearbyStores, which hold either nearby stores or keyword
        // results. A null list leaves the panel empty.
        if(searchPanel.getVisibility() == View.INVISIBLE){
            return;
        }

        LinearLayout containLayout = findViewById(R.id.rental_station_panel);
        containLayout.removeAllViews();

        // データがないときは処理を行わない
        if (nearbyStores != null) {
            for (int i=0; i < nearbyStores.size(); i++) {
                final Stores store = (Stores) nearbyStores.get(i);
                RelativeLayout remainButton = (RelativeLayout) getLayoutInflater().inflate(R.layout.parts_search_shop_name, null);

                // Self stations get the active pin and their abbreviated name. Other stores get
                // the plain pin and the store name.
                if(Boolean.TRUE.equals(store.selfStationFlg)) {
                    ((ImageView) remainButton.findViewById(R.id.storePin)).setImageResource(R.drawable.station_pin_ac);
                    ((TextView) remainButton.findViewById(R.id.shopName)).setText(store.selfStationAbbrName);
                }else{
                    ((ImageView) remainButton.findViewById(R.id.storePin)).setImageResource(R.drawable.station_pin);
                    ((TextView) remainButton.findViewById(R.id.shopName)).setText(store.storeName);
                }
                ((TextView) remainButton.findViewById(R.id.shopDistance)).setText(getResources().getString(R.string.distance, AppUtils.distanceKm(currentLocation, store.getStoreLatLng())));

                // A tap shows all listed stores on the map, centres on this one and writes its
                // name into the query without submitting.
                remainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(searchPanel.getVisibility() == View.INVISIBLE){
                            return;
                        }
                        if(locationProvider != null){
                            // 位置情報の更新停止
                            locationProvider.stopLocationUpdates();
                        }

                        // 地図に店舗ピンを表示
                        mapHelper.showStoreMarkers(nearbyStores);

                        // 地図センター変更
                        mapHelper.moveCamera(store.getStoreLatLng(), 14.0f, false);

                        // 検索テキストエリアに店舗名を表示
                        if(Boolean.TRUE.equals(store.selfStationFlg)) {
                            searchView.setQuery(store.selfStationAbbrName, false);
                        }else{
                            searchView.setQuery(store.storeName, false);
                        }
                        searchView.clearFocus();

                        if(selectionFlag.equals(SelectionFlag.Reserve)) {
                            // 予約開始/終了にて店舗選択画面より呼ばれた場合
                            String targetDate = formatReserveDate();
                            // In Reserve mode the store is validated into storeBar.
                            storeBar.validateStore(store, targetDate, G2600_SearchStoreKeyActivity.this, null);
                        }
                        searchPanel.setVisibility(View.INVISIBLE);
                        // 選択画面ヘッダー戻し、検索ヘッダー非表示
                        findViewById(R.id.select_arrow2).setVisibility(View.GONE);
                        clearButton.setVisibility(View.GONE);
                        findViewById(R.id.header).setVisibility(View.VISIBLE);
                        ((HeaderLayout)findViewById(R.id.header)).setHeaderTexts(R.string.headline_search_store, R.string.subtitle_select_store, 0);

                        // Opens the detail screen outside Reserve mode only, because
                        // showStoreDetail passes force false.
                        showStoreDetail(v.getContext(), store);
                    }
                });
                containLayout.addView(remainButton);
                getLayoutInflater().inflate(R.layout.parts_space_line, containLayout);
            }
            // Scrolls near_shop_scroll_view back to the top after the list is rebuilt.
            ScrollView rentalStationScrollView = (ScrollView) findViewById(R.id.near_shop_scroll_view);
            rentalStationScrollView.fullScroll(ScrollView.FOCUS_UP);
        }
    }

    /**
     * 近隣店舗一覧の構築
     * 現在地から5km以内の店舗を距離順にラジオボタンで表示する
     */
    private void refreshStoreList() {
        // ログ出力
        Logger.debug("店舗情報 検索リストの処理：検索リストの更新処理開始。");
        // 店舗一覧描写領域
        LinearLayout containLayout = findViewById(R.id.store_panel);
        // ビューの削除
        containLayout.removeAllViews();
        // 店舗ボタン格納リスト
        radioButtons.clear();
        // 選択中の店舗ボタンを初期化
        selectedButton = null;

        // 取得されている店舗情報が存在しない場合、処理中断
        if (EmptyChecks.isNullOrEmptyList(nearbyStores)) {
            // ログ出力
            Logger.debug("店舗情報 検索リストの処理：店舗情報が存在しません。");
            // The panel, radio list and selection are already cleared, so an empty result leaves
            // no rows.
            return;
        }

        // ログ出力
        Logger.debug("店舗情報 検索リストの処理：店舗情報が取得できました。：size="+nearbyStores.size());

        // 取得した近隣店舗情報を 距離で絞り込み、ソートして表示する
        List storeDatas = filterStoresByDistance(currentLocation, nearbyStores);

        // 近隣店舗情報分ループ処理 リストのビューとして作成
        for (int i = 0; i < storeDatas.size(); i++) {
            final Stores store = (Stores) storeDatas.get(i);

            // 描写用店舗ボタン生成
            final LinearLayout remainButtonsView = (LinearLayout) getLayoutInflater().inflate(R.layout.parts_remain_buttons, null);

            // Each row's radio button also gets the row index as its view id.
            RadioButton remainButtons = (RadioButton) remainButtonsView.findViewById(R.id.containButton);

            /*
            * selfStationFlg の店舗は略称を表示する，
            * その他の場合は店舗名を表示する
            */
            if(Boolean.TRUE.equals(store.selfStationFlg)) {
                remainButtons.setText(getResources().getString(R.string.radio_search_store, store.selfStationAbbrName));
            }else{
                remainButtons.setText(getResources().getString(R.string.radio_search_store, store.storeName));
            }

            // 店舗リストに基づいて店舗ボタンIDを設定
            remainButtons.setId(i);

            // 選択不可の場合はグレー表示にする
            if (storeBar.isNotSelectable()) {
                // Whether a row is greyed out depends on storeBar.isNotSelectable(), so all rows
                // share the same look.
                remainButtons.setButtonDrawable(R.drawable.radio1);
                remainButtons.setTextColor(ContextCompat.getColor(this, R.color.textGray));
            }

            // 距離表示のスタイルを作成
            SpannableStringBuilder sb = AppUtils.createStyledText(
                    G2600_SearchStoreKeyActivity.this,
                    getResources().getString(R.string.distance_1, store.distance),
                    R.style.storeDistance);
            // The distance number is styled, and "km" is appended unstyled after it.
            sb.append("km");
            TextView distanceView = (TextView)remainButtonsView.findViewById(R.id.store_distance);
            distanceView.setText(sb);

            radioButtons.add(remainButtons);
            // 作成した店舗を描写領域に追加。
            containLayout.addView(remainButtonsView);
            // 店舗間に区切り線の挿入。
            if (i != storeDatas.size() -1) {
                // Separators go only between rows, never after the last one.
                getLayoutInflater().inflate(R.layout.parts_space_line, containLayout);
            }

            /**
             * リスト店舗選択時の処理
             */
            remainButtons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // showStoreDetail runs before the same-row check. Outside Reserve mode even a
                    // repeated tap opens details, and in Reserve mode the call does nothing.
                    final RadioButton button = (RadioButton) view;

                    // 個別の店舗詳細画面の表示
                    showStoreDetail(view.getContext(), store);

                    // 同じ店舗選択時の場合は何もしない
                    if (button == selectedButton) {
                        return;
                    }

                    // Only a new selection opens the marker's info window and runs selectStore,
                    // which recentres the map and validates the store.
                    mapHelper.showStoreInfoWindow(store.getUniqueKey());

                    // 選択処理
                    selectStore(store, button);
                }
            });
            /*
                詳細ボタン選択時
             */
            remainButtonsView.findViewById(R.id.toDetail).setOnClickListener(new StoreButtonListener(G2600_SearchStoreKeyActivity.this, store, remainButtons));
        }
    }

    /**
     * 個別の店舗情報画面への遷移
     * @param activity アクティビティ
     * @param context コンテキスト
     * @param store 店舗情報
     * @param force 予約時にも遷移する場合 true
     */
    static void showStoreDetailWithFlag(G2600_SearchStoreKeyActivity activity, Context context, Stores store, boolean force) {
        // Lets StoreButtonListener and ReserveCheckCallback reach the private startDetailActivity.
        // Passing force true opens details even in Reserve mode.
        activity.startDetailActivity(context, store, force);
    }
}
