/*
 * Shows a maintenance screen built from an error response carried in the launching intent,
 * displaying the reason of the first invalid_params entry. With status code 513 the bottom-menu
 * buttons relaunch this same screen, carrying the response, the status code and a target class
 * name that getActivityName returns. On restart it shows a progress dialog and fetches version
 * info. A handled response then either loads customer data through responseCallback, when a login
 * ID is stored, or goes straight to loadReserveStatus. The dismissOnFinish flag keeps the dialog
 * open whenever a further request follows.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.api.CustomerApi;
import app.base.ResultForwardActivity;
import app.dialog.ProgressDialog;
import app.net.JsonResponseHandler;
import app.util.AppUtils;

import api.JsonParser;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class G2001_SystemMaintenanceActivity extends ResultForwardActivity {

	private ProgressDialog progressDialog;
	private View.OnClickListener clickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_g2001);

		Intent intent = getIntent();
		String responseStr = intent.getStringExtra("INTENT_EXTRA_KEY_RESPONSE");
		// Defaults to 512 when the extra is absent, so the footer-menu branch runs only when 513
		// is passed explicitly.
		final int statusCode = intent.getIntExtra("INTENT_EXTRA_KEY_STATUS_CODE", 512);
		Logger.debug("メンテナンス画面を初期化します。：statusCode=" + statusCode + ", responseStr=" + responseStr);

		if (513 == statusCode) {
			/* ステータスコードが513の場合には、フッターボタン表示。 */
			final String responseContent = responseStr;
			clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String activityClazz;
					int buttonId = view.getId();
					if (R.id.menu_reserve == buttonId) {
						activityClazz = G2000_ReserveActivity.class.getName();
					} else if (R.id.menu_use == buttonId) {
						activityClazz = G3000_UseActivity.class.getName();
					} else if (R.id.menu_mypage == buttonId) {
						activityClazz = G1000_MyPageActivity.class.getName();
					} else {
						activityClazz = G2000_ReserveActivity.class.getName();
					}
					// Each button restarts this screen rather than the target screen, passing
					// along the same response and code plus the chosen class name; an unknown
					// button ID falls back to the reserve screen.
					Intent intent = new Intent(view.getContext(), G2001_SystemMaintenanceActivity.class);
					intent.putExtra("INTENT_EXTRA_KEY_RESPONSE", responseContent);
					intent.putExtra("INTENT_EXTRA_KEY_STATUS_CODE", statusCode);
					intent.putExtra("INTENT_EXTRA_KEY_CLASSNAME", activityClazz);
					startActivity(intent);
					// Finishing removes the current instance, so repeated taps do not stack copies
					// of this screen.
					finish();
				}
			};
			// clickListener must be assigned before this call, because setupBottomMenu copies it
			// into the three menu listener fields.
			setupBottomMenu();
		}

		try {
			JSONObject respJson = JsonParser.parseJsonObject(responseStr);
			// 0番目のinvalid_paramsオブジェクトにおけるreasonの値を表示する。
			JSONArray invalidParamsArray = respJson.getJSONArray("invalid_params");
			// A response without invalid_params, or with an empty array, throws here; that and any
			// other exception is caught below and leaves an empty message.
			responseStr = AppUtils.toStringOrNull(invalidParamsArray.getJSONObject(0).opt("reason"));
		} catch (Exception e) {
			Logger.warnWithThrowable("メンテナンスメッセージ取得失敗。：statusCode=" + statusCode + ", responseStr=" + responseStr, e);
			responseStr = "";
		}
		TextView messageView = (TextView) findViewById(R.id.textViewDisplayMessage);
		messageView.setVisibility(View.GONE);
		// With an empty message the view keeps whatever text the layout gives it.
		if (StringUtils.isNotEmpty(responseStr)) {
			messageView.setText(responseStr);
		}
		messageView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 独自に、ProgressDialogを表示する。
		progressDialog = ProgressDialog.newInstance("ログイン時スピナー表示");
		progressDialog.show(getSupportFragmentManager(), ProgressDialog.class.getName());
		// Registers the dialog with responseCallback, which handles the customer request that may
		// be issued later in this chain.
		responseCallback.withProgressFragment(progressDialog);
		MasterDataSync.fetchVersionInfo(this, new JsonResponseHandler(this) {
			boolean dismissOnFinish = true;
			@Override
			public void onResponse2(int statusCode, Object response) {
				handleJson(statusCode, (JSONObject) response);
			}
			@Override
			public void navigateToMaintenance(int statusCode, String responseStr) {
				super.navigateToMaintenance(statusCode, responseStr);
			}
			@Override
			public void handleJson(int statusCode, JSONObject response) {
				// Clearing the flag stops onFinish from dismissing the dialog, since a further
				// request (the customer fetch or the reserve status load) follows.
				dismissOnFinish = false;
				if (ToyoRentaApplication.getInstance().hasLoginId()) {
					/* ログインIDを保持している場合には、ユーザ情報取得を行う。 */
					CustomerApi api = new CustomerApi();
					api.getCustomer(
							ToyoRentaApplication.getPreference().getLoginId(),
							G2001_SystemMaintenanceActivity.this.responseCallback);
				} else {
					G2001_SystemMaintenanceActivity.this.loadReserveStatus();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (dismissOnFinish) {
					G2001_SystemMaintenanceActivity.this.progressDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected String getActivityName() {
		Intent intent = getIntent();
		String activityClass = intent.getStringExtra("INTENT_EXTRA_KEY_CLASSNAME");
		// Falls back to the reserve screen when no class name was passed, as on a first launch
		// that did not come from a menu tap.
		if (StringUtils.isEmpty(activityClass)) {
			activityClass = G2000_ReserveActivity.class.getName();
		}
		return activityClass;
	}

	JsonResponseHandler responseCallback = new JsonResponseHandler(this) {
		@Override
		public void onResponse2(int statusCode, Object response) {
			handleJson(statusCode, (JSONObject) response);
		}
		@Override
		public void handleJson(int statusCode, JSONObject response) {
			// Customer data is applied first, so the reservation status load runs after it.
			new CustomerApi().applyCustomerData(G2001_SystemMaintenanceActivity.this.getSupportFragmentManager(), response);
			G2001_SystemMaintenanceActivity.this.loadReserveStatus();
		}
	};

	@Override
	protected void setupBottomMenu() {
		// All three menu buttons share one listener, which tells them apart by view ID.
		reserveClickListener = clickListener;
		useClickListener = clickListener;
		myPageClickListener = clickListener;
		super.setupBottomMenu();
	}
}
