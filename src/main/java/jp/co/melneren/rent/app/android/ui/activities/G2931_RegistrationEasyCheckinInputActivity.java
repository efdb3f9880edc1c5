/*
 * Collects driver details for easy check-in registration, pre-filled from the UserData extra, and
 * drives a chain of child screens. Next validates the cells locally, copies the inputs into
 * userData and easyCheckinUserData, then calls register, or update once the confirm screen has
 * returned. The server's validationResult array is mapped back onto the cells. After a successful
 * register, the important, agreement and confirm screens open in turn through onActivityResult
 * with request codes 1100, 1101 and 1102. Result codes 100, 202 or 203 from any child close this
 * screen with the same code, as the register-button dialogs do.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.api.CommonApi;
import app.api.CustomerApi;
import app.base.BaseDialogFragment;
import app.base.ResultForwardActivity;
import app.dialog.ApiErrorDialog;
import app.net.JsonResponseHandler;
import app.util.AppUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.params.customer.EasyCheckinUserData;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.entity.UserData;
import jp.co.melneren.rent.app.android.ui.activities.common.SelectItemListActivity;
import jp.co.melneren.rent.app.android.views.ItemListCellEdit;
import jp.co.melneren.rent.app.android.views.ItemListCellEditFake;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class G2931_RegistrationEasyCheckinInputActivity extends ResultForwardActivity {

    /**
     * Form cells. The Next handler treats a true return from validate as an error on that cell.
     */
    private ItemListCellEdit driverNameEdit;
    private ItemListCellEdit driverNameKanaEdit;
    private ItemListCellEdit licenceNoEdit;
    /**
     * Its value is picked in SelectItemListActivity under request code 100, not typed. The code is
     * kept in userData.licenceType, and the cell shows only the label.
     */
    private ItemListCellEditFake licenceTypeEdit;
    private ItemListCellEdit postNumberEdit;
    private ItemListCellEdit addressEdit;
    private ItemListCellEdit telEmergencyEdit;
    private ItemListCellEdit mailEdit;

    /**
     * Profile received as the USER_DATA extra. It is read in onCreate, updated by copyInputsToUser
     * and the licence picker, and handed to the important and agreement screens.
     */
    protected UserData userData;
    /**
     * Request body rebuilt on each Next press. It is sent to register or update and handed to the
     * confirm screen.
     */
    protected EasyCheckinUserData easyCheckinUserData = new EasyCheckinUserData();
    /**
     * Set to true once the confirm screen (request 1102) returns with a code that is not 0, 100,
     * 202 or 203. From then on, Next calls updateSpecialCustomer with confirmCallback instead of
     * registerSpecialCustomer with importantCallback.
     */
    protected boolean returnedFromConfirm = false;

    /**
     * Handles the register response. If server-side validation fails, it shows the error banner
     * and stays on this screen; otherwise it opens the important screen, the first step of the
     * 1100, 1101, 1102 chain.
     */
    JsonResponseHandler importantCallback = new JsonResponseHandler(this) {
        @Override
        public void onResponse2(int statusCode, Object responseArgs) {
            // Pull up the G 2 9 3 2 screen
            handleJson(statusCode, (JSONObject)responseArgs);
        }

        @Override
        public void handleJson(int statusCode, JSONObject responseArgs) {

            // isValidationPassed has already marked each failing cell, so only the banner still
            // needs to be made visible here.
            boolean valid = isValidationPassed(G2931_RegistrationEasyCheckinInputActivity.this, responseArgs);
            if ( !valid ) {
                G2931_RegistrationEasyCheckinInputActivity.this.findViewById(R.id.stub_app_msg).setVisibility(View.VISIBLE);
                return;
            }
            startImportantActivity();
        }
    };

    /**
     * Handles the update response sent after confirm has returned. On success it reopens the
     * confirm screen directly, skipping the important and agreement steps.
     */
    JsonResponseHandler confirmCallback = new JsonResponseHandler(this) {
        @Override
        public void onResponse2(int statusCode, Object responseArgs) {
            // Pull up the G 2 9 3 5 screen
            handleJson(statusCode, (JSONObject)responseArgs);
        }

        @Override
        public void handleJson(int statusCode, JSONObject responseArgs) {

            boolean valid = isValidationPassed(G2931_RegistrationEasyCheckinInputActivity.this, responseArgs);
            if ( !valid ) {
                G2931_RegistrationEasyCheckinInputActivity.this.findViewById(R.id.stub_app_msg).setVisibility(View.VISIBLE);
                return;
            }
            startConfirmActivity();
        }
    };



    /**
     * Request 1101. Its result leads on to the confirm screen. Like the important screen, it
     * receives the profile object, not the request body.
     */
    protected void startAgreementActivity() {
        Intent intent = new Intent(this, G2933_RegistrationEasyCheckinAgreementActivity.class);

        intent.putExtra("USER_DATA", userData);
        startActivityForResult(intent, 1101);
    }

    /**
     * Request 1102. It receives easyCheckinUserData, the body most recently sent to the server,
     * rather than userData.
     */
    protected void startConfirmActivity() {
        Intent intent = new Intent(this, G2935_RegistrationEasyCheckinConfirmActivity.class);

        intent.putExtra("USER_DATA", easyCheckinUserData);
        startActivityForResult(intent, 1102);
    }

    /**
     * Request 1100. When it returns with a code other than 0, 100, 202 or 203, the agreement
     * screen follows.
     */
    protected void startImportantActivity() {
        Intent intent = new Intent(this, G2932_RegistrationEasyCheckinImportantActivity.class);

        intent.putExtra("USER_DATA", userData);
        startActivityForResult(intent, 1100);
    }

    /**
     * The two-button header uses a single button. The positive button is hidden with INVISIBLE,
     * which keeps its layout space. The negative button is relabelled as register and opens the
     * registration notice dialog instead of submitting.
     */
    protected void setupRegisterButton() {
        findViewById(R.id.layout_two_button).findViewById(R.id.btn_positive).setVisibility(View.INVISIBLE);
        TextView positiveText = findViewById(R.id.layout_two_button).findViewById(R.id.btn_negative);
        positiveText.setText(R.string.label_regist);
        findViewById(R.id.layout_two_button).findViewById(R.id.btn_negative).setOnClickListener(new CheckinNoticeClickListener(this));
    }

    /**
     * The checks run in order, so the result code wins over the request code. 0
     * (Activity.RESULT_CANCELED) does nothing. 100, 202 or 203 from any child are forwarded to
     * this screen's caller and the screen finishes. Only other result codes reach the request-code
     * branches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 0) {
            return;
        } else if (resultCode == 100 || resultCode == 202 || resultCode == 203) {
            setResult(resultCode);
            finish();
            return;
        } else if (requestCode == 100) {
            // Picker positions are 0-based and licence codes are 1-based: picking index 2 stores
            // "3", whose label is then looked up in CustomerApi.codeLabels. data must be non-null
            // here.
            int position = data.getIntExtra(SelectItemListActivity.POSITION_EXTRA, 0);
            userData.licenceType = AppUtils.toStringOrNull(position+1);
            licenceTypeEdit.setInputText((String) CustomerApi.codeLabels.get(userData.licenceType));
            return;
        } else if (requestCode == 1100) {
            // Moves the chain forward: a result from important (1100) opens agreement, and a
            // result from agreement (1101) opens confirm.
            startAgreementActivity();
        } else if (requestCode == 1101) {
            startConfirmActivity();
        } else if (requestCode == 1102) {
            // Nothing is reopened after confirm. The flag only changes which API the next press of
            // Next calls.
            returnedFromConfirm = true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The code below dereferences userData without a null check, so the USER_DATA extra must
        // be present.
        userData = (UserData) getIntent().getSerializableExtra("USER_DATA");

        setContentView(R.layout.g2931_regist_easy_checkin_input);

        // Tapping the scroll view hides the soft keyboard, using the tapped view's window token.
        findViewById(R.id.scroll_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) G2931_RegistrationEasyCheckinInputActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });



        TextView titleText = (findViewById(R.id.layout_two_button).findViewById(R.id.txt_title));
        titleText.setText(R.string.label_registred_easy_checkin);
        setupRegisterButton();

        TextView title = findViewById(R.id.layout_easy_key_id).findViewById(R.id.label_title);
        title.setText(R.string.title_easy_digital_memberid);

        driverNameEdit = findViewById(R.id.cell_name);
        driverNameKanaEdit = findViewById(R.id.cell_name_kana);
        licenceNoEdit = findViewById(R.id.cell_licence_no);
        licenceTypeEdit = findViewById(R.id.cell_licence_type);
        postNumberEdit = findViewById(R.id.cell_post_number);
        addressEdit = findViewById(R.id.cell_address);
        telEmergencyEdit = findViewById(R.id.cell_tel_emergency);
        mailEdit = findViewById(R.id.cell_mail);

        driverNameEdit.setupCellWithoutHint(ItemListCellEdit.InputType.All, true, R.string.label_title_name);
        driverNameKanaEdit.setupCellWithoutHint(ItemListCellEdit.InputType.All, true, R.string.label_title_kana);
        licenceNoEdit.setupCell(ItemListCellEdit.InputType.Numeric, R.string.hint_licence_no, true, R.string.label_title_license_no);
        // The length range passed is 12 to 12, so only a 12-character licence number fits.
        licenceNoEdit.setLengthRange(12,12);

        licenceTypeEdit.setupCellWithVisibility(R.string.label_please_select, true, R.string.label_title_license_kind, -1);
        postNumberEdit.setupCellWithoutHint(ItemListCellEdit.InputType.PostNumber, false, R.string.label_title_postnumber);
        addressEdit.setupCellWithoutHint(ItemListCellEdit.InputType.All, true, R.string.label_title_address);
        telEmergencyEdit.setupCellWithoutHint(ItemListCellEdit.InputType.PhoneNumber, true, R.string.label_title_phonenumber);
        mailEdit.setupCellWithoutHint(ItemListCellEdit.InputType.Email, true, R.string.label_title_mail_adress);


        // The member id shown is the stored login id, not a field of userData.
        String loginId = ToyoRentaPreference.getInstance(getApplicationContext()).getLoginId();

        // Before the confirm round trip, the cells are seeded from the profile fields. Otherwise
        // they are seeded from the driver fields that copyInputsToUser wrote. The second branch
        // leaves the licence number to the step further down.
        if (!returnedFromConfirm) {
            ((TextView) findViewById(R.id.layout_easy_key_id).findViewById(R.id.memberid)).setText(loginId);
            driverNameEdit.setInputText(userData.userName1);
            driverNameKanaEdit.setInputText(userData.userName2);
            licenceNoEdit.setInputText(userData.licenceNo);
            postNumberEdit.setInputText(userData.postNumber);
            addressEdit.setInputText(userData.address1 + userData.address2);
            // The emergency phone cell starts out holding the mobile number.
            telEmergencyEdit.setInputText(userData.telMobile);
            mailEdit.setInputText(userData.mail);
        } else {
            ((TextView) findViewById(R.id.layout_easy_key_id).findViewById(R.id.memberid)).setText(loginId);
            driverNameEdit.setInputText(userData.driverName);
            driverNameKanaEdit.setInputText(userData.driverNameKana);
            postNumberEdit.setInputText(userData.postNumberSpecial);
            addressEdit.setInputText(userData.driverAddress);
            telEmergencyEdit.setInputText(userData.telEmergency);
            mailEdit.setInputText(userData.mail);
        }



        // For linked accounts, the member id block and the layout_text_prepare block are both
        // hidden.
        if (userData.isOneIdLinked) {
            findViewById(R.id.layout_easy_key_id).setVisibility(View.GONE);
            findViewById(R.id.layout_text_prepare).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.stub_app_msg).findViewById(R.id.server_error_textview)).
                setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.tr_alert1));
        ((TextView) findViewById(R.id.stub_app_msg).findViewById(R.id.server_error_textview)).setText(R.string.err_check_input_value);
        ((TextView) findViewById(R.id.stub_app_msg).findViewById(R.id.framework_error_textview)).setText(R.string.err_check_input_value_detail);


        // Picker labels. Their order must match the 1-based licence codes, because the selected
        // index plus 1 becomes the stored code.
        final ArrayList<String> items = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.licence_type)));

        // Runs after both branches above, so stored licence values appear on either path. An empty
        // licenceType leaves the cell showing its please-select text.
        if (!TextUtils.isEmpty(userData.licenceNo)) {
            licenceNoEdit.setInputText(userData.licenceNo);
        }
        if (!TextUtils.isEmpty(userData.licenceType)) {
            licenceTypeEdit.setInputText((String) CustomerApi.codeLabels.get(userData.licenceType));
        }
        licenceTypeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.putExtra(SelectItemListActivity.TITLE_EXTRA, getString(R.string.label_title_license_kind));
                intent.putExtra(SelectItemListActivity.TYPE_EXTRA, "SELECTION_TYPE_VALUE_LICENSE_KIND");
                // licenceType must hold integer text here, or Integer.valueOf throws. For example,
                // "2" preselects index 1, and an empty code passes -1.
                int position;
                if (!TextUtils.isEmpty(userData.licenceType)) {
                    position = Integer.valueOf(userData.licenceType);
                    intent.putExtra(SelectItemListActivity.POSITION_EXTRA, position-1);
                } else {
                    position = -1;
                    intent.putExtra(SelectItemListActivity.POSITION_EXTRA, position);
                }
                intent.putExtra(SelectItemListActivity.ITEM_LIST_EXTRA, items);
                intent.setClass(v.getContext(), SelectItemListActivity.class);
                // Request code 100 sends the choice back to the picker branch of onActivityResult.
                startActivityForResult(intent, 100);
            }
        });

        // Look up the address when the post number field loses focus holding a valid value
        View view = postNumberEdit.findViewById(R.id.editText);
        if (view != null) view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The lookup runs on focus loss only when validate(false) reports no error.
                // searchPostNumber then still requires exactly 7 characters.
                if ( !hasFocus && !postNumberEdit.validate(false) ) {
                    searchPostNumber(postNumberEdit.getInputText());
                }
            }
        });

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each result goes into its own variable, so every cell's validate runs instead of
                // stopping at the first failure, as a chained || would.
                boolean nameInvalid = driverNameEdit.validate(true);
                boolean nameKanaInvalid = driverNameKanaEdit.validate(true);
                boolean licenceNoInvalid = licenceNoEdit.validate(true);
                boolean licenceTypeInvalid = licenceTypeEdit.validate(true);
                boolean postNumberInvalid = postNumberEdit.validate(true);
                boolean addressInvalid = addressEdit.validate(true);
                boolean telInvalid = telEmergencyEdit.validate(true);
                // The emergency number must be 10 or 11 characters long: "1234567890" (10) passes,
                // and a 12-character entry fails even if the cell's own validate accepts it.
                boolean insufficientLengthOfTelEmergency = telEmergencyEdit.getInputText().length() < 10;
                boolean excessiveLengthOfTelEmergency = telEmergencyEdit.getInputText().length() > 11;

                boolean isValidationError = nameInvalid || nameKanaInvalid || licenceNoInvalid
                        || licenceTypeInvalid || postNumberInvalid || addressInvalid || telInvalid
                        || insufficientLengthOfTelEmergency || excessiveLengthOfTelEmergency;
                // Local errors show the banner and skip the network call entirely.
                if(isValidationError) {
                    G2931_RegistrationEasyCheckinInputActivity.this.findViewById(R.id.stub_app_msg).setVisibility(View.VISIBLE);
                    return;
                } else {
                    // Writes the accepted values into userData before the request. The licence
                    // type is already there from the picker, and mail is not copied.
                    saveInputsToUser(G2931_RegistrationEasyCheckinInputActivity.this);
                }

                CustomerApi api = new CustomerApi();

                // memberId is read from the stored login id at the moment Next is pressed.
                String loginId = ToyoRentaPreference.getInstance(G2931_RegistrationEasyCheckinInputActivity.this).getLoginId();

                easyCheckinUserData.memberId = loginId;

                // Both register and update send the fixed mode value "2".
                easyCheckinUserData.mode = "2";

                easyCheckinUserData.driverName = driverNameEdit.getInputText();
                easyCheckinUserData.driverNameKana = driverNameKanaEdit.getInputText();
                // The licence type code comes from userData, because the fake cell holds only the
                // label.
                easyCheckinUserData.licenceType = userData.licenceType;
                easyCheckinUserData.licenceNo = licenceNoEdit.getInputText();
                easyCheckinUserData.postNumberSpecial = postNumberEdit.getInputText();
                easyCheckinUserData.driverAddress = addressEdit.getInputText();
                easyCheckinUserData.telEmergency = telEmergencyEdit.getInputText();
                easyCheckinUserData.mail = mailEdit.getInputText();

                if (returnedFromConfirm) {
                    api.updateSpecialCustomer(easyCheckinUserData, confirmCallback);
                } else {
                    api.registerSpecialCustomer(easyCheckinUserData, importantCallback);
                }
            }
        });

        // The close icon only hides the banner. It does not touch the cells.
        findViewById(R.id.stub_app_msg).findViewById(R.id.icon_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    G2931_RegistrationEasyCheckinInputActivity.this.findViewById(R.id.stub_app_msg).setVisibility(View.GONE);
            }
        });

    }

    /**
     * Static pass-throughs that take the activity explicitly and reach its private cells and
     * methods. The callbacks and applyValidationResults go through them.
     */
    static ItemListCellEdit getMailEdit(G2931_RegistrationEasyCheckinInputActivity _this) {
        return _this.mailEdit;
    }

    static ItemListCellEdit getDriverNameEdit(G2931_RegistrationEasyCheckinInputActivity _this) {
        return _this.driverNameEdit;
    }

    static ItemListCellEdit getDriverNameKanaEdit(G2931_RegistrationEasyCheckinInputActivity _this) {
        return _this.driverNameKanaEdit;
    }

    static ItemListCellEdit getLicenceNoEdit(G2931_RegistrationEasyCheckinInputActivity _this) {
        return _this.licenceNoEdit;
    }

    static ItemListCellEditFake getLicenceTypeEdit(G2931_RegistrationEasyCheckinInputActivity _this) {
        return _this.licenceTypeEdit;
    }

    static ItemListCellEdit getPostNumberEdit(G2931_RegistrationEasyCheckinInputActivity _this) {
        return _this.postNumberEdit;
    }

    static ItemListCellEdit getAddressEdit(G2931_RegistrationEasyCheckinInputActivity _this) {
        return _this.addressEdit;
    }

    static ItemListCellEdit getTelEmergencyEdit(G2931_RegistrationEasyCheckinInputActivity _this) {
        return _this.telEmergencyEdit;
    }

    /**
     * Returns false when any mapped cell or the licence type failed server validation, or when the
     * response could not be read.
     */
    static boolean isValidationPassed(G2931_RegistrationEasyCheckinInputActivity _this, JSONObject json) {
        return _this.applyValidationResults(json);
    }

    static void fillAddressFromResponse(G2931_RegistrationEasyCheckinInputActivity _this, JSONObject json) {
        _this.fillAddressFromResponse(json);
    }

    static void triggerSearchPostNumber(G2931_RegistrationEasyCheckinInputActivity _this, String address ) {
        _this.searchPostNumber(address);
    }

    static void saveInputsToUser(G2931_RegistrationEasyCheckinInputActivity _this) {
        _this.copyInputsToUser();
    }

    /**
     * Expects data.validationResult as an array of objects with key, status and message. Status 1
     * means passed and is skipped. Each other key is mapped to its cell, and keys with no case are
     * ignored. A missing data object or validationResult array, or a status that is not an int,
     * raises JSONException, which is logged and yields false.
     */
    private boolean applyValidationResults(JSONObject json) {
        boolean passedValidation = true;

        try {
            JSONArray result = json.getJSONObject("data").getJSONArray("validationResult");

            for (int index = 0; index<result.length(); index++) {
                JSONObject next = (JSONObject) result.get(index);
                if (next.getInt("status")==1) continue;
                ItemListCellEdit editView = null;
                switch((String)next.get("key")) {
                    case "memberId":
                        // memberId has no cell, so it opens an API error dialog carrying the raw
                        // response. The line number passed comes from the top frame of a fresh
                        // Throwable.
                        BaseDialogFragment dialog = ApiErrorDialog.newErrorInstance("key=applicationId", json.toString());
                        StackTraceElement[] f = new Throwable().getStackTrace();
                        int line = f[0].getLineNumber();
                        dialog.showErrorDialog(getSupportFragmentManager(), ApiErrorDialog.class.getName(), line);
                        break;
                    case "driverName":
                        editView = getDriverNameEdit(this);
                        break;
                    case "driverNameKana":
                        editView = getDriverNameKanaEdit(this);
                        break;
                    case "licenceNo":
                        editView = getLicenceNoEdit(this);
                        break;
                    case "licenceType":
                        // shown on the licence type cell below
                        break;
                    case "zip":
                        editView = getPostNumberEdit(this);
                        break;
                    case "driverAddress":
                        editView = getAddressEdit(this);
                        break;
                    case "telEmergency":
                        editView = getTelEmergencyEdit(this);
                        break;
                    case "mailAddress":
                        editView = getMailEdit(this);
                        break;
                }
                // An empty cell gets the server message as a red hint. A filled cell instead shows
                // its error label with fixed text, so the typed value stays visible.
                if (editView != null) {
                    if (editView.getInputText().length() <= 0) {
                        TextView textView = (EditText) editView.findViewById(R.id.editText);
                        textView.setHintTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.main_red));
                        textView.setHint((String) next.get("message"));
                    } else {
                        TextView textView = editView.findViewById(R.id.cel_item_error);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText("正しく入力して下さい。");
                    }
                    passedValidation = false;
                } else if ("licenceType".equals(next.get("key"))) {
                    TextView textView = (TextView) getLicenceTypeEdit(this).findViewById(R.id.cel_item_edittext);
                    textView.setVisibility(View.VISIBLE);
                    textView.setText((String) next.get("message"));
                    passedValidation = false;
                }
            }
        } catch (JSONException e) {
            Logger.warnWithThrowable("", e);
            passedValidation = false;
        }

        return passedValidation;
    }

    /**
     * Joins prefName, cityName and townName with no separator, skipping nulls: "A", null and "C"
     * give "AC". The result replaces whatever the address cell held.
     */
    private void fillAddressFromResponse(JSONObject payload) {
        JSONObject json = payload.optJSONObject("data");

        String prefName = AppUtils.toStringOrNull(json.opt("prefName"));
        String cityName = AppUtils.toStringOrNull(json.opt("cityName"));
        String townName = AppUtils.toStringOrNull(json.opt("townName"));
        String result = "";
        if (null!=prefName) result += prefName;
        if (null!=cityName) result += cityName;
        if (null!=townName) result += townName;
        this.addressEdit.setInputText(result);
    }

    /**
     * Only a non-empty value of exactly 7 characters is looked up: "1234567" sends a request,
     * while "123-4567" (8 characters) does not.
     */
    private void searchPostNumber(String newInputText) {
        if (!TextUtils.isEmpty(newInputText)) {
            if (newInputText.length() == 7) {
                // Get address from zip and fill out the address
                CommonApi commonApi = new CommonApi();
                commonApi.setErrorCallback(null);
                commonApi.getAddressByZip(newInputText, new JsonResponseHandler(this) {
                    @Override
                    public void onResponse2(int statusCode, Object responseArgs) {
                        handleJson(statusCode, (JSONObject)responseArgs);
                    }


                    @Override
                    public void handleJson(int statusCode, JSONObject response) {
                        // Only HTTP 200 fills the address. For any other status delivered here,
                        // the address cell keeps its current text.
                        if (statusCode == HttpURLConnection.HTTP_OK) {
                            fillAddressFromResponse(response);
                        }
                    }
                });

            }
        }
    }

    /**
     * Copies the driver fields into userData for the returnedFromConfirm branch of onCreate to
     * read back. The licence type and mail are left as they are.
     */
    private void copyInputsToUser() {
        userData.driverName = driverNameEdit.getInputText();
        userData.driverNameKana = driverNameKanaEdit.getInputText();
        userData.licenceNo = licenceNoEdit.getInputText();
        userData.postNumberSpecial = postNumberEdit.getInputText();
        userData.driverAddress = addressEdit.getInputText();
        userData.telEmergency = telEmergencyEdit.getInputText();
    }



}
