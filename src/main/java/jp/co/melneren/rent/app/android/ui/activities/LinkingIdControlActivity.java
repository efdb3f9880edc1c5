/*
 * Coordinates a multi-step ID linking flow by launching child screens for results and turning
 * their outcomes into one ControlResult, returned with RESULT_OK. startFlow picks the first screen
 * from the start type: the lead screen (6000), login authorization (6001) or creation
 * authorization (6002). onActivityResult routes each child's answer by request code. A successful
 * authorization passes its code and verifier to the linking web screen (6003), whose result ends
 * the flow. requestType can change mid-flow and is saved across recreation, because startLinkWeb
 * decides from it.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.base.BaseActivity;

import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;

public class LinkingIdControlActivity extends BaseActivity {

    /**
     * Start types accepted through createIntent; LoginOneIdWithAuthError starts the same login
     * authorization as LoginOneId but later maps to a different registration type.
     */
    public enum LinkingStartType {
        LeadLinkingOneId,
        LoginOneId,
        CreateOneId,
        LoginOneIdWithAuthError
    }

    /**
     * Outcome placed under the RESULT_TYPE extra; the caller must read this, since success,
     * failure and cancel all use RESULT_OK.
     */
    public enum ControlResult {
        ControlLinkIdSucceeded,
        ControlLinkIdFailed,
        ControlLinkIdCanceled
    }

    /**
     * Extra key for the new-member flag, which is only added on success.
     */
    public static String resultIsNewMemberKey = "LINKING_ID_CONTROL_RESULT_IS_NEW_MEMBER_ID";

    /**
     * Changed by the lead screen's choice and restored from saved state, so it can differ from the
     * intent's value.
     */
    private LinkingStartType requestType;
    private boolean isReservation;
    /**
     * Only forwarded to the lead screen; defaults to 0 when the extra is missing.
     */
    private int screenType;

    /**
     * A cancel is still sent with RESULT_OK; the cancel meaning lives only in the extra.
     */
    private void finishWithCanceled() {
        Intent intent =  createResultIntent(ControlResult.ControlLinkIdCanceled);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The screen type is added through a separate Bundle, but it ends up in the same extras that
     * onCreate reads with getIntExtra.
     */
    public static Intent createIntent(Context context, LinkingStartType requestType, boolean isReservation, int screenType){
        Intent intent = new Intent(context, LinkingIdControlActivity.class);
        intent.putExtra(Key.REQUEST, requestType);
        intent.putExtra(Key.Is_RESERVATION, isReservation);
        Bundle b = new Bundle();
        b.putInt(Key.SCREEN_TYPE, screenType);
        intent.putExtras(b);
        return intent;
    }

    private void finishWithFailed(){
        Intent intent =  createResultIntent(ControlResult.ControlLinkIdFailed);
        setResult(RESULT_OK, intent);
        finish();
    }

    // delays the real finish until the medium animation time has passed
    @Override
    public void finish() {

        // config_mediumAnimTime is a framework integer in milliseconds. Each finishWith method
        // calls setResult before this, and the actual super.finish runs after that delay on the
        // main looper.
        int durationMillis = getResources().getInteger(android.R.integer.config_mediumAnimTime);

        new Handler(Looper.getMainLooper()).postDelayed(this::finishImmediately, durationMillis);
    }

    private void finishImmediately() {
        super.finish();
        // Turns off the close animation, matching the zero transition in onCreate for the open
        // animation.
        overridePendingTransition(0, 0);
    }

    private Intent createResultIntent(ControlResult value){
        Intent intent = new Intent();
        intent.putExtra(Key.RESULT_TYPE, value);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled child ends the whole flow here without a new setResult, so the caller gets
        // whatever result, if any, was set earlier.
        if (resultCode == RESULT_CANCELED) {
            finish();
            return;
        }

        switch (requestCode) {

            case 6000:

                G6000_LinkingIdLeadLinkingOneIdActivity.LinkOneIdResult selectType =
                        (G6000_LinkingIdLeadLinkingOneIdActivity.LinkOneIdResult)data.getSerializableExtra(G6000_LinkingIdLeadLinkingOneIdActivity.SELECT_TYPE_EXTRA);
                // A missing select type is treated as a cancel.
                if(selectType == null) {
                    finishWithCanceled();
                    return;
                }

                switch (selectType) {
                    case LinkOneIdCanceled:
                        finishWithCanceled();
                        break;

                    // For example, choosing an existing ID sets requestType to LoginOneId and
                    // starts login authorization with 6001. On success, startLinkWeb then maps
                    // LoginOneId to a registration type.
                    case LinkExistingOneIdSelected:
                        requestType = LinkingStartType.LoginOneId;
                        startOneIdLogin();
                        break;

                    case LinkNewOneIdSelected:
                        requestType = LinkingStartType.CreateOneId;
                        startCreateOneId();
                        break;

                    // Here the lead screen returns a linking result itself, so it is read with the
                    // same keys as a 6003 result.
                    case ResultFor6020:
                        handleLinkIdResult(data);
                        break;
                }
                break;

            case 6001:
            // Login and creation authorization share one handler; which registration type follows
            // depends on requestType, not on the request code.
            case 6002:
                handleOneIdResult(data);
                break;

            case 6003:
                handleLinkIdResult(data);
                break;
        }

    }

    private void handleLinkIdResult(Intent data) {

        G6020_LinkingIdWebActivity.LinkIdResult result
                = (G6020_LinkingIdWebActivity.LinkIdResult)data.getSerializableExtra("G6020_LINK_ID_RESULT_TYPE");

        if(result == null){
            finishWithCanceled();
            return;
        }

        switch (result) {
            case LinkIdSucceed:

                // Missing flag defaults to false, so success is then reported as not a new member.
                boolean isNewId = data.getBooleanExtra("G6020_LINK_ID_RESULT_IS_NEW_MEMBER_ID", false);
                finishWithSuccess(isNewId);
                break;

            case LinkIdCanceled:
                finishWithCanceled();
                break;
        }
    }

    private void finishWithSuccess(boolean isNewId) {
        Intent intent =  createResultIntent(ControlResult.ControlLinkIdSucceeded);
        intent.putExtra(LinkingIdControlActivity.resultIsNewMemberKey, isNewId);
        setResult(RESULT_OK, intent);
        finish();
    }


    private void startCreateOneId() {
        Intent intent = G6010_LinkingIdOneIdAuthorizationActivity.createIntent(this, G6010_LinkingIdOneIdAuthorizationActivity.OneIdRequestType.Create);
        startActivityForResult(intent, 6002);
    }


    private void handleOneIdResult(Intent data) {

        G6010_LinkingIdOneIdAuthorizationActivity.AuthOneIdResult result
                = (G6010_LinkingIdOneIdAuthorizationActivity.AuthOneIdResult)data.getSerializableExtra("G6010_AUTH_RESULT_TYPE");
        if(result == null) {
            finishWithCanceled();
            return;
        }

        switch (result){
            case AuthOneIdSucceed:
                // The code and verifier are passed unchanged to the linking web screen.
                String code = data.getStringExtra("G6010_CODE");
                String codeVerifier = data.getStringExtra("G6010_CODE_VERIFIER");
                startLinkWeb(code, codeVerifier);
                break;

            case AuthOneIdFailed:
                finishWithFailed();
                break;

            case AuthOneIdCanceled:
                finishWithCanceled();
                break;
        }
    }

    private void startLeadLinking(){
        Intent intent = G6000_LinkingIdLeadLinkingOneIdActivity.createIntent(this, screenType);
        startActivityForResult(intent, 6000);
    }

    private void startLinkWeb(String code, String codeVerifier) {

        ToyoRentaPreference pref = ToyoRentaApplication.getPreference();
        // A stored login ID counts as already having an account, which wins over the reservation
        // flag below.
        boolean hasRentId = (pref.getLoginId() != null);

        G6020_LinkingIdWebActivity.RegistrationType registrationType;
        // For example, LoginOneId with no stored login and isReservation true gives
        // OneIdLoggedInForReservation. LoginOneIdWithAuthError always gives
        // OneIdLoggedInForNormal, and CreateOneId with a stored login gives HasRentId.
        switch (requestType) {
            case LoginOneId:
                if(hasRentId){
                    registrationType = G6020_LinkingIdWebActivity.RegistrationType.HasRentId;

                }else if(isReservation) {
                    registrationType = G6020_LinkingIdWebActivity.RegistrationType.OneIdLoggedInForReservation;

                }else{
                    registrationType = G6020_LinkingIdWebActivity.RegistrationType.OneIdLoggedInForNormal;
                }

                break;

            case LoginOneIdWithAuthError:
                registrationType = G6020_LinkingIdWebActivity.RegistrationType.OneIdLoggedInForNormal;
                break;

            case CreateOneId:
                if(hasRentId){
                    registrationType = G6020_LinkingIdWebActivity.RegistrationType.HasRentId;

                }else{
                    registrationType = G6020_LinkingIdWebActivity.RegistrationType.OneIdRegistration;
                }
                break;

            // LeadLinkingOneId reaches here; it logs and returns without launching a screen or
            // finishing.
            default:
                Logger.error("not support param");
                return;
        }

        Intent intent = G6020_LinkingIdWebActivity.createIntent(this, registrationType, code, codeVerifier);
        startActivityForResult(intent, 6003);
    }

    private void startOneIdLogin() {
        Intent intent = G6010_LinkingIdOneIdAuthorizationActivity.createIntent(this, G6010_LinkingIdOneIdAuthorizationActivity.OneIdRequestType.Login);
        startActivityForResult(intent, 6001);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the open animation.
        overridePendingTransition(0, 0);

        Intent intent = getIntent();
        // Extras are read again on every creation; a missing reservation flag means false.
        if(intent != null){
            requestType = (LinkingStartType)intent.getSerializableExtra(Key.REQUEST);
            isReservation = intent.getBooleanExtra(Key.Is_RESERVATION, false);
            screenType = intent.getIntExtra(Key.SCREEN_TYPE, 0);
        }

        // Only a fresh start launches the first child. After recreation, the pending child result
        // still arrives in onActivityResult, and the saved requestType replaces the intent's value
        // because it may have changed mid-flow.
        if(savedInstanceState == null) {
            startFlow();
        } else {
            LinkingStartType savedType = (LinkingStartType) savedInstanceState.getSerializable(Key.REQUEST);
            if (savedType != null) {
                requestType = savedType;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(Key.REQUEST, requestType);
    }

    private void startFlow() {

        // A missing start type ends the flow as a cancel instead of waiting with no child screen.
        if(requestType == null) {
            Logger.debug("unknown start ... finish");
            finishWithCanceled();
            return;
        }

        switch (requestType) {

            case LeadLinkingOneId:
                startLeadLinking();
                break;

            case LoginOneId:
            case LoginOneIdWithAuthError:
                startOneIdLogin();
                break;

            case CreateOneId:
                startCreateOneId();
                break;
        }
    }


    private static class Key {
        static final String REQUEST = "INTENT_EXTRA_REQUEST";
        static final String RESULT_TYPE = "LINKING_ID_CONTROL_RESULT_TYPE";
        static final String Is_RESERVATION = "INTENT_EXTRA_IS_RESERVATION";
        static final String SCREEN_TYPE = "BUNDLE_KEY_SCREEN_TYPE";
    }
}
