/*
 * Shows the stores of one prefecture on a map and as a list of area buttons, and lets the user
 * pick a store for the selection bar. onCreate reads the intent extras, sets up the bar and footer
 * buttons, and asks for the map asynchronously. onStart then requests the prefecture's stores, and
 * the response fills storeList and builds one button per area. The map callback and the response
 * can arrive in either order, so each one checks whether the other has already happened before
 * placing markers. Marker taps go through selectStore. Area buttons open
 * G2635_PrefectureSelectStore with request 263, and the store it returns is written back to the
 * bar in onActivityResult.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import app.api.StoreApi;
import app.base.ResultForwardActivity;
import app.net.JsonResponseHandler;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.StoreComponent;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.MapController;
import jp.co.melneren.rent.app.android.db.models.RankedRecord;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_206X_BarView;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;
import jp.co.melneren.rent.app.android.views.MapScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 都道府県地図画面
 * ID : G2630
 */
public class G2630_PrefectureMap extends ResultForwardActivity implements OnMapReadyCallback {

    /**
     * Decides which store point type the search asks for, and is passed on to the per-area screen.
     */
    private G2020_SelectStore.StoreSelectType storeSelectType;
    /**
     * Decides whether the store bar is shown; only the Reserve flag keeps it visible.
     */
    private G2020_SelectStore.SelectionFlag selectFlag;
    // 選択された都道府県
    private RankedRecord prefecture;
    // 北海道の亜種をもつ都道府県は場合は指定される
    private RankedRecord hokkaidoPrefecture;
    // 都道府県内の全営業所一覧
    private List storeList;
    // 店舗情報バービュー
    private G2020_206X_BarView barView;
    // 地図操作用ヘルパーオブジェクト
    private MapController mapHelper;
    // 北海道対応フラグ
    private boolean isHokkaido = false;
    /**
     * Record whose code and remark give the map's camera center: the Hokkaido sub-record when one
     * was passed, otherwise the prefecture itself.
     */
    private RankedRecord targetPrefecture;

