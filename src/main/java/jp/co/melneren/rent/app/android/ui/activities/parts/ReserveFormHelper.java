/*
 * Holds the state of a reservation form: the chosen pickup and return stores, the start and return
 * date-times, and the selected car-class top group. It also drives the checks that run before
 * moving to car-class selection. setup must run first: it creates the ReserveDatas instance,
 * builds the extra views and wires every click handler; the other public methods then write into
 * that instance and refresh the views. Pressing the reserve button runs a chain of asynchronous
 * checks in this order: return-store availability, one-way route, pickup store open, return store
 * open, then the ordering limit. Each check starts the next one only from its own success
 * callback. The final pass stores a clone of the reservation in the application singleton and
 * opens the car-class screen; confirmReservation later fills in the car and options and opens the
 * confirmation screen.
 */
package jp.co.melneren.rent.app.android.ui.activities.parts;

import app.api.ReserveApi;
import app.api.StoreApi;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.base.BaseActivity;
import ui.dialog.DialogCallback;
import app.dialog.ProgressDialog;
import app.dialog.ReservationChangeDialog;
import app.dialog.SingleButtonDialog;
import app.net.ApiErrorHandler;
import app.net.JsonResponseHandler;
import app.net.ResponseHandler;
import app.store.StoreHoursRange;
import app.store2.StoreResponse;
import app.util.AppUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.params.reserve.HacchakuLimit;
import jp.co.melneren.rent.app.android.logic.ReserveDataQuery;
import jp.co.melneren.rent.app.android.logic.StoreComponent;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.db.models.TopGroups;
import jp.co.melneren.rent.app.android.ui.activities.G2150_CarClassActivity;
import jp.co.melneren.rent.app.android.ui.activities.G2900_ReserveConfirmActivity;
import jp.co.melneren.rent.app.android.views.DialogSelection;

import org.json.JSONObject;

/**
 * ページ間で共有するヘルパクラス（フラゴメント、コールバック、その他情報がごった煮状態）
 */
public class ReserveFormHelper {

    /**
     * Used as the fragment-manager tag for the one-way error message dialog and the first-run
     * notice dialog.
     */
    public static final String TAG = "b";

    /** 予約データ **/
    private ReserveDatas reserveData;

    /**
     * Passed unchanged as the reserve-type argument of HacchakuLimit in checkHacchakuLimit.
     */
    private final String reserveType = "1";

    /** Topグループコードマップ **/
    private final Map topGroupMap = new LinkedHashMap() {
        {
            // Runs once, inside the instance initializer of an anonymous LinkedHashMap subclass,
            // so the TopGroups table is read when this helper is constructed. Insertion order is
            // kept, so the Nth key and the Nth value belong to the same group, and selectedIndex
            // can index either array. A repeated group code replaces the name but keeps its first
            // position.
            List<TopGroups> topGroups = TopGroups.findAll();
            for (TopGroups topGroup : topGroups) {
                this.put(topGroup.groupCode, topGroup.groupName);
            }
        }
    };

    /** プログレスダイアログ **/
    private ProgressDialog dialogFragment;

    /**
     * 現在選択しているクラスTopグループコードINDEX(spinner)
     */
    private int selectedIndex = 0;

    /**
     * Records which side the store-selection screen was last opened for. onStoreSelected reads it
     * when the result arrives, so openStoreSelection must have set it before that screen returns.
     */
    private G2020_SelectStore.StoreSelectType storeSelectMode = G2020_SelectStore.StoreSelectType.Both;

    /**
     * Assigned in setup and only handed out by getRootView. The update methods work on the view
     * they are given instead.
     */
    private View rootView;

    /**
     * Looked up in setup. updateStoreViews reads its height, so these two buttons must be set
     * before any store refresh.
     */
    private View pickupButton;

    private View dropoffButton;

    /**
     * Redraws both date blocks from reserveData; the start and return Calendars must be non-null,
     * because bindDateFields reads fields from them directly.
     */
    private void updateDateViews(View rootView) {
        bindDateFields(rootView, R.id.start_datetime, reserveData.startDateTime);
        bindDateFields(rootView, R.id.end_datetime, reserveData.returnDateTime);
    }

