/*
 * Runs the reservation confirmation flow inside a web view. On creation it fills child-seat and
 * coverage settings into the shared reservation data and posts that data to the confirmation page.
 * handleUrl intercepts navigation: it finishes on the completion page, restores search conditions
 * from cookies and opens a car-search screen, re-fetches the reservation after a restore or
 * validation-error page, or hands a 3-D Secure page to a separate browser screen. onActivityResult
 * receives results from those screens and reposts the page with or without a car, or reloads or
 * re-fetches after authentication. The methods share the ReserveDatas obtained from the
 * application instance and the fromCancel flag.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.net.JsonResponseHandler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;

import app.util.AppUtils;
import app.api.ReserveApi;
import app.reservation.ReservationMapper;
import app.dialog.ApiErrorDialog;
import app.dialog.SingleButtonDialog;
import app.dialog.TwoButtonDialog;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.params.reserve.GetReservation;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.TopGroups;

import org.apache.commons.lang3.BooleanUtils;
import org.json.JSONObject;

/**
 * Extends WebViewActivity by overriding its URL hook, progress rule and close-button setup. Each
 * page is opened through the inherited postWithParams, with a form map built here.
 */
public class G2950_ReserveWebView extends WebViewActivity {
    /**
     * Set true after a restore page, a validation-error page, or a failed or canceled 3-D Secure
     * result, and never reset within this activity. While true, closing sets result 1000, and a
     * fetched reservation whose requestReserveFlg is false gets its alarms registered.
     */
    private boolean fromCancel = false;
    /**
     * Holds the mode value read from the cookie by restoreMemberFromCookie; it is overwritten with
     * null when that cookie is absent.
     */
    private String mode;

    /**
     * システム初期処理.
     * 
     * - 予約データのチャイルドシート・補償を設定
     * - WebViewに予約確認画面のURLを開く
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToyoRentaApplication app = ToyoRentaApplication.getInstance();
        final ReserveDatas datas = app.getReserveDatas();
        // Without reservation data there is nothing to post, so cookies are cleared and the
        // activity closes before anything below reads datas.
        if (datas == null) {
            clearCookiesAndFinish();
            return;
        }

        // The top group is found through the reservation's class code; a null group falls to the
        // preference branch just like an ordinary group.
        String topGroupNo = Classes.getTopGroupNoWithClassCode(datas.classCode);
        TopGroups topGroup = TopGroups.findByCode(topGroupNo);

        // Special groups always get zero seats of every kind, even for taken-over data. Other
        // groups take the three seat counts from preferences only when the data is not taken over;
        // otherwise their existing counts stay untouched.
        if (topGroup != null && topGroup.isSpecialGroup()) {
            ReserveDatas.ChildSeat childSeat = new ReserveDatas.ChildSeat();
            childSeat.babySeatNum = 0;
            childSeat.childSeatNum = 0;
            childSeat.juniorSeatNum = 0;
            datas.setChildSeat(childSeat);
        } else if (!datas.isTakeOver) {
            ReserveDatas.ChildSeat childSeat = new ReserveDatas.ChildSeat();
            childSeat.babySeatNum = ToyoRentaApplication.getPreference().getChildSeat1Setting();
            childSeat.childSeatNum = ToyoRentaApplication.getPreference().getChildSeat2Setting();
            childSeat.juniorSeatNum = ToyoRentaApplication.getPreference().getChildSeat3Setting();
            datas.setChildSeat(childSeat);
        }
        // Coverage likewise comes from the preference only for data that is not taken over;
        // taken-over data keeps its own responsibility value.
        if (!datas.isTakeOver) {
            datas.responsibility = ToyoRentaApplication.getPreference().getHokenSetting();
        }

        // 閉じるボタンに処理を定義します
        setupCloseButton();

        // The page is posted last because loadReserveConfirm sends the seat counts and
        // responsibility set above.
        loadReserveConfirm();
    }

    /** 車両検索画面から戻った時に、車両指定の値をセットして page を開く */
    private void loadReserveWithCars() {
        // 予約データを取得する
        ToyoRentaApplication app = ToyoRentaApplication.getInstance();
        ReserveDatas datas = app.getReserveDatas();
        // User data is refreshed from the application before the form is built, as in
        // loadReserveConfirm.
        datas.userData = ((ToyoRentaApplication) getApplication()).getUserData();
        Cars theCars = datas.getCars();

        // Only welcabType, class code, sub-class and car code go to the with-cars page; dates,
        // stores and options are not re-sent here.
        String reserveConfirmUrl = "https://rent.melneren.co.jp/" + getString(R.string.reserveWebViewApiUrl_makeWithCarsConfirm);
        Map postDataMap = new HashMap<>();
        Integer welcabType = datas.welcabType;
        // A null welcabType is sent as Cars.COLUMN_WELCAB_TYPES_NONE, otherwise as its decimal
        // string, e.g. 2 becomes "2".
        postDataMap.put("welcabType", welcabType == null ? Cars.COLUMN_WELCAB_TYPES_NONE : String.valueOf(welcabType));
        postDataMap.put("classCode", datas.classCode);
        postDataMap.put("subClass", theCars.subClass);
        // A car code of null or "-1" is posted as null, so "-1" and no code are treated alike,
        // matching the carNameAssign rule in restoreSearchFromCookie.
        postDataMap.put("carCode", theCars.carCode == null || theCars.carCode.equals("-1") ? null : theCars.carCode);

        super.postWithParams(postDataMap, reserveConfirmUrl, true);
    }

