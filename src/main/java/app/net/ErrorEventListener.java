/*
 * Lists the events an API handler must react to. These are showing and dismissing progress, a 200
 * or 400 body as text, and one method each for logout, API errors, communication errors and both
 * maintenance cases, plus onFinish. Parsed results arrive through onResponse2 from
 * ResponseHandler.
 */
package app.net;

import api.ApiTask;

import java.util.Map;

public interface ErrorEventListener<T> extends ResponseHandler<T> {

    public abstract void onFinish();

    /**
     * Receives the body of a 200 or 400 response as text.
     */
    public abstract void handleSuccess(int statusCode, String response);

    public abstract void dismissProgress();

    public abstract void showLogoutDialog();

    public abstract void showApiError(final String requestUrl, final Map params,
                                      final int statusCode, final int result, final String response,
                                      final ApiTask asyncRequestTask);

    public abstract void showProgress(final String message);

    public abstract void showCommunicationError(ApiTask asyncRequestTask,
                                                final ErrorCallback callback);

    public abstract void showMaintenanceNotice(int statusCode, String response);

    public abstract void navigateToMaintenance(int statusCode, String response);


}