    /**
     * Picks the texts for the pickup and return store buttons, then makes the two buttons the same
     * height.
     */
    private void updateStoreViews(View rootView) {

        String startStoreName;
        String returnStoreName;
        // With no pickup store, both buttons show placeholder texts, even if a return store is
        // already set.
        if (reserveData.getStartStoresData() == null) {
            startStoreName = rootView.getResources().getString(R.string.select_store);
            returnStoreName = rootView.getResources().getString(R.string.dropoff);
        } else {
            startStoreName = reserveData.getStartStoresData().storeName;
            // 返却店舗が未設定の場合(nullのまま)はデフォルト値を設定
            returnStoreName = (reserveData.getReturnStoresData() == null)
                    ? rootView.getResources().getString(R.string.dropoff)
                    : reserveData.getReturnStoresData().storeName;
        }

        ((TextView)rootView.findViewById(R.id.select_date_start)).setText(startStoreName);
        ((TextView)rootView.findViewById(R.id.select_date_end)).setText(returnStoreName);
        // 店舗選択ボタンの高さを揃える
        int pickupHeight = pickupButton.getHeight();
        // Heights are 0 until layout has run, so the equalising below only happens once both
        // buttons have been measured. For example, pickup 120 and dropoff 150 sets the pickup
        // height to 150; equal heights change nothing.
        int dropoffHeight = dropoffButton.getHeight();
        if (pickupHeight > 0 && dropoffHeight > 0) {
            if (dropoffHeight > pickupHeight) {
                ViewGroup.LayoutParams params = pickupButton.getLayoutParams();
                params.height = dropoffHeight;
                pickupButton.setLayoutParams(params);
            } else if (dropoffHeight < pickupHeight) {
                ViewGroup.LayoutParams params = dropoffButton.getLayoutParams();
                params.height = pickupHeight;
                dropoffButton.setLayoutParams(params);
            }
        }
    }

    /**
     * Fills the year, month/day, weekday and hour/minute children inside the container with the
     * given id. Calendar.MONTH is zero-based, hence the +1: March is stored as 2 and shown as 3.
     */
    private static void bindDateFields(View rootView, int id, Calendar dateTime) {
        ((TextView)rootView.findViewById(id).findViewById(R.id.item_year)).setText(Integer.toString(dateTime.get(Calendar.YEAR)));
        ((TextView)rootView.findViewById(id).findViewById(R.id.item_month_day)).setText(rootView.getResources().getString(R.string.format_month_day, dateTime.get(Calendar.MONTH) + 1, dateTime.get(Calendar.DAY_OF_MONTH)));
        ((TextView)rootView.findViewById(id).findViewById(R.id.item_day_of_week)).setText(rootView.getResources().getString(R.string.format_day_of_week, AppUtils.getDayOfWeekText(rootView.getContext(), dateTime.get(Calendar.DAY_OF_WEEK))));
        ((TextView)rootView.findViewById(id).findViewById(R.id.item_hour_minutes)).setText(rootView.getResources().getString(R.string.format_hours_minutes, dateTime.get(Calendar.HOUR_OF_DAY), dateTime.get(Calendar.MINUTE)));
    }