    /** 車両検索画面がキャンセルされた時に、値をセットせずに page を開く */
    private void loadReserveEmpty() {

        // The map is empty, so the page opens with no car values at all.
        String reserveConfirmUrl = "https://rent.melneren.co.jp/" + getString(R.string.reserveWebViewApiUrl_makeEmpty);
        Map postDataMap = new HashMap<>();

        super.postWithParams(postDataMap, reserveConfirmUrl, true);
    }

    /** cookie から検索条件を復元して車両検索画面を開く */
    private void restoreSearchFromCookie() throws ParseException {
        // Cookies are looked up for whatever URL the web view currently shows.
        String cookieUrl = webView.getUrl();

        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(cookieUrl);
        // A missing cookie means there is nothing to restore; the early return also keeps the
        // car-search screen from opening.
        if (cookie == null) {
            clearCookiesAndFinish();
            return;
        } else {
            // The cookie header splits on ";" into pairs, and each pair splits on "=". Names and
            // values are trimmed, e.g. " classCode=A1" gives name classCode and value A1. A value
            // containing "=" keeps only the part before its second "=".
            String[] values = cookie.split(";");

            // データを持ち回る
            String startDateTime = null;
            String returnDateTime = null;
            String startRStore = null;
            String startStore = null;
            String returnRStore = null;
            String returnStore = null;
            String welcabType = null;
            String classCode = null;
            String carCode = null;
            String smoke = null;
            String transmission = null;
            String fourwd = null;
            String carCount = null;

            // cookie から各種データを取得する
            for (String currentValue : values) {
                String[] indexValues = currentValue.split("=");
                // Pairs without a value are skipped and unknown names are ignored; when a name
                // repeats, the later pair overwrites the earlier one.
                if (indexValues.length > 1) {
                    Logger.debug("cookie.name: " + indexValues[0].trim());
                    if ("startDateTime".equals(indexValues[0].trim())) {
                        startDateTime = indexValues[1].trim();
                    } else if ("returnDateTime".equals(indexValues[0].trim())) {
                        returnDateTime = indexValues[1].trim();
                    } else if ("startRStore".equals(indexValues[0].trim())) {
                        startRStore = indexValues[1].trim();
                    } else if ("startStore".equals(indexValues[0].trim())) {
                        startStore = indexValues[1].trim();
                    } else if ("returnRStore".equals(indexValues[0].trim())) {
                        returnRStore = indexValues[1].trim();
                    } else if ("returnStore".equals(indexValues[0].trim())) {
                        returnStore = indexValues[1].trim();
                    } else if ("welcabType".equals(indexValues[0].trim())) {
                        welcabType = indexValues[1].trim();
                    } else if ("classCode".equals(indexValues[0].trim())) {
                        classCode = indexValues[1].trim();
                    } else if ("carCode".equals(indexValues[0].trim())) {
                        carCode = indexValues[1].trim();
                    } else if ("smoke".equals(indexValues[0].trim())) {
                        smoke = indexValues[1].trim();
                    } else if ("transmission".equals(indexValues[0].trim())) {
                        transmission = indexValues[1].trim();
                    } else if ("drive".equals(indexValues[0].trim())) {
                        fourwd = indexValues[1].trim();
                    } else if ("carCount".equals(indexValues[0].trim())) {
                        carCount = indexValues[1].trim();
                    }
                }
            }

            ToyoRentaApplication app = ToyoRentaApplication.getInstance();
            ReserveDatas reserveDatas = app.getReserveDatas();

            // Dates use the yyyyMMddHHmm pattern that loadReserveConfirm formats with. Text that
            // does not match throws ParseException, which handleUrl answers by closing the
            // activity.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
            reserveDatas.setStartDateTime(sdf.parse(startDateTime));
            reserveDatas.setReturnDateTime(sdf.parse(returnDateTime));
            reserveDatas.startRStore = startRStore;
            reserveDatas.startStore = startStore;
            reserveDatas.returnRStore = returnRStore;
            reserveDatas.returnStore = returnStore;

            // An empty or missing welcabType falls back to COLUMN_WELCAB_TYPES_NONE; any other
            // text goes through Integer.parseInt.
            if (TextUtils.isEmpty(welcabType)) {
                reserveDatas.welcabType = Cars.COLUMN_WELCAB_TYPES_NONE;
            } else {
                reserveDatas.welcabType = Integer.parseInt(welcabType);
            }

            // The class is looked up in master data by the cookie's class code and stored before
            // the car lookup below, which reads reserveDatas.classCode.
            Classes sCarClass = MasterDataSync.findClassByCode(classCode);
            reserveDatas.setClasses(sCarClass);

            // 車の指名がされていなくとも、Reservedata に carCode を保有させる
            reserveDatas.carNameAssign = carCode == null || TextUtils.equals(carCode, "-1") ? false : true;

            // getCar receives reserveDatas.classCode as it stands after setClasses, the raw car
            // code and the assignment flag computed just above.
            Cars cars = new Cars();
            reserveDatas.setCars(cars.getCar(reserveDatas.classCode, carCode, reserveDatas.carNameAssign));

            // Flags are decoded from the codes loadReserveConfirm writes: smoke "2", transmission
            // "1" and drive "1" mean true. Any other value, including a missing cookie, gives
            // false.
            reserveDatas.conditionSmokeFlg = "2".equals(smoke);
            reserveDatas.conditionAtFlg = "1".equals(transmission);
            reserveDatas.conditionFourwdFlg = "1".equals(fourwd);

            // parseInt throws NumberFormatException when carCount is missing or not numeric.
            reserveDatas.carCount = Integer.parseInt(carCount);
        }

        // Request code 103 routes the car-search result back to onActivityResult, which reposts
        // the page either empty or with the car held in the shared data.
        startActivityForResult(new Intent(this, G2540_CarSearchAvailableActivity.class), 103);
    }

