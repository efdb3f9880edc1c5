/*
 * Confirms a change to an existing reservation by showing the edited reservation through a summary
 * section, letting some fields be re-edited on other screens, and running a chain of server checks
 * when the change button is pressed. The chain is sequential and asynchronous. It checks one-way
 * availability (only when the pickup and return stores differ), then pickup-store hours,
 * return-store hours and departure/arrival limits, then stock for all cars or for a class, and
 * finally asks about child seats. Each step starts the next from its response callback, and a
 * failing step shows a dialog and ends the chain with the screen still open. reserveData is the
 * shared state: it arrives in the intent, is updated by the summary section and by activity
 * results, and is returned with RESULT_OK, while cancel restores it from the application's
 * session.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.api.ReserveApi;
import app.base.BaseActivity;
import app.dialog.ApiErrorDialog;
import app.dialog.ReservationChangeDialog;
import app.dialog.SingleButtonDialog;
import app.dialog.TwoButtonDialog;
import app.net.ApiErrorHandler;
import app.net.JsonResponseHandler;
import app.net.ResponseHandler;
import app.store.StoreHoursRange;
import app.util.AppUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentResultListener;

import java.util.Calendar;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.params.reserve.HacchakuLimit;
import jp.co.melneren.rent.app.android.logic.StoreComponent;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ReservationInfo;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.db.models.TopGroups;
import jp.co.melneren.rent.app.android.ui.activities.parts.ReserveSummarySection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 予約内容の変更確認画面
 */
public class G1210_ReserveConfirmPrimaryChangeActivity extends BaseActivity {

    /**
     * Used as the fragment tag for several dialogs shown here and passed to the message-dialog
     * helper.
     */
    public static final String TAG = "G1210_ReserveConfirmPrimaryChangeActivity";

    /**
     * Renders reserveData inside layout_reserve_data; every view update coming from results or
     * fragment callbacks goes through it.
     */
    private ReserveSummarySection summarySection;

    /**
     * The reservation being edited, mutated in place by the summary section, the cancel handler
     * and the child-seat dialog, and sent back under RESERVE_DATA.
     */
    ReserveDatas reserveData;

    /**
     * Set from the intent flag and false when that extra is absent; when true, the
     * reservation-number row and the return-store control are locked.
     */
    private boolean isWebPayment = false;