    /**
     * 「予約にすすむ」押下時の処理
     */
    private void checkHacchakuLimit(final BaseActivity activity) {
        // Converts the ordered key set to an array and indexes it with the spinner position, so
        // the code sent is the top group the user picked.
        Set<String> keySet = topGroupMap.keySet();
        String classTopGroupCode = keySet.toArray(new String[0])[selectedIndex];
        // Builds the ordering-limit request from the current reservation, the selected top group,
        // the reservation's data type and this helper's fixed reserve type.
        HacchakuLimit limit = new HacchakuLimit(reserveData, classTopGroupCode, reserveData.reserveDataType, reserveType, null);
        new ReserveApi().checkOrderLimit(limit, new JsonResponseHandler(activity) {
            @Override
            public void onResponse2(int statusCode, Object responseObject) {
                handleJson(statusCode, (JSONObject) responseObject);
            }
            @Override
            public void handleJson(int statusCode, JSONObject rootObj) {
                // The check passes only when both data.start.key and data.return.key equal this
                // string.
                String compareTarget = "SUCCESS";
                JSONObject data = rootObj.optJSONObject("data");
                // 出発日時＋期間が発注上限日時を超過していない
                String okStartDateLimit = "";
                // 返却日時＋期間が発注上限日時を超過していない
                String okReturnDateLimit = "";
                // A missing data object leaves both keys empty, so the response is treated as not
                // passing.
                if (data == null) {
                    Logger.warn("responseのdataがnullです");
                } else {
                    // toStringOrNull may yield null; TextUtils.equals below accepts null and
                    // treats it as not matching.
                    okStartDateLimit = data.optJSONObject("start") != null ? AppUtils.toStringOrNull(data.optJSONObject("start").opt("key")) : "";
                    okReturnDateLimit = data.optJSONObject("return") != null ? AppUtils.toStringOrNull(data.optJSONObject("return").opt("key")) : "";
                }
                // Either side failing, the start limit or the return limit, sends the user to the
                // date-change dialog rather than onward.
                if (!(TextUtils.equals(compareTarget, okStartDateLimit) && TextUtils.equals(compareTarget, okReturnDateLimit))) {
                    StoreHoursRange storeHoursRange = null;
                    try {
                        // A parse failure here logs the raw response, shows an error dialog and
                        // stops the chain.
                        storeHoursRange = new StoreHoursRange(rootObj.optJSONObject("data"));
                    } catch (Exception e) {
                        Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。：response=" + rootObj.toString(), e);
                        activity.showErrorDialog(e.getMessage(), rootObj.toString());
                        return;
                    }
                    // 日時延長ダイアログ表示
                    Stores store = new Stores();
                    // Shows the date-extension dialog built from the parsed store-hours range and
                    // the current stores and dates. The early return keeps the flow from reaching
                    // the car-class screen.
                    ReservationChangeDialog.newInstance(
                            storeHoursRange, "1",
                            store.getStore(reserveData.startStore, reserveData.startRStore),
                            store.getStore(reserveData.returnStore, reserveData.returnRStore),
                            reserveData.startDateTime, reserveData.returnDateTime
                    ).show(activity.getSupportFragmentManager(), "hacchakuLimitFragment");
                    return;
                }

                // 通過
                reserveData.carCount = 1;
                // 本デバイスの予約情報を保持
                ReserveDatas clone = reserveData.clone();
                // The application keeps a clone, so later edits to this form's reserveData do not
                // change the copy the next screens read; the previously chosen car class is
                // cleared as well.
                ToyoRentaApplication.getInstance().setReserveDatas(clone);
                ToyoRentaApplication.getInstance().stateHelper.carClass = null;

                // The flag and the selected top-group code tell the car-class screen where it was
                // opened from and which group to list. Its result comes back under request code
                // 202.
                Intent intent = new Intent(activity, G2150_CarClassActivity.class);
                intent.putExtra("IS_FROM_G2100", true);
                Set<String> keySet = topGroupMap.keySet();
                intent.putExtra("CAR_CLASS_PARAMS", keySet.toArray(new String[0])[selectedIndex]);
                activity.startActivityForResult(intent, 202);

            }//handleJson
        }.withProgressFragment(dialogFragment));
    }

    /**
     * Second step of the reserve chain. The one-way status is asked for only when the pickup and
     * return stores differ in store code or in route code; a round trip goes straight to the
     * pickup-store opening check.
     */
    private void checkStoreRoute(final BaseActivity activity) {
        final ReserveDatas reserveDatas = this.reserveData;
        String startStore = reserveDatas.startStore;
        String startStoreRoute = reserveDatas.startRStore;
        String endStore = reserveDatas.returnStore;
        String endStoreRoute = reserveDatas.returnRStore;

        // ワンウェイ判定
        if (!TextUtils.equals(startStore, endStore) || !TextUtils.equals(startStoreRoute, endStoreRoute)) {

            // The request carries both route/store pairs and both date-times, so the server can
            // judge this one-way trip for that period.
            new ReserveApi().getOnewayStatus(startStoreRoute, startStore, endStoreRoute, endStore, reserveDatas.startDateTime, reserveDatas.returnDateTime, new JsonResponseHandler(activity) {
                @Override
                public void onResponse2(int statusCode, Object responseObject) {
                    handleJson(statusCode, (JSONObject) responseObject);
                }

                @Override
                public void handleJson(int statusCode, JSONObject rootObj) {
                    // A missing data object or key leaves this empty or null, which is handled the
                    // same as a refusal.
                    String onewayStatus = "";
                    JSONObject data = rootObj.optJSONObject("data");
                    if (data != null) {
                        onewayStatus = AppUtils.toStringOrNull(data.opt("key"));
                    }
                    // On refusal an error dialog is shown and the chain stops; on success it
                    // continues to the pickup-store check.
                    if (!TextUtils.equals("SUCCESS", onewayStatus)) {
                        String title = activity.getString(R.string.title_error);
                        String message = activity.getString(R.string.msg_one_way);
                        AppUtils.showMessageDialog(activity, title, message, TAG);
                    } else {
                        checkStartStoreOpen(activity);
                    }
                }
            });
        } else {
            checkStartStoreOpen(activity);
        }
    }