    /** メンバー予約復元を行う */
    private void restoreMemberFromCookie() {
        // Cookies are read for the current page URL, as in restoreSearchFromCookie.
        String cookieUrl = webView.getUrl();

        CookieManager cookieManager = CookieManager.getInstance();
        String cookie = cookieManager.getCookie(cookieUrl);
        // With no cookie the activity closes, but the shared data keeps its old values, and
        // queryReservation still checks reservationNo afterwards.
        if (cookie == null) {
            clearCookiesAndFinish();
            return;
        } else {
            // Uses the same name=value parsing as the search restore; the cookie named email fills
            // mail.
            String[] values = cookie.split(";");

            // データを持ち回る
            String memberId = null;
            String mail = null;
            String reservationNo = null;
            String startRStore = null;
            String mode = null;

            // cookie から各種データを取得する
            for (String currentValue : values) {
                String[] indexValues = currentValue.split("=");
                if (indexValues.length > 1) {
                    Logger.debug("cookie.name: " + indexValues[0].trim());
                    if ("memberId".equals(indexValues[0].trim())) {
                        memberId = indexValues[1].trim();
                    } else if ("email".equals(indexValues[0].trim())) {
                        mail = indexValues[1].trim();
                    } else if ("reservationNo".equals(indexValues[0].trim())) {
                        reservationNo = indexValues[1].trim();
                    } else if ("startRStore".equals(indexValues[0].trim())) {
                        startRStore = indexValues[1].trim();
                    } else if ("mode".equals(indexValues[0].trim())) {
                        mode = indexValues[1].trim();
                    }
                }
            }

            ToyoRentaApplication app = ToyoRentaApplication.getInstance();
            ReserveDatas reserveDatas = app.getReserveDatas();

            // The cookie values overwrite the shared data even when null. For example, with no
            // reservationNo cookie, reservationNo becomes null and queryReservation skips the
            // fetch.
            reserveDatas.memberId = memberId;
            reserveDatas.userData.mail = mail;
            reserveDatas.reservationNo = reservationNo;
            reserveDatas.startRStore = startRStore;
            this.mode = mode;
        }

    }

