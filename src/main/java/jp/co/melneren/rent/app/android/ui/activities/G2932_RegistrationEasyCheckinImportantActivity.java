/*
 * Important-notice screen that must be scrolled to the end before it can be accepted. The
 * ExpandableScrollView listener sets scrolledToBottom and restyles the accept button, and
 * accepting then finishes with RESULT_OK. The title-bar help button is relabelled and handled by
 * ConfirmButtonListener, which reads the user field to choose its dialog. Results 100, 202 and 203
 * from started activities are forwarded to the caller.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.base.ResultForwardActivity;
import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.entity.UserData;
import jp.co.melneren.rent.app.android.views.ExpandableScrollView;

public class G2932_RegistrationEasyCheckinImportantActivity extends ResultForwardActivity {


    /**
     * Only the scroll listener sets this, and only to true; nothing here resets it, so one scroll
     * to the end enables accept for the rest of the activity's life.
     */
    private boolean scrolledToBottom = false;
    /**
     * Package-private so ConfirmButtonListener can read isMustRegEasyCheckin; it is assigned in
     * onCreate before any button can be tapped.
     */
    UserData user;

    protected void setupConfirmButton() {
        findViewById(R.id.g2932_btnAccept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before the end of the text has been reached do nothing.
                if (scrolledToBottom) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    protected void setupDeclineButton() {
        findViewById(R.id.vgTitle).findViewById(R.id.vg_title_btnBack).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.vgTitle).findViewById(R.id.vg_title_btnHelp)).setText(2131952689);
        // The help button slot is reused for this screen's decline action, so its clicks go to
        // ConfirmButtonListener.
        findViewById(R.id.vgTitle).findViewById(R.id.vg_title_btnHelp).setOnClickListener(new ConfirmButtonListener(G2932_RegistrationEasyCheckinImportantActivity.this));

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
            setResult(resultCode);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131624001);

        ToyoRentaApplication application = ToyoRentaApplication.getInstance();
        user = application.getUserData();

        ((TextView) findViewById(R.id.vgTitle).findViewById(R.id.vg_title_lblTitle)).setText(2131952367);
        setupDeclineButton();
        setupConfirmButton();

        ((TextView) findViewById(R.id.g2932_message)).setText(AppUtils.fromHtml(getString(2131952354)));
        // Non-gold members see g2932_big and gold members see g2932_small; exactly one of the two
        // is visible.
        if (!user.isGoldMember) {
            findViewById(R.id.g2932_big).setVisibility(View.VISIBLE);
            findViewById(R.id.g2932_small).setVisibility(View.GONE);
        } else {
            findViewById(R.id.g2932_big).setVisibility(View.GONE);
            findViewById(R.id.g2932_small).setVisibility(View.VISIBLE);
        }

        ((ExpandableScrollView) findViewById(R.id.g2932_scroll)).setScrollToBottomListener(new ExpandableScrollView.ScrollToBottomListener() {
            @Override
            public void onScrollToBottom(ExpandableScrollView view) {
                scrolledToBottom = true;
                TextView btn = findViewById(R.id.g2932_btnAccept);
                // Besides the new background and clickability, the text colour is replaced with a
                // state selector.
                btn.setBackgroundResource(2131231135);
                btn.setClickable(true);
                // Rows are matched in order, so a button that is not enabled picks the second
                // colour; every enabled state picks the first.
                ColorStateList colors = new ColorStateList(new int[][]{
                        new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_enabled, android.R.attr.state_pressed},
                        new int[]{}
                }, new int[] {
                        ContextCompat.getColor(ToyoRentaApplication.getContext(), 2131100029),
                        ContextCompat.getColor(ToyoRentaApplication.getContext(), 2131100030),
                        ContextCompat.getColor(ToyoRentaApplication.getContext(), 2131100029),
                        ContextCompat.getColor(ToyoRentaApplication.getContext(), 2131100029)
                });

                btn.setTextColor(colors);
            }
        });

    }


}
