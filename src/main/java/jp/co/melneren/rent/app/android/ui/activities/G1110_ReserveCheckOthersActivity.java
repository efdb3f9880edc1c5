/*
 * Looks up a single reservation from a reservation number and e-mail address typed in by the user;
 * the title text depends on whether a login ID exists. The check button validates both input cells
 * and then calls fetchReservation. Its response handler picks one outcome: an error dialog, a
 * moving prompt, the not-found panel, a cancellation message, or the reservation detail screen.
 * The not-found panel serves both for input errors and for empty results, and its close icon hides
 * it again.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialogFragment;
import app.base.ResultForwardActivity;

import app.dialog.ApiErrorDialog;
import app.dialog.BaseDialog;
import app.dialog.SingleButtonDialog;
import app.dialog.TwoButtonDialog;

import app.net.JsonResponseHandler;
import app.api.ReserveApi;
import app.reservation.ReservationMapper;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.params.reserve.GetReservation;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.views.ItemListCellEdit;

import org.json.JSONArray;
import org.json.JSONObject;

public class G1110_ReserveCheckOthersActivity extends ResultForwardActivity {

    /**
     * 予約を取得する
     */
    private void fetchReservation(String reservation, String email) {
        // Uses the same parameters as the guest lookup on the reservation list: number, e-mail and
        // mode "3".
        GetReservation params = new GetReservation();
        params.reservationNo = reservation;
        params.email = email;
        params.mode = "3";
        params.webReserveInfoAcceptFlg = ReserveApi.AcceptFlag.WEB_RESERVE_INFO_ACCEPT_OK.getCode();
        new ReserveApi().getReservation(params, new JsonResponseHandler(this) {
            @Override
            public void onResponse2(int i, Object obj) {
                handleJson(i, (JSONObject) obj);
            }

            @Override
            public void handleJson(int statusCode, JSONObject response) {
                // Any HTTP status other than 200 shows a retry dialog with its first message line
                // hidden, and nothing else is done.
                if (statusCode != 200) {
                    Logger.warn("【予約を照会】HTTPステータスコード 200 以外：" + "statusCode=" + statusCode + ", response=" + response);
                    BaseDialogFragment errorDialog = BaseDialog.newInstance();
                    errorDialog.setClickListener(new BaseDialogFragment.ClickListener() {
                        @Override
                        public void onClick(View v) {
                            TextView messageTextView = v.findViewById(R.id.first_line_message_label);
                            messageTextView.setVisibility(View.GONE);
                            messageTextView = v.findViewById(R.id.dialog_message_label);
                            messageTextView.setText(R.string.error_fetch_reserve_check_retry);
                        }
                    });
                    errorDialog.show(getSupportFragmentManager(),
                            ApiErrorDialog.class.getName());
                    return;
                }

                String messageValue = response.optString("status");
                // A body "status" of "301" shows a two-button moving message. The first button
                // opens the fixed base address followed by the response's "message" in a browser;
                // the second only closes the dialog.
                if (TextUtils.equals(messageValue, "301")) {
                    final TwoButtonDialog twoButtonDialog = new TwoButtonDialog();
                    twoButtonDialog.message = getString(R.string.common_moving_message);
                    twoButtonDialog.firstButtonListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse("https://rental.example/" + response.optString("message"));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                            twoButtonDialog.dismiss();
                        }
                    };
                    twoButtonDialog.secondButtonListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            twoButtonDialog.dismiss();
                        }
                    };
                    twoButtonDialog.show(getSupportFragmentManager(),
                            ApiErrorDialog.class.getName());
                    return;
                }

                // A missing data object or a missing reservations array both lead to the not-found
                // panel rather than an exception.
                JSONObject dataObject = response.optJSONObject("data");
                JSONArray reservations = dataObject == null ? null : dataObject
                        .optJSONArray("reservations");
                if (reservations == null) {
                    showNotFoundPanel();
                    return;
                }

                // Only the first entry is read, and an unparseable one is also treated as not
                // found.
                ReserveDatas data = ReservationMapper.parseReservation(reservations.optJSONObject(0));
                if (data == null) {
                    showNotFoundPanel();
                    return;
                }

                ReserveDatas.ReservationStatus status = ReserveDatas.ReservationStatus.fromValue(data.reservationStatusForDisp);
                // A status that fromValue does not recognise is not treated as cancelled, so the
                // flow continues to the detail screen.
                if (status != null && status.isCanceled()) {
                    // 取消済みの予約はメッセージのみ表示する
                    final SingleButtonDialog singleButtonDialog = new SingleButtonDialog();
                    singleButtonDialog.message = getString(R.string.reserve_check_others_cancel_message);
                    singleButtonDialog.show(getSupportFragmentManager(), ApiErrorDialog.class.getName());
                    return;
                }

                // 店舗情報を設定して予約詳細へ遷移する
                Stores stores = new Stores();
                // Store records are set on the reservation before it goes into the intent.
                // IS_FROM_G1110 tells the detail screen that it was opened from here.
                Stores startStore = stores.getStore(data.startStore, data.startRStore);
                Stores endStore = stores.getStore(data.returnStore, data.returnRStore);

                data.setStartStoresData(startStore);
                data.setReturnStoresData(endStore);

                Intent intent = new Intent();
                intent.putExtra("RESERVE_DATA", data);
                intent.putExtra("IS_FROM_G1110", true);
                intent.setClass(G1110_ReserveCheckOthersActivity.this, G1200_ViewReservationWebView.class);
                startActivity(intent);
            }
        });
        // Makes the check button clickable again, after the request call has returned; the click
        // listener disabled it.
        findViewById(R.id.others_check_button_layout).setClickable(true);
    }

    private void showNotFoundPanel() {
        findViewById(R.id.not_found_information).setVisibility(View.VISIBLE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_check_others);

        //ヘッダの設定
        TextView title = findViewById(R.id.activity_subtitle_label);

        ToyoRentaApplication application = ToyoRentaApplication.getInstance();
        if (application.hasLoginId()) {
            title.setText(R.string.reserve_check_others_activity_title);
        } else {
            title.setText(R.string.reserve_check_others_activity_title_no_login);
        }

        //左側のヘッダラベルは非表示
        TextView backLabel = findViewById(R.id.back_label);
        backLabel.setVisibility(View.INVISIBLE);

        //右側のヘッダラベル
        TextView headerRightLabel = findViewById(R.id.help_label_layout);
        headerRightLabel.setText(R.string.g_1110HeaderText);


        TextView reserveToText = findViewById(R.id.input_reserve_number).findViewById(R.id.head_label);
        reserveToText.setText(R.string.common_reservation_to);
        TextView emailToText = findViewById(R.id.input_email_address).findViewById(R.id.head_label);
        emailToText.setText(R.string.common_email_address_to);

        //入力部分の作成と、PlaceHolder追加
        final ItemListCellEdit reserveText = findViewById(R.id.input_reserve_number);
        final ItemListCellEdit emailText = findViewById(R.id.input_email_address);

        reserveText.setupCell(ItemListCellEdit.InputType.ReserveNumber, R.string.common_reservation_from, true, R.string.common_reservation_to);
        emailText.setupCell(ItemListCellEdit.InputType.Email, R.string.common_email_address_from, true, R.string.common_email_address_to);

        //入力チェック後に予約を照会する
        final View checkButton = findViewById(R.id.others_check_button_layout);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the button is made clickable again, either below on a
                // validation error or at the end of fetchReservation.
                checkButton.setClickable(false);
                String reserveNumber = reserveText.getInputText();
                String emailAddress = emailText.getInputText();
                boolean hasError = false;
                // validate is called before the ||, so both cells are always validated and can
                // each show their error even when the first fails. A true result stops the lookup.
                hasError = reserveText.validate(true) || hasError;
                hasError = emailText.validate(true) || hasError;
                if (hasError) {
                    checkButton.setClickable(true);
                    // Input errors reuse the not-found panel rather than a separate message.
                    showNotFoundPanel();
                    return;
                }

                fetchReservation(reserveNumber, emailAddress);
            }
        });

        //エラーメッセージの文言設定
        TextView errorMessage = findViewById(R.id.not_found_information).findViewById(R.id.dialog_message_label);
        errorMessage.setText(R.string.error_fetch_reserve_check_retry);

        headerRightLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right header label closes this screen with RESULT_OK; the left back label is
                // hidden and has no handler.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        //エラーメッセージの閉じるボタン操作
        View closeIcon = findViewById(R.id.not_found_information).findViewById(R.id.close_icon_layout);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the panel; it appears again on the next input error or empty result.
                findViewById(R.id.not_found_information).setVisibility(View.GONE);
            }
        });
    }
}
