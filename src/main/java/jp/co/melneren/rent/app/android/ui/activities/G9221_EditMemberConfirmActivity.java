/*
 * Confirms edited member data before sending it, building on BaseConfirmActivity, which holds
 * memberData. setContentView loads a fixed layout and hides the login ID rows for One ID-linked
 * members, bindItemTitles fills those rows, and setupDialog retitles the completion dialog.
 * Tapping the floating bar's second item either shows a maintenance notice and then leaves with
 * result 100, or, when the session is valid, submits memberData through MemberApi. On success the
 * data is saved to the application and the completion panel is shown.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;

import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.common.DateRangeUtils;

import org.json.JSONObject;

import app.util.AppUtils;

import u0.MemberApi;

import app.net.JsonResponseHandler;

import app.dialog.SingleButtonDialog;

/**
 * g9221. Displays a Confirmation Screen when a user tries to change a membership information.
 */
public class G9221_EditMemberConfirmActivity extends BaseConfirmActivity {

    /**
     * onCreate event for the member information change screen.
     *
     * @param savedInstanceState a saved state set while the app is closed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((View)findViewById(R.id.g2922_floating_bar_item_2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the current time of day lies between the two times given by AppUtils, no
                // update is sent. The dialog's close handler then finishes with result 100, the
                // code the edit screen uses for a cancel.
                if (DateRangeUtils.isTimeOfDayBetween(AppUtils.getToday0429(), AppUtils.getToday0601())) {
                    SingleButtonDialog dialog = new SingleButtonDialog();
                    dialog.message = getString(R.string.g9100_login_maintenance_timezone_1);
                    dialog.show(getSupportFragmentManager(), "Maintenance");
                    dialog.closeListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setResult(100);
                            finish();
                        }
                    };
                } else if (ToyoRentaApplication.getInstance().isSessionValid()) {
                    submitChanges();
                }
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        // The passed resource id is ignored, and this layout is always used.
        super.setContentView(R.layout.activity_g9221_edit_member_confirm);
        // Hide not used content
        findViewById(R.id.g9222_not_visible_contents_1).setVisibility(View.GONE);
        findViewById(R.id.g9222_not_visible_contents_2).setVisibility(View.GONE);
        findViewById(R.id.g9221_default).setVisibility(View.VISIBLE);

        // Hide the login ID items for members linked with One ID.
        if (memberData.isOneIdLinked) {
            findViewById(R.id.g9221_item_1_1).setVisibility(View.GONE);
            findViewById(R.id.g9221_item_1_1_underline_view).setVisibility(View.GONE);
            findViewById(R.id.g9221_item_1_2).setVisibility(View.GONE);
            findViewById(R.id.g9221_item_1_2_underline_view).setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindItemTitles() {
        ((TextView)(findViewById(R.id.g9221_item_1_1).findViewById(R.id.cell_title))).setText(
                R.string.g9220_item_1
        );

        ((TextView)(findViewById(R.id.g9221_item_1_2).findViewById(R.id.cell_title))).setText(
                R.string.g9220_item_2
        );

        // As on the edit screen, row 1 shows the login ID from preferences and row 2 shows
        // memberData.loginId.
        String loginId = ToyoRentaPreference.getInstance(getApplicationContext()).getLoginId();

        ((TextView)findViewById(R.id.g9221_item_1_1).findViewById(R.id.cell_subtitle)).setText(loginId);
        ((TextView)findViewById(R.id.g9221_item_1_2).findViewById(R.id.cell_subtitle)).setText(memberData.loginId);
    }

    /**
     * Changes the contents presented by the completion dialog from the default.
     */
    @Override
    protected void setupDialog() {
        // The dialog title is blanked and the message is centred, so only the completion text is
        // visible.
        super.setupDialog();
        ((TextView) findViewById(R.id.g2922_complete_dialog).findViewById(R.id.dialog_title)).setText(
                ""
        );
        ((TextView) findViewById(R.id.g2922_complete_dialog).findViewById(R.id.dialog_message)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.g2922_complete_dialog).findViewById(R.id.dialog_message)).setText(
                R.string.g2922_complete_dialog_title
        );
    }

    /**
     * Shows the completion dialog.
     */
    private void showCompleteDialog() {
        findViewById(R.id.g2922_complete_dialog).setVisibility(View.VISIBLE);
    }

    /**
     * Sends data to the backend.
     */
    private void submitChanges() {
        // Only onSuccess is handled in this class. memberData is therefore saved to the
        // application only after a successful response, and a failed update never reaches
        // saveMemberData.
        new MemberApi().updateMember(memberData, "1", new JsonResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A membership information will be saved on the app.
                ((ToyoRentaApplication)G9221_EditMemberConfirmActivity.this.getApplication()).saveMemberData(G9221_EditMemberConfirmActivity.this.memberData);
                // A dialog will be displayed.
                showCompleteDialog();
            }
        });
    }
}
