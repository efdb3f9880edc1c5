/*
 * Turns API call outcomes into UI on an Android activity. handleSuccess parses the response text
 * as a JSON object and hands it to onResponse2, which subclasses implement. The error methods show
 * dialogs or switch screens, and showProgress and dismissProgress manage the one ProgressDialog
 * held in progressFragment. The activity is held through a WeakReference, so every UI method first
 * checks that it still exists and otherwise only logs. The style methods return this so
 * configuration calls can be chained.
 */
package app.net;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

import api.ApiTask;
import api.JsonParser;
import app.base.BaseActivity;
import app.dialog.ApiErrorDialog;
import app.dialog.ProgressDialog;
import app.dialog.SimpleMessageDialog;
import app.dialog.SingleButtonDialog;
import app.base.BaseDialogFragment;
import jp.co.melneren.rent.app.android.logic.ReserveDataQuery;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ReserveNotificationScheduler;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.ui.activities.G0000_SplashActivity;
import jp.co.melneren.rent.app.android.ui.activities.G2001_SystemMaintenanceActivity;
import jp.co.melneren.rent.app.android.ui.activities.G9100_LoginActivity;

public abstract class ApiErrorHandler<T> implements ErrorEventListener<T> {

	/**
	 * showProgress creates this only while it is null, and dismissProgress leaves the reference in
	 * place after dismissing.
	 */
	protected ProgressDialog progressFragment;

	/**
	 * Weak, so a pending request does not keep a finished activity from being garbage-collected;
	 * null when the constructor got a null activity.
	 */
	protected WeakReference activityReference;

	/**
	 * When false, showProgress and dismissProgress both return without touching any dialog.
	 */
	protected boolean progressEnabled = true;

	public ApiErrorHandler(BaseActivity a) {
		if (a != null) {
	       	this.activityReference = new WeakReference (a);
		}
	}

	@Override
	public void onFinish() {
	}

	/**
	 * Parses the body as a JSON object and passes it to onResponse2; a body that is not JSON
	 * throws, as JsonParser does.
	 */
	@Override
	public void handleSuccess(int statusCode, String response) {
		onResponse2(statusCode, (T) JsonParser.parseJsonObject(response));
	}

	/**
	 * Progressダイアログを処理を閉じる。
	 */
	@Override
	public void dismissProgress() {
		if (!progressEnabled) {
			Logger.debug("【Progress】表示有無プロパティが非表示のためスキップします。");
			return;
		}

		Logger.warn("【Progress】スピナーを非表示にします。");
		// A null progressFragment means no spinner was shown by or given to this handler, so there
		// is nothing to dismiss.
		if (activityReference == null || activityReference.get() == null ||
			progressFragment == null) {
			Logger.warn("【Progress】Activity がないので処理終了。"
					+ "：activityReference="+activityReference
					+", progressFragment="+progressFragment);
			return;
		}

		progressFragment.dismiss();
	}

	/**
	 * 認証エラー時に、スプラッシュ画面に遷移させる為に表示するダイアログ。
	 */
	@Override
	public void showLogoutDialog() {
		// Does nothing once the activity is gone.
		if (activityReference == null || activityReference.get() == null) {
			Logger.warn("Activity がないので処理終了。");
			return;
		}
		final BaseActivity activity = 
				(BaseActivity) activityReference.get();
		// The single button runs the logout sequence. It clears the user session, cancels
		// scheduled notifications, calls ReserveDataQuery.deleteAll, then starts the splash screen
		// and finishes this activity.
		SingleButtonDialog newFragment = new SingleButtonDialog();
		newFragment.message = "ログアウトしました。\nアプリを再起動してください。";
		View.OnClickListener listener = new View.OnClickListener () {
			@Override
			public void onClick(View v) {
				//セッションクリア
				 ToyoRentaApplication application =
						 ((ToyoRentaApplication) activity.getApplication());
				 application.clearUserSession();
				 //通知スケジュールを初期化
				 ReserveNotificationScheduler.cancelAllNotifications();
				 ReserveDataQuery.deleteAll();
				//スプラッシュActivityに遷移
				 Intent intent = new Intent (activity, G0000_SplashActivity.class);
				 // NEW_TASK together with CLEAR_TASK removes the task's existing activities, so
				 // the splash screen becomes the only one and Back cannot return to a logged-out
				 // screen.
				 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				 activity.startActivity(intent);
				 activity.finish();
			}
		};
		newFragment.buttonListener = listener;
		newFragment.show(activity.getSupportFragmentManager(), "onAuthError");
	}

