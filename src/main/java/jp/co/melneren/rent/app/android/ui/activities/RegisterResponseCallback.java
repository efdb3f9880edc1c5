/*
 * Receives the logout response started by RegisterClickListener. It then ends the agreement
 * activity with result 203 and closes the dialog, reaching both through the stored listener.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.base.BaseActivity;

import app.net.ApiErrorHandler;

import org.json.JSONObject;

class RegisterResponseCallback extends ApiErrorHandler {
    final RegisterClickListener registerClickListener;

    RegisterResponseCallback(RegisterClickListener clickListener, BaseActivity activity) {
        super(activity);
        registerClickListener = clickListener;
    }

    @Override
    public void onResponse2(int statusCode, Object response) {
       // The response is cast to JSONObject, so a response of another type throws
       // ClassCastException before the activity is finished.
       onRegisterSuccess(statusCode, (JSONObject) response);
    }

    public void onRegisterSuccess(int statusCode, JSONObject response) {
        // Setting 203 before finish() gives the caller this code in place of the default canceled
        // result.
        registerClickListener.outer.activity.setResult(203);
        registerClickListener.outer.activity.finish();
        registerClickListener.dialog.dismiss();
    }
}