    /**
     * onCreate() イベントハンドラ
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.g2630_prefecture_map);

        // 画面種別の受け取り
        selectFlag = (G2020_SelectStore.SelectionFlag) getIntent().getSerializableExtra(
                "SELECTION_FLAG");
        // 店舗選択種別の受け取り
        storeSelectType = (G2020_SelectStore.StoreSelectType) getIntent().getSerializableExtra(
                "SELECTION_STORE_TYPE");
        // 選択状態の引き継ぎ
        barView = (G2020_206X_BarView) findViewById(R.id.g1070_206X_store_bar_g);
        barView.setSelectStore(
                (Stores) getIntent().getSerializableExtra("SELECTION_STORE"));
        // 店舗選択状態に設定
        barView.setStoreSelectState(storeSelectType);
        // 予約情報
        barView.setTargetDate((ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA"));
        // For any flag other than Reserve the whole bar is hidden; for Reserve its detail part is
        // shown as well.
        if (!selectFlag.equals(G2020_SelectStore.SelectionFlag.Reserve) ) {
            // 予約以外の場合、バーを非表示
            barView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.g1070_206X_store_bar_detail).setVisibility(View.VISIBLE);
        }

        // 選択都道府県
        prefecture = (RankedRecord) getIntent().getSerializableExtra(
                "SELECTION_PREFECTURE");
        // This optional extra switches the screen into Hokkaido mode; when it is absent,
        // isHokkaido stays false and the plain prefecture is used everywhere.
        hokkaidoPrefecture = (RankedRecord) getIntent()
                .getSerializableExtra("SELECTION_HOKKAIDO_PREFECTURE");
        if (hokkaidoPrefecture != null) {
            isHokkaido = true;
            targetPrefecture = hokkaidoPrefecture;
        } else {
            targetPrefecture = prefecture;
        }
        // The header shows the Hokkaido sub-record's description when one is present, otherwise
        // the prefecture's.
        String prefName = (isHokkaido ? hokkaidoPrefecture : prefecture).description;
        ((TextView) findViewById(R.id.g2096_view_bar_head01)).setText(prefName);
        // ボタン
        ((TextView) findViewById(R.id.g2101_button_01)).setText(R.string.g0000_button_back);
        ((TextView) findViewById(R.id.g2103_button_02)).setText(R.string.g0000_button_forward);

        // マップを非同期で取得
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.g2085_map))
                .getMapAsync(this);

        // フッター(左)
        findViewById(R.id.g2101_button_01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns RESULT_OK with whatever store the bar currently holds, which may be
                // the one passed in.
                Intent intent = new Intent();
                intent.putExtra("SELECTION_STORE", barView.getStores());
                // 店舗情報を持って戻る
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // フッター(中)
        findViewById(R.id.g2103_button_02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forward also returns the bar's store, but with result code 3 instead of
                // RESULT_OK, so the caller can tell the two footer buttons apart.
                Intent intent = new Intent();
                intent.putExtra("SELECTION_STORE", barView.getStores());
                // 親アクティビティ(ID:G2020)で処理させるため
                intent.putExtra("TO_FINISH_CLASS", G2020_SelectStore.class);
                // 店舗情報を持って戻る
                setResult(3, intent);
                finish();
            }
        });
    }
    
    /**
     * 別画面から戻ってくる時の処理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the low 16 bits are compared, so a code with extra high bits still matches; for
        // example 0x10107 & 0xffff gives 0x107, which is 263.
        int reqCode = requestCode & 0xffff;
        // 263 is the request code used when an area button starts G2635_PrefectureSelectStore; any
        // other request, or a cancelled result, leaves the bar unchanged.
        if (resultCode == RESULT_OK && reqCode == 263) {
            // 地図、地域一覧から選択された場合
            barView.setSelectStore((Stores)
                    data.getSerializableExtra("SELECTION_STORE"));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mapHelper is created only here, so the response handler skips marker placement while it
        // is still null.
        mapHelper = new MapController(googleMap);
        // Marker taps report a store code, and selectStore resolves that code against storeList.
        mapHelper.setListener(new MapController.StoreSelectListener() {
            @Override
            public void onStoreSelected(String sysCode) {
                selectStore(sysCode);
            }
        });
        // 都道府県地図に合わせる
        mapHelper.moveCamera(AppUtils.toLatLng(targetPrefecture.code, targetPrefecture.remark),
                7.0F, false);
        // If the store response arrived before the map, its markers are placed now; otherwise the
        // response handler places them later.
        if (storeList != null && storeList.size() > 0) {
            // マーカー設置
            mapHelper.showStoreMarkers(storeList);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 対象となる都道府県の店舗一覧を取得
        final String pointTypeFlag = StoreComponent.getReturnTypeCode(storeSelectType);
        // 北海道の場合のみ指定
        String sentaShushaFlag = null;
        // The Hokkaido sub-record's label is sent as an extra search condition; for other
        // prefectures this argument stays null.
        if (isHokkaido) {
            sentaShushaFlag = hokkaidoPrefecture.label;
        }
        // The search always uses the parent prefecture's label, even in Hokkaido mode. This runs
        // on every onStart, so the list is rebuilt each time the screen becomes visible again.
        new StoreApi().searchStoreInPrefecture(prefecture.label, sentaShushaFlag, pointTypeFlag,
                new JsonResponseHandler(this){

                    @Override
                    public void onResponse2(int what, Object result) {
                        // Treats the response as a JSONObject and passes it on to handleJson,
                        // where all parsing happens.
                        JSONObject json = (JSONObject) result;
                        handleJson(what, json);
                    }

                    @Override
                    public void handleJson(int what, JSONObject json) {
                        // The parent handling runs before this screen parses the payload.
                        super.handleJson(what, json);

                        try {
                            JSONObject data = json.getJSONObject("data");
                            JSONArray areas;
                            // In Hokkaido mode the areas sit one level deeper, under
                            // data.hokkaidoAreas.areas, instead of directly under data.areas.
                            if (isHokkaido) {
                                areas = data.getJSONObject("hokkaidoAreas")
                                        .getJSONArray("areas");
                            } else {
                                areas = data.getJSONArray("areas");
                            }
                            // 地域に紐づく店舗一覧情報を表示
                            View view = findViewById(R.id.g2091_view_map);
                            // Any touch that starts on the container sets the scroll view's
                            // mapTouched flag. Returning true means the container itself consumes
                            // the rest of that touch sequence.
                            view.setOnTouchListener(new View.OnTouchListener() {
                                public boolean onTouch(View v, MotionEvent event) {
                                    int action = event.getAction();
                                    switch (action) {
                                        case MotionEvent.ACTION_DOWN:
                                            // タッチを開始した
                                            MapScrollView mapScrollView = (MapScrollView)
                                                    findViewById(R.id.g2119_map_scroll_v01);
                                            mapScrollView.mapTouched = true;
                                            break;
                                    }
                                    return true;
                                }
                            });
                            LinearLayout layout = (LinearLayout) findViewById(R.id.g2091_view_map);
                            // Existing children are cleared so that a repeated onStart does not
                            // stack a second set of area buttons.
                            layout.removeAllViews();

                            // storeList is replaced with a new list holding the stores of all
                            // areas together; markers and selectStore both read from it.
                            storeList = new ArrayList<Stores>();
                            // One copy of this layout is added before the loop and one after each
                            // button, so n areas give n+1 copies placed around the n buttons.
                            getLayoutInflater().inflate(R.layout.g2091_view_map, layout);
                            for (int i = 0; i < areas.length(); i++) {
                                JSONObject area = areas.getJSONObject(i);
                                JSONArray storeJsonArray = area.getJSONArray("stores");
                                // Holds only this area's stores; the area button's click handler
                                // captures it and hands it to the next screen.
                                final List<Stores> localStoreList = new ArrayList<Stores>();
                                for (int j = 0;j < storeJsonArray.length(); j++) {
                                    JSONObject store = storeJsonArray.getJSONObject(j);
                                    Stores storeObj = new Stores().parseStore(store);
                                    storeList.add(storeObj);
                                    localStoreList.add(storeObj);
                                }

                                RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater()
                                        .inflate(R.layout.g0505_place_button, null);
                                TextView tv = (TextView) relativeLayout
                                        .findViewById(R.id.g0505_place_button_name);
                                // The label is built from the area name and its storeCount. If
                                // storeCount is missing, getInt throws and the outer catch shows
                                // the error dialog.
                                tv.setText(getResources().getString(R.string.g0000_button_outline,
                                        AppUtils.toStringOrNull(area.opt("areaName")),
                                        area.getInt("storeCount")));

                                layout.addView(relativeLayout);
                                getLayoutInflater().inflate(R.layout.g2091_view_map, layout);
                                
                                // Each area button gets its loop index as its view id, so ids run
                                // from 0 to areas.length() - 1.
                                relativeLayout.setId(i);
                                // Like the container, this listener sets mapTouched on
                                // ACTION_DOWN. It returns false so the touch is not consumed and
                                // the click listener below still fires.
                                relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                                    public boolean onTouch(View v, MotionEvent event) {
                                        int action = event.getAction();
                                        switch (action) {
                                            case MotionEvent.ACTION_DOWN:
                                                // タッチを開始した
                                                MapScrollView mapScrollView = (MapScrollView)
                                                        findViewById(R.id.g2119_map_scroll_v01);
                                                mapScrollView.mapTouched = true;
                                                break;
                                        }
                                        return false;
                                    }
                                });
                                // イベント処理
                                relativeLayout.setOnClickListener(
                                        new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        // 画面種別
                                        intent.putExtra("SELECTION_FLAG", selectFlag);
                                        // 店舗選択情報
                                        intent.putExtra("SELECTION_STORE", barView
                                                .getStores());
                                        // If adding either extra fails, the failure is only
                                        // logged, and G2635_PrefectureSelectStore is still started
                                        // without that extra.
                                        try {
                                            // 選択した地域コードを渡す
                                            intent.putExtra(
                                                    "SELECTED_LOCAL_AREA_CODE ",
                                                    AppUtils.toStringOrNull(area.opt("areaCode")));
                                            intent.putExtra(
                                                    "SELECTION_PREFECTURE_STORE",
                                                    (java.io.Serializable) localStoreList);
                                        } catch (Exception e) {
                                            Logger.warnWithThrowable("", e);
                                        }

                                        // 親アクティビティでの条件分岐用
                                        intent.putExtra(
                                                "SELECTION_STORE_TYPE", storeSelectType );
                                        intent.setClass(v.getContext(),
                                                G2635_PrefectureSelectStore.class);
                                        // 予約情報
                                        intent.putExtra("RESERVE_DATA",
                                                (ReserveDatas) getIntent().getSerializableExtra(
                                                        "RESERVE_DATA"));
                                        // The result for request 263 comes back through
                                        // onActivityResult.
                                        startActivityForResult(intent, 263 );

                                    }
                                });
                            }
                            // Markers are placed only when the map is already ready, and the
                            // camera is re-centered on targetPrefecture at zoom 7. When the map is
                            // not ready yet, onMapReady handles both steps instead.
                            if (storeList.size() > 0 && mapHelper != null) {
                                // マーカー設置
                                mapHelper.showStoreMarkers(storeList);
                                // 都道府県地図に移動
                                mapHelper.moveCamera(
                                        AppUtils.toLatLng(targetPrefecture.code,
                                                targetPrefecture.remark),
                                        7.0F, false);
                            }
                        } catch (Exception e) {
                            // Any parse failure, such as a missing key or a wrong type, is logged
                            // together with the raw response, and the user sees an error dialog.
                            Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。：e="
                                    +e.getMessage() + ", response=" + json, e);
                            showErrorDialog(e.getMessage(), json.toString());
                        }
                    }
                });
    }

    private void selectStore(String sysCode) {
        // Marker taps that come before both the bar and the store list exist are ignored.
        if (barView == null || storeList == null) {
            return;
        }
        // The lookup map is rebuilt on every tap and keyed by getUniqueKey. Duplicate keys keep
        // the store that comes last in storeList.
        Map<String, Stores> storeMap = new HashMap<String, Stores>();
        for (Stores store : (List<Stores>) storeList) {
            storeMap.put(store.getUniqueKey(), store);
        }
        // A code that is not in the map yields null, and that null is still passed on to
        // checkStoreWithReserve.
        Stores store = storeMap.get(sysCode);
        barView.checkStoreWithReserve(store, this, null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only delegates to the superclass and adds no behavior of its own.
        super.onWindowFocusChanged(hasFocus);
    }

}
