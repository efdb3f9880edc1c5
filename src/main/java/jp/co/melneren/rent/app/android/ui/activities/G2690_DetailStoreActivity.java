/*
 * Shows the detail screen for one rental store and lets the user confirm it, choose another store,
 * call it, open it in a map app, register it or start a reservation from it. onCreate reads the
 * selected and displayed stores, the store type and the selection flag from the intent, then sets
 * up the selection bar and the two result buttons. It then starts two asynchronous jobs: the map
 * load, answered by mapReadyCallback, and the detail request, answered by detailCallback through
 * handleStoreDetail. updateViews runs once from onCreate with no response, which hides every
 * section, and again after the response is stored, when it shows only the sections that have data
 * and wires their buttons. Because the two jobs can finish in either order, updateViews places a
 * response-based marker only when mapController already exists; otherwise the marker set in
 * onMapReady from the intent store stays.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.base.ResultForwardActivity;
import app.api.StoreApi;
import app.net.ApiErrorHandler;
import app.store2.DateRange;
import app.store2.OpenHours;
import app.store2.ServiceOptions;
import app.store2.StoreDetail;
import app.store2.StoreResponse;
import app.store2.TimeRule;
import app.util.AppUtils;
import app.util.EmptyChecks;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.StoreComponent;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.MapController;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_206X_BarView;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;
import jp.co.melneren.rent.app.android.views.MapScrollView;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * 店舗情報詳細画面。<br />
 * インテントの各種値の設定は下記の通り。<br />
 * ・SELECTION_STORE：選択済みの店舗。<br />
 * ・TARGET_STORE：表示する店舗。未設定＝SELECTION_STOREを参照。<br />
 * ・SELECTION_STORE_TYPE：選択済みの店舗種別。<br />
 * ・SELECTION_FLAG：店舗選択フラグ。<br />
 * ・RESERVE_DATA：予約選択情報。<br />
 * ・TARGET_DATE：対象日。<br />
 */
public class G2690_DetailStoreActivity extends ResultForwardActivity {
    /**
     * Maps each service key to a string resource id that the ServiceItem constructor passes to
     * getString as the row title. The seven keys match the seven ServiceItems built in
     * updateViews. A key not listed here yields null, and the constructor's Integer cast and
     * unboxing then throw a NullPointerException.
     */
    private static final Map SERVICE_ICON_IDS = Collections.unmodifiableMap(new HashMap() {{
        this.put("oneway", 2131952902);
        this.put("barrierFree", 2131952900);
        this.put("pickup", 2131952903);
        this.put("takingOver", 2131952905);
        this.put("assignCar", 2131952899);
        this.put("selfCheckin", 2131952904);
        this.put("etcRent", 2131952901);
    }});

    /** 現在位置表示用：GoogleMap。 */
    private GoogleMap googleMap;
    /** 現在位置表示用：カメラポジション。 */
    private CameraPosition.Builder cameraPositionBuilder;
    /** 現在位置表示用：マップ操作。 */
    private MapController mapController;
    /** 現在位置表示用：マップ準備完了時コールバック。 */
    private OnMapReadyCallback mapReadyCallback = new OnMapReadyCallback() {
        // Runs once the map fragment has loaded. The permission check comes first because its
        // result drives both setMyLocationEnabled calls. cameraPositionBuilder must be assigned
        // before moveCameraTo, since moveCameraTo does nothing while the builder is null.
        @Override
        public void onMapReady(GoogleMap map) {
            Logger.debug("Googleマップ：マップ初期化処理完了。");

            // パーミッションチェック。
            boolean accessible = checkLocationPermission();
            // setMyLocationEnabled can throw SecurityException when location permission is
            // missing. The catch then skips the rest of the block, but the controller setup and
            // marker code below still run.
            try {
                googleMap = map;

                // 地図タイプ（標準）。
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // 渋滞情報。
                googleMap.setTrafficEnabled(true);
                // 屋内表示時。
                googleMap.setIndoorEnabled(true);
                // 建物表示時。
                googleMap.setBuildingsEnabled(true);
                // ズームコントローラ表示。
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                // 現在位置表示と現在位置ボタン表示（要パーミッションチェック）。
                googleMap.setMyLocationEnabled(accessible);

                // カメラポジションの初期値。
                cameraPositionBuilder = new CameraPosition.Builder(map.getCameraPosition());
                // Centres on the displayed store at zoom level 14, the same level updateViews uses
                // when it moves the camera to the response's coordinates.
                moveCameraTo(map, AppUtils.toLatLng(store.latitude, store.longitude), 14.0F);
            } catch (SecurityException s) {
                // Only the exception is logged; the map keeps whatever settings were applied
                // before the throw.
                Logger.warnWithThrowable("Googleマップ：初期化処理でエラーが発生しました。：e=" + s.getMessage(), s);
            }

            // マップ操作初期化。
            mapController = new MapController(map);
            // 現在位置表示、現在位置ボタン。
            map.setMyLocationEnabled(accessible);

            // 選択された店舗をマーカー表示。
            if (store != null) {
                // Marks the store taken from the intent, not the detail response. If the response
                // arrived earlier, its marker was never drawn because mapController was still
                // null, so this is the marker that stays.
                mapController.showStoreMarkers(new ArrayList<Stores>() {{
                    add(store);
                }});
                // Uses MapController's own camera move, which runs in addition to the moveCameraTo
                // call above.
                mapController.moveCamera(AppUtils.toLatLng(store.latitude, store.longitude), 14.0F, false);
                // The info window is looked up by the key from getUniqueKey, so it opens only for
                // a marker shown through showStoreMarkers.
                mapController.showStoreInfoWindow(store.getUniqueKey());
            }
        }
    };
    /** 選択済みの店舗。 */
    private Stores selectedStore;
    /** 表示する店舗。 */
    private Stores store;
    /** 詳細表示する店舗のレスポンス。 */
    private StoreResponse storeDetailResponse;
    /** 詳細表示する店舗の処理コールバック。 */
    public ApiErrorHandler<StoreResponse> detailCallback = new ApiErrorHandler<StoreResponse>(this) {
        // Passes the HTTP status and the parsed response on to handleStoreDetail. That method
        // ignores the status and stores whatever response it receives.
        @Override
        public void onResponse2(int status, StoreResponse response) {
            handleStoreDetail(status, response);
        }
    };
    /** 詳細表示する店舗の種別。 */
    private G2020_SelectStore.StoreSelectType storeType;
    /** 選択フラグ（画面遷移の起点として）。 */
    private G2020_SelectStore.SelectionFlag selectFlag;
    /** 選択された店舗をバーに表示する用。 */
    private G2020_206X_BarView barView;