    /**
     * @param mail お客様のEmail（メンバーIDがない場合のみ必須）
     * @param reservationNo 予約番号
     * @param startRStore 出発店舗（メンバーIDがある場合のみ使用）
     * @param memberId メンバーID
     */
    private void fetchReservation(String mail, String reservationNo, String startRStore, String memberId) {

        GetReservation params = new GetReservation();
        // An empty memberId counts as absent. With a member ID, the lookup sends member ID,
        // reservation number and start store with mode "2"; without one, it sends email and
        // reservation number with mode "3".
        if (!TextUtils.isEmpty(memberId)) {
            params.memberId = memberId;
            params.reservationNo = reservationNo;
            params.startRStore = startRStore;
            params.mode = "2";
        } else {
            params.email = mail;
            params.reservationNo = reservationNo;
            params.mode = "3";
        }

        ReserveApi reserveApi = new ReserveApi();
        // The handler's onResponse2 casts the response to JSONObject and passes it on to
        // handleJson, where mapping and saving happen.
        reserveApi.getReservation(params,
                new JsonResponseHandler(this) {
                    @Override
                    public void onResponse2(int statusCode, Object response) {
                        JSONObject json = (JSONObject) response;
                        handleJson(statusCode, json);
                    }

                    @Override
                    public void handleJson(int statusCode, JSONObject json) {
                        try {
                            // Only the first element of data.reservations is mapped. A missing
                            // data object makes the chained call throw NullPointerException, which
                            // the catch below turns into an error dialog.
                            ReserveDatas reserveData = ReservationMapper.parseReservation(json.optJSONObject("data")
                                    .optJSONArray("reservations").optJSONObject(0));
                            // User data is saved under the fetched reservation number before the
                            // reservation itself is saved.
                            ReserveDatas.saveUserData(G2950_ReserveWebView.this.getApplicationContext(), reserveData.userData, reserveData.reservationNo);

                            // Alarms are registered only on the cancel path and only when
                            // requestReserveFlg is false; BooleanUtils.isFalse returns false for
                            // null, so a null flag registers none.
                            if (isFromCancel() && BooleanUtils.isFalse(reserveData.requestReserveFlg)) {
                                AppUtils.registerReserveAlarms(reserveData);
                            }

                            // The fetched reservation is saved with the history state. Then the
                            // in-progress reservation preference is cleared and the review flag is
                            // set.
                            reserveData.reserveState = ReserveDatas.RESERVE_STATE_HISTORY;
                            reserveData.saveResponse();

                            ToyoRentaPreference pref = ToyoRentaApplication.getPreference();
                            pref.setConfigValue(null, "makingReserveData");
                            pref.putBooleanValue("is_reserve_complete_flg_for_review", true);

                            // Result 1000 is set, but this activity does not finish here; closing
                            // is left to the close button or another path.
                            G2950_ReserveWebView.this.setResult(1000);
                        } catch (Exception e) {
                            // Any failure during mapping or saving shows the exception message
                            // together with the raw JSON, and no result is set.
                            ApiErrorDialog
                                    .newErrorInstance(e.getMessage(), json.toString())
                                    .show(G2950_ReserveWebView.this.getSupportFragmentManager(), ApiErrorDialog.class.getName());
                        }
                    }
                });
    }