    /**
     * Fourth step: asks whether the return store is open at the return date-time, with minute
     * precision (yyyyMMddHHmm). Status "1" continues to the ordering-limit check.
     */
    private void checkReturnStoreOpen(BaseActivity activity) {
        final ReserveDatas reserveDatas = this.reserveData;
        final String returnStore = reserveDatas.returnStore;
        final String returnRStore = reserveDatas.returnRStore;
        StoreComponent.fetchValidationResult(reserveDatas.returnStore, reserveDatas.returnRStore, AppUtils.formatCalendarWithPattern(this.reserveData.returnDateTime, "yyyyMMddHHmm"), activity, new ApiErrorHandler(activity) {
            @Override
            public void onResponse2(int statusCode, Object responseObject) {
                onStoreValidated(statusCode, (String) responseObject);
            }

            public void onStoreValidated(int statusCode, String status) {

                // Only the exact string "1" counts as open. Any other value, including null, leads
                // to the candidate-store lookup.
                if (TextUtils.equals(status, "1")) {
                    // 次のチェックへ
                    checkHacchakuLimit(activity);
                    return;
                }

                // 候補店舗を検索する
                String returnStartDate = AppUtils.formatCalendarWithPattern(reserveData.returnDateTime, "yyyyMMdd");
                // Looks up alternatives for the return store on the return date; "2" and false are
                // the return-side arguments that fetchStoreDetail takes.
                StoreComponent.fetchStoreDetail(activity, returnStore, returnRStore, "2", returnStartDate, false);

            }
        });
    }

    /**
     * Third step: the same opening check as checkReturnStoreOpen, but for the pickup store at the
     * start date-time. On success it hands over to the return-store check.
     */
    private void checkStartStoreOpen(BaseActivity activity) {
        final ReserveDatas reserveDatas = this.reserveData;
        final String startStore = reserveDatas.startStore;
        final String startStoreRoute = reserveDatas.startRStore;
        // Unlike the return-side check, this one passes a plain ResponseHandler rather than an
        // ApiErrorHandler.
        StoreComponent.fetchValidationResult(reserveDatas.startStore, reserveDatas.startRStore, AppUtils.formatCalendarWithPattern(reserveDatas.startDateTime, "yyyyMMddHHmm"), activity, new ResponseHandler() {
            @Override
            public void onResponse2(int statusCode, Object responseObject) {
                onStoreValidated(statusCode, (String) responseObject);
            }

            public void onStoreValidated(int statusCode, String status) {

                // Status "1" means the pickup store is open, so the chain moves on to the return
                // store.
                if (TextUtils.equals(status, "1")) {
                    // 次のチェックへ
                    checkReturnStoreOpen(activity);
                    return;
                }

                // 候補店舗を検索する
                String startStartDate = AppUtils.formatCalendarWithPattern(reserveData.startDateTime, "yyyyMMdd");
                // "1" and true are the pickup-side arguments to the candidate lookup, matching the
                // "2"/false pair used for the return store.
                StoreComponent.fetchStoreDetail(activity, startStore, startStoreRoute, "1", startStartDate, true);
            }
        });

    }