    /**
     * Order matters: extras are read first, then the store fallback is applied, because the views,
     * the map callback and the detail request all read this.store. updateViews runs before the
     * request so that every detail section starts hidden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // レイアウト設定。
        setContentView(R.layout.activity_2690);

        // 選択済みの店舗
        this.selectedStore = (Stores) getIntent().getSerializableExtra("SELECTION_STORE");
        // 表示する店舗。
        this.store = (Stores) getIntent().getSerializableExtra("TARGET_STORE");
        // 店舗種別。
        this.storeType = (G2020_SelectStore.StoreSelectType) getIntent().getSerializableExtra("SELECTION_STORE_TYPE");
        // 選択フラグ。
        this.selectFlag = (G2020_SelectStore.SelectionFlag) getIntent().getSerializableExtra("SELECTION_FLAG");

        // 表示する店舗未設定＝選択済み店舗。
        if (this.store == null) {
            // With no TARGET_STORE the screen shows the selected store. The code below
            // dereferences this.store, so at least one of the two extras must be present.
            this.store = this.selectedStore;
        }

        // 選択中店舗バー。
        this.barView = (G2020_206X_BarView) findViewById(R.id.g2690_store_view);
        // The bar receives the selected store, not the displayed one, so it shows the current
        // selection while the page body describes this.store.
        this.barView.setSelectStore(this.selectedStore);
        // The store type is read from the intent again instead of from this.storeType; both come
        // from the same extra.
        this.barView.setStoreSelectState((G2020_SelectStore.StoreSelectType) getIntent().getSerializableExtra("SELECTION_STORE_TYPE"));
        this.barView.setTargetDate((ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA"));
        // Called after the store, type and date setters so the bar is drawn from all three values.
        this.barView.resetStoreView();
        // 起点が予約画面以外の場合はバーを非表示にして下部ボタンを表示する。
        if (!this.selectFlag.equals(G2020_SelectStore.SelectionFlag.Reserve)) {
            // selectFlag must be non-null here, because equals is called on it. For any flag other
            // than Reserve, the bar is hidden and the bottom reservation button is shown.
            this.barView.setVisibility(View.GONE);
            findViewById(R.id.g2690_btn_bottom).setVisibility(View.VISIBLE);
        } else {
            if (!this.selectFlag.equals(G2020_SelectStore.SelectionFlag.Reserve)) {
                findViewById(R.id.g2690_this_store_layout).setVisibility(View.VISIBLE);
            }
        }

        // 店舗種別、店舗名表示。
        if (Boolean.TRUE.equals(this.store.selfStationFlg)) {
            ((TextView) (findViewById(R.id.g2690_this_store))).setText(this.store.selfStationAbbrName);
        } else {
            ((TextView) (findViewById(R.id.g2690_this_store))).setText(getString(R.string.g2020_206x_title_this_store, this.store.storeName));
        }

        // ラベル：これにする
        ((TextView) (findViewById(R.id.g2690_position_0))).setText(R.string.g2020_206x_button_this);
        // ラベル：別の店舗にする
        ((TextView) (findViewById(R.id.g2690_position_1))).setText(R.string.g2020_206x_button_other);

        // これにする
        this.findViewById(R.id.g2690_position_0).setOnClickListener(new View.OnClickListener() {
            // The "use this one" button returns RESULT_OK with the bar's store, which is the
            // selected store, to the caller.
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // 選択済みの店舗。
                intent.putExtra("SELECTION_STORE", barView.getStores());
                // finish follows setResult so the caller receives this result when the screen
                // closes.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // 別の店舗にする
        this.findViewById(R.id.g2690_position_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // 選択済みの店舗。
                intent.putExtra("SELECTION_STORE", barView.getStores());
                // フィニッシュしたいクラス名。
                intent.putExtra("TO_FINISH_CLASS", G2020_SelectStore.class);
                // The "another store" button uses result code 3 instead of RESULT_OK.
                // TO_FINISH_CLASS carries G2020_SelectStore.class, so the result differs from a
                // plain confirmation.
                setResult(3, intent);
                finish();
            }
        });

        // Google Map。
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.g2690_maps);
        // Loading is asynchronous. The callback may run before or after the detail response, and
        // updateViews handles both orders by checking mapController.
        mapFragment.getMapAsync(this.mapReadyCallback);

        // 基本的な画面表示項目設定。
        updateViews();

        // 予約日時を取得。
        String targetDateTime = getIntent().getStringExtra("TARGET_DATE");

        // 店舗詳報取得
        StoreComponent.loadStoreDetail(store.storeCode, store.storeRCode, StoreComponent.getReturnTypeCode(storeType), targetDateTime, this, this.detailCallback);

    }

    /**
     * Only delegates. Results from the nested detail screen that opens from the notice text arrive
     * here and are left to the superclass.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
    }

    /**
     * 画面表示項目をセット。
     */
    private void updateViews() {
        // data is null on the first call from onCreate, and also when the response or its data
        // field is null. In those cases every section below stays hidden.
        StoreDetail data = (this.storeDetailResponse == null) ? null : this.storeDetailResponse.data;

        // 地図スクロールビュー。
        MapScrollView scrollView = (MapScrollView) findViewById(R.id.g2692_scrollview);
        // 通知エリア。
        LinearLayout g2692Last = (LinearLayout) findViewById(R.id.g2692_last);
        // Every section is hidden before any is filled, so a second call starts clean and only
        // sections with content in the current response become visible.
        g2692Last.setVisibility(View.GONE);
        // 通知ヘッダー＋詳細。
        TextView title = (TextView) findViewById(R.id.g2692_notify_title);
        title.setVisibility(View.GONE);
        TextView detail = (TextView) findViewById(R.id.g2692_notify_detail);
        detail.setVisibility(View.GONE);
        // 通知。
        TextView notify = (TextView) findViewById(R.id.g2692_notify);
        notify.setVisibility(View.GONE);
        // 店舗基本情報。
        LinearLayout g2692RentInfoLayout = (LinearLayout) findViewById(R.id.g2692_rent_info_layout);
        g2692RentInfoLayout.setVisibility(View.GONE);
        // 店舗名。
        TextView name = (TextView) findViewById(R.id.g2692_name);
        name.setVisibility(View.GONE);
        // 店舗名カナ。
        TextView kana = (TextView) findViewById(R.id.g2692_name_kana);
        kana.setVisibility(View.GONE);
        // 住所。
        TextView location1 = (TextView) findViewById(R.id.g2692_location1);
        location1.setVisibility(View.GONE);
        // 住所（建物名）。
        TextView location2 = (TextView) findViewById(R.id.g2692_location2);
        location2.setVisibility(View.GONE);
        // アクセス。
        TextView guide = (TextView) findViewById(R.id.g2692_access);
        guide.setVisibility(View.GONE);
        // 電話番号連結。
        LinearLayout g2692TelLayout = (LinearLayout) findViewById(R.id.g2692_tel_layout);
        g2692TelLayout.setVisibility(View.GONE);
        // 電話番号。
        TextView tel = (TextView) findViewById(R.id.g2692_tel);
        tel.setVisibility(View.GONE);
        // 無料電話番号連結。
        LinearLayout g2692TollfreeLayout = (LinearLayout) findViewById(R.id.g2692_tollfree_layout);
        g2692TollfreeLayout.setVisibility(View.GONE);
        // 無料電話番号。
        TextView tollfree = (TextView) findViewById(R.id.g2692_tollfree);
        tollfree.setVisibility(View.GONE);
        // 営業時間連結。
        LinearLayout g2692HourLayout = (LinearLayout) findViewById(R.id.g2692_hour_layout);
        g2692HourLayout.setVisibility(View.GONE);
        // 営業時間。
        TextView hour = (TextView) findViewById(R.id.g2692_hour);
        hour.setVisibility(View.GONE);
        // 休業日。
        TextView closed = (TextView) findViewById(R.id.g2692_closed);
        closed.setVisibility(View.GONE);
        // 対応サービス連結。
        LinearLayout g2692ServiceLayout = (LinearLayout) findViewById(R.id.g2692_service_layout);
        g2692ServiceLayout.setVisibility(View.GONE);

        // [ 通知エリア設定 ] ----------------------------------------------------------------------------
        if (data != null && (!EmptyChecks.isNullOrEmptyString(data.noticeTitle)
                || !EmptyChecks.isNullOrEmptyString(data.noticeDetail)
                || !EmptyChecks.isNullOrEmptyString(data.message))) {
            // ヘッダー。
            if (!EmptyChecks.isNullOrEmptyString(data.noticeTitle)) {
                // Each notice part appears only if its own text is non-empty. The enclosing block
                // requires at least one of title, detail or message.
                title.setText(data.noticeTitle);
                title.setVisibility(View.VISIBLE);
            }
            // 詳細。
            if (!EmptyChecks.isNullOrEmptyString(data.noticeDetail)) {
                detail.setText(data.noticeDetail);
                detail.setVisibility(View.VISIBLE);
                // The notice detail becomes tappable only when the response has a non-empty
                // targetDate, which is passed on to the next screen as TARGET_DATE.
                if (data.targetDate != null && data.targetDate.length() > 0) {
                    detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 選択された日時を設定。
                            Intent intent = new Intent();
                            // 選択された予約データを引き継ぐ。
                            intent.putExtra("RESERVE_DATA", (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA"));

                            // Opens another instance of this screen. TARGET_STORE is not set, so
                            // the new instance falls back to SELECTION_STORE, which here carries
                            // this screen's displayed store.
                            intent.setClass(G2690_DetailStoreActivity.this, G2690_DetailStoreActivity.class);
                            // 選択フラグ。
                            intent.putExtra("SELECTION_FLAG", selectFlag);
                            // 選択された店舗。
                            intent.putExtra("SELECTION_STORE", store);
                            // 選択された店舗の種別。
                            intent.putExtra("SELECTION_STORE_TYPE", storeType);
                            // 予約日時。
                            intent.putExtra("TARGET_DATE", data.targetDate);
                            // getRequestCode comes from the base class; the result comes back
                            // through onActivityResult, which only calls super.
                            startActivityForResult(intent, getRequestCode());
                        }
                    });
                }
            }
            // 通知メッセージ。
            if (!EmptyChecks.isNullOrEmptyString(data.message)) {
                notify.setText(data.message);
                notify.setVisibility(View.VISIBLE);
            }
            // The outer notice container is shown whenever at least one of its three texts was
            // present.
            g2692Last.setVisibility(View.VISIBLE);
        }
        // ----------------------------------------------------------------------------------------

