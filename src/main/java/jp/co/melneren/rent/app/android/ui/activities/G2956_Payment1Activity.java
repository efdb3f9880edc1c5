/*
 * Collects credit card details for a reservation and hands them back to the calling screen as a
 * result. The screen starts from the "PAYMENT_DATA" and "RESERVE_DATA" intent extras. The company
 * selection dialog, the year/month picker and refreshCardFields all read and write the shared
 * paymentData object. The header's complete button first checks the expiry against the
 * reservation's return time, then validates every cell. It then either returns the data at once
 * through returnPaymentResult, or asks the server through verifyCardAndPay. In that case
 * G2956Callback either returns the data or clears the discount fields on reserveData and keeps the
 * screen open.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.raizlabs.android.dbflow.sql.language.From;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.entity.PaymentData;
import jp.co.melneren.rent.app.android.db.models.CardShortName;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.views.DialogSelection;
import jp.co.melneren.rent.app.android.views.ItemListCellEdit;
import jp.co.melneren.rent.app.android.views.ItemListCellEditFake;

import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.common.Logger;

import org.json.JSONObject;

import app.base.BaseActivity;
import app.dialog.SingleButtonDialog;
import app.util.AppUtils;
import app.api.ReserveApi;
import app.net.JsonResponseHandler;

/**
 * カード選択画面の画面クラス.
 */
public class G2956_Payment1Activity extends BaseActivity {

    /**
     * カード会社.
     */
    private ItemListCellEditFake cardCompanyCell;


    /**
     * カード番号.
     */
    private ItemListCellEdit cardNumberCell;


    /**
     * カード名義.
     */
    private ItemListCellEdit cardHolderCell;


    /**
     * 利用期限.
     */
    private ItemListCellEditFake expirationCell;

    /**
     * 支払い回数.
     */
    private ItemListCellEditFake paymentCountCell;

    /**
     * 利用年のピッカー.
     */
    private NumberPicker yearPicker;

    /**
     * 利用月のピッカー.
     */
    private NumberPicker monthPicker;

    /** カード支払いデータ. */
    private PaymentData paymentData;

    /** 予約情報. */
    private ReserveDatas reserveData;

