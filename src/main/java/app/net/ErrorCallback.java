/*
 * Receives error messages, error-dialog selections and failure status codes with response bodies
 * for its caller.
 */
package app.net;

import app.base.BaseDialogFragment;

public interface ErrorCallback {

    void onMessage(final String message);

    void onDialogClick(BaseDialogFragment bottomSheetDialogFragment, int dialogNo);

    void onFailure(final int statusCode, final String response);

}
