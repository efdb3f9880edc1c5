/*
 * Important-notice screen of the easy registration flow. It hides the second footer button,
 * relabels the first as "not now" and wires a confirmation modal. "Not now" finishes with result
 * 100 unless the user data requires easy check-in registration, in which case the modal appears.
 * The modal's confirm button logs out through ImportantSubmitListener and its cancel button hides
 * the modal again.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;

public class G9212_RegistrationEasyCheckinImportantActivity extends G2932_RegistrationEasyCheckinImportantActivity {

    @Override
    protected void setupDeclineButton() {
        View a = findViewById(R.id.modal_view_important);

        TextView titleView = a.findViewById(R.id.label_text);
        titleView.setText(R.string.msg_dialog_title);

        findViewById(R.id.footer).findViewById(R.id.fdr_btn_02).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.footer).findViewById(R.id.fdr_btn_01)).setText(R.string.footer_button_not_now_register);
        findViewById(R.id.footer).findViewById(R.id.fdr_btn_01).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the input screen, this reads the user data through the application
                // singleton instead of getApplication().
                if (ToyoRentaApplication.getInstance().getUserData().isMustRegEasyCheckin()) {
                    // 簡単登録が必須の場合は確認モーダルを表示
                    a.setVisibility(View.VISIBLE);
                } else {
                    setResult(100);
                    finish();
                }

            }
        });

        a.findViewById(R.id.sng_btn).setOnClickListener(new ImportantSubmitListener(G9212_RegistrationEasyCheckinImportantActivity.this, a));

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
    public void setContentView(int layoutResID) {
        // Ignores layoutResID and always sets this screen's own layout.
        super.setContentView(R.layout.g9212_toyo_rental_app_registration_easy_checkin_important);
    }
}
