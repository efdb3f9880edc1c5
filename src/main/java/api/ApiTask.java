/*
 * Runs one HTTP call off the main thread and reports its outcome to the event listener on the main
 * thread. execute picks the URL and hands a Worker to a fresh single-thread executor. The worker
 * calls sendRequest, which sets statusCode, then posts handleResult to the main looper, which
 * routes by that code and ends the progress display.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import api.HttpRequester.HttpMethod;
import app.net.ErrorCallback;
import app.net.ErrorEventListener;
import app.util.AppUtils;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.melneren.rent.app.android.common.Logger;

public class ApiTask {

	/**
	 * Written by sendRequest on the worker thread and read by handleResult after the post to the
	 * main looper; 950 marks no network, other values come from HttpRequester.
	 */
	private int statusCode;

	private String url;

	/** 各種イベントコールバック */
	private ErrorEventListener callback;

	/** エラー処理用コールバック */
	private ErrorCallback listener;

	private HttpMethod method;

	private Map params;

	private Map headerParams;

	public ApiTask(HttpMethod method, Map params, Map headerParams, ErrorEventListener eventListener) {
		this.callback = eventListener;
		this.method = method;
		this.params = params;
		this.headerParams = headerParams;
	}

	private String sendRequest() {
		callback.showProgress(url);
		// Stops before any connection when offline; showProgress has already been called, and
		// handleResult still dismisses it.
		if (!AppUtils.isNetworkConnected()) {
			Logger.debug("通信エラーが発生しました。：url=" + url);
			statusCode = 950;
			return null;
		}
		HttpRequester requester = new HttpRequester();
		if (listener != null) {
			listener.onMessage(url);
		}
		// requestSafely does not throw; on failure it returns a stack trace and sets its own
		// status code.
		String result = requester.requestSafely(url, method, params, headerParams);
		statusCode = requester.getStatusCode();
		if (listener != null) {
			listener.onFailure(statusCode, url);
		}
		return result;
	}

	private void handleResult(String result) {
		Logger.debug("【API実行結果】" + this.toString()+ ", result="+ result);
		// Codes 980 and 999, set by HttpRequester on timeout or exception, fall to the default
		// branch, as does any code not listed.
		switch (statusCode) {
			case 200:
			case 400:
				callback.handleSuccess(statusCode, result);
				break;
			case 512:
			case 513:
				callback.navigateToMaintenance(statusCode, result);
				break;
			case 514:
				callback.showMaintenanceNotice(statusCode, result);
				break;
			case 950: // 通信エラー
				callback.showCommunicationError(this, listener);
				break;
			default: // その他
				callback.showApiError(url, params, statusCode, -1, result, this);
				break;
		}
		// Runs after every branch, so progress is dismissed and onFinish fires once per execute.
		callback.dismissProgress();
		callback.onFinish();
	}

	/**
	 * APIタスクを実行します。
	 *
	 * @param strings URL(必須)
	 */
	public void execute(String... strings) {
		// URL指定があれば上書き
		if (url == null || (strings != null && strings.length > 0)) {
			url = strings[0];
		}
		// A new executor per call, shut down right after submit: the queued Worker still runs, and
		// the thread ends when it finishes.
		ExecutorService service = Executors.newSingleThreadExecutor();
		service.submit(new Worker());
		service.shutdown();
	}

	/**
	 * エラー処理用リスナーをセットします。
	 *
	 * @param listener エラー処理用リスナー
	 */
	public void setListener(ErrorCallback listener) {
		this.listener = listener;
	}

	@Override
	public String toString() {
		return "statusCode=" + statusCode + ", url=" + url + ", params=" + params + ", headerParams=" + headerParams;
	}

	private class Worker implements Runnable {
		/**
		 * Bound to the main looper, so handleResult runs on the UI thread whatever thread executes
		 * run.
		 */
		Handler handler = new Handler(Looper.getMainLooper());

		private String result;

		@Override
		public void run() {
			result = sendRequest();
			handler.post(new Runnable() {
				@Override
				public void run() {
					handleResult(result);
				}
			});
		}
	}

}