	/**
	 * API実行時にエラーが返却された場合に、ダイアログを表示する。
	 * 401 の場合はログイン画面に遷移する。
	 */
	@Override
	public void showApiError(
			final String requestUrl, final Map params,
			final int statusCode, final int result, final String response,
			final ApiTask asyncRequestTask) {

		Logger.warn("エラーが発生しました。"
				+ "：requestUrl="+requestUrl
				+ ", params="+params
				+ ", statusCode="+statusCode
				+ ", result="+result
				+ ", response="+response
				+ ", asyncRequestTask="+asyncRequestTask);
		if (activityReference == null || activityReference.get() == null) {
			Logger.warn("Activity がないので処理終了。");
			return;
		}

		BaseActivity activity = (BaseActivity) activityReference.get();

		// A 401 skips the error dialog and opens the login screen instead; request code 399
		// identifies this launch in the activity's onActivityResult.
		if (statusCode == 401) {
			Intent intent = new Intent (activity, G9100_LoginActivity.class);
			activity.startActivityForResult(intent, 399);
			return;
		}

		// Every other status goes to ApiErrorDialog with the URL, parameters, status, result code
		// and body.
		ApiErrorDialog dialog =
				ApiErrorDialog.newResultInstance(
					requestUrl, params, statusCode, result, response);
		dialog.show(activity.getSupportFragmentManager(),
					ApiErrorDialog.class.getName());
	}

	/**
	 * Progressスピナーを表示させる。
	 */
	@Override
	public void showProgress(String message) {
		if (!progressEnabled) {
			Logger.debug("【Progress】表示有無プロパティが非表示のためスキップします。");
			return;
		}

		Logger.warn("【Progress】スピナーを表示します。");
		if (activityReference == null || activityReference.get() == null) {
			Logger.warn("【Progress】Activity がないので処理終了。");
			return;
		}

		FragmentActivity activity = (BaseActivity) activityReference.get();

		// A second showProgress while progressFragment is set does nothing, and that call's
		// message is ignored.
		if (progressFragment == null) {
			progressFragment = ProgressDialog.newInstance(message);
			progressFragment.show(activity.getSupportFragmentManager(),
					ProgressDialog.class.getName());
		}
	}

	/**
	 * 通信エラーが発生した場合に、ダイアログを表示する。
	 */
	@Override
	public void showCommunicationError(
			ApiTask asyncRequestTask, final ErrorCallback callback) {
		Logger.warn("通信エラーが発生しました。：asyncRequestTask="+asyncRequestTask);

		if (activityReference == null || activityReference.get() == null) {
			Logger.warn("Activity がないので処理終了。");
			return;
		}

		FragmentActivity activity = (BaseActivity) activityReference.get();

		// The user's selection is forwarded to the caller's ErrorCallback when one was given; with
		// a null callback the choice is dropped.
		BaseDialogFragment frag = SimpleMessageDialog.newInstance2();
		frag.show(activity.getSupportFragmentManager(), SimpleMessageDialog.class.getName());
		frag.setSelectionListener(
			new BaseDialogFragment.SelectionListener() {
				@Override
				public void onSelected(BaseDialogFragment dialog, int selection) {
					if (callback != null) {
						callback.onDialogClick(dialog, selection);
					}
				}
			});
	}

	/**
	 * メンテナンス時に、ダイアログを表示する。
	 */
	@Override
	public void showMaintenanceNotice(int statusCode, String response) {
		Logger.warn("会員情報メンテナンス中です。"
				+ "：statusCode="+statusCode
				+ ", response="+response);
		if (activityReference == null || activityReference.get() == null) {
			Logger.warn("Activity がないので処理終了。");
			return;
		}
		final BaseActivity activity = 
				(BaseActivity) activityReference.get();
		SingleButtonDialog newFragment = new SingleButtonDialog();
		newFragment.message = activity.getString(2131952598);
		newFragment.show(activity.getSupportFragmentManager(), "Maintenance");
	}

	/**
	 * メンテナンス時に、メンテナンス画面に遷移する。
	 */
	@Override
	public void navigateToMaintenance(int statusCode, String response) {
		Logger.warn("メンテナンス中です。"
				+ "：statusCode="+statusCode
				+ ", response="+response);
		if (activityReference == null || activityReference.get() == null) {
			Logger.warn("Activity がないので処理終了。");
			return;
		}

		Activity activity = (Activity) activityReference.get();
		// Without this check, a maintenance response on the maintenance screen would start that
		// screen again and finish itself, over and over.
		if (activity instanceof G2001_SystemMaintenanceActivity) {
			Logger.debug("処理がループするので、メンテナンス画面自身で処理しようとした場合は終了。");
			return;
		}
		// The response body and status code travel as extras under these two keys, and the current
		// activity is finished so Back does not return to it.
		Intent intent = new Intent(activity.getApplicationContext(), G2001_SystemMaintenanceActivity.class);
		intent.putExtra("INTENT_EXTRA_KEY_RESPONSE", response);
		intent.putExtra("INTENT_EXTRA_KEY_STATUS_CODE", statusCode);
		activity.startActivity(intent);
		activity.finish();
	}


// ==================================================
// Style Method
//

	public ApiErrorHandler setProgressHidden (boolean v) {
		// true hides the spinner, because the flag is stored inverted.
		progressEnabled = !v;
		return this;
	}

	public ApiErrorHandler suppressProgress () {
		progressEnabled = false;
		return this;
	}

	/**
	 * Supplies an existing ProgressDialog, so showProgress creates no new one and dismissProgress
	 * dismisses this one.
	 */
	public ApiErrorHandler setProgressFragment (ProgressDialog fragment) {
		progressFragment = fragment;
		return this;
	}


//
// Style Method
// end of line.
// ==================================================
}