    /**
     * 「予約にすすむ」押下時の処理
     */
    private void checkReturnStoreAvailability(final BaseActivity activity) {

        new StoreApi();
        new Stores();

        // First step of the reserve chain, started from the reserve button after the progress
        // dialog is shown. It loads the return store's details for the return date.
        final ReserveDatas reserveDatas = this.reserveData;
        final String returnStore = reserveDatas.returnStore;
        final String returnRStore = reserveDatas.returnRStore;
        String returnStartDate = AppUtils.formatCalendarWithPattern(reserveDatas.returnDateTime, "yyyyMMdd");
        new StoreApi().getStoreDetail(returnStore, returnRStore, "2", returnStartDate, new JsonResponseHandler(activity) {

            @Override
            public void onResponse2(int statusCode, Object responseObject) {
                handleJson(statusCode, (JSONObject) responseObject);
            }

            @Override
            public void handleJson(int statusCode, JSONObject rootObj) {
                // The base handler runs first, before the response is parsed here.
                super.handleJson(statusCode, rootObj);

                StoreResponse response = null;

                try {
                    response = new StoreResponse(rootObj);
                } catch (Exception e) {
                    Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。：response=" + rootObj.toString() + ", e=" + e.getMessage(), e);
                    activity.showErrorDialog(e.getMessage(), rootObj.toString());
                    return;
                }
                // Here status "1" sends the user to the candidate return-store lookup and stops
                // the chain; any other status moves on to the route check. A null status or a null
                // data object would throw at this comparison.
                if (response.data.status.equals("1")) {

                    String returnStartDate = AppUtils.formatCalendarWithPattern(reserveData.returnDateTime, "yyyyMMdd");
                    StoreComponent.fetchStoreDetail(activity, reserveData.returnStore, reserveData.returnRStore, "2", returnStartDate, false);
                } else {
                    checkStoreRoute(activity);
                }
            }
        });
    }

    /**
     * 日時選択カレンダー起動
     */
    private void openCalendar(Activity activity) {
        // The calendar screen gets the whole reservation, so it can show the current dates. Its
        // result comes back under request code 200.
        Intent intent = new Intent(activity, G2010_Calendar.class);
        intent.putExtra("RESERVE_DATA",reserveData);
        activity.startActivityForResult(intent, 200);
    }

    /**
     * 店舗選択画面起動
     *
     * @param isDropoff true:返却場所、false:貸出場所
     */
    private void openStoreSelection(Activity activity, boolean isDropoff) {
        // Marks the reservation data type as "1" each time a store screen is opened.
        reserveData.reserveDataType = "1";

        Intent intent = new Intent(activity, G2020_SelectStore.class);
        // With no pickup store yet, the screen opens in Both mode whatever side was tapped, and
        // the extra passed is the null pickup store.
        if (reserveData.getStartStoresData() == null) {
            storeSelectMode = G2020_SelectStore.StoreSelectType.Both;
            intent.putExtra("SELECTION_STORE", reserveData.getStartStoresData());
        } else if (isDropoff) {
            storeSelectMode = G2020_SelectStore.StoreSelectType.Dropoff;
            intent.putExtra("SELECTION_STORE", reserveData.getReturnStoresData());
        } else {
            storeSelectMode = G2020_SelectStore.StoreSelectType.Pickup;
            intent.putExtra("SELECTION_STORE", reserveData.getStartStoresData());
        }
        // The mode is both stored in the field and sent to the screen, so the result can be
        // applied to the right side; results come back under request code 201.
        intent.putExtra("SELECTION_STORE_TYPE", storeSelectMode);
        intent.putExtra("SELECTION_FLAG", G2020_SelectStore.SelectionFlag.Reserve);
        intent.putExtra("RESERVE_DATA", reserveData);
        activity.startActivityForResult(intent, 201);
    }

    /**
     * Replaces both dates at once and redraws only the date blocks.
     */
    public void setDateTimes(View rootView, Calendar start, Calendar end) {
        reserveData.startDateTime = start;
        reserveData.returnDateTime = end;
        updateDateViews(rootView);
    }

    /**
     * Applies a store returned by the selection screen according to the mode remembered when that
     * screen was opened, then refreshes the store buttons.
     */
    public void onStoreSelected(View rootView, Stores store) {
        switch (storeSelectMode) {
            case Both: {
                Stores stores = new Stores();
                Stores startStore = stores.getStore(store.storeCode, store.storeRCode);
                // In Both mode the chosen store is looked up again by store code and route code.
                // If it names a designated return store, that store becomes the return side.
                // Example: picking store A whose record points to return store B sets pickup A and
                // return B; otherwise both sides get the store that was passed in.
                if (stores.isExistReturnStore(startStore)) {
                    reserveData.setStartStoresData(startStore);
                    Stores returnStore = stores.getStore(startStore.returnStore, startStore.returnRStore);
                    reserveData.setReturnStoresData(returnStore);
                } else {
                    reserveData.setStartStoresData(store);
                    reserveData.setReturnStoresData(store);
                }
                break;
            }
            // Pickup and Dropoff modes change only their own side and leave the other store as it
            // was.
            case Pickup:
                reserveData.setStartStoresData(store);
                break;
            case Dropoff:
                reserveData.setReturnStoresData(store);
                break;
        }

        updateStoreViews(rootView);
    }

