/*
 * Lets the user choose how many miles to apply to the reservation held by the application object,
 * and returns that count to the calling screen. onCreate reads the current selection from the
 * intent extras, requests the member's available miles, and builds three choices: none, all miles,
 * or a typed amount. The complete button checks the choice against the available miles and the
 * reservation's total fee, then returns the count as the "USE_MILE" extra and finishes.
 * availableMile stays 0 until the mile API response arrives; the handler then fills it and calls
 * updateRadioState, which enables or disables the choices.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.views.ItemListCellEdit;
import jp.co.melneren.rent.app.android.views.ItemListCellEditRadio;

import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.common.Logger;

import org.json.JSONObject;

import app.base.BaseActivity;
import app.dialog.ApiErrorDialog;
import app.dialog.SingleButtonDialog;
import app.util.AppUtils;
import app.api.MileApi;
import app.net.JsonResponseHandler;

/**
 * ポイント入力画面
 */
public class G2957_MileActivity extends BaseActivity {
    /**
     * Also used as the fragment tag when the over-fee SingleButtonDialog is shown.
     */
    public static final String TAG = "G2957_MileActivity";

    // 利用可能なマイル数
    private int availableMile = 0;

    // 使用するポイント数
    private int useMile = 0;

    // 以前使用したマイル数
    private int beforeMile = 0;

    // 新規予約か否か
    private boolean isNewReserve = true;

    /**
     * The "none" choice; checking it sets useMile to 0 on completion.
     */
    private RadioButton mileRadio;
    private RadioButton fullUseRadio;
    /**
     * Custom-amount cell with its own radio and numeric edit field; its text is parsed only when
     * its radio is the checked one.
     */
    private ItemListCellEditRadio mileCell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 使用するマイル数を取得
        useMile = this.getIntent().getIntExtra("USE_MILE", 0);
        // Miles already applied to this reservation; only added back to the available count when
        // editing an existing reservation.
        beforeMile = this.getIntent().getIntExtra("BEFORE_MILE", 0);
        isNewReserve = this.getIntent().getBooleanExtra("IS_NEW_RESERVE", true);

        // 利用可能なマイル数を取得
        loadAvailableMile();

        this.setContentView(R.layout.activity_g2957_mile);

        // 画面タイトル設定
        ((TextView) this.findViewById(R.id.view_header).findViewById(R.id.header_title)).setText(R.string.g2957_title);
        // 画面左上ボタン
        ((TextView) this.findViewById(R.id.view_header).findViewById(R.id.header_left_button)).setText(R.string.header_cancel);
        // 画面右上ボタン
        ((TextView) this.findViewById(R.id.view_header).findViewById(R.id.header_right_button)).setText(R.string.header_complete);
        // ////////////////////////////
        // 入力エラーダイアログ関連

