/*
 * Agreement screen of the easy registration flow. Its second footer button finishes with result
 * 100, or shows the confirmation modal when the user data requires easy check-in registration. The
 * modal's confirm button logs out through AgreementSubmitListener, which closes the modal and
 * finishes after the response. The modal's cancel button just hides it.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;

/**
 * 簡単登録　規約貸出
 */

public class G9213_RegistrationEasyCheckinAgreementActivity extends G2933_RegistrationEasyCheckinAgreementActivity {

    @Override
    protected void setupAgreementButton() {
        View a = findViewById(R.id.modal_view_agreement);

        TextView titleView = a.findViewById(R.id.label_text);
        titleView.setText(R.string.msg_dialog_title);

        // This method changes neither footer button's visibility nor its label; it only replaces
        // the second button's click handler.
        findViewById(R.id.footer).findViewById(R.id.fdr_btn_02).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ToyoRentaApplication.getInstance().getUserData().isMustRegEasyCheckin()) {
                    // 簡単登録が必須の場合は確認モーダルを表示
                    a.setVisibility(View.VISIBLE);
                } else {
                    setResult(100);
                    finish();
                }

            }
        });

        a.findViewById(R.id.sng_btn).setOnClickListener(new AgreementSubmitListener(G9213_RegistrationEasyCheckinAgreementActivity.this, a));

        a.findViewById(R.id.cnl_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                a.setVisibility(View.GONE);
            }
        });

    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID ) {
        // Always sets this screen's layout, whatever ID is passed.
        super.setContentView(R.layout.g9213_toyo_rental_app_registration_easy_checkin_agreement);
    }
}
