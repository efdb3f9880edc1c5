/*
 * Shows the rental stores tied to one airport, both as a radio-button list and as map markers, and
 * lets the user pick one for the bar view at the top. onCreate reads the intent extras, sets up
 * the bar view and the two bottom buttons, asks for the map asynchronously and starts the store
 * search. Because the map and the search response can arrive in either order, whichever comes
 * second places the markers. Picking a row or a marker goes through selectStore, which moves the
 * map, hands the store to the bar view and may request a reservation validation. The detail screen
 * is opened with request code 263, and its result updates the bar view.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.net.ResponseHandler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import app.base.ResultForwardActivity;

import app.util.AppUtils;

import app.api.StoreApi;

import app.net.JsonResponseHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.MapController;
import jp.co.melneren.rent.app.android.logic.StoreComponent;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.db.models.LocalArea;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_206X_BarView;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;
import jp.co.melneren.rent.app.android.views.MapScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

public class G2655_AirPortSelectStore extends ResultForwardActivity implements OnMapReadyCallback {

    /**
     * Read from the SELECTION_AIRPORT_NAME extra. Its code drives the store search, its name fills
     * the guide text, and its coordinates centre the map.
     */
    private LocalArea airport;
    private G2020_206X_BarView barView;
    /**
     * Passed to StoreComponent.getReturnTypeCode to derive dateType, and forwarded unchanged to
     * the detail screen.
     */
    private G2020_SelectStore.StoreSelectType storeType;
    private G2020_SelectStore.SelectionFlag selectFlag;

    /**
     * Kept index-aligned with storeList by showStoreList: button i belongs to store i.
     * selectStoreByKey depends on this pairing.
     */
    private ArrayList<RadioButton> radioButtons = new ArrayList<>();
    private ArrayList<Stores> storeList = new ArrayList<>();

    /**
     * The button last passed to selectStore. It is unchecked when another store is picked, and it
     * stops the checked-change listener from selecting the same store twice.
     */
    private RadioButton selectedButton;
    /**
     * Stays null until onMapReady runs, so every map call first checks it.
     */
    private MapController mapHelper;
    
    /**
     * When it is "1", validation uses the reservation start time. Any other value uses the return
     * time.
     */
    private String dateType;

    // 店舗詳細画面へ遷移する（予約フローでは詳細ボタン押下時のみ）
    private void startDetailActivity(Context context, Stores selectedStore, Stores stores, boolean isReserve) {
        // In the reservation flow only the info button opens the detail screen, since it is the
        // only caller passing isReserve true. Row clicks and marker taps stop here.
        if (!isReserve && selectFlag.equals(G2020_SelectStore.SelectionFlag.Reserve)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("SELECTION_FLAG", selectFlag);
        intent.putExtra("SELECTION_STORE", selectedStore);
        intent.putExtra("TARGET_STORE", stores);
        // The reservation data is passed through from this screen's own intent unchanged.
        intent.putExtra("RESERVE_DATA", (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA"));
        intent.putExtra("TARGET_DATE", barView.getTargetDate());
        intent.setClass(context, G2690_DetailStoreActivity.class);
        intent.putExtra("SELECTION_STORE_TYPE", storeType);
        // The request code must match the check in onActivityResult, or the returned store is
        // ignored.
        startActivityForResult(intent, 263);
    }
    
    private void selectStore(Stores stores, RadioButton radioButton){
        // The map moves even when the bar view is missing or validation is skipped.
        moveMapToStore(stores);
        boolean reserveCheckResult=false;
        // The result of the bar-view overload decides whether validation runs below. With no bar
        // view it stays false.
        if (barView != null) {
            reserveCheckResult = selectStore(stores, barView);
        }
        
        // Unchecks the previous row before the new button is recorded, so at most one row stays
        // selected.
        if (selectedButton != null) {
            selectedButton.setChecked(false);
        }
        selectedButton = radioButton;
        
        // Validation runs only in the reservation flow, only when selectStore returned
        // false, and only for stores that are not self stations.
        if (!reserveCheckResult && selectFlag.equals(G2020_SelectStore.SelectionFlag.Reserve) && !Boolean.TRUE.equals(stores.selfStationFlg)) {
            // This assumes the intent carried RESERVE_DATA, which holds in the reservation flow
            // that reaches this branch.
            ReserveDatas reserveData = (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA");
            // The pattern gives a 12-character string: four-digit year, then two digits each for
            // month, day, 24-hour hour and minute.
            DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
            String selectedDateTimeStr = null;
            if ("1".equals(dateType)) { // 貸出予約
                selectedDateTimeStr = sdf.format(reserveData.startDateTime.getTime());
            } else { // 帰着予約
                selectedDateTimeStr = sdf.format(reserveData.returnDateTime.getTime());
            }
            // The call is asynchronous. Its string result is handed to the bar view when it
            // arrives, after selectStore has already returned.
            StoreComponent.fetchValidationResult(stores.storeCode, stores.storeRCode, selectedDateTimeStr, this, new ResponseHandler() {
                @Override
                public void onResponse2(int statusCode, Object result) {
                    handleValidation(statusCode, (String)result);
                }

                public void handleValidation(int statusCode, String result) {
                    barView.setValidationResult(result);
                }
            });
        }
    }
    
    /**
     * Called when a map marker is tapped. It rebuilds key-to-button and key-to-store maps from the
     * aligned lists. If two stores share a unique key, the later index wins.
     */
    private void selectStoreByKey(String key){
        Map<String,RadioButton> rbMap=new HashMap<>();
        Map<String,Stores> storesMap=new HashMap<>();
        int count = storeList.size();
        for(int i=0;i<count;i++){
            String uniqueKey = storeList.get(i).getUniqueKey();
            rbMap.put(uniqueKey,radioButtons.get(i));
            storesMap.put(uniqueKey,storeList.get(i));
        }
        RadioButton radioButton=rbMap.get(key);
        selectStore(storesMap.get(key), radioButton);
        // Passing false means the detail screen opens here only outside the reservation flow.
        startDetailActivity(
                G2655_AirPortSelectStore.this,
                barView.getStores(), storesMap.get(key), false);
        if(storesMap.get(key).noSelectFlg){
            return; // 「店舗指定なし」はラジオボタンを選択済みにはしない。
        }
        // Checking the button fires its listener, but selectStore is not repeated: selectedButton
        // already equals this button, so the check at the radioButton!=selectedButton test fails.
        radioButton.setChecked(true);
    }

    private void showStoreList(ArrayList<Stores> storeList) {

        // レイアウトの削除
        LinearLayout parent_layout = findViewById(R.id.stores_container_layout);
        // Clearing the list and the selection resets the index alignment, so button ids and
        // positions restart at 0.
        parent_layout.removeAllViews();
        radioButtons.clear();
        selectedButton = null;

        // The store currently held by the bar view is used to pre-check its matching row, compared
        // with equals.
        Stores selectStoreOfPrev = barView.getStores();
        LayoutInflater dividerInflater = getLayoutInflater();
        //ループして項目を追加
        dividerInflater.inflate(R.layout.g2020_206_parts_divider, parent_layout);
        for (int k = 0; k < storeList.size(); k++) {
            final Stores storeItem = storeList.get(k);
            RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.g2020_parts_select_store, null);


            //-----------------------------------------------------
            // 文字のセットと色変え
            //-----------------------------------------------------
            RadioButton rb = layout.findViewById(R.id.select_store_textView);

            // Self-station stores show their abbreviated name instead of the store name.
            String dispStoreName = Boolean.TRUE.equals(storeItem.selfStationFlg) ? storeItem.selfStationAbbrName : storeItem.storeName;
            String text_str = getResources().getString(R.string.st_00203, dispStoreName, storeItem.storeNameKana);
            rb.setText(text_str);

            //-----------------------------------------------------
            // ラジオボタンのIDのセット
            //-----------------------------------------------------
            rb.setId(k);

            // The button is checked before its checked-change listener is attached at the
            // rb.setOnCheckedChangeListener call. So restoring the previous selection does not
            // trigger selectStore or validation, and selectedButton stays null.
            if (storeItem.equals(selectStoreOfPrev)) {
                rb.setChecked(true);
            }

            //-----------------------------------------------------
            // ｉボタンリスナーの追加
            //-----------------------------------------------------
            layout.findViewById(R.id.i_button_image_view).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // In the reservation flow the bar view checks the store first. The detail
                    // screen opens only from the callback, with isReserve true so the flow guard
                    // lets it through.
                    if (selectFlag.equals(G2020_SelectStore.SelectionFlag.Reserve)) {
                        barView.checkStoreWithReserve(storeItem, G2655_AirPortSelectStore.this, new ResponseHandler() {
                            @Override
                            public void onResponse2(int statusCode, Object result) {
                                handleValidation(statusCode, (String)result);
                            }

                            public void handleValidation(int statusCode, String result) {
                                startDetailActivity(
                                        G2655_AirPortSelectStore.this,
                                        barView.getStores(), storeItem, true);
                            }
                        });
                    } else {
                        startDetailActivity(
                                G2655_AirPortSelectStore.this,
                                barView.getStores(), storeItem, true);
                    }
                    // Returning false leaves the touch unconsumed, so the view's normal handling
                    // still runs.
                    return false;
                }
            });
            layout.findViewById(R.id.i_button_image_view).setVisibility(View.VISIBLE);
            
            // The no-selection entry gets a grey button and inactive text colour to set it apart
            // from real stores.
            if(storeItem.noSelectFlg){
                rb.setButtonDrawable(ContextCompat.getDrawable(this, R.drawable.select_store_gray_round));
                rb.setTextColor(ContextCompat.getColor(this, R.color.status_label_inactive));
            }
            radioButtons.add(rb);

            //-----------------------------------------------------
            // 親レイアウトに項目を追加
            //-----------------------------------------------------
            parent_layout.addView(layout);
            // ラジオボタンタッチイベントリスナーの追加
            rb.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On ACTION_DOWN this sets mapTouched on the MapScrollView. It returns false
                    // so the row still gets its click and check handling.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        MapScrollView scrollView = findViewById(R.id.map_scroll_view);
                        scrollView.mapTouched = true;
                    }
                    return false;
                }
            });
            // 店名欄タッチイベントリスナーの追加
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        MapScrollView scrollView = findViewById(R.id.map_scroll_view);
                        scrollView.mapTouched = true;
                    }
                    return false;
                }
            });

            //-----------------------------------------------------
            // 区切り線の追加
            //-----------------------------------------------------
            dividerInflater.inflate(R.layout.g2020_206_parts_divider, parent_layout);

            //-----------------------------------------------------
            // ラジオボタンリスナーの追加
            //-----------------------------------------------------
            if (!selectFlag.equals(G2020_SelectStore.SelectionFlag.Reserve)) {
                rb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startDetailActivity(v.getContext(), storeItem, storeItem, false);
                    }
                });
            }

            // The rows are not tied together here, so this listener unchecks every other button
            // itself. Each of those setChecked(false) calls re-enters this listener with isChecked
            // false and does nothing, and setChecked(true) on the current button is a no-op.
            rb.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton radioButton, boolean isChecked) {
                    if (isChecked) {
                        for (RadioButton rb : radioButtons) {
                            if (rb != radioButton) {
                                rb.setChecked(false);
                            } else {
                                rb.setChecked(true);
                            }
                        }
                        if(radioButton!=selectedButton){
                            selectStore(storeItem, (RadioButton) radioButton);
                        }
                    }
                }
            });
            // Tapping anywhere on the row checks its button, which routes the selection through
            // the listener above.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rb.setChecked(true);
                }
            });
        }
    }

    private void moveMapToStore(Stores stores) {
        // Before the map is ready, selecting a store only updates the list and bar view.
        if (mapHelper == null) {
            return;
        }
        mapHelper.showStoreInfoWindow(stores.getUniqueKey());
        // Zoom 15 focuses on a single store, closer than the 12 used for the airport overview.
        mapHelper.moveCamera(AppUtils.toLatLng(stores.latitude, stores.longitude), 15.0F,false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the low 16 bits of the request code are compared, so a code with extra bits set
        // above them still matches 263. A cancelled result or any other request is ignored.
        if (resultCode != RESULT_OK || (requestCode & 0xFFFF) != 263) {
            return;
        }
        // The detail screen returns its chosen store under SELECTION_STORE, which replaces the bar
        // view's selection.
        barView.setSelectStore((Stores) data.getSerializableExtra("SELECTION_STORE"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g2020_activity);

        // 店舗検索の選択画面フラグ
        storeType = (G2020_SelectStore.StoreSelectType) getIntent().getSerializableExtra("SELECTION_STORE_TYPE");

        // SELECTION_FLAG must be present. It is dereferenced with equals throughout, here and in
        // every listener.
        selectFlag = (G2020_SelectStore.SelectionFlag) getIntent().getSerializableExtra("SELECTION_FLAG");
        barView = (G2020_206X_BarView) findViewById(R.id.bar_view);
        barView.setSelectStore((Stores) (getIntent().getSerializableExtra("SELECTION_STORE")));
        barView.setStoreSelectState(storeType);
        barView.setTargetDate((ReserveDatas) (getIntent().getSerializableExtra("RESERVE_DATA")));
        // 予約フローでない場合はバーを非表示にする
        if (!selectFlag.equals(G2020_SelectStore.SelectionFlag.Reserve)) {
            barView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.reserve_flow_in_used_view).setVisibility(View.VISIBLE);
        }

        // This extra is required. Its fields are read immediately below and again in onMapReady.
        airport = (LocalArea) getIntent().getSerializableExtra("SELECTION_AIRPORT_NAME");

        TextView guideView = findViewById(R.id.guide_text_view);
        guideView.setText(getResources().getString(R.string.g_line00382, airport.name));

        // ボタン押下設定
        TextView backButton = findViewById(R.id.back_button_text_view);
        // Back returns RESULT_OK with the bar view's current store, which may be the one
        // originally passed in.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 前画面に戻って、前画面の選択店舗データをセットする
                Intent intent = new Intent();

                intent.putExtra("SELECTION_STORE", barView.getStores());
                setResult(RESULT_OK, intent);

                finish();
            }
        });
        backButton.setText(getString(R.string.st_00181));
        TextView decideButton = findViewById(R.id.decide_button_text_view);
        decideButton.setText(R.string.st_00183);
        // Decide returns the custom result code 3 with G2020_SelectStore as TO_FINISH_CLASS,
        // unlike back, which returns RESULT_OK.
        decideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 前画面に戻って、前画面の選択店舗データをセットする
                Intent intent = new Intent();
                intent.putExtra("SELECTION_STORE", barView.getStores());
                intent.putExtra("TO_FINISH_CLASS",G2020_SelectStore.class);
                setResult(3, intent);
                finish();
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.stores_map);
        // onMapReady is called later on this activity. Until then mapHelper is null.
        mapFragment.getMapAsync(this);
        findViewById(R.id.stores_container_layout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    MapScrollView scrollView = findViewById(R.id.map_scroll_view);
                    scrollView.mapTouched = true;
                }
                return false;
            }
        });

        // dateType must be set before the search request, since it is both sent with the search
        // and read later during validation.
        dateType = StoreComponent.getReturnTypeCode(storeType);
        StoreApi api = new StoreApi();
        api.searchStoreByAirport(airport.code, dateType, new JsonResponseHandler(this){
            @Override
            public void onResponse2(int statusCode, Object result) {
                handleJson(statusCode, (JSONObject) result);
            }

            @Override
            public void handleJson(int statusCode, JSONObject response){
                super.handleJson(statusCode, response);
                try{
                    // The response is expected to hold a data object with a stores array. Each
                    // element is parsed into a Stores and appended in response order, which fixes
                    // the list and button indices.
                    JSONObject data = response.getJSONObject("data");
                    JSONArray storesArray=data.getJSONArray("stores");
                    for (int k = 0; k < storesArray.length(); k++) {
                        JSONObject store = storesArray.getJSONObject(k);
                        Stores stores = new Stores().parseStore(store);
                        storeList.add(stores);
                    }
                    // Markers are placed here only if the map is already ready. Otherwise
                    // onMapReady places them once it runs.
                    if (mapHelper != null && storeList != null && storeList.size() > 0) {
                        mapHelper.showStoreMarkers(storeList);
                        mapHelper.moveCamera(AppUtils.toLatLng(airport.latitude, airport.longitude),
                                12.0F,false);
                    }
                    showStoreList(storeList);
                }catch(Exception e){
                    Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。：e="+e.getMessage()+", response="+response,e);
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The camera starts on the airport at zoom 12 whether or not stores have loaded yet.
        mapHelper = new MapController(googleMap);
        mapHelper.moveCamera(AppUtils.toLatLng(airport.latitude, airport.longitude), 12.0F,false);
        if (storeList.size() > 0) {
            mapHelper.showStoreMarkers(storeList);
        }
        // Tapping a marker selects the matching row by its unique key through selectStoreByKey.
        mapHelper.setListener(new MapController.StoreSelectListener() {
            @Override
            public void onStoreSelected(String uniqueKey){
                selectStoreByKey(uniqueKey);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