    /**
     * Intent extras are read before setContentView and before any listener runs. The click
     * listeners refer to cell fields that are only assigned further down, which works because
     * those listeners can only fire after onCreate has finished.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When no payment data is passed in, a fresh object is created with cardIndex set to -1.
        // That value later reaches the server through verifyCardAndPay.
        if (this.getIntent().getSerializableExtra("PAYMENT_DATA") != null) {
            paymentData = (PaymentData) this.getIntent().getSerializableExtra("PAYMENT_DATA");
        } else {
            paymentData = new PaymentData();
            paymentData.cardIndex = -1;
        }

        // The reservation is read without a fallback. The complete handler relies on it for the
        // return date, the discount condition and the returned result.
        reserveData = (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA");

        setContentView(R.layout.activity_g2956_payment1);

        // ヘッダーのタイトルをセット
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_title))
                .setText(R.string.g2956_1_title);

        // 「完了」ボタンをセット
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_right_button))
                .setText(R.string.header_complete);

        // 戻る
        findViewById(R.id.view_header).findViewById(R.id.header_left_button)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    finish();
                }
            });

        // 完了
        findViewById(R.id.view_header).findViewById(R.id.header_right_button)
            .setOnClickListener(new View.OnClickListener() {

                // Steps run in a fixed order: close the keyboard, check the expiry against the
                // return date (which can end the handler early), validate the fields, then pick
                // the result path. Only the last step can leave the screen.
                @Override
                public void onClick(final View v) {

                    // 開いていたキーボードを閉じる
                    final InputMethodManager imm
                            = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // The date check is skipped entirely while no expiry has been chosen, so a
                    // missing expiry is left to expirationCell.validate below.
                    if (paymentData.cardExpiration != null) {
                        // "yyMM" matches the string confirmExpirationPicker writes, for example
                        // "2703".
                        final SimpleDateFormat sdf = new SimpleDateFormat("yyMM");
                        Date expiration = null;

                        // On a parse failure the error is only logged and expiration stays null,
                        // so both following blocks are skipped and the handler goes on to field
                        // validation.
                        try {
                            expiration = sdf.parse(paymentData.cardExpiration);
                        } catch (final ParseException e) {
                            Logger.errorWithThrowable("", e);
                        }

                        // "yyMM" parses to midnight on the first day of that month, so "2503"
                        // means the start of month 03 of year 25. One month is added so the card
                        // stays valid through the end of that month. Date.compareTo returns -1
                        // when the expiry is earlier.
                        if (expiration != null) {
                            final Calendar endOfMonth = Calendar.getInstance();
                            endOfMonth.setTime(expiration);
                            endOfMonth.add(Calendar.MONTH, 1);
                            expiration = endOfMonth.getTime();
                        }
                        // For example, "2703" becomes the start of month 04 of year 27. A return
                        // time inside month 03 passes, while a return time on or after the start
                        // of month 04 opens the error dialog.
                        if (expiration != null && expiration.compareTo(reserveData.returnDateTime
                                .getTime()) == -1) {
                            // 暗転入力確認ダイアログタイトル
                            ((TextView) findViewById(R.id.g2956_input_error_dialog)
                                    .findViewById(R.id.dialog_title)).setText("");

                            // 暗転入力確認ダイアログメッセージ
                            ((TextView) findViewById(R.id.g2956_input_error_dialog)
                                    .findViewById(R.id.dialog_message)).setText(
                                    R.string.input_expiration_error_dialog_message);

                            // 暗転入力確認ダイアログを開く
                            findViewById(R.id.g2956_input_error_dialog).setVisibility(
                                    View.VISIBLE);

                            // Returning here stops field validation and the discount check from
                            // running. The dialog title is left empty for this message.
                            return;
                        }
                    }

                    // チェック
                    boolean errorFields = false;

                    // Every cell's validate is called, even after an earlier one has already
                    // failed, so each invalid cell is flagged in one tap. A true result is treated
                    // as an error.
                    if (cardCompanyCell.validate(true)) {
                        errorFields = true;
                    }

                    if (cardNumberCell.validate(true)) {
                        errorFields = true;
                    }

                    if (cardHolderCell.validate(true)) {
                        errorFields = true;
                    }

                    if (expirationCell.validate(true)) {
                        errorFields = true;
                    }

                    if (paymentCountCell.validate(true)) {
                        errorFields = true;
                    }

                    // 1項目でもエラーがあればエラーダイアログを表示する
                    if (errorFields) {

                        // 暗転入力確認ダイアログタイトル
                        ((TextView) findViewById(R.id.g2956_input_error_dialog)
                                .findViewById(R.id.dialog_title)).setText(
                                R.string.input_error_dialog_title);

                        // 暗転入力確認ダイアログメッセージ
                        ((TextView) findViewById(R.id.g2956_input_error_dialog)
                                .findViewById(R.id.dialog_message)).setText(
                                R.string.input_error_dialog_message);

                        // 暗転入力確認ダイアログを開く
                        findViewById(R.id.g2956_input_error_dialog).setVisibility(View.VISIBLE);
                    } else {

                        // Only these five condition values send the entered number to the server.
                        // Any other value, null included, returns the data directly, because
                        // TextUtils.equals gives false when one side is null.
                        if (TextUtils.equals(reserveData.discountCondition, "1")
                                || TextUtils.equals(reserveData.discountCondition, "2")
                                || TextUtils.equals(reserveData.discountCondition, "4")
                                || TextUtils.equals(reserveData.discountCondition, "3")
                                || TextUtils.equals(reserveData.discountCondition, "5")) {

                            // カード番号でカード割引の適用状況を確認する
                            verifyCardAndPay();
                        } else {
                            // 割引条件がない場合はそのまま結果を返す
                            returnPaymentResult();
                        }
                    }
                }
            });

        cardCompanyCell = (ItemListCellEditFake) findViewById(R.id.g2956_1_item_1_1);
        cardNumberCell = (ItemListCellEdit) findViewById(R.id.g2956_1_item_1_2);
        cardHolderCell = (ItemListCellEdit) findViewById(R.id.g2956_1_item_1_3);
        expirationCell = (ItemListCellEditFake) findViewById(R.id.g2956_1_item_1_4);
        paymentCountCell = (ItemListCellEditFake) findViewById(R.id.g2956_1_item_1_5);

        cardCompanyCell.setupCellFull(R.string.select_hint, true, R.string.g2956_1_item_1_1, 8, false);
        cardNumberCell.configure(ItemListCellEdit.InputType.CreditNumber,
                R.string.g2956_1_item_1_2_1, true, false, R.string.g2956_1_item_1_2, -1);
        cardHolderCell.configure(ItemListCellEdit.InputType.NumericAndAlphabetWithSymbol,
                R.string.g2956_1_item_1_3_1, true, false, R.string.g2956_1_item_1_3, -1);
        expirationCell.setupCellFull(R.string.select_hint, true, R.string.g2956_1_item_1_4, 8,
                false);
        paymentCountCell.setupCellFull(R.string.select_hint, true, R.string.g2956_1_item_1_5,
                8, false);

        // 選択系ダイアログの選択肢
        final From<CardShortName> cardCompanyFrom = SQLite.select().from(CardShortName.class);

        // The generated SQL is logged before the query runs.
        Logger.debug("実行SQL：sql=" + cardCompanyFrom.getQuery());
        // The query runs synchronously inside onCreate. Each row's name becomes one selectable
        // company.
        final List<CardShortName> cardCompanies = cardCompanyFrom.queryList();

        // Array positions follow the query's list order, and the selection dialog's click position
        // indexes straight into this array.
        final String[] companyNames = new String[cardCompanies.size()];

        int c = 0;

        for (final CardShortName company : cardCompanies) {
            companyNames[c] = company.name;

            c++;
        }

        ((DialogSelection) findViewById(R.id.g2956_selection_kind)).setItems(companyNames,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view,
                            final int position, final long id) {
                        // The chosen name is written both to the visible cell and to paymentData,
                        // which is what returnPaymentResult sends back.
                        cardCompanyCell.setInputText(companyNames[position]);
                        paymentData.cardCompanyShortName = companyNames[position];
                        findViewById(R.id.g2956_selection_kind).setVisibility(View.GONE);
                    }
                });

        cardCompanyCell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                // The dialog is pre-selected on the stored company before it is shown. The loop
                // does not stop at the first match, so with duplicate names the last match wins.
                // With no match, setSelection is not called.
                for (int i = 0; i < companyNames.length; i++) {

                    if (TextUtils.equals(paymentData.cardCompanyShortName,
                            companyNames[i])) {
                        ((DialogSelection) findViewById(R.id.g2956_selection_kind))
                                .setSelection(i);
                    }
                }

                findViewById(R.id.g2956_selection_kind).setVisibility(View.VISIBLE);
            }
        });

        // Opening the picker changes nothing by itself. The value is stored only when
        // confirmExpirationPicker runs.
        expirationCell.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        showExpirationPicker();
                    }
                });

        paymentCountCell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

            }
        });

        // The number cell is filled with the masked form from getMaskedNumber. returnPaymentResult
        // and verifyCardAndPay later read back whatever text the cell holds.
        cardNumberCell.setInputText(paymentData.getMaskedNumber());
        cardHolderCell.setInputText(paymentData.cardHolderName);

        // Fills the company, expiry and payment count cells from paymentData, which is either the
        // passed-in data or the fresh defaults.
        refreshCardFields();

        yearPicker = (NumberPicker) findViewById(R.id.dialog_year_month_picker)
                .findViewById(R.id.picker_2);
        // Years offered run from the current year to ten years ahead, for example 2024 to 2034.
        yearPicker.setMinValue(Calendar.getInstance().get(Calendar.YEAR));
        yearPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR) + 10);

        monthPicker = (NumberPicker) findViewById(R.id.dialog_year_month_picker)
                .findViewById(R.id.picker_1);
        // Months are offered as 1 to 12, matching the two-digit month written by
        // confirmExpirationPicker.
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);

        // The stored "yyMM" only holds two year digits, so the century is taken from the current
        // year. For example, in 2024 the value "2711" sets the pickers to 2027 and 11.
        if (paymentData.cardExpiration != null) {
            final String yearStr = paymentData.cardExpiration.substring(0, 2);
            final String monthStr = paymentData.cardExpiration.substring(2, 4);

            // カードの有効期限から年ピッカーを設定
            yearPicker.setValue(Calendar.getInstance().get(Calendar.YEAR) / 100 * 100
                    + AppUtils.toInteger(yearStr));

            // カードの有効期限から月ピッカーを設定
            monthPicker.setValue(AppUtils.toInteger(monthStr));
        } else {
            // 現在の日付から年ピッカーを設定
            yearPicker.setValue(Calendar.getInstance().get(Calendar.YEAR));

            // 現在の日付から月ピッカーを設定(Calendar.MONTH は0始まり)
            monthPicker.setValue(Calendar.getInstance().get(Calendar.MONTH) + 1);
        }

        // 利用期限ピッカーのダイアログタップで決定
        findViewById(R.id.dialog_year_month_picker)
                .findViewById(R.id.dialog_outer_area).setOnClickListener(
                        new View.OnClickListener() {
                            // Tapping the outer area confirms the picked values rather than
                            // cancelling them.
                            @Override
                            public void onClick(final View v) {
                                confirmExpirationPicker();
                            }
                        });

        // 暗転入力確認ダイアログのOK押下で消す
        findViewById(R.id.g2956_input_error_dialog).findViewById(R.id.dialog_button)
                .setOnClickListener(new View.OnClickListener() {

                    // One shared dialog shows both the expiry error and the field validation
                    // error, so its OK button only has to hide it.
                    @Override
                    public void onClick(final View v) {
                        findViewById(R.id.g2956_input_error_dialog).setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 入力したカード情報を返す.
     */
    private void returnPaymentResult() {

        // The company and expiry are already in paymentData from the dialog and picker listeners.
        // Only the two typed fields are copied in here before both objects are sent back with
        // RESULT_OK and the screen closes.
        final Intent intent = new Intent();

        paymentData.cardNo = cardNumberCell.getInputText();
        paymentData.cardHolderName = cardHolderCell.getInputText();

        intent.putExtra("PAYMENT_DATA", paymentData);
        intent.putExtra("RESERVE_DATA", reserveData);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * カード割引の適用状況をサーバーに確認する.
     */
    private void verifyCardAndPay() {

        // Sends the access token, the reservation, the new-card payment method, cardIndex as a
        // string and the number text exactly as typed. The outcome is handled in G2956Callback.
        final ReserveApi api = new ReserveApi();
        api.checkCardDiscount(ToyoRentaPreference.getInstance(this).getAccessToken(), reserveData,
                ReserveDatas.PAYMENT_METHOD_NEW_CARD,
                AppUtils.toStringOrNull(paymentData.cardIndex),
                cardNumberCell.getInputText(), new G2956Callback(this));
    }

    /**
     * カード割引確認のコールバック.
     */
    private class G2956Callback extends JsonResponseHandler {

        /**
         * コンストラクタ.
         *
         * @param activity Activity
         */
        public G2956Callback(final BaseActivity activity) {
            // The activity is passed through to JsonResponseHandler.
            super(activity);
        }

        /**
         * A status of 123 shows the server's message and leaves the screen open. Otherwise the
         * decision is made from the "data" object.
         */
        @Override
        public void onResponse(final int httpStatusCode, JSONObject responseJson) {
            SingleButtonDialog dialog;

            // optInt returns 0 when "status" is absent, so such responses take the data branch.
            if (responseJson.optInt("status") == 123) {
                dialog = new SingleButtonDialog();
                dialog.message = AppUtils.toStringOrNull(responseJson.opt("message"));
            } else {
                JSONObject data = responseJson.optJSONObject("data");
                final String appliedDiscount
                        = data.optString("appliedDiscount");

                // 割引対象外、または割引カードが変わらない場合はそのまま返す
                if (!TextUtils.equals(appliedDiscount, "1")
                        && !TextUtils.equals(appliedDiscount, "2")
                        && !TextUtils.equals(appliedDiscount, "4")
                        && !TextUtils.equals(appliedDiscount, "3")
                        && !TextUtils.equals(appliedDiscount, "5")
                        || TextUtils.equals(data.optString("discountCardCode"),
                                reserveData.discountCardCode)) {
                    // Because && binds tighter than ||, this returns when the applied discount is
                    // not one of the five values, or when the server's discount card code equals
                    // the reservation's. For example, "2" with the same code returns, while "2"
                    // with a different code falls through.
                    returnPaymentResult();
                    return;
                }

                // 割引カードが変わった場合は割引を解除してエラー表示
                reserveData.cardDiscountRate = "0";
                reserveData.discountCardName = null;
                reserveData.discountCondition = "0";
                reserveData.discountCardCode = null;

                dialog = new SingleButtonDialog();
                dialog.message = getString(R.string.g2956_card_change_rate_error);
            }

            // Both branches assign the dialog before it is shown, and the same fragment tag is
            // used for either message.
            dialog.show(getSupportFragmentManager(), "g2956_card_change_rate_error");
        }
    }

    /**
     * 選択した利用期限を確定する.
     */
    private void confirmExpirationPicker() {

        // Keeps the last two year digits and pads both parts, so 2027 and 3 become "2703". That is
        // the format the complete handler parses and refreshCardFields splits.
        paymentData.cardExpiration = String.format("%02d%02d", yearPicker.getValue() % 100,
                monthPicker.getValue());

        // The picker is hidden before the cells are refreshed, so the expiry cell shows the new
        // value.
        findViewById(R.id.dialog_year_month_picker).setVisibility(View.GONE);

        // 表示を更新する
        refreshCardFields();
    }

    /**
     * 利用期限ピッカーを表示する.
     */
    private void showExpirationPicker() {

        // Only makes the picker visible. It keeps the values from its last use or from the setup
        // in onCreate.
        findViewById(R.id.dialog_year_month_picker).setVisibility(View.VISIBLE);
    }


    /**
     * 画面に表示しているカード情報を更新する.
     */
    private void refreshCardFields() {
        // Sets the company text even when it is null.
        cardCompanyCell.setInputText(paymentData.cardCompanyShortName);

        if (paymentData.cardExpiration != null) {

            // Splits "yyMM" by position and shows it as month/year, so "2703" displays as "03/27".
            // The expiry cell is left untouched when nothing is stored.
            final String yearStr = paymentData.cardExpiration.substring(0, 2);
            final String monthStr = paymentData.cardExpiration.substring(2, 4);

            // 利用期限を「月/年」形式で表示
            expirationCell.setInputText(String.format("%s/%s", monthStr, yearStr));
        }

        // Payment counts 1, 2 and 3 each have their own label. Any other value, including an unset
        // one, shows the same label as 1.
        switch (paymentData.paymentNum) {
            case 1:
                paymentCountCell.setInputText(getString(R.string.g2956_1_item_1_5_1));
                break;
            case 2:
                paymentCountCell.setInputText(getString(R.string.g2956_1_item_1_5_2));
                break;
            case 3:
                paymentCountCell.setInputText(getString(R.string.g2956_1_item_1_5_3));
                break;
            default:
                paymentCountCell.setInputText(getString(R.string.g2956_1_item_1_5_1));
                break;
        }
    }


}
