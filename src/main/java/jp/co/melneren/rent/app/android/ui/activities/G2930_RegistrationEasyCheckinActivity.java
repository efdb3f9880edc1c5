/*
 * Screen offering easy check-in registration, whose behaviour depends on the isMustRegEasyCheckin
 * flag of the application's UserData. When registration is mandatory, the skip button is hidden,
 * back presses are swallowed and a notice banner is shown. Otherwise, skip and back close the
 * screen. Register opens G2931_RegistrationEasyCheckinInputActivity with the user data, or shows a
 * notice dialog inside the AppUtils time range. Results 100, 202 and 203 from started activities
 * are passed on to the caller.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import app.base.ResultForwardActivity;
import app.dialog.SingleButtonDialog;
import app.dialog.TwoButtonDialog;
import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.DateRangeUtils;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.entity.UserData;

public class G2930_RegistrationEasyCheckinActivity extends ResultForwardActivity {
    /**
     * Created enabled and registered in onCreate, so it replaces the default back behaviour; when
     * registration is mandatory, a back press does nothing at all.
     */
    private final OnBackPressedCallback backPressCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            ToyoRentaApplication application = (ToyoRentaApplication) getApplication();
            UserData user = application.getUserData();
            if (!user.isMustRegEasyCheckin()) {
                finish();
            }
        }
    };

    protected void setupRegistrationButton() {
        findViewById(R.id.g2930_vgButtons).setVisibility(View.VISIBLE);
        // The second skip button is hidden here in every case; only g2930_btnSkip can become
        // visible.
        findViewById(R.id.g2930_btnSkip2).setVisibility(View.GONE);
        ToyoRentaApplication application = (ToyoRentaApplication) getApplication();
        UserData userData = application.getUserData();
        if (userData.isMustRegEasyCheckin()) {
            findViewById(R.id.g2930_btnSkip).setVisibility(View.GONE);
        } else {
            findViewById(R.id.g2930_btnSkip).setVisibility(View.VISIBLE);
            // Skipping returns result code 100, the same code onActivityResult forwards from the
            // input screen.
            findViewById(R.id.g2930_btnSkip).setOnClickListener(v -> {
                setResult(100);
                finish();

            });
        }
        findViewById(R.id.g2930_btnRegister).setOnClickListener(v -> {
            // Inside the time-of-day range from the two AppUtils values, registration is refused
            // with a notice dialog instead of opening the input screen.
            if (DateRangeUtils.isTimeOfDayBetween(AppUtils.getToday0429(), AppUtils.getToday0601())) {
                SingleButtonDialog dialog2 = new SingleButtonDialog();
                dialog2.message = getString(2131952598);
                dialog2.show(getSupportFragmentManager(), "Maintenance");
                // Uses the UserData reference fetched when the buttons were set up. Closing the
                // notice ends the screen with 100 when registration is optional. When it is
                // mandatory, a second dialog either ends the screen with result 2 or closes both
                // dialogs so the user stays.
                dialog2.buttonListener = view -> {
                    if (userData.isMustRegEasyCheckin()) {
                        TwoButtonDialog denyGold = new TwoButtonDialog();
                        denyGold.message = getString(2131952311);
                        denyGold.show(getSupportFragmentManager(), "Maintenance-Goldmember");
                        denyGold.firstButtonListener = v1 -> {
                            setResult(2);
                            finish();
                        };
                        denyGold.secondButtonListener = v1 -> {
                            denyGold.dismiss();
                            dialog2.dismiss();
                        };
                    } else {
                        setResult(100);
                        finish();
                    }
                };
            } else {
                // The user data travels as the USER_DATA extra, and the input screen's result
                // returns to onActivityResult under request 100.
                Intent input = new Intent(v.getContext(), G2931_RegistrationEasyCheckinInputActivity.class);
                ToyoRentaApplication app = (ToyoRentaApplication) getApplication();
                UserData user1 = app.getUserData();
                input.putExtra("USER_DATA", user1);
                startActivityForResult(input, 100);
            }
        });


    }

    protected void setupTitleBar() {
        setupNoticeBanner();

        ((TextView) findViewById(R.id.vgTitle).findViewById(R.id.vg_title_lblTitle)).setText(2131952324);
        findViewById(R.id.vgTitle).findViewById(R.id.vg_title_btnBack).setVisibility(View.INVISIBLE);
        findViewById(R.id.vgTitle).findViewById(R.id.vg_title_btnHelp).setVisibility(View.INVISIBLE);
    }

    protected void setupTitle() {

        ((TextView) findViewById(R.id.topTitle)).setText(getString(2131952302));

    }

    protected void setupNoticeBanner() {
        ToyoRentaApplication application = (ToyoRentaApplication) getApplication();
        UserData userData = application.getUserData();
        // The banner is set up and shown only for users who must register; otherwise it keeps its
        // layout visibility.
        if (userData.isMustRegEasyCheckin()) {
            View noticeBanner = findViewById(R.id.notice_banner);
            ((TextView) noticeBanner.findViewById(R.id.lblBannerText)).setText(2131952612);
            ((TextView) noticeBanner.findViewById(R.id.lblBannerText)).setGravity(Gravity.CENTER);
            // Dismissing uses GONE, so the banner also gives up its space in the layout.
            noticeBanner.findViewById(R.id.btnDismiss).setOnClickListener(v -> noticeBanner.setVisibility(View.GONE));
            noticeBanner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // キャンセル時は何もしない
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        // 所定の結果コードの場合は結果を返して自身を閉じる
        if (resultCode == 100 || resultCode == 202 || resultCode == 203) {
            // The same code is returned unchanged; for example, 203 from the input screen reaches
            // the caller as 203.
            setResult(resultCode);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131623999);
        // Each setup method looks views up, so all of them must run after setContentView;
        // setupTitleBar also prepares the notice banner.
        setupTitleBar();
        setupRegistrationButton();
        setupTitle();

        // Registered with this activity as lifecycle owner, so the callback is removed
        // automatically when the activity is destroyed.
        getOnBackPressedDispatcher().addCallback(this, backPressCallback);

    }



}
