/*
 * Runs a 3-D Secure step by opening the given URL outside the app and waiting for an app-link
 * redirect back. On a normal launch it reads the URL, keeps its key and no query values, opens it
 * with an added appver parameter and marks appLinkHandled. The redirect arrives in onNewIntent,
 * where the returned key and no must equal the saved ones. A redirect outside the app-link prefix
 * counts as cancel and a mismatch as failure. Each finishWith method reports RESULT_OK with a
 * SecureResult extra.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.Objects;

import app.base.AppLinkChecker;
import app.base.BaseActivity;
import app.dialog.SingleButtonDialog;

import jp.co.melneren.rent.app.android.R;

public class Reserve3DSecureBrowserActivity extends BaseActivity {

    public enum SecureResult {
        SecureSucceeded,
        SecureFailed,
        SecureCanceled,
    }

    private String url;
    /**
     * Taken from the outgoing URL. A missing parameter leaves null, and Objects.equals then
     * matches only a redirect that also lacks it.
     */
    private String expectedKey;
    private String expectedNumber;
    /**
     * Set once the external open succeeds. onNewIntent and onResume act on a redirect or a return
     * only while it is true.
     */
    private boolean appLinkHandled;
    private boolean firstResume = true;

    private void finishWithCanceled() {
        Intent intent = new Intent();
        intent.putExtra(Key.RESULT_TYPE, SecureResult.SecureCanceled);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Used when the activity is created with intent data or with no intent. For each app task with
     * a known base and top activity, matching class names send the app to the splash screen. Any
     * other task leads to finish being called on this activity.
     */
    private void finishStaleTasks() {

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = am.getAppTasks();

        for (ActivityManager.AppTask task : tasks) {
            ActivityManager.RecentTaskInfo taskInfo = task.getTaskInfo();
            if(taskInfo == null) {
                continue;
            }

            ComponentName base = taskInfo.baseActivity;
            ComponentName top = taskInfo.topActivity;
            if(base == null || top == null) {
                continue;
            }

            if(base.getClassName().equals(taskInfo.topActivity.getClassName())){
                returnToSplash();
                continue;
            }

            finish();
        }
    }

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, Reserve3DSecureBrowserActivity.class);
        intent.putExtra(Key.URL, url);
        return intent;
    }

    private Uri appendAppVersion(String url) {
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        // The parameter is added only to the URL that is opened; parseExpectedParams reads the
        // original URL.
        builder.appendQueryParameter("appver", "1.0");
        return builder.build();
    }

    private void finishWithFailed() {
        Intent intent = new Intent();
        intent.putExtra(Key.RESULT_TYPE, SecureResult.SecureFailed);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void returnToSplash(){

        Intent intent = new Intent(this, G0000_SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the splash screen as the root of a fresh task,
        // clearing the activities already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void parseExpectedParams() {
        Uri uri = Uri.parse(url);
        expectedKey = uri.getQueryParameter("key");
        expectedNumber = uri.getQueryParameter("no");
    }

    public static String buildAppLinkPrefix(Context context) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(context.getString(R.string.app_link_scheme))
                .authority(context.getString(R.string.app_link_host));
        return builder.build().toString();
    }

    private void onErrorDismissed(View view) {
        finishWithFailed();
    }

    private void handleRedirect(String url) {

        // A redirect with a different scheme or host is treated as a cancel, not a failure.
        if(!url.startsWith(buildAppLinkPrefix(this))) {
            finishWithCanceled();
            return;
        }

        Uri uri = Uri.parse(url);
        String keyStr = uri.getQueryParameter("key");
        String noStr = uri.getQueryParameter("no");
        // Both values must match the ones sent. For example, sent key=a&no=1 and returned
        // key=a&no=2 gives failure.
        boolean result = Objects.equals(keyStr, expectedKey) && Objects.equals(noStr, expectedNumber);
        if(result) {
            finishWithSucceeded();
        }else{
            finishWithFailed();
        }
    }

    private void showErrorDialog(int errorText) {

        SingleButtonDialog dialog = new SingleButtonDialog();
        dialog.message = this.getString(errorText);
        dialog.buttonListener = this::onErrorDismissed;

        dialog.show(getSupportFragmentManager(), "Reserve3DSecureBrowserActivity");
    }

    private void finishWithSucceeded() {
        Intent intent = new Intent();
        intent.putExtra(Key.RESULT_TYPE, SecureResult.SecureSucceeded);
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean tryOpenInApp() {
        Uri uri = appendAppVersion(url);
        AppLinkChecker checker = new AppLinkChecker(this);
        if(checker.tryOpen(uri)){
            appLinkHandled = true;
            return true;
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if(intent != null) {
            // No data means an ordinary launch from inside the app with a URL extra. Data means
            // the activity was started directly from a link.
            if(intent.getData() == null) {
                url = intent.getStringExtra(Key.URL);
                parseExpectedParams();

                if(!tryOpenInApp()) {
                    showErrorDialog(R.string.i9051_error_message);
                }
                // Returns early so the stale-task cleanup below runs only for link or intentless
                // launches.
                return;
            }

            finishStaleTasks();

        }else{

            finishStaleTasks();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A redirect is checked only after a successful external open; any new intent arriving
        // before that cancels.
        if(appLinkHandled) {
            Uri uri = intent.getData();
            if(uri != null){

                handleRedirect(uri.toString());

            }else{
                finishWithCanceled();
            }

        }else {
            finishWithCanceled();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips the resume that directly follows onCreate, which is when the external open has
        // just started.
        if(firstResume){
            firstResume = false;
            return;
        }
        // A later resume while still waiting cancels. The flag is cleared first, so this fires
        // only once.
        if(appLinkHandled) {
            appLinkHandled = false;
            finishWithCanceled();
        }
    }

    private static class Key {
        static final String URL = "INTENT_EXTRA_URL";
        static final String RESULT_TYPE = "INTENT_EXTRA_RESPONSE_RESULT_TYPE";
    }
}