    //予約変更前の予約データ
    private ReserveDatas beforeReserveData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras must be read before binding, because the summary section and both click
        // handlers below read reserveData.
        reserveData = (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA");
        // The pre-change snapshot is used only when building the departure/arrival-limit request.
        beforeReserveData = (ReserveDatas) getIntent().getSerializableExtra("BEFORE_RESERVE_DATA");
        isWebPayment = getIntent().getBooleanExtra("RESERVE_DATA_IS_WEB_PAYMENT", false);


        setContentView(2131623972);

        //ヘッダ
        TextView titleText = (TextView) findViewById(R.id.title_header).findViewById(R.id.text_title);
        titleText.setText(2131952163);

        //閉じるボタン処理
        findViewById(R.id.title_header).findViewById(R.id.image_close_title).setVisibility(View.INVISIBLE);
        // The cancel icon is the way out, since the close icon is hidden just above. It copies
        // conditions, car, class, dates, stores and count from the application's saved session
        // back into reserveData, overwriting anything the summary section already changed on that
        // object.
        findViewById(R.id.title_header).findViewById(R.id.image_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //保存済みの予約内容に戻して終了
                ReservationInfo si = ToyoRentaApplication.getInstance().sessionHelper;
                reserveData.conditionAtFlg = si.conditionAtFlg;
                reserveData.conditionFourwdFlg = si.conditionFourwdFlg;
                reserveData.conditionSmokeFlg = si.conditionSmokeFlg;
                reserveData.setCars(si.car);
                reserveData.setClasses(si.carClass);
                reserveData.welcabType = si.welcabType;
                reserveData.startDateTime = si.startDate;
                reserveData.startRStore = si.startText;
                reserveData.startStore = si.endText;
                reserveData.returnDateTime = si.endDate;
                reserveData.returnRStore = si.startTimeText;
                reserveData.returnStore = si.endTimeText;
                reserveData.setStartStoresData(si.pickupStore);
                reserveData.setReturnStoresData(si.returnStore);
                reserveData.carCount = si.count;
                // No result intent is attached; the caller gets only RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
        }});

        summarySection = new ReserveSummarySection();
        summarySection.bindViews(findViewById(R.id.layout_reserve_data), this, reserveData, 0, 0);

        summarySection.setFromG1210();

        //  予約番号
        if (isWebPayment) {
            //  Web決済時は無効にする
            findViewById(R.id.layout_reservation_no).setEnabled(false);
            // For web-paid reservations the reservation-number row is disabled, its selector arrow
            // hidden and its text recolored, so it stays visible but cannot be picked.
            findViewById(R.id.layout_reservation_no).findViewById(R.id.image_select).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.layout_reservation_no).findViewById(R.id.text_content)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), 2131100022));
        }

        ((TextView)findViewById(R.id.text_change_button)).setText(getString(2131951898));
        // Starts the validation chain; nothing is returned to the caller until every step has
        // succeeded.
        findViewById(R.id.text_change_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Welcab and requested class or car reservations are rejected up front with a
                // single-button message, before any network call.
                if(reserveData.isWelcab() || reserveData.isRequestReserveClassOrCar()){//WELCAB||指名予約のときのInvalid処理
                    //エラーメッセージを表示
                    SingleButtonDialog strDialog = new SingleButtonDialog();
                    strDialog.message = getString(2131951899);
                    strDialog.show(getSupportFragmentManager(), TAG);

                    return;
                }

                // The activity is passed as the context so that each callback can show dialogs on
                // its fragment manager.
                checkStoreChange(G1210_ReserveConfirmPrimaryChangeActivity.this , view);
            }
        });

        //返却場所
        ((TextView) findViewById(R.id.layout_return_store).findViewById(R.id.text_content)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), 2131100022));
        // The return-store row is recolored and its selector hidden whether or not payment was on
        // the web; onResume adds the web-payment lock to the same row.
        findViewById(R.id.layout_return_store).findViewById(R.id.image_select).setVisibility(View.INVISIBLE);

        //返却場所　日時変更
        getSupportFragmentManager().setFragmentResultListener("REQUEST_CODE_G2050_CHANGE",
                this, new FragmentResultListener() {

                    // Receives new pickup and return times plus a return store from the
                    // REQUEST_CODE_G2050_CHANGE fragment result. Null is passed in the argument
                    // before the return store, so only the return store comes from this result.
                    @Override
                    public void onFragmentResult(String requestKey, Bundle result) {

                        Calendar startCalendar = (Calendar) result.getSerializable("startDataTime");
                        Calendar endCalendar = (Calendar) result.getSerializable("returnDateTime");
                        Stores returnStore = (Stores) result.getSerializable("returnStore");

                        summarySection.updateReserveData(findViewById(R.id.layout_reserve_data),
                                startCalendar, endCalendar, null, returnStore, G1210_ReserveConfirmPrimaryChangeActivity.this);
                    }
                });
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the web-payment lock is applied again after returning from
        // other screens; the control is both disabled and stripped of its click listener.
        super.onResume();
        // Web決済の場合は変更できないようにする
        if (isWebPayment) {
            ((TextView) findViewById(R.id.layout_return_store).findViewById(2131427541)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), 2131100044));
            findViewById(R.id.layout_return_store).findViewById(2131427530).setEnabled(false);
            findViewById(R.id.layout_return_store).findViewById(2131427530).setOnClickListener(null);
        }
    }

    /**
     * 出発店舗と返却店舗が異なる場合はワンウェイ予約可否を確認し、その後出発店舗の営業時間を確認
     */
    private void checkStoreChange(final BaseActivity context, final View v) {
        final String startStore = reserveData.startStore;
        final String startRStore = reserveData.startRStore;
        final String returnStore = reserveData.returnStore;
        final String returnRStore = reserveData.returnRStore;

        // Stores are compared as code pairs, and TextUtils.equals treats two nulls as equal. A
        // difference in either field counts as one-way; for example, the same startStore and
        // returnStore with different R codes still triggers the check.
        if (!TextUtils.equals(startStore, returnStore) || !TextUtils.equals(startRStore, returnRStore)) {
            // 出発店舗と返却店舗が異なる：ワンウェイ予約可否を確認
            ReserveApi reserveApi = new ReserveApi();
            reserveApi.getOnewayStatus(startRStore, startStore, returnRStore, returnStore,
                    reserveData.startDateTime, reserveData.returnDateTime, new JsonResponseHandler(context){

                @Override
                public void handleJson(int status, JSONObject response) {

                    //response judge
                    JSONObject data = response.optJSONObject("data");
                    // key stays empty when data is absent, which leads to the error branch; only
                    // the exact string SUCCESS continues to checkStartStore.
                    String key = "";
                    if(data != null){
                        key = AppUtils.toStringOrNull(data.opt("key"));
                    }

                    if(TextUtils.equals("SUCCESS",key)){
                        checkStartStore(context, v);
                    }else{
                        //ワンウェイ予約不可のエラーメッセージを表示
                        String title = context.getString(2131952102);
                        String message = context.getString(2131952101);

                        // Showing this message ends the chain; the user stays on this screen.
                        AppUtils.showMessageDialog(context,title,message,TAG);
                    }
                }
            });

        } else {
            // 同じ店舗：出発店舗の営業時間を確認
            checkStartStore(context, v);
        }
    }

    /**
     * 出発店舗が営業時間内か確認し、営業時間内なら返却店舗を確認
     */
    private void checkStartStore(final BaseActivity context, final View v) {

        final String startStore = reserveData.startStore;
        final String startRStore = reserveData.startRStore;

        // The pickup time is sent to the validation formatted as yyyyMMddHHmm, a 12-digit string
        // running from year to minute.
        StoreComponent.fetchValidationResult(startStore, startRStore, AppUtils.formatCalendarWithPattern(reserveData.startDateTime, "yyyyMMddHHmm"), context, new ResponseHandler<String>() {
            @Override
            public void onResponse2(int status, String response) {

                // Only the response "1" continues to the return-store check. Any other value,
                // including null, fetches the pickup store's detail for that day (yyyyMMdd) with
                // "1" and true, and the chain stops.
                if (TextUtils.equals(response, "1")) {
                    checkReturnStore(context, v);
                } else {
                    String startDateTime = AppUtils.formatCalendarWithPattern(reserveData.startDateTime, "yyyyMMdd");
                    StoreComponent.fetchStoreDetail(context, startStore, startRStore, "1", startDateTime, true);
                }
            }
        });
    }

    /**
     * 返却店舗が営業時間内か確認し、営業時間内なら発着制限を確認
     */
    private void checkReturnStore(final BaseActivity context, final View v) {

        final String returnStore = reserveData.returnStore;
        final String returnRStore = reserveData.returnRStore;
        // Unlike the pickup check, this one uses an ApiErrorHandler bound to the context. On a
        // non-"1" response it fetches the return store's detail with "2" and false.
        StoreComponent.fetchValidationResult(returnStore, returnRStore, AppUtils.formatCalendarWithPattern(reserveData.returnDateTime, "yyyyMMddHHmm"), context, new ApiErrorHandler<String>(context) {
            @Override
            public void onResponse2(int status, String response) {
                if (TextUtils.equals(response, "1")) {
                    checkHacchakuLimit(context);
                } else {

                    String returnDateTime = AppUtils.formatCalendarWithPattern(reserveData.returnDateTime, "yyyyMMdd");
                    StoreComponent.fetchStoreDetail(context, returnStore, returnRStore, "2", returnDateTime, false);
                }
            }
        });
    }

    /**
     * 発着制限を確認し、問題なければ在庫を確認、制限がある場合はダイアログを表示
     */
    private void checkHacchakuLimit(final BaseActivity context) {

        // The group code comes from the selected class's topGroupNo, so getClasses() must be
        // non-null when this step is reached.
        String code = reserveData.getClasses().topGroupNo;

        // The request combines the edited data, the group code, a null argument, "2", and the
        // pre-change reservation.
        HacchakuLimit hacchakuLimitParam = new HacchakuLimit(reserveData,code,null,"2", beforeReserveData);

        ReserveApi reserveApi = new ReserveApi();
        reserveApi.checkOrderLimit(hacchakuLimitParam, new JsonResponseHandler(context) {
            @Override

            public void handleJson(int status, JSONObject response) {
                String startKey = "";
                String returnKey = "";
                JSONObject data = response.optJSONObject("data");
                // A missing data object is only logged; both keys stay empty, so the flow falls
                // through to the limit-dialog branch.
                if(data == null){
                    Logger.warn("response\u306edata\u304cnull\u3067\u3059");
                }else{
                    if(data.optJSONObject("start") != null) {
                        JSONObject startObj = data.optJSONObject("start");
                        startKey = AppUtils.toStringOrNull(startObj.opt("key"));
                    }

                    if(data.optJSONObject("return") != null) {
                        JSONObject returnObj = data.optJSONObject("return");
                        returnKey = AppUtils.toStringOrNull(returnObj.opt("key"));
                    }
                }

                // Both the start and return keys must be SUCCESS. If either side is missing or
                // different, the limit dialog is shown instead of the stock check.
                if(TextUtils.equals("SUCCESS",startKey) && TextUtils.equals("SUCCESS",returnKey)) {
                    //エラーではない場合

                    if("-1".equals(reserveData.getCars().carCode)){ //全車の場合
                        //在庫確認通す
                        checkCarStock(context);
                    }else {
                        //車種選択の場合
                        checkCarList(context);
                    }
                }else{
                    // StoreHoursRange is built from the same data object; if that throws, an error
                    // dialog with the message and the raw response is shown and the chain ends.
                    StoreHoursRange storeHour = null;
                    try {
                        storeHour = new StoreHoursRange(response.optJSONObject("data"));
                    } catch (Exception e) {
                        Logger.warnWithThrowable("\u30ec\u30b9\u30dd\u30f3\u30b9\u89e3\u6790\u4e2d\u306b\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002\uff1aresponse=" + response.toString(), e);
                        context.showErrorDialog(e.getMessage(), response.toString());
                        return;
                    }

                    // A fresh Stores instance is used only to look up the pickup and return stores
                    // by their code pairs for the dialog.
                    Stores stores = new Stores();

                    Stores rStore = stores.getStore(reserveData.startStore, reserveData.startRStore);
                    Stores endStore = stores.getStore(reserveData.returnStore, reserveData.returnRStore);

                    //ダイアログを表示
                    ReservationChangeDialog dialog =  ReservationChangeDialog.newInstance(storeHour, "2", rStore, endStore,reserveData.startDateTime, reserveData.returnDateTime);
                    // The limit dialog ends the chain; no result is returned from here.
                    dialog.show(context.getSupportFragmentManager(), "hacchakuLimitFragment");
                }
            }
        });
    }

    /**
     * 在庫確認を行う
     */
    private void checkCarStock(final BaseActivity context) {
        ReserveApi reserveApi = new ReserveApi();
        // Reached when carCode is "-1", meaning any car in the class; the request is built from
        // reserveData by the API object.
        reserveApi.getStock(reserveApi.toStockRequest(reserveData), new JsonResponseHandler(context) {
            @Override

            public void handleJson(int status, JSONObject response) {

                // Only a CLOSED_OUT type combined with a status other than "1" stops here with a
                // plain message. Other non-"1" statuses go on to the data check.
                if(!TextUtils.equals(response.optString("status"), "1") && TextUtils.equals(response.optString("type"), "CLOSED_OUT")){
                    //アラートを表示
                    String message = context.getString(2131951792);

                    AppUtils.showMessageDialog(context,null,message,TAG);
                    return;
                }

                JSONObject data = response.optJSONObject("data");
                // A missing data object shows an API error dialog that carries the status and the
                // full response.
                if(data == null){
                    //エラーダイアログを表示
                    ApiErrorDialog dialog = ApiErrorDialog.newErrorInstance("status=" + response.optString("status"), response.toString());
                    dialog.show(context.getSupportFragmentManager(), ApiErrorDialog.class.getName());
                    return;
                }

                JSONArray classResultAry = data.optJSONArray("classResult");
                boolean suspendedFlg = false;

                JSONObject carResult = null;

                // The loop scans every entry, so if several match classCode, the last match sets
                // both carResult and suspendedFlg.
                for(int i=0; i<classResultAry.length(); i++){

                    if(TextUtils.equals(reserveData.classCode, classResultAry.optJSONObject(i).optString("classCode"))){
                        carResult = classResultAry.optJSONObject(i);
                        suspendedFlg = TextUtils.equals(AppUtils.toStringOrNull(classResultAry.optJSONObject(i).opt("suspended")),"1");
                    }
                }

                // Stock counts as available when a matching class exists, its stockStatus is not
                // "0", and it is not suspended. A missing stockStatus reads as an empty string and
                // so passes.
                if(carResult != null
                        && !TextUtils.equals(carResult.optString("stockStatus"),"0")
                        && !suspendedFlg){//在庫が無くなったわけでは無い
                    //成功した場合だけ表示
                    checkChildSeats();
                }else{
                    //アラートを表示
                    //車両の在庫が0の場合

                    String stockStatus = "";
                    if(carResult != null) {
                        stockStatus = carResult.optString("stockStatus");
                    }
                    // Logs the class code, matched entry, stock status and suspension flag at
                    // debug level before the no-stock dialog.
                    Logger.debug("\u5728\u5eab\u304c\u306a\u3044\u3002\uff1aclassCode=" + reserveData.classCode + ", car=" + carResult + ", stockStatus=" + stockStatus  + ", suspendedFlg=" + suspendedFlg);

                    showNoStockDialog(context);
                }
            }
        });
    }

    /**
     * クラスから在庫確認
     */
    private void checkCarList(final BaseActivity context){

        ReserveApi reserveApi = new ReserveApi();
        // Reached when a specific car type is selected; stock is requested for reserveData's
        // class.
        reserveApi.getStockByClass(reserveApi.buildStockByClassRequest(reserveData, reserveData.getClasses()), new JsonResponseHandler(context) {
            @Override

            public void handleJson(int status, JSONObject response) {

                String stockStatus;

                //エラーの場合に処理を終了する
                stockStatus  = response.optString("status");
                // Here any status other than "1" stops the chain: CLOSED_OUT gets the plain
                // message, and anything else gets the API error dialog plus an error log.
                if(!TextUtils.equals(stockStatus,"1")) {
                    if(TextUtils.equals(response.optString("type"), "CLOSED_OUT")) {
                        String message = context.getString(2131951792);

                        AppUtils.showMessageDialog(context,null,message,TAG);

                    }else{
                        //エラーダイアログを表示

                        ApiErrorDialog dialog = ApiErrorDialog.newErrorInstance("status=" + stockStatus, response.toString());
                        dialog.show(context.getSupportFragmentManager(), ApiErrorDialog.class.getName());
                        Log.e("API Error", response.toString());
                    }
                    return;
                }

                JSONObject data;
                JSONArray carList;

                boolean suspendedFlg = false;

                data = response.optJSONObject("data");
                suspendedFlg = TextUtils.equals(AppUtils.toStringOrNull(data.opt("suspended")),"1");
                carList = data.optJSONArray("carList");
                // Only the first carList entry is checked, and an empty list yields a null car and
                // the no-stock dialog. Suspension is read from data, not from the car entry.
                JSONObject car = carList.optJSONObject(0);
                // 在庫確認
                if(car != null && !TextUtils.equals(car.optString("stockStatus") ,"0") && !suspendedFlg) {//在庫が無くなったわけでは無い

                    //成功した場合だけ表示
                    checkChildSeats();
                }else {
                    //アラートを表示
                    //車両の在庫が0の場合
                    showNoStockDialog(context);
                }
            }
        });
    }

    /**
     * チャイルドシート確認
     */
    private void checkChildSeats(){
        // The top group is resolved from reserveData.classCode rather than getClasses(). The
        // prompt appears only for a special group with at least one baby, child or junior seat;
        // otherwise the result is returned at once.
        TopGroups group = TopGroups.findByCode(Classes.getTopGroupNoWithClassCode(reserveData.classCode));
        if (group != null && group.isSpecialGroup() && (reserveData.cloneChildSeat().babySeatNum > 0
                || reserveData.cloneChildSeat().childSeatNum > 0
                || reserveData.cloneChildSeat().juniorSeatNum > 0)) {
            //チャイルドシート確認ダイアログ
            TwoButtonDialog dialog = TwoButtonDialog.newInstance();

            // The first button clears all seats and returns the result. The second only dismisses,
            // which ends the chain, so the change button must be pressed again.
            dialog.message = getString(2131951897);

            dialog.firstButtonListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ReserveDatas.ChildSeat childSeat = new ReserveDatas.ChildSeat();
                    childSeat.babySeatNum = 0;
                    childSeat.childSeatNum = 0;
                    childSeat.juniorSeatNum = 0;

                    // The zeroed ChildSeat replaces the reservation's seats before the data is
                    // returned.
                    reserveData.setChildSeat(childSeat);
                    returnResult();
                }
            };

            dialog.secondButtonListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            };
            dialog.show(getSupportFragmentManager(), TAG);
        }else {
            returnResult();
        }
    }

    /**
     * Last step of the chain: returns reserveData under RESERVE_DATA with RESULT_OK and closes the
     * screen.
     */
    private void returnResult(){
        Intent i = new Intent();
        i.putExtra("RESERVE_DATA", reserveData);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * 在庫なしアラートを表示
     */
    private void showNoStockDialog(BaseActivity context){
        // Shown by both stock checks. Its button only dismisses, so the user stays here and can
        // edit and retry.
        SingleButtonDialog dialog = SingleButtonDialog.newInstance();

        dialog.message = context.getString(2131951903);

        dialog.buttonListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        };

        dialog.show(context.getSupportFragmentManager(), "getStock");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 0 is RESULT_CANCELED, so nothing is applied, and data is not read in that case.
        if (resultCode == 0) {
            return;
        }

        //車種条件を反映して車種選択画面へ遷移する
        if(resultCode == 220002){
            // Result code 220002 carries the same four condition extras as request 203. After they
            // are applied, reserveData is stored in the application and the car-type screen is
            // opened with request 202, which is handled below.
            String gLetter = data.getStringExtra("SELECTION_SMOKE");
            String mLetter = data.getStringExtra("SELECTION_DRIVE");
            String mission = data.getStringExtra("SELECTION_TRANSMISSION");
            String studLess = data.getStringExtra("SELECTION_STUD_LESS");

            summarySection.setConditionsFromStrings(findViewById(R.id.layout_reserve_data), gLetter,mLetter, mission, studLess);

            // The car-type screen gets the data through the application object, not through the
            // intent.
            ToyoRentaApplication.getInstance().setReserveDatas(reserveData);

            Intent i = new Intent(this,G2510_CarTypeActivity.class);
            startActivityForResult(i,202);
            return;
        }

        // Only the low 16 bits of the request code are compared, so 200–204 still match when
        // higher bits are set.
        switch (requestCode & 0xFFFF) {

            case 200:
            {
                // Request 200 returns new pickup and return dates, which update the date views.
                Calendar startCalendar = (Calendar) data.getSerializableExtra("PICKUP_DATE");
                Calendar endCalendar = (Calendar) data.getSerializableExtra("RETURN_DATE");
                summarySection.updateDateViews(findViewById(R.id.layout_reserve_data), startCalendar, endCalendar);
                break;
            }

            case 201:
                // Request 201 returns a selected store, which the summary section applies.
                Stores stores = (Stores) data.getSerializableExtra("SELECTION_STORE");
                summarySection.applyStores(findViewById(R.id.layout_reserve_data), this, stores);
                break;

            case 202: {
                // Request 202 returns the chosen car and class; it is also the request used after
                // the 220002 redirect above.
                Cars selectedCar = (Cars) data.getSerializableExtra("SELECTED_CAR_DATA");
                Classes selectedClasses = (Classes) data.getSerializableExtra("SELECTION_CLASSES");
                summarySection.onCarSelected(this, findViewById(R.id.layout_reserve_data), selectedCar, selectedClasses);
                break;
            }
            case 203:
                String gLetter = data.getStringExtra("SELECTION_SMOKE");
                String mLetter = data.getStringExtra("SELECTION_DRIVE");
                String mission = data.getStringExtra("SELECTION_TRANSMISSION");
                String studLess = data.getStringExtra("SELECTION_STUD_LESS");

                summarySection.setConditionsFromStrings(findViewById(R.id.layout_reserve_data), gLetter,mLetter, mission, studLess);
                break;
            case 204:
                // Defaults to 1 car when the extra is missing.
                int selectedCarCount = data.getIntExtra("SELECTION_CAR_NUM", 1);
                summarySection.setCarCount(findViewById(R.id.layout_reserve_data), selectedCarCount);
                break;

        }
    }

}