    /**
     * cookie から会員情報を復元して予約を再取得する
     */
    private void queryReservation(ReserveDatas reserveDatas) {
        // Restoring comes first so that the reservationNo check sees the cookie values. The
        // callers pass the object from getReserveDatas, the same source restoreMemberFromCookie
        // writes to.
        restoreMemberFromCookie();
        // A null reservation number skips the request entirely; an empty string is still sent.
        if (reserveDatas.reservationNo != null) {
            fetchReservation(reserveDatas.userData.mail, reserveDatas.reservationNo, reserveDatas.startRStore, reserveDatas.memberId);
        }
    }

    /** 予約情報をセットして page を開く */
    private void loadReserveConfirm() {
        // 予約データを取得する
        ToyoRentaApplication app = ToyoRentaApplication.getInstance();
        ReserveDatas datas = app.getReserveDatas();
        datas.userData = ((ToyoRentaApplication) getApplication()).getUserData();
        Cars theCars = datas.getCars();

        // The full confirmation form is built from the shared data, with each value a string or
        // null.
        String reserveConfirmUrl = "https://rent.melneren.co.jp/" + getString(R.string.reserveWebViewApiUrl_confirm);
        Map postDataMap = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        // Dates are formatted with the yyyyMMddHHmm pattern that restoreSearchFromCookie parses
        // back; both start and return times must be non-null.
        postDataMap.put("startDateTime", sdf.format(datas.startDateTime.getTime()));
        postDataMap.put("returnDateTime", sdf.format(datas.returnDateTime.getTime()));
        postDataMap.put("startRStore", datas.startRStore);
        postDataMap.put("startStore", datas.startStore);
        postDataMap.put("returnRStore", datas.returnRStore);
        postDataMap.put("returnStore", datas.returnStore);
        // carCount must be non-null because toString is called on it directly.
        postDataMap.put("carCount", datas.carCount.toString());
        Integer welcabType = datas.welcabType;
        postDataMap.put("welcabType", welcabType == null ? Cars.COLUMN_WELCAB_TYPES_NONE : String.valueOf(welcabType));
        postDataMap.put("classCode", datas.classCode);
        postDataMap.put("subClass", theCars.subClass);
        postDataMap.put("carCode", theCars.carCode == null || theCars.carCode.equals("-1") ? null : theCars.carCode);
        // Smoke true is sent as "2", else "1"; conditionAtFlg true as "1", else "2";
        // conditionFourwdFlg true as "1", else "0". Null counts as false in each case.
        postDataMap.put("smoke", BooleanUtils.toBoolean(datas.conditionSmokeFlg) ? "2" : "1");
        postDataMap.put("transmission", BooleanUtils.toBoolean(datas.conditionAtFlg) ? "1" : "2");
        postDataMap.put("drive", null == datas.conditionFourwdFlg || !datas.conditionFourwdFlg ? "0" : "1");
        // The three seat counts are the ones set in onCreate, or the taken-over values.
        postDataMap.put("babySeatNum", String.valueOf(datas.cloneChildSeat().babySeatNum));
        postDataMap.put("childSeatNum", String.valueOf(datas.cloneChildSeat().childSeatNum));
        postDataMap.put("juniorSeatNum", String.valueOf(datas.cloneChildSeat().juniorSeatNum));
        Integer responsibility = datas.responsibility;
        // A null responsibility is sent as an empty string rather than null.
        postDataMap.put("responsibility", responsibility == null ? "" : responsibility.toString());
        postDataMap.put("discountCondition", datas.discountCondition);
        postDataMap.put("discountCardCode", datas.discountCardCode);
        postDataMap.put("arrivalTransCode", datas.arrivalTransCode);
        postDataMap.put("arrivalTransNo", datas.arrivalTransNo);
        postDataMap.put("deptTransCode", datas.deptTransCode);
        postDataMap.put("deptTransNo", datas.deptTransNo);
        postDataMap.put("favoriteReserveDataSeq", datas.seq);

        // All three page loaders call postWithParams with true as the third argument.
        super.postWithParams(postDataMap, reserveConfirmUrl, true);
    }

