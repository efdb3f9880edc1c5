/*
 * Gives every ErrorCallback method an empty body, so subclasses override only the events they
 * need.
 */
package app.net;

import app.base.BaseDialogFragment;

public abstract class BaseErrorCallback implements ErrorCallback {

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void onDialogClick(BaseDialogFragment bottomSheetDialogFragment, int dialogNo) {

    }

    @Override
    public void onFailure(int statusCode, String response) {

    }
}
