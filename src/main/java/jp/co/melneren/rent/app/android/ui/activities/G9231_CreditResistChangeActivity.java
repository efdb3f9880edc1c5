/*
 * Runs a screen that registers a new credit card or edits and deletes a saved one. Edit mode
 * applies when the launching intent carries a PAYMENT_DATA extra. onCreate wires every overlay
 * inside the layout: failure message, delete confirm, delete complete, register-change confirm,
 * card-company list and year/month picker. Each overlay opens and closes by changing its
 * visibility. Register runs field validation and then checkRegistrationStatus. A new card goes
 * straight to registerCard. An edited card first passes a confirm overlay whose two buttons set
 * registerMyCard and then call updateCard or registerCard. The shared paymentData object is filled
 * by the selection list, the picker and the text fields before each PaymentApi call, and every
 * reply is handled in finishUnlessRefused or in the delete callback.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.raizlabs.android.dbflow.sql.language.From;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.Calendar;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.entity.PaymentData;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.CardShortName;
import jp.co.melneren.rent.app.android.views.DialogSelection;
import jp.co.melneren.rent.app.android.views.ItemListCellEdit;
import jp.co.melneren.rent.app.android.views.ItemListCellEditFake;

import jp.co.melneren.rent.app.android.common.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import app.base.BaseActivity;
import app.dialog.SingleButtonDialog;
import app.util.AppUtils;
import app.api.PaymentApi;
import app.net.JsonResponseHandler;

public class G9231_CreditResistChangeActivity extends BaseActivity {

    /**
     * Set to true only when the intent carries PAYMENT_DATA. It picks the header title, which
     * floating-bar buttons are wired, and whether register goes through the confirm overlay to
     * updateCard.
     */
    private boolean editMode = false;

    /**
     * matches() needs the whole input to be twelve asterisks followed by four digits, e.g.
     * "************1234" matches but "4111111111111111" does not. Input still in this masked form
     * is refused with its own failure message instead of being sent.
     */
    private String cardNumberPattern = "[*]{12}+[0-9]{4}$";

    /**
     * Either the deserialized intent extra (edit mode) or a fresh object (new mode). It is mutated
     * by the company list, the expiration picker, the confirm buttons and the text fields before
     * it is handed to PaymentApi.
     */
    private PaymentData paymentData;
    /**
     * Holds a full four-digit year. monthPicker holds 1 to 12, and both are combined into the
     * stored "YYMM" form in applyExpirationSelection.
     */
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private ItemListCellEditFake cardCompanyField;
    private ItemListCellEdit cardNumberField;
    private ItemListCellEdit cardHolderField;
    private ItemListCellEditFake expirationField;

    private static final String TAG = G9231_CreditResistChangeActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_g9231_credit_resist_change);

        View.OnClickListener registClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // As used here, validate returns true when the field is in error. Each field is
                // checked in its own statement so that every field updates its error state, even
                // after an earlier one has failed.
                boolean isError = cardCompanyField.validate(true);
                if (cardNumberField.validate(true)) {
                    isError = true;
                }
                if (cardHolderField.validate(true)) {
                    isError = true;
                }
                if (expirationField.validate(true)) {
                    isError = true;
                }

                //クレジットカード番号 判定
                String cardNumberStr = cardNumberField.getInputText();
                //クレジットカード形式エラー
                if (cardNumberStr.toString().matches(cardNumberPattern)) {

                    //エラーダイアログ表示
                    TextView textView = (TextView) findViewById(R.id.g9231_failure_regist_dialog).findViewById(R.id.dialog_message);
                    // The masked-number check takes precedence over isError, so this message
                    // replaces the generic one even when other fields are also in error.
                    textView.setText(R.string.g9231_failure_dialog_title_2);

                    findViewById(R.id.g9231_failure_regist_dialog).setVisibility(View.VISIBLE);

                } else {

                    //クレジットカード番号未入力
                    if (TextUtils.isEmpty(cardNumberStr)) {

                        // Only the card number cell's inline error text is hidden for empty input.
                        // Whether the failure overlay appears still depends on isError from the
                        // validation above.
                        View cardNumberFieldView = findViewById(R.id.g9231_1_item_1_2);
                        View cardNumberFieldErrorMessage = cardNumberFieldView.findViewById(R.id.cell_error_message);
                        cardNumberFieldErrorMessage.setVisibility(View.INVISIBLE);
                    }

                    View dialogView = findViewById(R.id.g9231_failure_regist_dialog);

                    //判定OK
                    if (!isError) {

                        // Hides any failure overlay left open from an earlier attempt before the
                        // request flow starts.
                        dialogView.setVisibility(View.GONE);

                        checkRegistrationStatus();

                    } else {

                        //エラーダイアログ表示
                        ((TextView) dialogView.findViewById(R.id.dialog_message)).setText(R.string.g9231_failure_dialog_title);
                        findViewById(R.id.g9231_failure_regist_dialog).setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        // Edit mode is decided by whether the extra exists. The same extra is read again below as
        // the PaymentData to edit.
        if (getIntent().getSerializableExtra("PAYMENT_DATA") != null) {

            //クレジットカード編集モード
            editMode = true;
            ((TextView) (findViewById(R.id.view_header)).findViewById(R.id.header_title)).setText(R.string.g9231_title_edit);
            ((TextView) findViewById(R.id.g9231_floating_bar_item_2)).setText(R.string.g9231_floating_bar_item_2_2);

            paymentData = (PaymentData) getIntent().getSerializableExtra("PAYMENT_DATA");
            // In edit mode the single register item is hidden. item_1 becomes delete and item_2
            // becomes register, despite reuse of the deleteBtn variable name at the reassignment
            // below.
            findViewById(R.id.g9231_floating_bar_item).setVisibility(View.GONE);
            View deleteBtn = findViewById(R.id.g9231_floating_bar_item_1);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // クレジットカード削除確認
                    findViewById(R.id.g9231_delete_confirm_dialog).setVisibility(View.VISIBLE);

                }
            });
            deleteBtn = findViewById(R.id.g9231_floating_bar_item_2);
            deleteBtn.setOnClickListener(registClickListener);
        } else {

            //クレジットカード新規登録モード
            ((TextView) (findViewById(R.id.view_header)).findViewById(R.id.header_title)).setText(R.string.g9231_title);
            paymentData = new PaymentData();
            // New mode hides the other bar and sends the single g9231 bar item to the shared
            // register listener. The delete confirm overlay is therefore never opened in this
            // mode.
            findViewById(R.id.floating_bar_item).setVisibility(View.GONE);
            View deleteBtn = findViewById(R.id.g9231_floating_bar_item);
            deleteBtn.setOnClickListener(registClickListener);
        }

        // 左ボタン（キャンセル）
        TextView cancelBtn = findViewById((int) R.id.view_header).findViewById(R.id.header_left_button);
        cancelBtn.setText(R.string.header_cancel);

        // 右ボタン（登録）
        TextView registBtn = findViewById((int) R.id.view_header).findViewById(R.id.header_right_button);
        // The header's right button is hidden, so registration only starts from the floating bar.
        registBtn.setVisibility(View.INVISIBLE);

        cardCompanyField = (ItemListCellEditFake) findViewById(R.id.g9231_1_item_1_1);
        cardNumberField = (ItemListCellEdit) findViewById(R.id.g9231_1_item_1_2);
        cardHolderField = (ItemListCellEdit) findViewById(R.id.g9231_1_item_1_3);
        expirationField = (ItemListCellEditFake) findViewById(R.id.g9231_1_item_1_4);

        cardCompanyField.setupCellFull(R.string.select_hint, true, R.string.g9231_1_item_1_1, 0x0008, false);
        cardNumberField.configure(ItemListCellEdit.InputType.CreditNumber, R.string.g2956_1_item_1_2_1, true, false, R.string.g9231_1_item_1_2, -1);
        cardHolderField.configure(ItemListCellEdit.InputType.NumericAndAlphabetWithSymbol, R.string.g2956_1_item_1_3_1, true, false, R.string.g9231_1_item_1_3, -1);
        expirationField.setupCellFull(R.string.select_hint, true, R.string.g9231_1_item_1_4, 0x0008, false);

        // In new mode cardExpiration starts null, so nothing is written. In edit mode the stored
        // "YYMM" value is shown before the other fields are filled.
        showExpiration();
        cardCompanyField.setInputText(paymentData.cardCompanyShortName);
        cardNumberField.setInputText(paymentData.getMaskedNumber());
        cardHolderField.setInputText(paymentData.cardHolderName);

        findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel sets RESULT_CANCELED. The success paths call finish() without setting any
                // result.
                setResult(RESULT_CANCELED);
                finish();

            }
        });

        //クレジットカード会社マスタを取得し、選択画面へ表示
        From<CardShortName> query = SQLite.select().from(CardShortName.class);
        // Reads every CardShortName row from the local database synchronously on the UI thread, in
        // the order the query returns them.
        Logger.debug("実行SQL：sql=" + query.getQuery());
        List<CardShortName> list = query.queryList();
        // The names are copied in list order, so a position clicked in the selection list indexes
        // this same array.
        final String[] cardCompanyNames = new String[list.size()];
        int i = 0;
        for (CardShortName data : list) {
            cardCompanyNames[i++] = data.name;
        }

        final DialogSelection credit = (DialogSelection) findViewById(R.id.g9231_selection_credit);
        credit.setItems(cardCompanyNames, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {

                //カード会社選択
                cardCompanyField.setInputText(cardCompanyNames[i]);
                // The chosen name goes both to the visible cell and to paymentData, which is what
                // is sent on register or update.
                paymentData.cardCompanyShortName = cardCompanyNames[i];

                findViewById(R.id.g9231_selection_credit).setVisibility(View.GONE);

            }
        });

        //入力エリア タップ時挙動
        cardCompanyField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Preselects the row whose name equals the current company. If several rows match,
                // the last one wins; if none match, no selection is set.
                for (int i = 0; i < cardCompanyNames.length; i++) {
                    if (TextUtils.equals(paymentData.cardCompanyShortName, cardCompanyNames[i])) {

                        ((DialogSelection) findViewById(R.id.g9231_selection_credit)).setSelection(i);
                    }
                }

                findViewById(R.id.g9231_selection_credit).setVisibility(View.VISIBLE);
            }
        });

        TextView yesBtn;
        TextView noBtn;

        //削除確認ダイアログ CONTENTS
        ((TextView) findViewById(R.id.g9231_delete_confirm_dialog).findViewById(R.id.dialog_message)).setText(R.string.g9231_delete_confirm_dialog_title);

        //削除確認ダイアログ ボタン（いいえ）
        noBtn = (TextView) findViewById(R.id.g9231_delete_confirm_dialog).findViewById(R.id.dialog_button_2);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.g9231_delete_confirm_dialog).setVisibility(View.GONE);
            }
        });

        //削除確認ダイアログ ボタン（はい）
        yesBtn = (TextView) findViewById(R.id.g9231_delete_confirm_dialog).findViewById(R.id.dialog_button_1);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The delete request and its reply handling live in deleteCardFromDialog.
                deleteCardFromDialog();

            }
        });

        //完了ダイアログ　CONTENTS
        ((TextView) findViewById(R.id.g9231_complete_delete_dialog).findViewById(R.id.dialog_message)).setText(R.string.g9231_complete_delete_dialog_title);

        //完了ダイアログ　ボタン
        yesBtn = (TextView) findViewById(R.id.g9231_complete_delete_dialog).findViewById(R.id.dialog_button);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen after a completed deletion, again without setting a result.
                finish();
            }
        });
        //日付選択ダイアログ：表示
        findViewById(R.id.g9231_1_item_1_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openYearMonthPicker();
            }
        });

        ((TextView) (findViewById(R.id.g9231_failure_regist_dialog)).findViewById(R.id.dialog_message)).setText(R.string.g9231_failure_dialog_title);
        ((TextView) (findViewById(R.id.g9231_failure_regist_dialog)).findViewById(R.id.dialog_message)).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Dismisses the failure overlay. Its message starts as the generic text and is overwritten
        // per error kind in the register listener.
        findViewById(R.id.g9231_failure_regist_dialog).findViewById(R.id.dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.g9231_failure_regist_dialog).setVisibility(View.GONE);
            }
        });

        //登録確認ダイアログ（登録変更しますか？）
        ((TextView) findViewById(R.id.g9231_regist_change_dialog).findViewById(R.id.dialog_title)).setText(R.string.g9231_regist_change_dialog_title);
        ((TextView) findViewById(R.id.g9231_regist_change_dialog).findViewById(R.id.dialog_message)).setText(R.string.g9231_regist_change_dialog_message);
        ((TextView) findViewById(R.id.g9231_regist_change_dialog).findViewById(R.id.dialog_button_1)).setText(R.string.g9231_regist_change_dialog_button1);
        ((TextView) findViewById(R.id.g9231_regist_change_dialog).findViewById(R.id.dialog_button_2)).setText(R.string.g9231_regist_change_dialog_button2);
        //日付選択ダイアログ：選択肢設定
        yearPicker = (NumberPicker) findViewById(R.id.dialog_year_month_picker)
                .findViewById(R.id.picker_2);
        // The range runs from the current year Y to Y+10. Stored expirations outside it are
        // wrapped or clamped by NumberPicker.setValue, depending on its wrap setting.
        yearPicker.setMinValue(Calendar.getInstance().get(Calendar.YEAR));
        yearPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR) + 10);
        monthPicker = (NumberPicker) findViewById(R.id.dialog_year_month_picker)
                .findViewById(R.id.picker_1);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        String cardExpiration = paymentData.cardExpiration;
        if (cardExpiration != null) {
            // Expects cardExpiration to be at least four characters, "YYMM". The year is rebuilt
            // on the current century, e.g. "3107" gives century base + 31 and month 7.
            String exY = cardExpiration.substring(0, 2);
            String exM = paymentData.cardExpiration.substring(2, 4);
            yearPicker.setValue(Calendar.getInstance().get(Calendar.YEAR) / 100 * 100 + AppUtils.toInteger(exY));
            monthPicker.setValue(AppUtils.toInteger(exM));
        } else {
            // Without a stored expiration, the picker opens on the current year and month.
            yearPicker.setValue(Calendar.getInstance().get(Calendar.YEAR));
            // Calendar.MONTH は0始まりのため1を加算
            monthPicker.setValue(Calendar.getInstance().get(Calendar.MONTH) + 1);
        }

        //登録確認ダイアログ ボタン1イベント
        ((TextView) findViewById(R.id.g9231_regist_change_dialog).findViewById(R.id.dialog_button_1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.g9231_regist_change_dialog).setVisibility(View.GONE);

                // Both confirm buttons run the same path. They differ only in the registerMyCard
                // value, "1" here and "2" below, sent with the request.
                paymentData.registerMyCard = "1";

                //クレジットカード更新/登録処理
                if (editMode) {
                    updateCard();
                } else {
                    registerCard();
                }
            }
        });

        //登録確認ダイアログ ボタン2イベント
        ((TextView) findViewById(R.id.g9231_regist_change_dialog).findViewById(R.id.dialog_button_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.g9231_regist_change_dialog).setVisibility(View.GONE);

                paymentData.registerMyCard = "2";

                //クレジットカード更新/登録処理
                if (editMode) {
                    updateCard();
                } else {
                    registerCard();
                }
            }
        });

        //日付選択ダイアログ外側タップ時挙動
        findViewById(R.id.dialog_year_month_picker).findViewById(R.id.dialog_outer_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picker has no confirm button. Tapping outside it is what commits the
                // scrolled values into the cell and paymentData.
                applyExpirationSelection();
            }
        });
    }

    //**********************************
    //各ボタン処理
    //**********************************
    private void finishScreen() {

        // Ends the activity with no result code. It is only reached from a successful register or
        // update.
        finish();
    }

    private void applyExpirationSelection() {

        // The visible text uses the format_year_month resource, while paymentData stores
        // zero-padded "YYMM". For example, year Y with Y%100 = 29 and month 7 stores "2907".
        expirationField.setInputText(getString(R.string.format_year_month, yearPicker.getValue() % 100, monthPicker.getValue()));

        paymentData.cardExpiration = String.format("%02d%02d", yearPicker.getValue() % 100, monthPicker.getValue());
        findViewById(R.id.dialog_year_month_picker).setVisibility(View.GONE);
    }

    private void showExpiration() {

        // Splits the stored "YYMM" and shows it as "MM/YY", e.g. "2907" appears as "07/29".
        if (paymentData.cardExpiration != null) {
            String year = paymentData.cardExpiration.substring(0, 2);
            String month = paymentData.cardExpiration.substring(2, 4);
            expirationField.setInputText(String.format("%s/%s", month, year));
        }
    }

    private void registerCard() {

        // The text fields are copied only at request time. Company and expiration were already put
        // into paymentData by their own handlers.
        paymentData.cardNo = cardNumberField.getInputText();
        paymentData.cardHolderName = cardHolderField.getInputText();

        PaymentApi paymentApi = new PaymentApi();
        paymentApi.registerCard(paymentData, new JsonResponseHandler(G9231_CreditResistChangeActivity.this) {
            @Override
            public void onResponse(int statusCode, JSONObject response) {
                finishUnlessRefused(response);
            }
        });
    }

    private void updateCard() {

        // Same copy as in registerCard, followed by the update call. Both share
        // finishUnlessRefused for the reply.
        paymentData.cardNo = cardNumberField.getInputText();
        paymentData.cardHolderName = cardHolderField.getInputText();

        PaymentApi paymentApi = new PaymentApi();
        paymentApi.updateCard(paymentData, new JsonResponseHandler(G9231_CreditResistChangeActivity.this) {

            @Override
            public void onResponse(int statusCode, JSONObject response) {
                finishUnlessRefused(response);
            }
        });
    }

    /**
     * Registration and update answer alike. Only status "1" counts as success. On failure, the
     * reason from the first invalid parameter is shown, falling back to the top-level message.
     */
    private void finishUnlessRefused(JSONObject response) {
        // optString returns "" when status is missing, so a reply without a status is treated as a
        // refusal.
        if (!TextUtils.equals(response.optString("status"), "1")) {

            final JSONArray params = response.optJSONArray("invalid_params");
            if (params != null && params.length() > 0) {
                final JSONObject param = params.optJSONObject(0);
                SingleButtonDialog dialog = new SingleButtonDialog();
                dialog.message = param.optString("reason");
                dialog.show(getSupportFragmentManager(), TAG);
            } else {
                SingleButtonDialog dialog = new SingleButtonDialog();
                dialog.message = response.optString("message");
                dialog.show(getSupportFragmentManager(), TAG);
            }
        } else {
            // OK
            finishScreen();
        }
    }

    private void openYearMonthPicker() {

        // Only shows the overlay. The pickers keep their last scrolled values, even uncommitted
        // ones, because they are preset once in onCreate.
        findViewById(R.id.dialog_year_month_picker).setVisibility(View.VISIBLE);
    }

    /**
     * クレジットカード登録有無確認
     */
    private void checkRegistrationStatus() {
        ToyoRentaApplication app = (ToyoRentaApplication) getApplication();
        // The choice mirrors editMode. The confirm overlay's buttons then pick between updateCard
        // and registerCard.
        final boolean registHistory = editMode;

        if (registHistory) {
            // 登録済みの場合は、カード登録済みダイアログにより登録変更処理を確認
            findViewById(R.id.g9231_regist_change_dialog).setVisibility(View.VISIBLE);

        } else {
            // 未登録の場合は、カード登録を実施する
            registerCard();
        }
    }

    /**
     * クレジットカード情報削除(ダイアログ連携時)
     */
    private void deleteCardFromDialog() {

        PaymentApi paymentApi = new PaymentApi();
        // Deletion goes by the cardIndex of the PaymentData passed in (the member comes from the
        // preferences). The delete button is wired only in edit mode, so this runs only there.
        paymentApi.deleteCard(
                paymentData.cardIndex, new JsonResponseHandler(G9231_CreditResistChangeActivity.this) {

                    @Override
                    public void onResponse(int statusCode, JSONObject response) {

                        // 削除確認ダイアログを非表示
                        findViewById(R.id.g9231_delete_confirm_dialog).setVisibility(View.GONE);

                        // A status other than "1" counts as failure. On success the completion
                        // overlay appears, and its button finishes the activity.
                        if (!TextUtils.equals(response.optString("status"), "1")) {
                            SingleButtonDialog dialog = new SingleButtonDialog();
                            dialog.message = response.optString("message");
                            dialog.show(getSupportFragmentManager(), TAG);
                            return;
                        }

                        // 削除結果成功ダイアログを表示
                        findViewById(R.id.g9231_complete_delete_dialog).setVisibility(View.VISIBLE);
                    }
                });
    }
}