    /**
     * Shown after failed or canceled authentication. Its single button starts
     * G2000_ReserveActivity, then clears cookies and closes this screen.
     */
    private void show3DSecureCancelDialog() {
        SingleButtonDialog reservePaymentReserveCancelDialog = new SingleButtonDialog();
        reservePaymentReserveCancelDialog.message = getString(R.string.reserveError_CreditCardRejection2);

        reservePaymentReserveCancelDialog.buttonListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(ToyoRentaApplication.getContext(), G2000_ReserveActivity.class);
                startActivity(intent);

                clearCookiesAndFinish();
            }
        };

        reservePaymentReserveCancelDialog.show(getSupportFragmentManager(), "3DSecureCancel");
    }

    /**
     * Decides per URL whether this activity takes over navigation. Targets are built as the site
     * base plus a string resource and matched by exact equality, except the 3-D Secure page, which
     * is matched by prefix so that URLs with added query parameters still match.
     */
    @Override
    protected boolean handleUrl(final String url) {
        String reservedNormalComplete = "https://rent.melneren.co.jp/" + getString(R.string.reserveUrl_reservedNormalComplete);

        // 車検索画面を開こうとしている
        String webViewUrlCarSearch = "https://rent.melneren.co.jp/" + getString(R.string.reserveWebViewApiUrl_carSearch);

        String webViewUrlCarTechnology = "https://rent.melneren.co.jp/" + getString(R.string.named_url_car_technology);

        // cookie 復元画面はこれも制御する
        String webViewUrlRestoreSearchCondition = "https://rent.melneren.co.jp/" + getString(R.string.reserveWebViewApiUrl_restoreSearchConditions);
        String webViewUrlErrorUrl = "https://rent.melneren.co.jp/" + getString(R.string.reserveWebViewApiUrl_validationError);

        // 3D セキュア本人認証へ誘導するページ
        String webViewUrl3DSecure = "https://rent.melneren.co.jp/" + getString(R.string.reserveWebViewApiUrl_3dSecure);
        
        // Captured as final so the delayed runnable below can pass the same object to
        // queryReservation.
        final ReserveDatas reserveData = ToyoRentaApplication.getInstance().getReserveDatas();

        // On the completion page, result 1000 is set and the activity closes, returning false.
        if (reservedNormalComplete.equals(url)) {
        	setResult(1000);
            this.clearCookiesAndFinish();
            return false;
        } else {

            // 検索画面を開くために分岐条件を作る
            if (webViewUrlCarSearch.equals(url)) {
                try {
                    // If the saved dates fail to parse, the activity closes instead of opening car
                    // search.
                    restoreSearchFromCookie();
                } catch (ParseException e) {
                    this.clearCookiesAndFinish();
                }
            } else if (webViewUrlCarTechnology.equals(url)) {
                // The technology page hides the guidance button; shouldKeepProgress also singles
                // out this URL.
                hideGuidanceView();
            } else if (webViewUrlRestoreSearchCondition.equals(url)
                    || webViewUrlErrorUrl.equals(url)) {
                // cookie を復元してから
                // 再取得する
                fromCancel = true;
                queryReservation(reserveData);
            } else if (url.startsWith(webViewUrl3DSecure)) {
                // WebView をリロードする
                webView.reload();

                // The in-progress reservation preference is cleared as soon as the authentication
                // page is reached.
                ToyoRentaApplication.getPreference().setConfigValue(null, "makingReserveData");

                final SingleButtonDialog guidanceDialog = new SingleButtonDialog();
                guidanceDialog.message = getString(R.string.reserve3DSecureIdentityVerificationMessage);
                guidanceDialog.buttonText = getString(R.string.reserve3DSecureIdentityVerificationButtonText);
                // The button opens the authentication browser for the intercepted URL under
                // request code 1000, whose outcome onActivityResult handles, then dismisses the
                // dialog.
                guidanceDialog.buttonListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = Reserve3DSecureBrowserActivity.createIntent(G2950_ReserveWebView.this, url);
                        startActivityForResult(intent, 1000);

                        guidanceDialog.dismiss();
                    }
                };

                // Posted to the main looper with a 1000 ms delay; when it runs, the reservation is
                // re-queried and the guidance dialog is shown.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // 再取得してから guidanceDialog を
                        // 表示する
                        queryReservation(reserveData);

                        // guidanceDialog の表示を行う
                        guidanceDialog.show(getSupportFragmentManager(), "3DSecureIdentityVerificationGuidance");
                    }
                }, 1000);

                // Only this branch returns true; unmatched URLs take the parent's answer.
                return true;
            } else {

                // その他は普通にページを開く
                return super.handleUrl(url);
            }

            return false;
        }
    }

    @Override
    protected boolean shouldKeepProgress(String url) {
        // Only the technology page keeps progress; every other URL returns false.
        String webViewUrlCarTechnology = "https://rent.melneren.co.jp/" + getString(R.string.named_url_car_technology);
        if (webViewUrlCarTechnology.equals(url)) {

            return true;
        }

        return false;
    }

    @Override
    protected void setupCloseButton() {

        // Closing sets result 1000 only on the cancel path, then clears cookies and finishes in
        // every case.
        findViewById(R.id.activity_webview_closeButton).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (isFromCancel()) {
                            G2950_ReserveWebView.this.setResult(1000);
                        }
                        G2950_ReserveWebView.this.clearCookiesAndFinish();
                    }
                });

        // The guidance button is made visible here and hidden again by hideGuidanceView on the
        // technology page.
        View guidanceView = findViewById(R.id.activity_webview_guidanceView);
        guidanceView.findViewById(R.id.activity_webview_guidanceViewButton).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_webview_guidanceViewButton).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for confirmation before abandoning the reservation.
                        final TwoButtonDialog dialog = TwoButtonDialog.newInstance();
                        dialog.title = G2950_ReserveWebView.this.getString(R.string.message_cancel_reserve_confirm_title);
                        dialog.message = G2950_ReserveWebView.this.getString(R.string.message_cancel_reserve_confirm);
                        dialog.show(G2950_ReserveWebView.this.getSupportFragmentManager(), TwoButtonDialog.class.getName());
                        dialog.firstButtonListener = new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Confirming clears the in-progress reservation preference, sets
                                // result 3 and closes; the second button only dismisses the
                                // dialog.
                                ToyoRentaPreference.getInstance(G2950_ReserveWebView.this).
                                        setConfigValue(null, "makingReserveData");
                                G2950_ReserveWebView.this.setResult(3);
                                G2950_ReserveWebView.this.clearCookiesAndFinish();
                                dialog.dismiss();
                            }
                        };
                        dialog.secondButtonListener = new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        };
                    }
                });
    }

    protected void hideGuidanceView() {
        // INVISIBLE keeps the button's layout space, unlike GONE.
        View guidanceView = findViewById(R.id.activity_webview_guidanceView);
        guidanceView.findViewById(R.id.activity_webview_guidanceViewButton).setVisibility(View.INVISIBLE);
    }

    private boolean isFromCancel() {
        return fromCancel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 103 comes from the car-search screen. A canceled result reposts the empty page,
        // and any other result reposts with the car held in the shared data.
        if (requestCode == 103) {
            if (resultCode == RESULT_CANCELED) {
                loadReserveEmpty();
            } else {
                loadReserveWithCars();
            }

        } else if (requestCode == 1000) {

            // The authentication screen returns its outcome as a SecureResult extra, so data must
            // be non-null here.
            Serializable extra = data.getSerializableExtra("INTENT_EXTRA_RESPONSE_RESULT_TYPE");
            switch ((Reserve3DSecureBrowserActivity.SecureResult)extra) {
            case SecureSucceeded:
                // On success, the current page is simply reloaded.
                webView.reload();
                break;
            // Failure and cancellation share one path: set the cancel flag, re-query the
            // reservation, and show the cancel dialog, whose button leaves for
            // G2000_ReserveActivity.
            case SecureFailed:
            case SecureCanceled:
                fromCancel = true;
                queryReservation(ToyoRentaApplication.getInstance().getReserveDatas());
                show3DSecureCancelDialog();
                break;
            }
        }
    }
}
