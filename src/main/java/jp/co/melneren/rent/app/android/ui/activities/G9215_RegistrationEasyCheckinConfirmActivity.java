/*
 * Confirm screen of the easy registration flow. Its header back button finishes with result 202.
 * Its submit button goes through ConfirmClickListener: inside the maintenance time window it shows
 * a single-button dialog whose OK is handled by ConfirmDialogListener, and otherwise it submits
 * the registration through the base class. The UserData captured at creation is passed down that
 * listener chain.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.dialog.SingleButtonDialog;
import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.DateRangeUtils;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.entity.UserData;

/**
 * 簡単登録　登録確認画面
 */
public class G9215_RegistrationEasyCheckinConfirmActivity extends G2935_RegistrationEasyCheckinConfirmActivity {

    @Override
    protected void setupBackButton(){
        ((TextView)findViewById(R.id.header_01).findViewById(R.id.label_text)).setGravity(Gravity.CENTER);
        ((TextView)findViewById(R.id.header_01).findViewById(R.id.label_text)).setText(R.string.header_back_update);
        findViewById(R.id.header_01).findViewById(R.id.header_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(202);
                finish();
            }
        });
    }

    @Override
    protected void setupHeaderTitle(){
        ((TextView)findViewById(R.id.footer).findViewById(R.id.footer_title)).setText(R.string.header_easy_checkin_confirm);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The reference is taken once here and handed to the listener chain, which reads it when
        // the maintenance dialog's OK is pressed.
        UserData userData = ((ToyoRentaApplication) getApplication()).getUserData();

        findViewById(R.id.submit_btn).setOnClickListener(new ConfirmClickListener(G9215_RegistrationEasyCheckinConfirmActivity.this, userData));
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.g9215_toyo_rental_app_registration_easy_checkin_confirm);
    }

    /*
    簡単登録のメインフローでのリスナー
     */
    static class ConfirmClickListener implements View.OnClickListener {
        final G9215_RegistrationEasyCheckinConfirmActivity owner;
        final UserData userData;
        ConfirmClickListener(G9215_RegistrationEasyCheckinConfirmActivity owner, UserData userData) {
            this.owner = owner;
            this.userData = userData;
        }

        @Override
        public void onClick(View v) {
            G9215_RegistrationEasyCheckinConfirmActivity activity = owner;

            // メンテナンス時間帯かどうかを先にチェックする
            if (DateRangeUtils.isTimeOfDayBetween(AppUtils.getToday0429(), AppUtils.getToday0601())) {
                SingleButtonDialog dialog = new SingleButtonDialog();
                dialog.message = activity.getString(R.string.dialog_maintenance_error_content_g9215);

                dialog.show(activity.getSupportFragmentManager(), "Maintenance");

                // ConfirmDialogListener receives this listener so it can reach owner and userData,
                // and receives the dialog so the later cancel path can dismiss it.
                dialog.buttonListener = new ConfirmDialogListener(this, activity,dialog);
            } else {
                owner.submitEasyCheckin();
            }
        }
    }
}