        // タイトル
        ((TextView) this.findViewById(R.id.g2920_input_error_dialog).findViewById(R.id.dialog_title)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorMain));
        ((TextView) this.findViewById(R.id.g2920_input_error_dialog).findViewById(R.id.dialog_title)).setText(R.string.input_error_dialog_title);
        // エラーメッセージ
        ((TextView) this.findViewById(R.id.g2920_input_error_dialog).findViewById(R.id.dialog_message)).setText(R.string.input_error_dialog_message);

        // /////////////////////////
        // ボタン
        // 画面左上ボタン（キャンセルボタン）
        this.findViewById(R.id.view_header).findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so the caller gets the default canceled
                // result and keeps its previous mile value.
                G2957_MileActivity.this.finish();
            }
        });
        // 画面右上ボタン（完了）
        this.findViewById(R.id.view_header).findViewById(R.id.header_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 入力チェック（true のときエラーダイアログを表示する）
                ItemListCellEditRadio item = mileCell;
                // The cell's own validation result is the starting error flag; the checks below
                // can only set it to true, never clear it.
                boolean showDialog = item.validate(true);

                if (mileRadio.isChecked()) {
                    // Choosing "none" ignores any text still in the custom field.
                    useMile = 0;
                } else if (fullUseRadio.isChecked()) {
                    // Uses whatever availableMile holds now, which is 0 if the mile API has not
                    // answered yet.
                    useMile = availableMile;
                } else if (mileCell.isEditChecked()) {

                    if(TextUtils.isEmpty(mileCell.getInputText())){
                        // An empty field counts as an input error instead of being read as 0.
                        showDialog = true;
                    }else{
                        try {
                            // Commas are stripped so grouped input such as "1,200" parses to 1200;
                            // non-numeric text keeps the old useMile and sets the error flag.
                            useMile = Integer.parseInt(mileCell.getInputText().replace(",", ""));
                        } catch (NumberFormatException e) {
                            showDialog = true;
                        }
                    }

                    // A typed amount above the available balance is rejected, e.g. 150 typed with
                    // 130 available shows the error overlay.
                    if (useMile > availableMile) {
                        showDialog = true;
                    }
                }

                // 入力エラーダイアログ表示
                if (showDialog) {
                    // Shows the inline error overlay; the screen stays open and no result is set.
                    G2957_MileActivity.this.findViewById(R.id.g2920_input_error_dialog).setVisibility(View.VISIBLE);

                } else {
                    ReserveDatas datas = ToyoRentaApplication.getInstance().getReserveDatas();

                    // カード払いでマイルが料金を超える場合は警告を表示する
                    int totalFee = datas.totalFee;
                    // Each mile counts as 50 when compared with the total fee.
                    int mileFee = useMile * 50;
                    // For card payment any mile value above the fee is refused: the dialog is
                    // shown and the return leaves the screen open with no result set.
                    if (ReserveDatas.PAYMENT_METHOD_NOT_CARD != datas.paymentMethod
                            && (totalFee - mileFee) < 0) {
                        // 料金をマイルが超えるため使用できません。
                        SingleButtonDialog dialog = new SingleButtonDialog();
                        dialog.message = G2957_MileActivity.this.getString(R.string.g2957_error_mile_over_fee);
                        dialog.show(G2957_MileActivity.this.getSupportFragmentManager(), TAG);
                        return;
                    }

                    // マイルが料金を大きく超える場合は料金分に切り上げる
                    if ((totalFee - mileFee) < -50) {
                        // Only reached for non-card payment, because card payment with a negative
                        // difference already returned. Example: totalFee 1020, useMile 30 gives
                        // 1500, difference -480, so useMile becomes ceil(20.4) = 21. With useMile
                        // 21 the difference is only -30, so it is kept.
                        double over = Math.ceil(totalFee / 50.0);
                        useMile = (int) over;
                    }

                    // 利用するマイル数をintentで返す
                    Intent intent = new Intent();
                    intent.putExtra("USE_MILE", useMile);
                    // The caller receives only the mile count; the reservation data is not changed
                    // here.
                    G2957_MileActivity.this.setResult(RESULT_OK, intent);

                    // 今のアクティビティを閉じる
                    G2957_MileActivity.this.finish();
                }
            }
        });

        // 入力エラーダイヤログOKボタン
        G2957_MileActivity.this.findViewById(R.id.g2920_input_error_dialog).findViewById(R.id.dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the overlay so the user can correct the input and press complete again.
                G2957_MileActivity.this.findViewById(R.id.g2920_input_error_dialog).setVisibility(View.GONE);
            }
        });

        // 利用可能マイル（見出し）
        ((TextView) this.findViewById(R.id.g2957_item_0_1).findViewById(R.id.cell_title)).setText(R.string.g2957_item_0_1);

        // ラジオボタンとセルの関連
        mileRadio = (RadioButton) this.findViewById(R.id.g2957_item_1_1).findViewById(R.id.cell_radio);
        // Both radios are looked up inside their cell views by the shared cell_radio id.
        fullUseRadio = (RadioButton) this.findViewById(R.id.g2957_item_1_2).findViewById(R.id.cell_radio);

        mileCell = (ItemListCellEditRadio) this.findViewById(R.id.g2957_item_1_3);


        // ラジオボタン
        mileRadio.setText(R.string.g2957_item_1_1);
        fullUseRadio.setText(R.string.g2957_item_1_2);
        // Numeric input without a hint; the unit label is set separately on the cell's cell_unit
        // view.
        mileCell.setupCellWithoutHint(ItemListCellEdit.InputType.Numeric,
                false,
                R.string.g2957_item_1_3);
        ((TextView) mileCell.findViewById(R.id.cell_unit)).setText(R.string.g2957_item_1_3_unit);

        // 注釈
        String baseString = getString(R.string.g2957_item_1_4);

        SpannableStringBuilder captionBuilder = new SpannableStringBuilder();
        // With more than one car, a colored notice is placed before the caption and both "use
        // miles" choices are disabled, leaving only "none".
        if(ToyoRentaApplication.getInstance().getReserveDatas().carCount > 1){
            captionBuilder.append(AppUtils.buildColoredMessage(this, getString(R.string.g2957_over_car_count)));

            captionBuilder.append("\n\n");

            fullUseRadio.setEnabled(false);
            mileCell.findViewById(R.id.cell_radio).setEnabled(false);
            mileCell.findViewById(R.id.cell_edit).setEnabled(false);
        }

        // The base caption always comes last, after the optional multi-car notice.
        captionBuilder.append(baseString);

        ((TextView) this.findViewById(R.id.g2957_item_1_4).findViewById(R.id.cell_title)).setText(captionBuilder);

        // マイル利用
        ((TextView) this.findViewById(R.id.g2957_item_1_5).findViewById(R.id.cell_title)).setText(R.string.g2957_item_1_5);

        if (useMile > 0) {
            // Prefills the custom field with the amount passed in, so reopening the screen shows
            // the previous choice.
            mileCell.setInputText(AppUtils.formatNumber(useMile));
        }

        // Runs before the change listeners are attached, so this first check does not trigger the
        // unchecking below; later calls from the API handler do.
        updateRadioState();

        // 画面遷移後 ラジオボタンタップ
        mileRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each of the three listeners unchecks the other two, so at most one choice stays
                // checked.
                if (isChecked) {
                    // 排他制御必要
                    fullUseRadio.setChecked(false);
                    mileCell.setChecked(false);
                }
            }
        });

        // 画面遷移後　全額利用タップ
        fullUseRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 排他制御必要
                    mileRadio.setChecked(false);
                    mileCell.setChecked(false);
                }
            }
        });

        // 画面遷移後 金額タップ
        mileCell.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 排他制御必要
                    mileRadio.setChecked(false);
                    fullUseRadio.setChecked(false);
                }
            }
        });
    }

    /**
     * 利用可能なマイル数の取得
     */
    private void loadAvailableMile() {
        // The stored login id identifies the member whose miles are requested.
        String memberId = ToyoRentaPreference.getInstance(this).getLoginId();
        MileApi apiClient2 = new MileApi();

        apiClient2.getMile(memberId, new JsonResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, JSONObject json) {
                try {
                    // optJSONObject returns null when "data" is missing, which throws here and
                    // goes to the catch; a missing "availableMile" reads as 0.
                    int harfAvailableMile = json.optJSONObject("data").optInt("availableMile");

                    // 登録時のポイント数を維持させ、利用できるポイント数を計算する
                    if (isNewReserve) {
                        availableMile = harfAvailableMile;
                    } else {
                        // Editing adds back the miles this reservation already holds, e.g. 100
                        // from the API plus beforeMile 30 gives 130.
                        availableMile = harfAvailableMile + beforeMile;
                    }

                    // Shows both the mile count and its value at 50 each, e.g. 130 miles shows
                    // 6500.
                    int totalMile = availableMile * 50;
                    TextView mileText = (TextView) G2957_MileActivity.this.findViewById(R.id.g2957_item_0_1).findViewById(R.id.cell_subtitle);
                    mileText.setText(G2957_MileActivity.this.getString(R.string.g2957_mile_text_2, availableMile, totalMile));

                    TextView fullText = (TextView) G2957_MileActivity.this.findViewById(R.id.g2957_item_1_2).findViewById(R.id.cell_subtitle);
                    fullText.setText(G2957_MileActivity.this.getString(R.string.g2957_mile_text_1, availableMile));

                    // Re-evaluates enabled state now that availableMile is known; until then the
                    // use-miles choices stay disabled.
                    updateRadioState();

                } catch (Exception e) {
                    Logger.errorWithThrowable("", e);
                    // Any failure in parsing or updating the views is logged and shown with the
                    // raw response.
                    ApiErrorDialog.newInstance(e.getMessage(), json.toString()).show(G2957_MileActivity.this.getSupportFragmentManager(), ApiErrorDialog.class.getName());
                }
            }
        });
    }

    private void updateRadioState() {
        ReserveDatas datas = ToyoRentaApplication.getInstance().getReserveDatas();
        // Disabled when more than one car is booked or no miles are available; otherwise enabled.
        if (1 < datas.carCount || availableMile <= 0) {
            fullUseRadio.setEnabled(false);
            mileCell.findViewById(R.id.cell_radio).setEnabled(false);
            mileCell.findViewById(R.id.cell_edit).setEnabled(false);
        } else {
            fullUseRadio.setEnabled(true);
            mileCell.findViewById(R.id.cell_radio).setEnabled(true);
            mileCell.findViewById(R.id.cell_edit).setEnabled(true);
        }

        // Picks the custom cell for any positive amount and "none" for 0; it never checks the
        // "all" choice, even when useMile equals availableMile.
        if (useMile > 0) {
            mileCell.setChecked(true);
        } else {
            mileRadio.setChecked(true);
        }

    }

}
