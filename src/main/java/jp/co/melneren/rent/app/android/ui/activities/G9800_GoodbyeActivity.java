/*
 * Lets a logged-in member review account details and withdraw their membership. onCreate fills a
 * five-row list: the preference login id, the UserData login id, name, available miles and a
 * session duration. It hides the first two rows for One-ID-linked users and wires the floating bar
 * to a confirm dialog. onStart re-fetches the name and mile rows from the server each time the
 * screen becomes visible. Withdrawal runs through a confirm dialog, a maintenance-time check,
 * withdrawCustomer, a completion dialog, logout, nulling the "makingReserveData" preference, then
 * finish; goodbyeCallback carries the flow from the API response onward.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.entity.UserData;

import app.base.BaseActivity;

import app.net.JsonResponseHandler;
import app.api.CustomerApi;
import app.api.MileApi;

import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.logic.LoginBusiness;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.DateRangeUtils;

import app.dialog.TwoButtonDialog;
import app.dialog.ApiErrorDialog;
import app.dialog.SingleButtonDialog;

import org.json.JSONObject;

import session.SessionDuration;

import app.util.AppUtils;

public class G9800_GoodbyeActivity extends BaseActivity {

    /**
     * Runs after the withdraw request responds; the status argument is not checked, so any
     * response delivered here shows the completion dialog. Logout only starts when the user taps
     * OK, and the screen finishes only after the logout call itself responds.
     */
    JsonResponseHandler goodbyeCallback = new JsonResponseHandler(this) {
        @Override
        public void onResponse(int status, JSONObject response) {
            final SingleButtonDialog dialog = SingleButtonDialog.newInstance();
            dialog.title = getString(R.string.g9800_goodbye_dialog_title);
            dialog.message = getString(R.string.g9800_goodbye_dialog_message);
            dialog.okListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginBusiness.logout(G9800_GoodbyeActivity.this, new JsonResponseHandler(G9800_GoodbyeActivity.this) {

                        @Override
                        public void onResponse(int status, JSONObject response) {
                            // Writes null under the "makingReserveData" key before finishing,
                            // replacing whatever value was stored there.
                            ToyoRentaPreference.getInstance(G9800_GoodbyeActivity.this).setConfigValue(null, "makingReserveData");
                            finish();
                        }
                    });
                }
            };
            dialog.show(getSupportFragmentManager(), "goodbyeComplete");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g9800_goodbye);
        ((TextView)findViewById(R.id.view_header).findViewById(R.id.header_title)).setText(R.string.g9800_title);
        ((TextView)findViewById(R.id.view_header).findViewById(R.id.header_left_button)).setText(R.string.header_close);
        findViewById(R.id.view_header).findViewById(R.id.header_right_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.view_header).findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.g9800_item_1_1).findViewById(R.id.cell_title)).setText(R.string.g9800_item_1_1);
        ((ImageView)findViewById(R.id.g9800_item_1_1).findViewById(R.id.cell_accessory)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.g9800_item_1_2).findViewById(R.id.cell_title)).setText(R.string.g9800_item_1_2);
        ((ImageView)findViewById(R.id.g9800_item_1_2).findViewById(R.id.cell_accessory)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.g9800_item_1_3).findViewById(R.id.cell_title)).setText(R.string.g9800_item_1_3);
        ((ImageView)findViewById(R.id.g9800_item_1_3).findViewById(R.id.cell_accessory)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.g9800_item_1_4).findViewById(R.id.cell_title)).setText(R.string.g9800_item_1_4);
        ((ImageView)findViewById(R.id.g9800_item_1_4).findViewById(R.id.cell_accessory)).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.g9800_item_1_5).findViewById(R.id.cell_title)).setText(R.string.g9800_item_1_5);
        ((ImageView)findViewById(R.id.g9800_item_1_5).findViewById(R.id.cell_accessory)).setVisibility(View.GONE);


        // Rows 1_1 and 1_2 show two different ids: the first from the preferences' getLoginId, the
        // second from the in-memory UserData.
        UserData data = ((ToyoRentaApplication)getApplication()).getUserData();
        // session id
        String sessionId = ToyoRentaPreference.getInstance(getApplicationContext()).getLoginId();
        ((TextView)findViewById(R.id.g9800_item_1_1).findViewById(R.id.cell_subtitle)).setText(sessionId);
        // login id
        ((TextView)findViewById(R.id.g9800_item_1_2).findViewById(R.id.cell_subtitle)).setText(data.loginId);

        // ワンID連携がこのユーザーはどうか。
        if (data.isOneIdLinked) {
            // For linked users both id rows and their separator views are hidden, leaving the
            // name, miles and duration rows visible.
            findViewById(R.id.g9800_item_1_1).setVisibility(View.GONE);
            findViewById(R.id.g9800_item_1_1_underline_view).setVisibility(View.GONE);
            findViewById(R.id.g9800_item_1_2).setVisibility(View.GONE);
            findViewById(R.id.g9800_item_1_2_underline_view).setVisibility(View.GONE);
        }

        // session duration
        showSessionDuration();

        findViewById(R.id.g9800_floating_bar_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TwoButtonDialog dialog = TwoButtonDialog.newInstance();
                dialog.message = getString(R.string.g9800_goodbye_confirm_dialog);
                dialog.okListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // メンテナンス中なら無効
                        if (DateRangeUtils.isTimeOfDayBetween(AppUtils.getToday0429(), AppUtils.getToday0601())) {
                            // When the current time of day falls between the times from
                            // getToday0429 and getToday0601, no request is sent and the user only
                            // sees the maintenance message.
                            SingleButtonDialog messageDialog = new SingleButtonDialog();
                            messageDialog.message = getString(R.string.g9100_login_maintenance_timezone_1);
                            messageDialog.show(getSupportFragmentManager(), "Maintenance");
                        }
                        else {
                            // The first argument to withdrawCustomer is a fixed "1"; the response
                            // goes to the goodbyeCallback field, so the completion flow lives
                            // outside this listener.
                            CustomerApi request = new CustomerApi();
                            ToyoRentaPreference apiClient = ToyoRentaPreference.getInstance(G9800_GoodbyeActivity.this);
                            // The member id and access token are read from the preferences at click
                            // time rather than captured in onCreate.
                            request.withdrawCustomer("1", apiClient.getLoginId(), apiClient.getAccessToken(), goodbyeCallback);
                        }
                        // Dismissed in both branches, so the confirm dialog closes whether the
                        // request was sent or blocked by maintenance.
                        dialog.dismiss();
                    }
                };
                dialog.show(getSupportFragmentManager(), "goodbyeConfirm");

            }
        });

    }

    /**
     * Name and miles are re-fetched on every start, unlike the id and duration rows set once in
     * onCreate, so returning to this screen shows current values.
     */
    @Override
    protected void onStart() {
        super.onStart();
        UserData data = ((ToyoRentaApplication)getApplication()).getUserData();
        // user name
        showUserName(data);
        // available miles
         loadAvailableMiles();
    }

    private void loadAvailableMiles() {

        String sessionId = ToyoRentaPreference.getInstance(getApplicationContext()).getLoginId();
        MileApi request = new MileApi();
        request.getMile(sessionId, new JsonResponseHandler(this) {
            @Override
            public void onResponse(int status, JSONObject response) {

                try {
                    JSONObject data = response.optJSONObject("data");
                    // If the response has no "data" object, optJSONObject returns null and
                    // data.opt throws; the catch logs it and shows ApiErrorDialog with the
                    // exception message and the raw response. The fallback passed to
                    // toIntegerOrDefault is 0.
                    int availableMile = AppUtils.toIntegerOrDefault(data.opt("availableMile"), 0);
                    TextView mileView = findViewById(R.id.g9800_item_1_4).findViewById(R.id.cell_subtitle);
                    mileView.setText(AppUtils.formatNumber(availableMile));
                } catch (Exception e) {
                    Logger.errorWithThrowable("", e);
                    ApiErrorDialog
                            .newInstance(e.getMessage(), response.toString())
                            .show(getSupportFragmentManager(), ApiErrorDialog.class.getName());
                }
            }
        });

    }

    /**
     * Fetches the customer record, passes the response to applyCustomerData, and only after that
     * fills the name row from userName1 of the UserData handed in by onStart.
     */
    private void showUserName(UserData data) {

        // user name
        final String sessionId = ToyoRentaPreference.getInstance(getApplicationContext()).getLoginId();
        final CustomerApi request = new CustomerApi();
        request.getCustomer(sessionId, new JsonResponseHandler(this) {
            @Override
            public void onResponse(int status, JSONObject response) {
                request.applyCustomerData(getSupportFragmentManager(), response);
                ((TextView)findViewById(R.id.g9800_item_1_3).findViewById(R.id.cell_subtitle)).setText(data.userName1);

            }
        });
    }

    /**
     * Fills the last row with the number SessionDuration.compute derives from the preference login
     * id, formatted the same way as the mile count.
     */
    private void showSessionDuration() {
        ToyoRentaPreference apiClient = ToyoRentaPreference.getInstance(this);

        // Computed once in onCreate from the member id and not refreshed in onStart.
        long duration = SessionDuration.compute(ToyoRentaPreference.getInstance(getApplicationContext()).getLoginId());
        ((TextView)findViewById(R.id.g9800_item_1_5).findViewById(R.id.cell_subtitle))
                .setText(AppUtils.formatNumber(duration));
    }

}