        // [ 店舗基本情報設定 ] --------------------------------------------------------------------------
        boolean noSelectFlg = "1".equals((data == null) ? null : data.selfStationFlg);
        // The self-station flag from the response counts as true only for the exact string "1";
        // for example "0", an empty string or a missing data object all give false. The basic-info
        // section opens if any of name, kana, two address lines or access text is present.
        if (data != null && (!EmptyChecks.isNullOrEmptyString(data.storeName)
                || !EmptyChecks.isNullOrEmptyString(data.storeNameKana)
                || !EmptyChecks.isNullOrEmptyString(data.address1)
                || !EmptyChecks.isNullOrEmptyString(data.address2)
                || !EmptyChecks.isNullOrEmptyString(data.guide))) {

            // 名前。
            if (!EmptyChecks.isNullOrEmptyString(data.storeName)) {
                // A self station shows its full name in the body and its abbreviated name in the
                // header. Other stores show storeName and a formatted header title. Both branches
                // run only when storeName itself is non-empty.
                if (noSelectFlg) {
                    name.setText(data.selfStationName);
                    ((TextView) (findViewById(R.id.g2690_this_store))).setText(data.selfStationAbbrName);
                } else {
                    name.setText(data.storeName);

                    ((TextView) (findViewById(R.id.g2690_this_store))).setText(getString(R.string.g2020_206x_title_this_store, data.storeName));
                }
                // The name view is made visible even when the self-station name it received is
                // empty.
                name.setVisibility(View.VISIBLE);

                // mapController is null until onMapReady has run. In that case no marker is drawn
                // here, and onMapReady later marks the intent store.
                if (mapController != null) {
                    // A temporary Stores is built from the response so the marker and camera use
                    // the response's coordinates and names.
                    final Stores mStore = new Stores();

                    mStore.storeName = data.storeName;
                    mStore.latitude = data.latitude;
                    mStore.longitude = data.longitude;
                    mStore.storeRCode = data.storeRcode;
                    mStore.storeCode = data.storeCode;
                    // The string flag "1" is converted to the boolean field that Stores uses.
                    mStore.selfStationFlg = noSelectFlg;
                    mStore.selfStationName = data.selfStationName;
                    mStore.selfStationAbbrName = data.selfStationAbbrName;

                    // マーカー表示。
                    mapController.showStoreMarkers(new ArrayList<Stores>() {{
                        // The list holds exactly one store, so the map shows only this marker.
                        add(mStore);
                    }});

                    // カメラ移動。
                    mapController.moveCamera(AppUtils.toLatLng(mStore.latitude, mStore.longitude), 14.0F, false);
                }
            }

            // 名前カナ。
            if (!EmptyChecks.isNullOrEmptyString(data.storeNameKana)) {
                // The kana reading is wrapped in full-width parentheses; for example, kana "ABC"
                // is shown as "（ABC）".
                kana.setText("（" + data.storeNameKana + "）");
                kana.setVisibility(View.VISIBLE);
            }
            // 住所。
            if (!EmptyChecks.isNullOrEmptyString(data.address1)) {
                location1.setText(data.address1);
                // Both address lines are independent, so either can appear without the other.
                location1.setVisibility(View.VISIBLE);
            }
            // 住所（建物名）。
            if (!EmptyChecks.isNullOrEmptyString(data.address2)) {
                location2.setText(data.address2);
                location2.setVisibility(View.VISIBLE);
            }
            // アクセス。
            if (!EmptyChecks.isNullOrEmptyString(data.guide)) {
                guide.setText(data.guide);
                guide.setVisibility(View.VISIBLE);
            }

            // The detail-page entry appears only when airPortDetailUrl is non-empty. The value is
            // appended as a path to a fixed base address and opened through
            // AppUtils.showBrowserDialog.
            if (!EmptyChecks.isNullOrEmptyString(data.airPortDetailUrl)) {
                findViewById(R.id.g2692_go_to_detail).setVisibility(View.VISIBLE);
                findViewById(R.id.g2692_go_to_detail_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Uri uri = Uri.parse("https://carrental.example/" + data.airPortDetailUrl);
                        AppUtils.showBrowserDialog(G2690_DetailStoreActivity.this, uri);
                    }
                });
            }

            // セルフステーションの場合は表示しない。
            if (!EmptyChecks.isNullOrEmptyString(data.tel) && !noSelectFlg) {


                // The enclosing check ensures tel is non-empty, so dialNumber is always a line
                // break followed by the number. For example, tel "12345" gives "\n12345", which
                // fills both the confirmation message and the dial string format.
                String dialNumber = EmptyChecks.isNullOrEmptyString(data.tel) ? "" : "\n" + data.tel;
                tel.setText(data.tel);
                tel.setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.g2692_tel_calling).findViewById(R.id.message)).setText(
                        getResources().getString(R.string.g2692_telephone, dialNumber));
                // The telephone row is shown only for stores that are not self stations and have a
                // number.
                g2692TelLayout.setVisibility(View.VISIBLE);

                // 電話のアイコンを押す。
                findViewById(R.id.phone_dial).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View g2692 = findViewById(R.id.g2692_tel_calling);

                        // Tapping the phone icon only opens the in-page confirmation panel;
                        // dialing waits for the positive button.
                        g2692.setVisibility(View.VISIBLE);
                    }
                });

                findViewById(R.id.g2692_tel_calling).findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (G2690_DetailStoreActivity.this.store != null) {

                            // The dial address comes from a string resource formatted with
                            // dialNumber, including its leading line break. ACTION_DIAL opens the
                            // dialer with the number filled in and does not place the call.
                            Uri number = Uri.parse(getResources().getString(R.string.g2692_star1, dialNumber));
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                            startActivity(callIntent);

                        }

                        // The confirmation panel is hidden after the tap whether or not the dialer
                        // was started.
                        View g2692 = findViewById(R.id.g2692_tel_calling);
                        g2692.setVisibility(View.GONE);
                    }
                });

                findViewById(R.id.g2692_tel_calling).findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View g2692 = findViewById(R.id.g2692_tel_calling);
                        // The negative button only closes the panel; no intent is sent.
                        g2692.setVisibility(View.GONE);
                    }
                });
            }

            // フリーダイヤル。
            if (!EmptyChecks.isNullOrEmptyString(data.freeTel) && !noSelectFlg) {

                // The toll-free text appends the tel_name resource to the number. As with the
                // normal number, the enclosing check ensures the line-break branch is the one
                // taken.
                String freeTel = EmptyChecks.isNullOrEmptyString(data.freeTel) ? "" : "\n" + data.freeTel + getString(R.string.tel_name);
                // The visible label gets the same tel_name suffix as the confirmation message, but
                // without the leading line break.
                tollfree.setText(data.freeTel + getString(R.string.tel_name));
                tollfree.setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.g2692_freeTel_calling).findViewById(R.id.message)).setText(
                        getResources().getString(R.string.g2692_telephone, freeTel));
                // The toll-free row is gated on the same self-station rule as the ordinary
                // telephone row.
                g2692TollfreeLayout.setVisibility(View.VISIBLE);

                // 電話のアイコンを押す。
                findViewById(R.id.freetel_dial).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View g2692 = findViewById(R.id.g2692_freeTel_calling);

                        // Like the ordinary number, the toll-free icon only reveals a confirmation
                        // panel, here the separate freeTel panel.
                        g2692.setVisibility(View.VISIBLE);
                    }
                });

                findViewById(R.id.g2692_freeTel_calling).findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (G2690_DetailStoreActivity.this.store != null) {

                            // The toll-free dial string is built from freeTel, which already
                            // includes the tel_name suffix.
                            Uri number = Uri.parse(getResources().getString(R.string.g2692_star1, freeTel));
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                            startActivity(callIntent);

                        }

                        View g2692 = findViewById(R.id.g2692_freeTel_calling);
                        // The panel closes after either outcome, so a second tap on the icon
                        // reopens it.
                        g2692.setVisibility(View.GONE);
                    }
                });

                findViewById(R.id.g2692_freeTel_calling).findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View g2692 = findViewById(R.id.g2692_freeTel_calling);
                        g2692.setVisibility(View.GONE);
                    }
                });
            }

            // The hours container is shown whenever openHours or holidays is non-null, even if
            // neither inner line turns out to have content.
            if (data.openHours != null || data.holidays != null) {
                // 営業時間文字列生成。
                if (data.openHours != null && (!EmptyChecks.isNullOrEmptyList(data.openHours.dates) || !EmptyChecks.isNullOrEmptyList(data.openHours.dayOfWeeks))) {
                    String hour1Label = getString(R.string.g2692_hour1);
                    // The hours text joins three parts: the label, the schedule lines from
                    // buildScheduleText, and the output of StoreComponent.formatBusinessHours with
                    // flags true and false.
                    String hourText = hour1Label + buildScheduleText(data.openHours) + StoreComponent.formatBusinessHours(data.openHours, true, false);
                    SpannableStringBuilder ssb = new SpannableStringBuilder(hourText);
                    // Only the label range is styled: characters 0 up to the label's length. For
                    // example, a 4-character label styles indexes 0 to 3 and leaves the schedule
                    // text plain.
                    hour.setText(AppUtils.applySpanStyle(this, ssb, 0, hour1Label.length(), R.style.TextAppearance_Text3));
                    hour.setVisibility(View.VISIBLE);
                }

                // 休業日時文字列生成。
                if (data.holidays != null) {
                    String closedLabel = getString(R.string.g2692_closed_label);
                    // The holiday text comes from the response's own formatText, and its label is
                    // styled the same way as the hours label.
                    String closedText = closedLabel + data.holidays.formatText(this);
                    SpannableStringBuilder ssb = new SpannableStringBuilder(closedText);
                    closed.setText(AppUtils.applySpanStyle(this, ssb, 0, closedLabel.length(), R.style.TextAppearance_Text3));
                    closed.setVisibility(View.VISIBLE);
                }

                g2692HourLayout.setVisibility(View.VISIBLE);
            }

            // The basic-info container is shown whenever the enclosing block runs, because that
            // block already requires at least one text field.
            g2692RentInfoLayout.setVisibility(View.VISIBLE);

            // 選択不可店舗またはセルフステーションの場合は下部ボタンを非表示にする。
            if (data.noSelectFlg.equals("1") || noSelectFlg) {
                // The bottom reservation button is hidden for stores that cannot be selected and
                // for self stations, even if onCreate made it visible.
                findViewById(R.id.g2690_btn_bottom).setVisibility(View.GONE);
            }
        }
        // ----------------------------------------------------------------------------------------

        // [ 対応サービス設定 ] -----------------------------------------------------------------------
        // services：対応サービス詳細情報。
        ServiceOptions services = (data == null) ? null : data.services;
        // The services table is built only when the response includes a services object; otherwise
        // the section stays hidden.
        if (data != null && services != null) {
            // Logs the whole services object in debug form before it is interpreted.
            Logger.debug("「対応サービス」レスポンス内容デバッグ：services=" + AppUtils.toDebugString(services));

            // The order of targets is the order of the rows: one-way, ETC, barrier-free, pickup,
            // car delivery, collection, self check-in.
            List<ServiceItem> targets = new ArrayList<>();

            // 片道貸出。
            ServiceItem rentOnWayItem = new ServiceItem(getApplicationContext(), "oneway", (StoreApi.MODE_TWO.intValue() != services.oneway));
            // One-way counts as enabled for any value other than StoreApi.MODE_TWO. The
            // description is onewayText plus a space and onewayExceptCars; for example "A" and "B"
            // give "A B", and an empty text with "B" gives " B".
            rentOnWayItem.description = StringUtils.isEmpty(services.onewayText) ? "" : services.onewayText;
            rentOnWayItem.description += StringUtils.isEmpty(services.onewayExceptCars) ? "" : " " + services.onewayExceptCars;
            // iconResId is a view id, not a drawable. The display loop uses it to find a fixed
            // ImageView in the layout.
            rentOnWayItem.iconResId = R.id.g2692_service_rent_onway_icon;
            targets.add(rentOnWayItem);

            // ETC車載器。
            ServiceItem etcRent = new ServiceItem(getApplicationContext(), "etcRent", (services.etcRent == null) ? false :StoreApi.MODE_ONE.equals(Integer.parseInt(services.etcRent)));
            // etcRent arrives as a string and is parsed with Integer.parseInt. A null value means
            // disabled, and a non-numeric value throws NumberFormatException.
            if (etcRent.enabled) {
                etcRent.description = getString(R.string.g2692_enbled_support);
            }else {
                etcRent.description = getString(R.string.g2692_enbled_support_old);
            }
            etcRent.iconResId = R.id.g2692_etcRent_icon;
            targets.add(etcRent);

            // バリアフリー対応

            ServiceItem barrierFreeItem;
            // For self stations the enabled flag compares two StoreApi constants instead of
            // services.barrierFree, so the response value is not used.
            if (noSelectFlg) {
                // セルフステーションは非対応。
                barrierFreeItem = new ServiceItem(getApplicationContext(), "barrierFree", StoreApi.MODE_ONE.equals(StoreApi.MODE_ZERO));
                barrierFreeItem.description = getString(R.string.g2692_enbled_support_old);
            } else {
                // For other stores, barrier-free is enabled only when the value equals MODE_ONE.
                // The disabled text uses its own string instead of the shared unsupported string.
                barrierFreeItem = new ServiceItem(getApplicationContext(), "barrierFree", StoreApi.MODE_ONE.equals(services.barrierFree));
                if (barrierFreeItem.enabled) {
                    barrierFreeItem.description = getString(R.string.g2692_enbled_support);
                } else {
                    barrierFreeItem.description = getString(R.string.g2692_enbled_support_barrter);
                }
            }


            barrierFreeItem.iconResId = R.id.g2692_barrierFree_icon;
            targets.add(barrierFreeItem);

            // ピックアップ
            ServiceItem pickUpItem = new ServiceItem(getApplicationContext(), "pickup", StoreApi.MODE_ONE.equals(services.pickup));
            // Enabled services get the shared supported text; disabled ones get the shared
            // unsupported text.
            if (pickUpItem.enabled) {
                pickUpItem.description = getString(R.string.g2692_enbled_support);
            } else {
                pickUpItem.description = getString(R.string.g2692_enbled_support_old);
            }
            // Pickup notes are appended directly with no separator. For example, the supported
            // text S and the notes N give "SN".
            if (services.pickupNotes != null) {
                pickUpItem.description += services.pickupNotes;
            }
            pickUpItem.iconResId = R.id.g2692_pickup_icon;
            targets.add(pickUpItem);


            // 配車サービス。
            ServiceItem assignCarItem = new ServiceItem(getApplicationContext(), "assignCar", StoreApi.MODE_ONE.equals(services.assignCar));
            String assignCarText = assignCarItem.enabled ? getString(R.string.g2692_enbled_support) : getString(R.string.g2692_enbled_support_old);
            // Prices are appended only when both are non-null. For example, text T with prices
            // "P1" and "P2" gives "TP1 P2"; with one price missing, T stays alone.
            assignCarText = (services.assignCarPrice1 != null && services.assignCarPrice2 != null) ? assignCarText + services.assignCarPrice1 + " " + services.assignCarPrice2 : assignCarText;
            assignCarItem.iconResId = R.id.g2692_assignCar_icon;
            assignCarItem.description = assignCarText;
            targets.add(assignCarItem);


            // 引き取りサービス。
            ServiceItem takingOverItem = new ServiceItem(getApplicationContext(), "takingOver", StoreApi.MODE_ONE.equals(services.takingOver));
            String takingOverText = takingOverItem.enabled ? getString(R.string.g2692_enbled_support) : getString(R.string.g2692_enbled_support_old);
            // The collection row follows the same rule as the car-delivery row: both prices or
            // neither.
            takingOverText = (services.takingOverPrice1 != null && services.takingOverPrice2 != null) ? takingOverText + services.takingOverPrice1 + " " + services.takingOverPrice2 : takingOverText;
            takingOverItem.iconResId = R.id.g2692_takingOver_icon;
            takingOverItem.description = takingOverText;
            targets.add(takingOverItem);

            //セルフチェックイン
            ServiceItem selfCheckinItem = new ServiceItem(getApplicationContext(), "selfCheckin", (services.selfCheckin == null) ? false : StoreApi.MODE_ONE.equals(Integer.parseInt(services.selfCheckin)));
            // Self check-in is parsed like ETC: a null value means disabled, and the string must
            // be numeric.
            if (selfCheckinItem.enabled) {
                selfCheckinItem.description = getString(R.string.g2692_enbled_support);
            } else {
                selfCheckinItem.description = getString(R.string.g2692_enbled_support_old);
            }
            selfCheckinItem.iconResId = R.id.g2692_selfCheckin_icon;
            targets.add(selfCheckinItem);

            //サービスを表示
            LinearLayout g2692Service = (LinearLayout) findViewById(R.id.g2692_service_table);
            // The table is cleared first so a second updateViews call does not duplicate rows.
            g2692Service.removeAllViews();
            for (ServiceItem service : targets) {
                // The fixed icon view takes its image from StoreApi.serviceIconIds when the
                // service is enabled and from serviceLabelIds when it is not, both keyed by the
                // service key.
                ImageView imageView = (ImageView) findViewById(service.iconResId);
                if (service.enabled) {
                    imageView.setImageResource((Integer) StoreApi.serviceIconIds.get(service.key));
                } else {
                    imageView.setImageResource((Integer) StoreApi.serviceLabelIds.get(service.key));
                }
                LayoutInflater lfi = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                // Inflates with the table as parent for layout parameters but attachToRoot false,
                // so addView below is the only place the row is attached.
                View serviceView = lfi.inflate(R.layout.item_g2694, g2692Service, false);
                ((TextView) serviceView.findViewById(R.id.title)).setText(service.title);
                ((TextView) serviceView.findViewById(R.id.description)).setText(service.description);
                g2692Service.addView(serviceView);
            }

            // The service section becomes visible only after all seven rows are added.
            g2692ServiceLayout.setVisibility(View.VISIBLE);
        }
        // ----------------------------------------------------------------------------------------

        // 地図タッチ状態を初期化し、地図タッチ時に更新する。
        scrollView.mapTouched = false;

        // On a press over the map area, the mapTouched flag on MapScrollView is set; the line
        // above resets it on each updateViews call. Returning false lets the touch continue to the
        // map.
        findViewById(R.id.g2692_go_to_map).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    MapScrollView g2692Scroll = (MapScrollView) findViewById(R.id.g2692_scrollview);
                    g2692Scroll.mapTouched = true;


                }
                return false;
            }
        });

        ((TextView) findViewById(R.id.g2692_map_calling).findViewById(R.id.message)).setText(R.string.g2692_map_content);
        // The map button only reveals the confirmation panel; the positive button starts the
        // external map.
        findViewById(R.id.g2692_go_to_detail_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View g2692 = findViewById(R.id.g2692_map_calling);
                g2692.setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.g2692_map_calling).findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (G2690_DetailStoreActivity.this.store != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The label joins both address lines with a space; for example "A" and "B"
                    // give "A B". Without response data it is empty.
                    String label = (data == null) ? "" : data.address1 + " " + data.address2;
                    // The geo address uses the intent store's coordinates, not the response's,
                    // with the address label, and is opened through ACTION_VIEW.
                    String geo = getResources().getString(R.string.g2692_geo, G2690_DetailStoreActivity.this.store.latitude, G2690_DetailStoreActivity.this.store.longitude,
                            label);
                    intent.setData(Uri.parse(geo));
                    startActivity(intent);
                }
                View g2692 = findViewById(R.id.g2692_map_calling);
                // The panel is hidden after the positive tap, whether or not an activity was
                // started.
                g2692.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.g2692_map_calling).findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View g2692 = findViewById(R.id.g2692_map_calling);
                // Cancelling only hides the map confirmation panel.
                g2692.setVisibility(View.GONE);
            }
        });

        // The application object supplies the login state checked for the registration button.
        final ToyoRentaApplication app = (ToyoRentaApplication) getApplication();
        // 「この店舗を利用」ボタン設定（セルフステーションまたはログインしていない場合は非表示）。
        View nextBtn = findViewById(R.id.g2692_go_to_task);
        // The registration button is shown only for stores that are not self stations, and only
        // when a login id exists.
        if (!noSelectFlg && app.hasLoginId()) {
            nextBtn.setEnabled(app.hasLoginId());
            nextBtn.setVisibility(View.VISIBLE);
        } else {
            nextBtn.setVisibility(View.GONE);
        }

        // The listener is attached even when the button is hidden; a hidden view receives no taps.
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registers this.store, the intent store, under the stored login id. The listener
                // turns the outcome into a message in the result panel.
                StoreComponent.registerStore(ToyoRentaApplication.getPreference().getLoginId(), store,
                        G2690_DetailStoreActivity.this, new StoreComponent.StoreRegisterListener() {
                            @Override
                            public void onRegisterResult(int status, JSONObject response, int resultStatus, Stores targetStores) {
                                Logger.debug("いつもの店舗登録：登録処理が完了しました。" +
                                        "：statusCode=" + status + ", callbackStatus=" + resultStatus + ", targetStores=" + targetStores + ", response=" + response);
                                // 表示メッセージ選択。
                                String message;
                                // Only resultStatus picks the message: 1 means success, 100
                                // already registered, 101 limit reached, and any other value the
                                // generic error. The HTTP status is only logged.
                                switch (resultStatus) {
                                    // 登録成功。
                                    case 1:
                                        // The success and already-registered messages insert the
                                        // intent store's name, not the name from the response.
                                        message = getResources().getString(R.string.g2690_regist_result_success, store.storeName);
                                        break;

                                    // 登録済み。
                                    case 100:
                                        message = getResources().getString(R.string.g2690_regist_result_already, store.storeName);
                                        break;

                                    // 登録上限数エラー。
                                    case 101:
                                        // The limit message takes no store name.
                                        message = getResources().getString(R.string.g2690_regist_result_over);
                                        break;

                                    // その他エラー。
                                    default:
                                        message = getResources().getString(R.string.g2690_regist_result_error);
                                        break;
                                }

                                // ダイアログ結果内容更新。
                                View g2692 = findViewById(R.id.g2692_regist_result);
                                // The result panel's message view is filled before the panel is
                                // shown, so the user never sees stale text.
                                TextView messageView = (TextView) g2692.findViewById(R.id.message);
                                messageView.setText(message);
                                // ダイアログ表示。
                                g2692.setVisibility(View.VISIBLE);
                        }
                });
            }
        });

        // 結果ダイアログ閉じる。
        findViewById(R.id.g2692_regist_result).findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the result panel; the registration outcome is not kept.
                View g2692 = findViewById(R.id.g2692_regist_result);
                g2692.setVisibility(View.GONE);
            }
        });

        // The bottom button starts the reservation screen with the displayed store as its
        // selection.
        findViewById(R.id.g2690_btn_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The store this screen shows (TARGET_STORE, else SELECTION_STORE).
                final Stores store = G2690_DetailStoreActivity.this.store;

                Intent intent = new Intent();
                intent.setClass(ToyoRentaApplication.getContext(), G2000_ReserveActivity.class);
                // 選択された店舗。
                intent.putExtra("SELECTION_STORE", store);
                // NEW_TASK together with CLEAR_TASK clears the existing task, so this screen and
                // the screens beneath it are gone once the reservation screen opens.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * 店舗情報詳細レスポンス取得時の処理。
     */
    private void handleStoreDetail(int status, StoreResponse result) {
        // The status is only logged and not checked; a null result leaves storeDetailResponse
        // null, and updateViews then hides every section.
        Logger.debug("店舗情報詳細：店舗情報取得詳細処理完了。");
        // The response is stored before updateViews, which reads it from this field instead of
        // taking it as a parameter.
        this.storeDetailResponse = result;

        // 画面更新。
        this.updateViews();
    }

    /**
     * パーミッションチェック。
     * @return 許可されている：true、それ以外：false。
     */
    private boolean checkLocationPermission() {
        // Returns true when either fine or coarse location is granted, and false only when both
        // are missing.
        Logger.debug("パーミッションチェック：チェック開始");

        // パーミッションチェック。
        int accessFineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int accessCoarseLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        // This branch runs only when neither permission is granted.
        if (accessFineLocationPermission != PackageManager.PERMISSION_GRANTED && accessCoarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
            Logger.debug("パーミッションチェック：チェック完了「拒否」されている。");

            // 一度拒否されている場合はtrue。
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            // The request is made again only when the rationale check is true. When it is false
            // (never asked before, or asked not to ask again) nothing is requested, and the method
            // just returns false.
            if (showRationale) {
                Logger.debug("パーミッションチェック：一度表示しているが「拒否」されているのでダイアログ再表示。");

                // ダイアログ再表示。
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        1000);
            }
            // Returns false even when a request was just made. The answer arrives later in
            // onRequestPermissionsResult, which only logs, so the map configured with this value
            // is not updated.
            return false;
        } else {
            Logger.debug("パーミッションチェック：チェック完了「許可」されている。");
            // With either permission granted, the map gets the my-location layer and button.
            return true;
        }
    }

    /***
     * ユーザーのインターラクションによって権限リクエストダイアログの結果を受け取ります。<br />
     * ユーザーが許諾した場合はログを出力します。
     * @param requestCode リクエストコード。
     * @param permissions パーミッションの種類。
     * @param grantResults 許可結果。（許可＝PackageManager.PERMISSION_GRANTED／拒否＝PackageManager.PERMISSION_DENIED）
     * @see #checkLocationPermission()
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs; granting here does not change the map that is already configured.
        Logger.debug("パーミッションチェック：チェック結果による処理分け。");

        // 結果選択。
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Empty arrays, as produced when the request is interrupted, are skipped before index 0 is
        // read.
        if (grantResults.length != 0 && permissions.length != 0) {
            switch (requestCode) {
                // 位置情報チェックレスポンス。
                case 1000:
                    // Only the first result, the fine-location entry in the requested order, is
                    // checked.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Logger.debug("パーミッションチェック：使用が許可された。");
                    }
                    break;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Keeps the map at least half the screen height. For example, a screen height of 1920 sets
        // a minimum of 960, while a map already 1000 tall keeps its height.
        int height = AppUtils.getScreenSize(this).getHeight();
        LinearLayout.LayoutParams imageMapParams = (LinearLayout.LayoutParams) findViewById(R.id.g2690_maps).getLayoutParams();
        if (findViewById(R.id.g2690_maps).getHeight() < (height / 2)) {
            imageMapParams.height = height / 2;
        }
        // The layout parameters are reapplied on every focus change, even when the height was not
        // changed.
        findViewById(R.id.g2690_maps).setLayoutParams(imageMapParams);
    }

    /**
     * Builds the schedule part of the hours text: one line per date range, then one line per
     * weekday rule, joined by the platform line separator with no trailing separator. With neither
     * date ranges nor weekday rules it returns only the 24-hour string. Dates
     * are rewritten from MMdd to M/d, so "0401" becomes "4/1", and a start "0401" with end "0430"
     * becomes "4/1～4/30".
     */
    private String buildScheduleText(OpenHours openHours) {
        // Date-range lines come first and weekday-rule lines after, each followed by a line
        // separator. The last separator is removed at the end.
        StringBuilder sb = new StringBuilder();
        List<DateRange> periods = openHours.dates;
        if (!EmptyChecks.isNullOrEmptyList(periods)) {
            for (DateRange period : periods) {
                // The time text and both dates are computed per entry; any of them may be empty,
                // and the branches below choose which parts to use.
                String timeRange = StoreComponent.formatTimeRange(period.startTime, period.endTime);
                String startDate = AppUtils.convertDateString(period.startDate, "MMdd", "M/d");
                String endDate = AppUtils.convertDateString(period.endDate, "MMdd", "M/d");

                StringBuilder dateRange = new StringBuilder();
                // 開始日、終了日共に設定されている場合、両方を使用
                if (!EmptyChecks.isNullOrEmptyString(startDate) &&
                        !EmptyChecks.isNullOrEmptyString(endDate)) {
                    // With both dates present, the range is joined by a full-width tilde; for
                    // example "4/1" and "4/30" give "4/1～4/30".
                    dateRange.append(startDate).append("～").append(endDate);
                } else if (!EmptyChecks.isNullOrEmptyString(startDate)) {
                    // 開始日のみ指定されている場合、開始日のみ使う
                    dateRange.append(startDate);
                } else if (!EmptyChecks.isNullOrEmptyString(endDate)) {
                    // 終了日のみ指定されている場合、終了日のみ使う
                    dateRange.append(endDate);
                }
                String dateRangeValue = dateRange.toString();

                // 時間、日付どちらも指定されている場合、両方を使う
                if (!EmptyChecks.isNullOrEmptyString(timeRange) &&
                        !EmptyChecks.isNullOrEmptyString(dateRangeValue)) {
                    // With both a time T and a date D, the line becomes "T (D) " through
                    // buildLabel, including the trailing space.
                    sb.append(buildLabel(timeRange, dateRangeValue));
                } else if (!EmptyChecks.isNullOrEmptyString(timeRange)) {
                    sb.append(timeRange);
                } else if (!EmptyChecks.isNullOrEmptyString(dateRangeValue)) {
                    sb.append(dateRangeValue);
                }

                // A separator is added only when this entry appended a time or a date, so an
                // entry with neither adds nothing.
                if (!EmptyChecks.isNullOrEmptyString(timeRange)
                        || !EmptyChecks.isNullOrEmptyString(dateRangeValue)) {
                    sb.append(System.lineSeparator());
                }
            }
        }

        // Weekday rules always go through buildLabel, even when the time or day text is empty.
        if (openHours.dayOfWeeks != null) {
            List<TimeRule> rules = openHours.dayOfWeeks;
            for (TimeRule rule : rules) {
                sb.append(buildLabel(
                        StoreComponent.formatTimeRange(rule.startTime, rule.endTime), rule.describeDays()));
                // After buildLabel the builder always holds at least " () ", so this check always
                // passes and every rule ends with a separator.
                if (!EmptyChecks.isNullOrEmptyString(sb.toString())) {
                    sb.append(System.lineSeparator());
                }
            }
        }
            // A non-empty result always ends with a separator, so exactly that many trailing
            // characters are removed. For example, "T (D) " plus a separator becomes "T (D) ".
            if (!EmptyChecks.isNullOrEmptyString(sb.toString())) {
                sb = sb.delete(sb.length() - System.lineSeparator().length(), sb.length());
            } else {
                // With no date or weekday content at all, the text is the 24-hour string resource
                // alone.
                sb.append(getString(R.string.g2692_hour_24));
            }
        return sb.toString();
    }

    /**
     * Produces the time, a space, the date in half-width parentheses, and a trailing space; for
     * example "9-17" and "4/1" give "9-17 (4/1) ".
     */
    private CharSequence buildLabel(String time, String date) {
        return new StringBuilder().append(time).append(" (").append(date).append(") ");
    }

    /**
     * カメラ移動。<br />
     * 本処理は引数として受け取ったGoogleマップ実装に対して指定の位置情報が画面中央になる様にカメラ位置を移動する。
     *
     * @param map <code>GoogleMap</code>実装。 <code>null</code>の場合は何もしない。
     * @param latLng 位置情報。
     * @param zoom ズームレベル。
     */
    private void moveCameraTo(GoogleMap map, LatLng latLng, float zoom) {
        // Does nothing until onMapReady has created the builder. The builder is reused, so each
        // call overwrites the zoom and target from the previous move.
        if (this.cameraPositionBuilder != null && map != null) {
            // ズームレベル。
            cameraPositionBuilder.zoom(zoom);
            // カメラ中心地。
            cameraPositionBuilder.target(latLng);

            // 移動。
            map.moveCamera(CameraUpdateFactory.newCameraPosition(this.cameraPositionBuilder.build()));
        }
    }

    /**
     * サービス情報。
     */
    public static class ServiceItem {
        /**
         * The key used to look up the title here and the icon images in StoreApi's two maps.
         */
        public String key;
        /**
         * Set in the constructor from SERVICE_ICON_IDS through getString.
         */
        public String title;
        /**
         * Left null by the constructor; updateViews fills it for every item before display.
         */
        public String description;
        /**
         * A view id for a fixed ImageView in the layout, not an image resource.
         */
        public int iconResId;
        /**
         * Chooses between the enabled and disabled icon maps when the table is drawn.
         */
        public boolean enabled;

        public ServiceItem(Context context, String key, boolean enabled) {
            this.key = key;
            this.enabled = enabled;
            // The context must be able to resolve the resource id; getApplicationContext is passed
            // in updateViews.
            this.title = context.getString((Integer) SERVICE_ICON_IDS.get(key));
        }
    }
}
