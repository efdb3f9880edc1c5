/*
 * Shows a stored reservation in a web view and links the site's result pages to native screens.
 * onCreate takes a reservation from the launch intent, snapshots it as the pre-change copy, and
 * POSTs a lookup to load the first page. handleUrl catches specific result URLs: it finishes on
 * cancel, fills both reservation objects from cookies and opens the confirmation screen, deletes
 * the local record, or sends the user to a 3D Secure browser screen. onActivityResult then posts a
 * change or finish request, or reloads and refreshes the reservation. Cookies on the current page
 * are how the web pages hand data back, and the field reserveDatas is shared by all these steps.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.net.JsonResponseHandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;

import com.raizlabs.android.dbflow.structure.BaseModel;

import app.util.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import app.api.ReserveApi;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.params.reserve.GetReservation;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ReserveNotificationScheduler;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import app.dialog.ApiErrorDialog;
import app.dialog.SingleButtonDialog;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import app.reservation.ReservationMapper;

import org.apache.commons.lang3.BooleanUtils;
import org.json.JSONObject;

public class G1200_ViewReservationWebView extends WebViewActivity {

    /**
     * Pre-change snapshot cloned in onCreate; openReserveConfirm overwrites its stores and dates
     * from the bef* cookies, and fetchReservation uses its reservation number to cancel old
     * notifications.
     */
    private ReserveDatas beforeReserveDatas;
    /**
     * Working reservation, filled from cookies by the read methods and replaced in
     * onActivityResult with the edited copy from the confirmation screen before postChangeRequest
     * runs.
     */
    protected ReserveDatas reserveDatas;
    /**
     * Holds the value of the "mode" cookie, written only by readReservationCookie.
     */
    private String mode;
    /**
     * Once set to true it is never reset here, so every later fetchReservation response
     * reschedules notifications.
     */
    private boolean secureFlowFailed = false;

    /**
     * Cancels notifications before deleting the local record, and only when a record exists.
     * Result code 998 with Reserve_Delete=true is set in both cases, so the caller hears of the
     * deletion even when nothing was stored. The activity does not finish itself here.
     */
    private void deleteReservation(String reservationNo) {

        BaseModel reserveDatas = ReserveDatas.getReserveDatas(reservationNo);
        if (reserveDatas != null) {
            ReserveNotificationScheduler.cancelNotifications(reservationNo);
            reserveDatas.delete();
        }

        Intent deleteIntent = new Intent();
        deleteIntent.putExtra("Reserve_Delete", true);
        setResult(998, deleteIntent);
    }

    /**
     * Turns the edited reservation into form fields and POSTs them to the reload action. Dates use
     * yyyyMMddHHmm, so 14:05 on a day becomes a string ending in "1405".
     */
    private void postChangeRequest() {

        String url = "https://reserve.example/" + getString(R.string.reload_start_procedure_action);

        Map<String, String> dataMap = new HashMap<String, String>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        dataMap.put("startDateTime", sdf.format(reserveDatas.startDateTime.getTime()));
        dataMap.put("returnDateTime", sdf.format(reserveDatas.returnDateTime.getTime()));
        dataMap.put("startRStore", reserveDatas.startRStore);
        dataMap.put("startStore", reserveDatas.startStore);
        dataMap.put("returnRStore", reserveDatas.returnRStore);
        dataMap.put("returnStore", reserveDatas.returnStore);

        dataMap.put("classCode", reserveDatas.classCode);
        // getCars() must not be null here; openReserveConfirm sets it before the confirmation
        // screen returns this reservation.
        dataMap.put("subClass", reserveDatas.getCars().subClass);
        dataMap.put("carCode", (reserveDatas.carCode != null && !reserveDatas.carCode.equals("-1")) ? reserveDatas.carCode : null); // 車種が自動割当の場合は、NULLにする
        // These flag encodings are the reverse of the parsing in openReserveConfirm: smoke true
        // sends "2", automatic true sends "1" and false "2", 4WD true sends "1" and false "0".
        dataMap.put("smoke", BooleanUtils.toBoolean(reserveDatas.conditionSmokeFlg) ? "2" : "1");
        dataMap.put("transmission", BooleanUtils.toBoolean(reserveDatas.conditionAtFlg) ? "1" : "2");
        dataMap.put("drive", BooleanUtils.toBoolean(reserveDatas.conditionFourwdFlg) ? "1" : "0");
        // carCount is an Integer, so a null value throws here.
        dataMap.put("carCount", reserveDatas.carCount.toString());
        // Concatenating with an empty string sends each seat count as text, for example 0 becomes
        // "0".
        dataMap.put("babySeatNum", "" + reserveDatas.cloneChildSeat().babySeatNum);
        dataMap.put("childSeatNum", "" + reserveDatas.cloneChildSeat().childSeatNum);
        dataMap.put("juniorSeatNum", "" + reserveDatas.cloneChildSeat().juniorSeatNum);

        super.postWithParams(dataMap, url, true);
    }

    /**
     * Sends an empty form to the completion action; onActivityResult uses it when the confirmation
     * screen was cancelled.
     */
    private void postFinishRequest() {

        String url = "https://reserve.example/" + getString(R.string.complete_start_procedure_action);
        super.postWithParams(new HashMap<String,String>(), url, true);
    }

    /**
     * Reads every cookie for the current page URL, and clears cookies and finishes if there are
     * none. A string such as "a=1; b=2" is split on ";" and then on "=". Names and values are
     * trimmed, and a piece without "=" is skipped. Only the text between the first and second "="
     * is kept, so "x=a=b" gives "a". Unknown names are ignored, and if a name repeats, the last
     * one wins.
     */
    private void openReserveConfirm() throws ParseException {

        final String allCookieStr = CookieManager.getInstance().getCookie(webView.getUrl());

        if (allCookieStr == null) {
            clearCookiesAndFinish();
            return;
        }

        final String[] allCookie = allCookieStr.split(";");
        String startDateTime = null, returnDateTime = null, startRStore = null, startStore = null, returnRStore = null, returnStore = null;
        String classCode = null, carCode = null;
        String befStartRStore = null, befStartStore = null, befStartDateTime = null;
        String befReturnRStore = null, befReturnStore = null, befReturnDateTime = null;
        String smoke = null, transmission = null, drive = null, carCount = null;
        String babySeatNum = null, childSeatNum = null, juniorSeatNum = null;
        String webPayment = null;

        for(String s: allCookie) {
            final String[] stringsCookie = s.split("=");
            if(stringsCookie.length > 1) {

                Logger.debug("cookie.name: " + stringsCookie[0].trim());

                if ("startDateTime".equals(stringsCookie[0].trim())) {
                    startDateTime = stringsCookie[1].trim();
                } else if ("returnDateTime".equals(stringsCookie[0].trim())) {
                    returnDateTime = stringsCookie[1].trim();
                } else if ("startRStore".equals(stringsCookie[0].trim())) {
                    startRStore = stringsCookie[1].trim();
                } else if ("startStore".equals(stringsCookie[0].trim())) {
                    startStore = stringsCookie[1].trim();
                } else if ("returnRStore".equals(stringsCookie[0].trim())) {
                    returnRStore = stringsCookie[1].trim();
                } else if ("returnStore".equals(stringsCookie[0].trim())) {
                    returnStore = stringsCookie[1].trim();

                } else if ("befStartRStore".equals(stringsCookie[0].trim())) {
                    befStartRStore = stringsCookie[1].trim();
                } else if ("befStartStore".equals(stringsCookie[0].trim())) {
                    befStartStore = stringsCookie[1].trim();
                } else if ("befStartDateTime".equals(stringsCookie[0].trim())) {
                    befStartDateTime = stringsCookie[1].trim();
                } else if ("befReturnRStore".equals(stringsCookie[0].trim())) {
                    befReturnRStore = stringsCookie[1].trim();
                } else if ("befReturnStore".equals(stringsCookie[0].trim())) {
                    befReturnStore = stringsCookie[1].trim();
                } else if ("befReturnDateTime".equals(stringsCookie[0].trim())) {
                    befReturnDateTime = stringsCookie[1].trim();

                } else if ("classCode".equals(stringsCookie[0].trim())) {
                    classCode = stringsCookie[1].trim();
                } else if ("carCode".equals(stringsCookie[0].trim())) {
                    carCode = stringsCookie[1].trim();
                } else if ("smoke".equals(stringsCookie[0].trim())) {
                    smoke = stringsCookie[1].trim();
                } else if ("transmission".equals(stringsCookie[0].trim())) {
                    transmission = stringsCookie[1].trim();
                } else if ("drive".equals(stringsCookie[0].trim())) {
                    drive = stringsCookie[1].trim();
                } else if ("carCount".equals(stringsCookie[0].trim())) {
                    carCount = stringsCookie[1].trim();

                } else if ("babySeatNum".equals(stringsCookie[0].trim())) {
                    babySeatNum = stringsCookie[1].trim();
                } else if ("childSeatNum".equals(stringsCookie[0].trim())) {
                    childSeatNum = stringsCookie[1].trim();
                } else if ("juniorSeatNum".equals(stringsCookie[0].trim())) {
                    juniorSeatNum = stringsCookie[1].trim();
                } else if ("webPayment".equals(stringsCookie[0].trim())) {
                    webPayment = stringsCookie[1].trim();
                }
            }
        }

        // A malformed date raises ParseException, and handleUrl reacts by clearing cookies and
        // finishing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        reserveDatas.setStartDateTime(sdf.parse(startDateTime));
        reserveDatas.setReturnDateTime(sdf.parse(returnDateTime));
        reserveDatas.startRStore = startRStore;
        reserveDatas.startStore = startStore;
        reserveDatas.returnRStore = returnRStore;
        reserveDatas.returnStore = returnStore;
        beforeReserveDatas.startRStore = befStartRStore;
        beforeReserveDatas.startStore = befStartStore;
        beforeReserveDatas.setStartDateTime(sdf.parse(befStartDateTime));
        beforeReserveDatas.returnRStore = befReturnRStore;
        beforeReserveDatas.returnStore = befReturnStore;
        beforeReserveDatas.setReturnDateTime(sdf.parse(befReturnDateTime));
        reserveDatas.classCode = classCode;
        reserveDatas.carCode = carCode;

        // Only the exact strings "2" for smoke and "1" for transmission and drive set a flag; an
        // absent cookie leaves it false.
        reserveDatas.conditionSmokeFlg = "2".equals(smoke);
        reserveDatas.conditionAtFlg = "1".equals(transmission);
        reserveDatas.conditionFourwdFlg = "1".equals(drive);
        // Integer.parseInt throws NumberFormatException, not ParseException, for a missing or
        // non-numeric count.
        reserveDatas.carCount = Integer.parseInt(carCount);

        ReserveDatas.ChildSeat childSeat = new ReserveDatas.ChildSeat();
        childSeat.babySeatNum = Integer.parseInt(babySeatNum);
        childSeat.childSeatNum = Integer.parseInt(childSeatNum);
        childSeat.juniorSeatNum = Integer.parseInt(juniorSeatNum);
        reserveDatas.setChildSeat(childSeat);

        // Objects.equals handles a missing cookie, so web payment is on only when the value is
        // exactly "1".
        boolean isUseWebPayment = Objects.equals(webPayment, "1");

        // The store, class and car entities are looked up from their codes so the confirmation
        // screen gets full objects rather than bare codes.
        Stores stores = new Stores();
        Stores storesStart = stores.getStore(reserveDatas.startStore, reserveDatas.startRStore);
        reserveDatas.setStartStoresData(storesStart);
        Stores storesReturn = stores.getStore(reserveDatas.returnStore, reserveDatas.returnRStore);
        reserveDatas.setReturnStoresData(storesReturn);

        Classes masterClasses = MasterDataSync.findClassByCode(reserveDatas.classCode);
        reserveDatas.setClasses(masterClasses);

        // Code "-1" is treated as no specific car, the same rule postChangeRequest uses when it
        // sends null.
        reserveDatas.carNameAssign = reserveDatas.carCode != null && !TextUtils.equals(reserveDatas.carCode, "-1");
        Cars cars = new Cars();
        cars = cars.getCar(reserveDatas.classCode, reserveDatas.carCode, reserveDatas.carNameAssign);
        reserveDatas.setCars(cars);

        Intent intent = new Intent(this, G1210_ReserveConfirmPrimaryChangeActivity.class);
        intent.putExtra( "RESERVE_DATA" , reserveDatas);
        intent.putExtra( "BEFORE_RESERVE_DATA" , beforeReserveDatas);
        intent.putExtra( "RESERVE_DATA_IS_WEB_PAYMENT" , isUseWebPayment);
        // Request code 103 routes the outcome to the matching branch of onActivityResult.
        startActivityForResult(intent, 103);
    }

    /**
     * Reads only memberId and reservationNo; a missing cookie writes null over the earlier value.
     */
    private void readMemberCookie() throws ParseException {

        final String allCookieStr = CookieManager.getInstance().getCookie(webView.getUrl());

        if (allCookieStr == null) {
            clearCookiesAndFinish();
            return;
        }

        final String[] allCookie = allCookieStr.split(";");
        String memberId = null;
        String reservationNo = null;

        for(String cookie: allCookie ) {
            final String[] stringsCookie = cookie.split("=");
            if(stringsCookie.length > 1) {

                Logger.debug("cookie.name: " + stringsCookie[0].trim());

                if("memberId".equals(stringsCookie[0].trim())) {
                    memberId = stringsCookie[1].trim();
                } else if ("reservationNo".equals(stringsCookie[0].trim())){
                    reservationNo = stringsCookie[1].trim();
                }
            }
        }

        reserveDatas.memberId = memberId;
        reserveDatas.reservationNo = reservationNo;
    }

    /**
     * Collects member ID, email, reservation number, start store and mode from the page cookies.
     * Each value is assigned even when its cookie is absent, so a missing cookie clears the
     * earlier value. reserveDatas.userData must be non-null.
     */
    private void readReservationCookie() throws ParseException {

        final String allCookieStr = CookieManager.getInstance().getCookie(webView.getUrl());

        if(allCookieStr==null){
            clearCookiesAndFinish();
            return;
        }

        final String[] allCookie = allCookieStr.split(";");
        String memberId = null;
        String reservationNo = null;
        String startRStore = null;

        String email = null;
        String mode = null;

        for(String cookie: allCookie) {

            final String[] stringsCookie = cookie.split("=");
            if(stringsCookie.length > 1) {

                Logger.debug("cookie.name: " + stringsCookie[0].trim());

                if("memberId".equals(stringsCookie[0].trim())) {
                    memberId = stringsCookie[1].trim();

                } else if("email".equals(stringsCookie[0].trim())){
                    email = stringsCookie[1].trim();
                } else if ("reservationNo".equals(stringsCookie[0].trim())){
                    reservationNo = stringsCookie[1].trim();
                } else if ("startRStore".equals(stringsCookie[0].trim())) {
                    startRStore = stringsCookie[1].trim();

                } else if ("mode".equals(stringsCookie[0].trim())) {
                    mode = stringsCookie[1].trim();
                }
            }
        }

        reserveDatas.memberId = memberId;
        reserveDatas.userData.mail = email;
        reserveDatas.reservationNo = reservationNo;
        reserveDatas.startRStore = startRStore;

        this.mode = mode;
    }

    /**
     * POSTs the lookup that loads the first page; only the reservation number goes through
     * AppUtils.encryptAes, and the email and store are sent as they are.
     */
    private void postReservationLookup() {

        String url = "https://reserve.example/" + getString(R.string.webview_link_view_reservation);

        Map<String, String> dataMap = new HashMap<String, String>();

        dataMap.put("email", reserveDatas.userData.mail);
        dataMap.put("reservationNo", AppUtils.encryptAes(reserveDatas.reservationNo));
        dataMap.put("startRStore", reserveDatas.startRStore);

        super.postWithParams(dataMap, url, true);
    }

    /**
     * Its single button opens G1100_ReserveCheckActivity, then clears cookies and finishes this
     * screen.
     */
    private  void showSecureCancelDialog() {

        SingleButtonDialog dialog = new SingleButtonDialog();
        dialog.message = getString(R.string.reserve_view_secure_cancel_message);
        dialog.buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ToyoRentaApplication.getContext(), G1100_ReserveCheckActivity.class);
                startActivity(intent);
                clearCookiesAndFinish();
            }
        };
        dialog.show(getSupportFragmentManager(),"3DSecureCancel");
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so a blank member ID falls through to
     * the email lookup. That lookup (mode "3") sends no start store; the member lookup (mode "2")
     * does.
     */
    private void fetchReservation(String email, String reservationNo, String startRStore, String memberId) {

        GetReservation getReservation = new GetReservation();

        if (!TextUtils.isEmpty(memberId)) {
            // パターン1：会員IDで取得(ログイン)
            getReservation.memberId = memberId;
            getReservation.reservationNo = reservationNo;
            getReservation.startRStore = startRStore;
            getReservation.mode = "2";
        } else {
            // パターン2：メールアドレスで取得
            getReservation.email = email;
            getReservation.reservationNo = reservationNo;
            getReservation.mode = "3";
        }

        new ReserveApi().getReservation(getReservation, new JsonResponseHandler(this) {

            @Override
            public void onResponse2(int statusCode, Object parsedResponse) {
                handleJson(statusCode, (JSONObject) parsedResponse);
            }

            @Override
            public void handleJson(int statusCode, JSONObject json) {

                try {
                    // Takes the first entry of data.reservations. If a level is absent,
                    // optJSONObject returns null and the next call throws, which the catch below
                    // shows as an error dialog with the raw JSON.
                    final ReserveDatas receivedReservation =
                            ReservationMapper.parseReservation(json.optJSONObject("data").optJSONArray("reservations").optJSONObject(0));

                    // Old notifications are cancelled under the pre-change reservation number, and
                    // alarms are registered for the received reservation.
                    if (secureFlowFailed) {
                        ReserveNotificationScheduler.cancelNotifications(beforeReserveDatas.reservationNo);
                        AppUtils.registerReserveAlarms(receivedReservation);
                    }
                    ReserveDatas.saveUserData(getApplicationContext(), receivedReservation.userData, receivedReservation.reservationNo);

                    // The received reservation is marked as history before it is saved.
                    receivedReservation.reserveState = ReserveDatas.RESERVE_STATE_HISTORY;
                    receivedReservation.saveResponse();

                } catch (Exception e) {
                    ApiErrorDialog.newErrorInstance(e.getMessage(), json.toString())
                            .show(getSupportFragmentManager(), ApiErrorDialog.class.getName());
                }
            }
        });
    }

    /**
     * Result URLs are the domain prefix plus a string resource and are matched exactly. The 3D
     * Secure URL is matched by prefix, so any URL that begins with it, for example one with a
     * query appended, takes that branch. URLs that match none of them go to the superclass.
     */
    @Override
    protected boolean handleUrl(final String url) {

        String domain = "https://reserve.example/";

        String resultCancel = domain + getString(R.string.webview_link_view_reservation_cancel);
        String resultConfirm = domain + getString(R.string.webview_link_view_reservation_confirm);
        String resultPaymentDone = domain + getString(R.string.webview_link_view_reservation_payment_done);
        String resultDelete = domain + getString(R.string.webview_link_view_reservation_delete);
        String result3DSecure = domain + getString(R.string.webview_link_view_reservation_3d_secure);
        
        if (resultCancel.equals(url)) {
            clearCookiesAndFinish();
            return false;
        }
        else if (resultConfirm.equals(url)) {
            try {
                // openReserveConfirm only returns after the confirmation screen is started, or
                // after finishing when no cookies exist.
                openReserveConfirm();
            } catch (ParseException e) {
                clearCookiesAndFinish();
            }
            return false;
        }
        else if (resultPaymentDone.equals(url)) {
            // Setting the flag first makes the refreshed response reschedule notifications for the
            // reservation.
            secureFlowFailed = true;
            refreshReservation(reserveDatas);
            return false;
        }
        else if (resultDelete.equals(url)) {
            try {
                // The cookie is read first so the reservation number used for deletion is the one
                // the page reports.
                readMemberCookie();
                deleteReservation(reserveDatas.reservationNo);
            } catch (ParseException e) {
                clearCookiesAndFinish();
            }
            return false;
        }
        else if (url.startsWith(result3DSecure)) {
            // The page is reloaded while the guidance dialog waits; tapping its button opens
            // Reserve3DSecureBrowserActivity with the intercepted URL under request code 1000.
            webView.reload();
            final SingleButtonDialog guidanceDialog = new SingleButtonDialog();
            guidanceDialog.message = getString(R.string.reserve_view_Identity_verification_guidance_message);
            guidanceDialog.buttonText = getString(R.string.reserve_view_Identity_verification_guidance_button_text);
            guidanceDialog.buttonListener = (new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = Reserve3DSecureBrowserActivity.createIntent(G1200_ViewReservationWebView.this, url);
                    startActivityForResult(intent, 1000);
                    guidanceDialog.dismiss();
                }
            });

            //1秒後に予約情報を再取得してダイアログを表示する
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshReservation(reserveDatas);
                    guidanceDialog.show(getSupportFragmentManager(), "3DSecureIdentityVerificationGuidance");
                }
            }, 1000);
            return true;
        }
        
        return super.handleUrl(url);
    }

    /**
     * Returns true only for the exact change page and cancel-procedure page URLs.
     */
    @Override
    protected boolean shouldKeepProgress(String url) {

        String domain = "https://reserve.example/";
        String change = domain + getString(R.string.webview_link_view_reservation_change);
        String cancel = domain + getString(R.string.webview_link_view_reservation_cancel_procedure);

        return change.equals(url) || cancel.equals(url);
    }

    /**
     * Code 103 carries the confirmation screen's outcome: any result but cancel replaces
     * reserveDatas with the returned copy and posts it, and cancel posts the finish request. Code
     * 1000 carries the 3D Secure outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 103) {

            if (resultCode != Activity.RESULT_CANCELED) {
                reserveDatas = (ReserveDatas) data.getSerializableExtra("RESERVE_DATA");
                postChangeRequest();
            }
            else {
                postFinishRequest();
            }
        }
        else if (requestCode == 1000) {

            Reserve3DSecureBrowserActivity.SecureResult resultType = (Reserve3DSecureBrowserActivity.SecureResult) data
                    .getSerializableExtra("INTENT_EXTRA_RESPONSE_RESULT_TYPE");
            // Success reloads the page; failure and cancel share one path that refreshes the
            // reservation and then shows the cancel dialog.
            switch (resultType) {
                case SecureSucceeded:
                    // ３Dセキュア認証が成功したので、画面を再読み込みする
                    webView.reload();
                    break;
                case SecureFailed:
                case SecureCanceled:
                    // ３Dセキュア認証に失敗またはキャンセルしたので、予約情報を再取得
                    secureFlowFailed = true;
                    refreshReservation(reserveDatas);
                    // ３Dセキュア認証に失敗したか、キャンセル
                    showSecureCancelDialog();
                    break;
            }
        }
    }

    /**
     * The reservation must arrive in the launch intent under RESERVE_DATA; without it the screen
     * clears cookies and finishes before loading anything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        reserveDatas = ToyoRentaApplication.getInstance().getReserveDatas();
        reserveDatas = (ReserveDatas) getIntent().getSerializableExtra( "RESERVE_DATA" );
        if (reserveDatas == null){
            clearCookiesAndFinish();
            return;
        }

        // User data stored locally for this reservation number replaces the data that came with
        // the intent.
        if (ReserveDatas.getUserData(getApplicationContext(), reserveDatas.reservationNo) != null) {

            reserveDatas.userData = ReserveDatas.getUserData(getApplicationContext(), reserveDatas.reservationNo);
        }
        // The clone is taken before any page loads or cookie reads, so it keeps the reservation as
        // it was on entry.
        beforeReserveDatas = reserveDatas.clone();

        setupCloseButton();

        // The first page is loaded by a POST with the mail address, the reservation number passed
        // through encryptAes, and the store.
        postReservationLookup();
    }

    /**
     * The parameter shadows the field, but callers pass the field, so the values
     * readReservationCookie writes are the ones used here. A server fetch happens only when the
     * reservation is already stored locally; otherwise only the cookies are read.
     */
    private void refreshReservation(ReserveDatas reserveDatas) {
        try {
            readReservationCookie();
            BaseModel savedReserveDatas = ReserveDatas.getReserveDatas(reserveDatas.reservationNo);
            if (savedReserveDatas != null) {
                fetchReservation(reserveDatas.userData.mail, reserveDatas.reservationNo, reserveDatas.startRStore, reserveDatas.memberId);
            }
        } catch (ParseException e) {
            clearCookiesAndFinish();
        }
    }
}
