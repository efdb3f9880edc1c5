/*
 * Confirmation screen for easy check-in registration. It shows the EasyCheckinUserData passed in
 * the "USER_DATA" extra. On register it either submits that data or, inside a time-of-day window,
 * shows a maintenance dialog. submitEasyCheckin calls updateSpecialCustomer when isExisting is
 * true and registerSpecialCustomer otherwise. Both success handlers show the completion box and
 * fetch the customer again, and refreshCallback applies that response. The screen finishes with
 * 202 from the completion box's back button, RESULT_OK from go-to-reserve, and 2 or 100 from the
 * maintenance paths.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import app.api.CustomerApi;

import app.base.BaseActivity;

import app.base.ResultForwardActivity;

import app.dialog.SingleButtonDialog;

import app.dialog.TwoButtonDialog;

import app.net.JsonResponseHandler;

import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.params.customer.EasyCheckinUserData;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.common.DateRangeUtils;
import jp.co.melneren.rent.app.android.entity.UserData;

import org.json.JSONObject;

public class G2935_RegistrationEasyCheckinConfirmActivity extends ResultForwardActivity {

    /**
     * Selects update instead of register in submitEasyCheckin. It starts false and is protected,
     * so a subclass can set it.
     */
    protected boolean isExisting = false;
    /**
     * Filled from the intent in onCreate and dereferenced throughout, so the "USER_DATA" extra
     * must be present.
     */
    EasyCheckinUserData checkinData;

    /**
     * Final step after a successful submit, shared by both branches: the refetched customer JSON
     * is handed to CustomerApi.applyCustomerData with this activity's fragment manager.
     */
    JsonResponseHandler refreshCallback = new JsonResponseHandler(this) {
        @Override
        public void onResponse2(int statusCode, Object response) {
            // The response is cast to JSONObject, so a response of any other type throws
            // ClassCastException here.
            handleJson(statusCode, (JSONObject) response);
        }

        @Override
        public void handleJson(int statusCode, JSONObject response) {
            new CustomerApi().applyCustomerData(getSupportFragmentManager(), response);
        }
    };

    protected void submitEasyCheckin() {
        CustomerApi customerApi = new CustomerApi();
        ToyoRentaPreference.getInstance(this).getLoginId();

        // Overwrites mode on the data object before either API call, so both requests carry "1".
        checkinData.mode = "1";

        // Apart from the API method called, the two branches are identical.
        if (isExisting) {
            customerApi.updateSpecialCustomer(checkinData, new JsonResponseHandler(this) {

                @Override
                public void onResponse2(int statusCode, Object response) {
                    handleJson(statusCode, (JSONObject) response);
                }

                @Override
                public void handleJson(int statusCode, JSONObject response) {
                    // The completion box is shown before the refresh request is sent, so it stays
                    // visible even if that refresh fails.
                    findViewById(R.id.G2935_easy_checkin_confirm_complete_box).setVisibility(View.VISIBLE);

                    new CustomerApi().getCustomer(ToyoRentaPreference.getInstance(G2935_RegistrationEasyCheckinConfirmActivity.this).getLoginId(), refreshCallback);
                }
            });
        } else {
            customerApi.registerSpecialCustomer(checkinData, new JsonResponseHandler(this) {
                @Override
                public void onResponse2(int statusCode, Object response) {
                    handleJson(statusCode, (JSONObject) response);
                }

                @Override
                public void handleJson(int statusCode, JSONObject response) {
                    findViewById(R.id.G2935_easy_checkin_confirm_complete_box).setVisibility(View.VISIBLE);

                    // The customer is refetched by the stored login ID so that refreshCallback can
                    // apply the updated data.
                    new CustomerApi().getCustomer(ToyoRentaPreference.getInstance(G2935_RegistrationEasyCheckinConfirmActivity.this).getLoginId(), refreshCallback);
                }
            });
        }
    }

    /**
     * Labels the button inside the completion box and makes it finish with 202, a code that G2933
     * also passes on to its caller.
     */
    protected void setupBackButton() {
        ((TextView) findViewById(R.id.G2935_easy_checkin_confirm_complete_box).findViewById(R.id.easy_checkin_btn_back_text)).setText(R.string.g2935_go_to_rakuraku_reservation);
        findViewById(R.id.G2935_easy_checkin_confirm_complete_box).findViewById(R.id.easy_checkin_btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                G2935_RegistrationEasyCheckinConfirmActivity.this.setResult(202);
                G2935_RegistrationEasyCheckinConfirmActivity.this.finish();
            }
        });
    }

    protected void setupHeaderTitle() {
        ((TextView) findViewById(R.id.header).findViewById(R.id.header_1_tv_title)).setText(R.string.g2935_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final UserData userData = ((ToyoRentaApplication)getApplication()).getUserData();
        // The extra must be an EasyCheckinUserData, otherwise the cast throws ClassCastException.
        checkinData = (EasyCheckinUserData) getIntent().getSerializableExtra("USER_DATA");



        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_g2935_registration_easy_checkin_confirm);

        // Both header buttons are hidden, so the header offers no way back and the screen is left
        // through its own buttons.
        findViewById(R.id.header).findViewById(R.id.header_1_btn_back).setVisibility(View.INVISIBLE);
        findViewById(R.id.header).findViewById(R.id.header_1_btn_back_arrow).setVisibility(View.INVISIBLE);
        setupHeaderTitle();

        ((TextView) findViewById(R.id.G2935_id_data).findViewById(R.id.acc_title)).setText(R.string.g2935_id_data_title);
        ((TextView) findViewById(R.id.G2935_young_driver_name).findViewById(R.id.acc_title)).setText(R.string.g2935_driver_data_name);
        ((TextView) findViewById(R.id.G2935_young_driver_name_kana).findViewById(R.id.acc_title)).setText(R.string.g2935_driver_data_name_kana);
        ((TextView) findViewById(R.id.G2935_young_driver_license).findViewById(R.id.acc_title)).setText(R.string.g2935_driver_data_license);
        ((TextView) findViewById(R.id.G2935_young_driver_license_period).findViewById(R.id.acc_title)).setText(R.string.g2935_driver_data_license_period);
        ((TextView) findViewById(R.id.G2935_young_driver_zip).findViewById(R.id.acc_title)).setText(R.string.g2935_driver_data_zip_code);
        ((TextView) findViewById(R.id.G2935_young_driver_address).findViewById(R.id.acc_title)).setText(R.string.g2935_driver_data_address);
        ((TextView) findViewById(R.id.G2935_young_driver_emergency_call).findViewById(R.id.acc_title)).setText(R.string.g2935_driver_data_emergency_call);
        ((TextView) findViewById(R.id.G2935_email_title).findViewById(R.id.acc_title)).setText(R.string.g2935_email_title);
        ((TextView) findViewById(R.id.G2935_toyota_new_data).findViewById(R.id.acc_title)).setText(R.string.g2935_toyota_news_title);
        ((TextView) findViewById(R.id.G2935_oneid_linkage).findViewById(R.id.acc_title)).setText(R.string.g2935_toyota_regist_title);

        // The login ID comes from preferences, not from checkinData, and is shown only in the ID
        // row.
        ToyoRentaPreference preference = ToyoRentaPreference.getInstance(getApplicationContext());
        String loginId = preference.getLoginId();

        ((TextView) findViewById(R.id.G2935_id_data).findViewById(R.id.acc_content)).setText(loginId);
        ((TextView) findViewById(R.id.G2935_young_driver_name).findViewById(R.id.acc_content)).setText(checkinData.driverName);
        ((TextView) findViewById(R.id.G2935_young_driver_name_kana).findViewById(R.id.acc_content)).setText(checkinData.driverNameKana);
        ((TextView) findViewById(R.id.G2935_young_driver_license).findViewById(R.id.acc_content)).setText(checkinData.licenceNo);
        ((TextView) findViewById(R.id.G2935_young_driver_license_period).findViewById(R.id.acc_content)).setText((String) CustomerApi.codeLabels.get(checkinData.licenceType));

        // Splits the postal code after its third character. For example, "1234567" becomes "123"
        // and "4567", and the two parts are passed to the g2935_driver_data_dto_hyphen format. A
        // non-empty value shorter than three characters throws StringIndexOutOfBoundsException.
        // Null or empty leaves the row with its layout text.
        if (!TextUtils.isEmpty(checkinData.postNumberSpecial)) {
            ((TextView) findViewById(R.id.G2935_young_driver_zip).findViewById(R.id.acc_content)).
                    setText(getString(R.string.g2935_driver_data_dto_hyphen,
                    checkinData.postNumberSpecial.substring(0, 3),
                    checkinData.postNumberSpecial.substring(3)));
       }

        ((TextView) findViewById(R.id.G2935_young_driver_address).findViewById(R.id.acc_content)).setText(checkinData.driverAddress);
        ((TextView) findViewById(R.id.G2935_young_driver_emergency_call).findViewById(R.id.acc_content)).setText(checkinData.telEmergency);

        ((TextView) findViewById(R.id.G2935_email_title).findViewById(R.id.acc_content)).setText(checkinData.mail);
        ((TextView) findViewById(R.id.G2935_toyota_new_data).findViewById(R.id.acc_content)).setText(R.string.g2935_get_latest_news);
        ((TextView) findViewById(R.id.G2935_oneid_linkage).findViewById(R.id.acc_content)).setText(R.string.g2935_yes_register_easy_checkin);

        // OneID-linked users don't see the login ID and common driver rows
        if (userData.isOneIdLinked) {
            findViewById(R.id.G2935_id_data).setVisibility(View.GONE);
            findViewById(R.id.G2935_driver_common).setVisibility(View.GONE);
        }

        findViewById(R.id.G2935_gotoreserve_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                G2935_RegistrationEasyCheckinConfirmActivity.this.setResult(Activity.RESULT_OK);
                G2935_RegistrationEasyCheckinConfirmActivity.this.finish();
            }
        });

        // setOnClickListener keeps only the most recent listener, so this one is the one that
        // runs. It finishes with RESULT_OK.
        findViewById(R.id.G2935_gotoreserve_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                G2935_RegistrationEasyCheckinConfirmActivity.this.setResult(Activity.RESULT_OK);
                G2935_RegistrationEasyCheckinConfirmActivity.this.finish();
            }
        });

        findViewById(R.id.G2935_register_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final BaseActivity activity = G2935_RegistrationEasyCheckinConfirmActivity.this;
                // Inside the window between AppUtils.getToday0429() and getToday0601(), nothing is
                // submitted and a maintenance dialog is shown instead.
                if (DateRangeUtils.isTimeOfDayBetween(AppUtils.getToday0429(), AppUtils.getToday0601())) {
                    final SingleButtonDialog dialog = new SingleButtonDialog();
                    dialog.message = activity.getString(R.string.maintenance_dialog_msg);
                    dialog.show(activity.getSupportFragmentManager(), "Maintenance");
                    dialog.buttonListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Must-register users get a second choice. Its first button finishes
                            // with 2, and its second dismisses both dialogs. Other users finish
                            // with 100, which G2933 passes on.
                            if (userData.isMustRegEasyCheckin()) {
                                final TwoButtonDialog goldMemberDialog = new TwoButtonDialog();
                                goldMemberDialog.message = activity.getString(R.string.maintenance_dialog_msg_gm);
                                goldMemberDialog.show(activity.getSupportFragmentManager(), "Maintenance-Goldmember");
                                goldMemberDialog.firstButtonListener = new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        G2935_RegistrationEasyCheckinConfirmActivity.this.setResult(2);
                                        G2935_RegistrationEasyCheckinConfirmActivity.this.finish();
                                    }
                                };
                                goldMemberDialog.secondButtonListener = new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Both dialogs are closed, so the user returns to this
                                        // confirmation screen with nothing submitted.
                                        goldMemberDialog.dismiss();
                                        dialog.dismiss();
                                    }
                                };
                            } else {
                                G2935_RegistrationEasyCheckinConfirmActivity.this.setResult(100);
                                G2935_RegistrationEasyCheckinConfirmActivity.this.finish();
                            }
                        }
                    };
                } else {
                    // Outside the window, the data is sent at once.
                    submitEasyCheckin();
                }
            }
        });

        // Wires the button inside the completion box that submitEasyCheckin makes visible.
        setupBackButton();

    }


}
