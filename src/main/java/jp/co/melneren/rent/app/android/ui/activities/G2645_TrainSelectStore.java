/*
 * Shows the stores near a chosen train station as a map and a radio-button list, and lets the user
 * select one or open its detail screen. onCreate reads the launch extras into the bar view,
 * requests the map asynchronously and starts a store search for the station; the response fills
 * the stores list and builds the list rows. Map readiness and the search response may arrive in
 * either order, and each shows the markers only if the other has already set up its part.
 * radioButtons and stores stay index-aligned, which selectStoreByKey relies on to turn a tapped
 * marker's key into a row and a store. The selection flag decides whether choosing a store also
 * opens the detail screen or first runs reservation checks.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.net.ResponseHandler;
import app.net.JsonResponseHandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.StoreComponent;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.MapController;
import jp.co.melneren.rent.app.android.db.models.ShinkansenStop;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_206X_BarView;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;
import jp.co.melneren.rent.app.android.views.MapScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 駅・駐車場選択画面
 *
 */
public class G2645_TrainSelectStore extends ResultForwardActivity implements OnMapReadyCallback {

    /**
     * Read once in onCreate from the SELECTION_FLAG extra; every Reserve-mode check calls equals
     * on it, so the extra must be present.
     */
    private G2020_SelectStore.SelectionFlag selectionFlag;

    private G2020_206X_BarView barView;

    /**
     * Stop passed in by the route screen; its code drives the store search, and its latitude and
     * longitude centre the map.
     */
    private ShinkansenStop trainStation;

    /**
     * Null until onMapReady runs; every map call checks it first.
     */
    private MapController mapHelper;

    /**
     * Return-type code derived from the store type; "1" makes reservation validation use the start
     * time, and any other value uses the return time.
     */
    private String searchType;

    private G2020_SelectStore.StoreSelectType storeType;

    /**
     * Filled in populateStoreList in the same order as stores, so index i of both lists refers to
     * the same row.
     */
    private ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();

    /**
     * Filled from the search response by appending; onMapReady shows its markers if it is already
     * non-empty.
     */
    private ArrayList<Stores> stores = new ArrayList<>();

