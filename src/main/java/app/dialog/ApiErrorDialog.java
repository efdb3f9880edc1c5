/*
 * Shows a fixed API error title and message on top of the BaseDialog layout and button. When
 * AppConfig.enabled is set and arguments exist, it also logs the request details and shows them.
 * The two factories fill different Bundle keys: newResultInstance covers a completed request with
 * status and result codes, and newErrorInstance covers a failure described by a message.
 * onCreateView reads back whatever keys are present.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.util.AppUtils;
import flags.AppConfig;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;

import java.util.Map;

/**
 * Arguments are written only by the static factories and read only in onCreateView, so every key
 * it reads must come from these constants.
 */
public class ApiErrorDialog extends BaseDialog {

    private static final String BUNDLE_KEY_REQUEST_URL = "BUNDLE_KEY_REQUEST_URL";

    private static final String BUNDLE_KEY_PARAMS = "BUNDLE_KEY_PARAMS";

    private static final String BUNDLE_KEY_STATUS_CODE = "BUNDLE_KEY_STATUS_CODE";

    private static final String BUNDLE_KEY_RESULT = "BUNDLE_KEY_RESULT";

    private static final String BUNDLE_KEY_RESPONSE = "BUNDLE_KEY_RESPONSE";

    private static final String BUNDLE_KEY_ERROR_MESSAGE = "BUNDLE_KEY_ERROR_MESSAGE";


    /**
     * Stores the map's text form rather than the map itself, so the Bundle holds only strings and
     * ints; the error-message key is left unset and reads back as null.
     */
    public static ApiErrorDialog newResultInstance(String requestUrl, Map params, int statusCode, int result, String response) {

        // 問題の切り分け用に、パラメータはログ出力と同様に、MAPを文字列に変換して渡すようにする。
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_REQUEST_URL, requestUrl);
        args.putString(BUNDLE_KEY_PARAMS, AppUtils.toStringOrNull(params));
        args.putInt(BUNDLE_KEY_STATUS_CODE, statusCode);
        args.putInt(BUNDLE_KEY_RESULT, result);
        args.putString(BUNDLE_KEY_RESPONSE, response);

        ApiErrorDialog dialog = new ApiErrorDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Leaves the URL, params, status and result keys unset, so onCreateView reads the strings as
     * null and the ints as Bundle's default 0; for example, the status field then shows the text
     * of 0.
     */
    public static ApiErrorDialog newErrorInstance(String errorMessage, String response) {

        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_RESPONSE, response);
        args.putString(BUNDLE_KEY_ERROR_MESSAGE, errorMessage);

        ApiErrorDialog dialog = new ApiErrorDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Same as newErrorInstance.
     */
    public static ApiErrorDialog newInstance(String errorMessage, String response) {
        // Delegates so callers using the generic factory name get an error-style instance with the
        // same two keys.
        return newErrorInstance(errorMessage, response);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the layout through createContentView and wires the button, so every
        // lookup below works on this class's own layout.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        dialogTitle.setText(R.string.api_error_dialog_title);

        TextView dialogContent = (TextView) view.findViewById(R.id.dialog_content);
        dialogContent.setText(R.string.api_error_dialog_content);

        // The details are hidden before the flag check, so they stay hidden when the flag is off
        // or no arguments exist, and become visible only after every field is filled.
        view.findViewById(R.id.api_error_dialog_error_container).setVisibility(View.GONE);

        // The error details are only shown when the flag is enabled
        if (AppConfig.enabled) {
            TextView requestUrl = (TextView) view.findViewById(R.id.api_error_dialog_request_url);
            TextView params = (TextView) view.findViewById(R.id.api_error_dialog_params);
            TextView statusCode = (TextView) view.findViewById(R.id.api_error_dialog_status_code);
            TextView result = (TextView) view.findViewById(R.id.api_error_dialog_result);
            TextView response = (TextView) view.findViewById(R.id.api_error_dialog_response);
            TextView errorMessage = (TextView) view.findViewById(R.id.api_error_dialog_error_message);

            // This is null only when the dialog was built without a factory; the details then stay
            // hidden and nothing is logged.
            Bundle args = getArguments();
            if (args != null) {
                // 問題の切り分け用にログ出力
                String requestUrlStr = args.getString(BUNDLE_KEY_REQUEST_URL);
                String paramsStr = args.getString(BUNDLE_KEY_PARAMS);
                int statusCodeInt = args.getInt(BUNDLE_KEY_STATUS_CODE);
                int resultInt = args.getInt(BUNDLE_KEY_RESULT);
                String responseStr = args.getString(BUNDLE_KEY_RESPONSE);
                String errorMessageStr = args.getString(BUNDLE_KEY_ERROR_MESSAGE);

                // This logs the same values the screen shows, including the raw response body, so
                // it is written even if the fields below fail to render.
                Logger.warn("エラーダイアログ：requestUrl=" + requestUrlStr + ", paramsStr=" + paramsStr + ", statusCode=" + statusCodeInt + ", result=" + resultInt + ", response=" + responseStr + ", errorMessage=" + errorMessageStr);

                requestUrl.setText(AppUtils.toStringOrNull(requestUrlStr));
                params.setText(AppUtils.toStringOrNull(paramsStr));
                // The status and result ints go through the same conversion as the strings, so an
                // unset code is shown as 0, not left blank.
                statusCode.setText(AppUtils.toStringOrNull(statusCodeInt));
                result.setText(AppUtils.toStringOrNull(resultInt));
                response.setText(AppUtils.toStringOrNull(responseStr));
                errorMessage.setText(AppUtils.toStringOrNull(errorMessageStr));

                view.findViewById(R.id.api_error_dialog_error_container).setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // This layout must also contain the button, title and content ids that BaseDialog and
        // onCreateView look up, or those casts and calls fail.
        return inflater.inflate(R.layout.dialog_api_error, container);
    }
}