    /**
     * Returns the view passed to the last setup call, or null if setup has not run.
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * 「クラスを選択」押下時の処理
     *
     * @param cars                  選択した車種
     * @param classes               選択したクラス
     * @param conditionSmokeFlg     喫煙条件
     * @param conditionFourwdFlg    四駆条件
     * @param conditionAtFlg        ４AT条件
     * @param carConditionStudLess  スタッドレスタイヤ装着
     */
    public void confirmReservation(Activity activity, Cars cars, Classes classes, Boolean conditionSmokeFlg,
                                   Boolean conditionFourwdFlg, Boolean conditionAtFlg, Boolean carConditionStudLess) {

        // 保険設定
        ToyoRentaPreference pref = ToyoRentaPreference.getInstance(activity);
        // The insurance choice is copied from preferences at the moment of confirmation, not when
        // the form is set up.
        Integer responsibility = pref.getHokenSetting();
        reserveData.responsibility = responsibility;
        Set<String> keySet = topGroupMap.keySet();
        // Resolves the selected top-group code in the same way as checkHacchakuLimit, by position
        // in the key order.
        String classTopGroupCode = keySet.toArray(new String[0])[selectedIndex].toString();

        TopGroups topGroup = TopGroups.findByCode(classTopGroupCode);

        // Child-seat counts from preferences are applied only when the top group exists and is not
        // a special group; otherwise reserveData keeps whatever child-seat value it already had.
        if (topGroup != null && !topGroup.isSpecialGroup()) {
            // チャイルドシート設定
            ReserveDatas.ChildSeat childSeat = new ReserveDatas.ChildSeat();
            childSeat.babySeatNum = ToyoRentaApplication.getPreference().getChildSeat1Setting();
            childSeat.childSeatNum = ToyoRentaApplication.getPreference().getChildSeat2Setting();
            childSeat.juniorSeatNum = ToyoRentaApplication.getPreference().getChildSeat3Setting();
            reserveData.setChildSeat(childSeat);
        }
        // A reservation made from this form always has one car.
        reserveData.carCount = 1;

        Intent intent = new Intent(activity, G2900_ReserveConfirmActivity.class);

        reserveData.setCars(cars);
        reserveData.setClasses(classes);
        // Called after the car and class are set, as the option settings for the reservation.
        reserveData.cloneEquipment(); // オプション設定
        reserveData.conditionSmokeFlg = conditionSmokeFlg;
        reserveData.conditionFourwdFlg = conditionFourwdFlg;
        reserveData.conditionAtFlg = conditionAtFlg;
        reserveData.carConditionStudLess = carConditionStudLess;

        // 本デバイスの予約情報を保持
        ReserveDatas clone = reserveData.clone();
        // The confirmation screen is started without a request code, so no result comes back here;
        // it reads the cloned reservation stored in the application.
        ToyoRentaApplication.getInstance().setReserveDatas(clone);

        activity.startActivity(intent);
    }

