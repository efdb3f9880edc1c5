/*
 * Confirm screen for editing existing easy check-in data. Both the header back button and the
 * submit button first check the maintenance time window. Outside the window, back finishes with
 * result 202 and submit calls the base submitEasyCheckin. Inside it, a single-button dialog
 * appears. For back, that dialog's OK finishes with result 100. For submit, its OK either finishes
 * with result 100 or, when the user data requires easy check-in registration, opens a two-button
 * dialog. That dialog's first button finishes with result 2 and its second closes both dialogs.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.base.BaseActivity;
import app.dialog.SingleButtonDialog;
import app.dialog.TwoButtonDialog;
import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.DateRangeUtils;
import jp.co.melneren.rent.app.android.entity.UserData;

public class G9223_EditEasyCheckinConfirmActivity extends G2935_RegistrationEasyCheckinConfirmActivity {

    @Override
    protected void setupBackButton(){
        ((TextView)findViewById(R.id.header_01).findViewById(R.id.label_text)).setGravity(Gravity.CENTER);
        ((TextView)findViewById(R.id.header_01).findViewById(R.id.label_text)).setText(R.string.header_back_update);
        findViewById(R.id.header_01).findViewById(R.id.header_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // メンテナンス時間帯かどうかを先にチェックする
                if (DateRangeUtils.isTimeOfDayBetween(AppUtils.getToday0429(), AppUtils.getToday0601())) {
                    SingleButtonDialog dialog = new SingleButtonDialog();
                    dialog.message = getString(R.string.dialog_maintenance_error_content_g9215);
                    dialog.show(getSupportFragmentManager(), "Maintenance");
                    dialog.buttonListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setResult(100);
                            finish();
                        }
                    };
                } else {
                    setResult(202);
                    finish();
                }

            }
        });
    }

    @Override
    protected void setupHeaderTitle(){
        ((TextView)findViewById(R.id.footer).findViewById(R.id.footer_title)).setText(R.string.header_easy_checkin_confirm_conf);

        // Both footer buttons are hidden here and given no new click handlers, unlike on the input
        // screens.
        findViewById(R.id.footer).findViewById(R.id.fdr_btn_02).setVisibility(View.INVISIBLE);
        findViewById(R.id.footer).findViewById(R.id.fdr_btn_01).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before calling super.onCreate, so the flag is already true while the base setup
        // runs.
        this.isExisting = true;

        super.onCreate(savedInstanceState);

        // Taken once here and read inside the nested dialog listener when the maintenance dialog's
        // OK is pressed.
        UserData userData = ((ToyoRentaApplication) getApplication()).getUserData();

        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseActivity activity = G9223_EditEasyCheckinConfirmActivity.this;

                // メンテナンス時間帯かどうかを先にチェックする
                if (DateRangeUtils.isTimeOfDayBetween(AppUtils.getToday0429(), AppUtils.getToday0601())) {
                    SingleButtonDialog dialog = new SingleButtonDialog();
                    // Uses the general maintenance message, whereas the back button here and the
                    // G9215 screen use the g9215 variant.
                    dialog.message = activity.getString(R.string.dialog_maintenance_error_content);
                    dialog.show(activity.getSupportFragmentManager(), "Maintenance");
                    dialog.buttonListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 追加のダイアログを出す
                            if (userData.isMustRegEasyCheckin()) {

                                TwoButtonDialog twoButtonDialog = new TwoButtonDialog();
                                twoButtonDialog.message = activity.getString(R.string.dialog_maintenance_error_content_g9222);
                                twoButtonDialog.show(activity.getSupportFragmentManager(), "Maintenance-Goldmember");

                                // 「はい」を押した場合
                                twoButtonDialog.firstButtonListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 元の画面に戻る
                                        setResult(2);
                                        finish();
                                    }
                                };

                                // 「いいえ」を押した場合
                                twoButtonDialog.secondButtonListener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // ダイアログ２つ閉じる
                                        twoButtonDialog.dismiss();
                                        // Dismissing only the two-button dialog would leave the
                                        // maintenance dialog still open underneath.
                                        dialog.dismiss();
                                    }
                                };

                            } else {
                                // Finishes with 100, the same code the back-button maintenance
                                // path uses.
                                setResult(100);
                                finish();
                            }
                        }
                    };
                } else {
                    // Outside the maintenance window, the edit is submitted through the base
                    // class.
                    submitEasyCheckin();
                }
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // Ignores layoutResID and always sets this screen's own layout.
        super.setContentView(R.layout.g9223_toyo_rental_app_edit_easy_checkin_confirm);
    }

}