    /**
     * The radio currently treated as chosen; the check listener skips selection when the newly
     * checked button is this one, so a selection is not processed twice.
     */
    private RadioButton selectedRadio;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the low 16 bits are compared, so a request code with upper bits set, such as
        // 0x10107, still matches 263.
        switch (requestCode & 0xffff) {
            case 263:
                if (resultCode != RESULT_OK) {
                    return;
                }
                barView.setSelectStore((Stores) data.getSerializableExtra("SELECTION_STORE"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g2645__selectstore);

        this.storeType = (G2020_SelectStore.StoreSelectType) getIntent().getSerializableExtra("SELECTION_STORE_TYPE");

        //選択フラグ(選択・予約)の引継ぎ
        this.selectionFlag = (G2020_SelectStore.SelectionFlag) getIntent().getSerializableExtra("SELECTION_FLAG");

        //206画面のBARにバインド
        barView = (G2020_206X_BarView) findViewById(R.id.bar_view);
        barView.setSelectStore((Stores) getIntent().getSerializableExtra("SELECTION_STORE"));
        barView.setStoreSelectState(this.storeType);
        barView.setTargetDate((ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA"));

        //予約時以外はBARを非表示
        if (!selectionFlag.equals(G2020_SelectStore.SelectionFlag.Reserve)) {
            // Outside Reserve mode the bar is hidden; the footer holding the two buttons is made
            // visible only in Reserve mode.
            barView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.footer_menu).setVisibility(View.VISIBLE);
        }

        //駅の引継ぎ
        trainStation = (ShinkansenStop) getIntent().getSerializableExtra("SELECTION_TRAIN_STATION");

        TextView tv = (TextView) findViewById(R.id.textViewStationTitle);
        // The station name gets the 駅 suffix before it is inserted into the selected_station
        // format string.
        tv.setText(getResources().getString(R.string.selected_station, trainStation.name + "駅"));

        //戻るボタン設定
        ((TextView) findViewById(R.id.left_button)).setText(getString(R.string.camera_return));
        //新路線設定ボタン
        ((TextView) findViewById(R.id.right_button)).setText(R.string.hero_btn_new_transport);

        //マップを参照
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Returns at once; onMapReady runs later, possibly after the store search below has
        // already answered.
        mapFragment.getMapAsync(this);

        this.searchType = StoreComponent.getReturnTypeCode(this.storeType);

        // On touch-down this sets mapTouched on the scroll view, then returns false so the
        // event still reaches normal handling.
        findViewById(R.id.selectstore_list).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((MapScrollView)findViewById(R.id.main_scroll_view)).mapTouched = true;
                }
                return false;
            }
        });

        //完了・新規騎乗ボタン設定
        findViewById(R.id.left_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //遷移先に値を渡す
                Intent intent = new Intent();
                intent.putExtra("SELECTION_STORE", barView.getStores());
                // RESULT_OK hands the bar's current store back to the route screen, whose
                // onActivityResult puts it into its own bar.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.right_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //遷移先に値を渡す
                Intent intent = new Intent();
                intent.putExtra("SELECTION_STORE", barView.getStores());
                intent.putExtra("TO_FINISH_CLASS", G2020_SelectStore.class);

                // Unlike the RESULT_OK path, result code 3 also carries TO_FINISH_CLASS naming
                // G2020_SelectStore besides the store.
                setResult(3, intent);
                finish();
            }
        });

        StoreApi api = new StoreApi();
        // 駅周辺駐車場検索
        api.searchStoreByStation(trainStation.code, searchType, new JsonResponseHandler(this) {
            @Override
            public void onResponse2(int requestCode, Object result) {
                handleJson(requestCode, (JSONObject) result);
            }

            @Override
            public void handleJson(int requestCode, JSONObject response) {
                super.handleJson(requestCode, response);
                try {
                    JSONObject data = response.getJSONObject("data");
                    JSONArray storeArray = data.getJSONArray("stores");
                    for (int i = 0; i < storeArray.length(); i++) {
                        JSONObject jsonStore = storeArray.getJSONObject(i);
                        Stores store = new Stores().parseStore(jsonStore);

                        stores.add(store);
                    }

                    // Markers and the 12.0 zoom view of the station are drawn only if the map is
                    // already ready; otherwise onMapReady draws them from the same list.
                    if (mapHelper != null && stores != null && stores.size() > 0) {
                        mapHelper.showStoreMarkers(stores);
                        mapHelper.moveCamera(AppUtils.toLatLng(trainStation.latitude, trainStation.longitude), 12.0f, false);
                    }

                    populateStoreList(stores);
                } catch (Exception e) {
                    Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。：e=" + e.getMessage() + ", response=" + response, e);
                    return;
                }
            }
        });
    }

    /**
     * Moves the map to the store, runs selectStore with the bar, unchecks the previous radio and
     * records targetRadio as the selected one; it does not check targetRadio itself, which is left
     * to the caller.
     */
    private void selectStoreWithRadio(Stores data, RadioButton targetRadio) {

        //マップ移動
        moveMapTo(data);

        //選択処理
        boolean checkFlag = selectStore(data, barView);

        //ラジオボタンの選択
        //他のラジオボタンを解除
        if (selectedRadio != null) {
            selectedRadio.setChecked(false);
        }

        selectedRadio = targetRadio;

        //検証
        if (!checkFlag) {
            // This runs when selectStore returns false in Reserve mode for a store whose
            // selfStationFlg is not true. The store is then validated against the reservation:
            // searchType "1" checks the start date-time and any other value checks the return
            // date-time, each sent as a 12-digit yyyyMMddHHmm string.
            if (selectionFlag.equals(G2020_SelectStore.SelectionFlag.Reserve) && !Boolean.TRUE.equals(data.selfStationFlg)) {
                ReserveDatas rData = (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA");
                //検証対象日時
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
                String validateDateStr;
                if ("1".equals(searchType)) {
                    validateDateStr = format.format(rData.startDateTime.getTime());
                } else {
                    validateDateStr = format.format(rData.returnDateTime.getTime());
                }

                // The validation reply arrives through this handler and is passed to the bar as a
                // string.
                StoreComponent.fetchValidationResult(data.storeCode, data.storeRCode, validateDateStr, this, new ResponseHandler(){

                    @Override
                    public void onResponse2(int requestCode, Object _result) {
                        String result = (String) _result;
                        handleResult(requestCode, result);
                    }

                    public void handleResult(int requestCode, String result) {
                        barView.setValidationResult(result);
                    }
                });
            }
        }

    }

    /**
     * 駐車場詳細画面を開く。
     * 予約時は nolimitCheck が true の場合のみ遷移する。
     */
    private void startDetailActivity(Context fromView, Stores showStore, Stores store, boolean nolimitCheck) {
        // Outside Reserve mode every call opens the detail screen; in Reserve mode a marker tap
        // (false) opens nothing, while the detail button (true) opens it after the reservation
        // check.
        if(nolimitCheck || ((!selectionFlag.equals(G2020_SelectStore.SelectionFlag.Reserve)))) {
            //遷移先に値を渡す
            Intent intent = new Intent();
            intent.putExtra("SELECTION_FLAG", selectionFlag);
            intent.putExtra("SELECTION_STORE", showStore);
            intent.putExtra("TARGET_STORE", store);
            intent.putExtra("RESERVE_DATA", (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA"));
            intent.putExtra("TARGET_DATE", barView.getTargetDate());
            intent.setClass(fromView, G2690_DetailStoreActivity.class);
            intent.putExtra("SELECTION_STORE_TYPE", storeType);
            // Request 263 makes the detail screen's RESULT_OK store update the bar through
            // onActivityResult.
            startActivityForResult(intent, 263);
        }
    }

    /**
     * Maps each loaded store's unique key to its store and to the radio at the same index; the key
     * must belong to a loaded store, because noSelectFlg is read from the lookup below without a
     * null check.
     */
    private void selectStoreByKey(String key) {
        Map<String, RadioButton> buttons = new HashMap<String, RadioButton>();
        Map<String, Stores> storesMap = new HashMap<String, Stores>();

        int count = stores.size();
        for (int i = 0; i < count; i++) {
            String postId = stores.get(i).getUniqueKey();
            buttons.put(postId, radioButtons.get(i));
            storesMap.put(postId, stores.get(i));
        }

        RadioButton target = buttons.get(key);
        //選択処理


        selectStoreWithRadio(storesMap.get(key), target);

        //予約以外なら詳細画面へ遷移
        startDetailActivity(G2645_TrainSelectStore.this, barView.getStores(), storesMap.get(key), Boolean.FALSE);

        //選択不可の場合はラジオボタンを変更しない
        if (storesMap.get(key).noSelectFlg) {
            return;
        }
        // Checking fires the check listener, which unchecks the other radios but skips
        // selectStoreWithRadio because selectedRadio already equals target; a store with
        // noSelectFlg is still selected and shown, but its radio stays unchecked.
        target.setChecked(true);
    }

    /**
     * Rebuilds the list from scratch: views, radioButtons and selectedRadio are reset first, then
     * a leading divider is added and, for each store, a row followed by a divider.
     */
    private void populateStoreList(ArrayList<Stores> s) {
        final ArrayList<Stores> stores = s;

        final LinearLayout storeList = (LinearLayout) findViewById(R.id.selectstore_list);
        storeList.removeAllViews();
        radioButtons.clear();
        selectedRadio = null;

        //選択済みの店舗
        final Stores selectedStore = barView.getStores();

        //区切り線
        getLayoutInflater().inflate(R.layout.list_divider_layout, storeList);

        for (int i = 0; i < stores.size(); i++) {
            final Stores rowStore = stores.get(i);

            RelativeLayout v = (RelativeLayout) getLayoutInflater().inflate(R.layout.g2645_selectstore_map_list, null);
            final RadioButton button = (RadioButton) v.findViewById(R.id.station_storenamecell_radiobutton);
            //店名の表示 自駅のみ略称にする
            button.setText(getResources().getString(R.string.car_select_carreserve_item_title,
                    Boolean.TRUE.equals(rowStore.selfStationFlg) ? rowStore.selfStationAbbrName : rowStore.storeName, rowStore.storeNameKana));

            button.setId(i);
            // A row equal to the bar's store starts checked; this happens before the check
            // listener is attached, so it triggers no selection.
            if (rowStore.equals(selectedStore)) {
                button.setChecked(true);
            }

            //詳細ボタンを表示
            v.findViewById(R.id.station_storenamecell_detaillayout).setVisibility(View.VISIBLE);
            // Runs on each touch event the detail area receives and returns false so the event is
            // not consumed; in Reserve mode the detail screen opens only from the reservation
            // check callback, with nolimitCheck true.
            v.findViewById(R.id.station_storenamecell_detaillayout).setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    //予約時は予約可否チェック後に詳細画面へ
                    if (getSelectionFlag(G2645_TrainSelectStore.this).equals(G2020_SelectStore.SelectionFlag.Reserve)) {
                        //予約可否チェック
                        getBarView(G2645_TrainSelectStore.this).checkStoreWithReserve(rowStore, G2645_TrainSelectStore.this, new ResponseHandler() {

                            @Override
                            public void onResponse2(int requestCode, Object _result) {
                                String result = (String) _result;
                                handleResult(requestCode, result);
                            }

                            public void handleResult(int requestCode, String result) {
                                startDetailActivity(G2645_TrainSelectStore.this, getBarView(G2645_TrainSelectStore.this).getStores(), rowStore, Boolean.TRUE);
                            }
                        });
                    } else {
                        startDetailActivity(G2645_TrainSelectStore.this, getBarView(G2645_TrainSelectStore.this).getStores(), rowStore, Boolean.TRUE);
                    }
                    return false;
                }
            });

            //選択不可の店舗は無効表示
            if (rowStore.noSelectFlg) {
                // Unselectable stores only get a disabled look here; their rows still react to
                // touches and clicks.
                button.setButtonDrawable(ContextCompat.getDrawable(this, R.drawable.g2640_disabled_radiobutton));
                button.setTextColor(ContextCompat.getColor(this, R.color.g_disable_color));
            }

            // Added in the same loop order as stores, which keeps both lists index-aligned.
            radioButtons.add(button);
            storeList.addView(v);

            // Like the list's own touch listener, these set mapTouched on ACTION_DOWN and return
            // false, so clicks and checks still happen.
            button.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((MapScrollView)findViewById(R.id.main_scroll_view)).mapTouched = true;
                    }
                    return false;
                }
            });

            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((MapScrollView)findViewById(R.id.main_scroll_view)).mapTouched = true;
                    }
                    return false;
                }
            });

            //区切り線
            getLayoutInflater().inflate(R.layout.list_divider_layout, storeList);

            // Outside Reserve mode a click on the radio also opens the detail screen; in Reserve
            // mode it only selects.
            if (!selectionFlag.equals(G2020_SelectStore.SelectionFlag.Reserve)) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetail(G2645_TrainSelectStore.this, v.getContext(), rowStore, rowStore, Boolean.FALSE);
                    }
                });
            }

            button.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        //他ラジオボタンの解除
                        for (RadioButton b : getRadioButtons(G2645_TrainSelectStore.this)) {
                            if (b != buttonView) {
                                b.setChecked(false);
                            }
                        }

                        if (buttonView != getSelectedRadio(G2645_TrainSelectStore.this)) {
                            //選択処理
                            selectRadioStore(G2645_TrainSelectStore.this, rowStore, (RadioButton)buttonView);
                        }
                    }
                }
            });

            //外側をクリックしてもRadioButtonを選択可能に
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 自身のラジオボタンを選択
                    button.setChecked(true);

                }
            });
        }

    }

    /**
     * Does nothing until the map exists; otherwise it opens the store's info window by its unique
     * key and zooms to 15.0, closer than the 12.0 station view.
     */
    private void moveMapTo(Stores store) {
        if (mapHelper == null) {
            return;
        }
        mapHelper.showStoreInfoWindow(store.getUniqueKey());
        mapHelper.moveCamera(AppUtils.toLatLng(store.latitude, store.longitude), 15.0f, false);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mapHelper is null until this point, so map calls made before it are skipped and the
        // markers of stores already loaded are shown here.
        mapHelper = new MapController(googleMap);

        if (stores.size() > 0) {
            mapHelper.showStoreMarkers(stores);
        }
        mapHelper.moveCamera(AppUtils.toLatLng(trainStation.latitude, trainStation.longitude), 12.0f, false);
        // Marker taps report a store's unique key, which selectStoreByKey matches against
        // getUniqueKey of the loaded stores.
        mapHelper.setListener(new MapController.StoreSelectListener() {
            @Override
            public void onStoreSelected(String postId) {
                selectStoreByKey(postId);
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Adds nothing beyond the default behaviour.
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * These static helpers give the anonymous listeners access to this activity's private state
     * and methods through an explicit instance.
     */
    static G2020_SelectStore.SelectionFlag getSelectionFlag(G2645_TrainSelectStore view) {
        return view.selectionFlag;
    }

    static ShinkansenStop getTrainStation(G2645_TrainSelectStore view) {
        return view.trainStation;
    }

    static MapController getMapHelper(G2645_TrainSelectStore view) {
        return view.mapHelper;
    }

    static ArrayList<RadioButton> getRadioButtons(G2645_TrainSelectStore view) {
        return view.radioButtons;
    }

    static RadioButton getSelectedRadio(G2645_TrainSelectStore view) {
        return view.selectedRadio;
    }

    static G2020_206X_BarView getBarView(G2645_TrainSelectStore view) {
        return view.barView;
    }

    static ArrayList<Stores> getStores(G2645_TrainSelectStore view) {
        return view.stores;
    }

    static void openDetail(G2645_TrainSelectStore view, Context ctx, Stores viewing, Stores targetStore, boolean withUnselectable) {
        view.startDetailActivity(ctx, viewing, targetStore, withUnselectable);
    }

    static void selectRadioStore(G2645_TrainSelectStore view, Stores s, RadioButton button) {
        view.selectStoreWithRadio(s, button);
    }

    static void selectStoreKey(G2645_TrainSelectStore view, String key) {
        view.selectStoreByKey(key);
    }

    static void populateStoreListOf(G2645_TrainSelectStore view, ArrayList<Stores> s) {
        view.populateStoreList(s);
    }
}