    /**
     * Initialises the form: a fresh reservation, an optional store taken over from the caller,
     * spacers around the content, the callout texts, the top-group picker and every click handler.
     * Calling it again discards the previous reservation.
     */
    public void setup(View rootView, BaseActivity activity, int spacerHeightBeforeButton, int spacerHeightAfterButton, Stores store) {
        this.rootView = rootView;
        reserveData = new ReserveDatas();

        // 店舗引き継ぎ
        if (store != null) {
            // Both sides start as the store that was handed in. The return side is then replaced
            // if that store's record names a designated return store.
            reserveData.setStartStoresData(store);
            reserveData.setReturnStoresData(store);
            Stores stores = new Stores();
            Stores startStore = stores.getStore(store.storeCode, store.storeRCode);
            if (stores.isExistReturnStore(startStore)) {
                Stores returnStore = stores.getStore(startStore.returnStore, startStore.returnRStore);
                reserveData.setReturnStoresData(returnStore);
            }
        }

        // Conditions such as smoking or drive type start from the saved settings.
        reserveData.initConditionsFromSettings();

        // ボタンの上に空きを作る
        View spacer1 = new View(activity);
        spacer1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spacerHeightBeforeButton));
        // ボタンの下に空きを作る
        View spacer2 = new View(activity);
        spacer2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spacerHeightAfterButton));

        LinearLayout content = (LinearLayout)rootView.findViewById(R.id.linearLayout1);
        // The first spacer is inserted at index 0, above every existing child; the second is
        // appended after the last child.
        content.addView(spacer1, 0);
        content.addView(spacer2);

        // パッチ表示
        View patchView = rootView.findViewById(R.id.patchView);
        ToyoRentaApplication application = (ToyoRentaApplication)activity.getApplication();
        // The value returned by getPendingCount is used directly as a background resource for the
        // patch view.
        patchView.setBackgroundResource(application.getPendingCount());

        ((TextView)activity.findViewById(R.id.availableStoreCallout).findViewById(R.id.title)).setText(R.string.cautions_about_returning);
        ((TextView)activity.findViewById(R.id.availableStoreCallout).findViewById(R.id.text)).setText(R.string.cautions_about_returning_holiday_and_night);

        ((TextView)activity.findViewById(R.id.netReservationCallout).findViewById(R.id.text)).setText(R.string.caution_reserve_operation_only);

        // Both buttons live inside the select_store_line container, so they are looked up through
        // it.
        pickupButton = rootView.findViewById(R.id.select_store_line).findViewById(R.id.pickup_store);
        dropoffButton = rootView.findViewById(R.id.select_store_line).findViewById(R.id.dropoff_store);

        updateDateViews(rootView);
        updateStoreViews(rootView);
        // クラスTopグループを表示
        // 表示用のTopグループ名文字列の配列取得
        Collection<String> values = topGroupMap.values();
        // The labels follow the map's insertion order, so labels[i] is the name of the i-th key
        // used by the reserve checks.
        final String[] labels = values.toArray(new String[0]);
        DialogSelection topGroupList = activity.findViewById(R.id.top_group_list);
        topGroupList.setLayoutResource(R.layout.item_top_group_list);
        topGroupList.setItems(labels, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ラベル文字列とTopグループコードの配列indexがずれていないので
                // 表示用のtopGroup名をそのまま表示
                if (position < labels.length) {
                    ((TextView)rootView.findViewById(R.id.top_group_init).findViewById(R.id.selected_item)).setText(labels[position]);
                    // Store the position only after the bounds check, so selectedIndex always
                    // indexes both labels and keys. Hiding the list closes the picker.
                    selectedIndex = position;
                    activity.findViewById(R.id.top_group_list).setVisibility(View.GONE);
                }
            }
        });
        // 前回予約があればそのクラスTopグループコードを初期選択に。無ければ1.乗用車をデフォルトで。
        String topGroupCode = "1";
        // The default code "1" is used when there is no reservation history.
        TextView selectedItem = (TextView)rootView.findViewById(R.id.top_group_init).findViewById(R.id.selected_item);
        // The last element of the history list is taken as the previous reservation, and its class
        // code is mapped to a top-group code.
        List<ReserveDatas> reserves = ReserveDataQuery.findHistory();
        if (reserves != null && reserves.size() > 0) {
            ReserveDatas reserve = reserves.get(reserves.size() - 1);
            topGroupCode = Classes.getTopGroupNoWithClassCode(reserve.classCode);
        }
        // Top Group Mapから表示用文字列取得
        if (topGroupMap.get(topGroupCode) != null) {
            selectedItem.setText(((String)topGroupMap.get(topGroupCode)));
            // その文字列が現在配列のどのindexかを取得
            selectedIndex = Arrays.asList(labels).indexOf(topGroupMap.get(topGroupCode));
        } else {
            // Fallback when the code is not in the map. This needs at least one top group to
            // exist, because labels[0] is read.
            selectedItem.setText(labels[0]);
            selectedIndex = 0;
        }
        rootView.findViewById(R.id.top_group_init).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DialogSelection)activity.findViewById(R.id.top_group_list)).refreshListWidth();
                // refreshListWidth runs before the list is made visible, so the list opens already
                // resized.
                activity.findViewById(R.id.top_group_list).setVisibility(View.VISIBLE);
            }
        });

        rootView.findViewById(R.id.make_reserve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both stores must be set. If not, the store callout is shown instead of starting
                // the checks, and its close button opens store selection.
                if (reserveData.getStartStoresData() == null || reserveData.getReturnStoresData() == null) {
                    // 店舗が未選択の場合
                    activity.findViewById(R.id.availableStoreCallout).setVisibility(View.VISIBLE);
                    return;
                }

                // プログレスダイアログ生成
                dialogFragment = ProgressDialog.newInstance("「予約にすすむ」ボタン押下時スピナー表示");

                // The spinner created here is stored in dialogFragment, so the ordering-limit
                // handler can attach to it through withProgressFragment.
                dialogFragment.show(activity.getSupportFragmentManager(), ProgressDialog.class.getName());

                // Replaces the activity's dialog callback on every press. Any later dialog action
                // hides the spinner.
                activity.setDialogCallback(new DialogCallback() {
                    @Override
                    public void onDialogAction(DialogInterface dialog, DialogFragment fragment) {

                        // Only an action from a dialog of a different class dismisses the spinner,
                        // so events from the progress dialog itself leave it showing.
                        if (dialogFragment != null && dialogFragment.getClass() != fragment.getClass()) {
                            Logger.debug("【ダイアログライフサイクル】スピナー非表示処理を行います。：dialogInterface=" + dialog + ", dialogFragment=" + fragment);
                            dialogFragment.dismiss();
                        }
                    }

                    @Override
                    public void onDialogEvent(DialogFragment fragment) {
                    }
                });

                // Starts the check chain. Each later step is started only from the callback of the
                // one before.
                checkReturnStoreAvailability(activity);
            }
        });

        rootView.findViewById(R.id.select_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCalendar(activity);
            }
        });

        // Pickup opens store selection for the start side; in Both mode (no pickup store yet)
        // either button fills both sides.
        pickupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openStoreSelection(activity, false);
            }
        });

        dropoffButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openStoreSelection(activity, true);
            }
        });

        // 橙色アラートを非表示にする
        activity.findViewById(R.id.storeNoticeCallout).findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.findViewById(R.id.storeNoticeCallout).setVisibility(View.GONE);
            }
        });

        // アラートを閉じて店舗選択画面を開く
        activity.findViewById(R.id.availableStoreCallout).findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            // Closing the missing-store callout goes straight to store selection for the pickup
            // side.
            public void onClick(View v) {
                activity.findViewById(R.id.availableStoreCallout).setVisibility(View.GONE);
                openStoreSelection(activity, false);
            }
        });

        activity.findViewById(R.id.netReservationCallout).findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.findViewById(R.id.netReservationCallout).setVisibility(View.GONE);

            }
        });

        rootView.findViewById(R.id.choose_language).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The language page address is built from a fixed base plus a path taken from a
                // localized string resource, so each locale opens its own page.
                String langUrl = "https://rent.example/" + v.getContext().getString(R.string.choose_language_url_param) + "?padid=ag270_kantan_choicelanguage";

                Uri uri = Uri.parse(langUrl);
                AppUtils.showBrowserDialog(activity, uri);
            }
        });
    }

    /**
     * Shows the notice only while the first-visit flag is set.
     */
    public void showNoticeDialog(BaseActivity activity) {
        if (ToyoRentaApplication.getPreference().isFirstG2100()) {
            final SingleButtonDialog dialog = new SingleButtonDialog();
            dialog.message = activity.getString(R.string.msg_match_memory_allay);
            dialog.buttonListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is cleared only through this button. If the dialog is closed
                    // another way, the notice appears again on the next call.
                    ToyoRentaApplication.getPreference().setFirstG2100(false);
                    dialog.dismiss();
                }
            };
            dialog.show(activity.getSupportFragmentManager(), TAG);
        }
    }

    /**
     * 入力フォームに変化が発生した場合の適用処理
     */
    public void applyChanges(View rootView, Calendar startDate, Calendar endDate, Stores startStore, Stores endStore) {
        // Null arguments mean "unchanged": only non-null values overwrite reserveData. Each flag
        // records whether its group of views needs a redraw.
        boolean updateDate = false;
        boolean updateStore = false;

        if (startDate != null) {
            reserveData.startDateTime = startDate;
            updateDate = true;
        }

        if (endDate != null) {
            reserveData.returnDateTime = endDate;
            updateDate = true;
        }

        if (startStore != null) {
            reserveData.setStartStoresData(startStore);
            updateStore = true;
        }

        if (endStore != null) {
            reserveData.setReturnStoresData(endStore);
            updateStore = true;
        }

        // Redraws only what changed. For example, a new start store alone refreshes the store
        // buttons and leaves the date blocks alone.
        if (updateDate) {
            updateDateViews(rootView);
        }

        if (updateStore) {
            updateStoreViews(rootView);
        }
    }

}
