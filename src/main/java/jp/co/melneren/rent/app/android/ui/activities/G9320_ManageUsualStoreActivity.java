/*
 * Shows the user's favorite stores and lets them be added or removed. fetchStores runs on every
 * resume, rebuilds the store container through showStores and shows how many of 10 slots remain.
 * Adding opens the store selection screen in its manage mode; removing asks for confirmation,
 * deletes by the row's store code and R code, then fetches again. The first title button closes
 * the screen with a canceled result.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.net.JsonResponseHandler;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.StoreApi;
import app.base.BaseActivity;
import app.dialog.ApiErrorDialog;
import app.dialog.TwoButtonDialog;
import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 通常店舗希望条件一覧画面
public class G9320_ManageUsualStoreActivity extends BaseActivity {

	/**
	 * Only delegates; the list is refreshed by fetchStores in onResume, not from the result data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_g9320);

		((TextView) findViewById(R.id.title_text)).setText(R.string.g9320_header_text);

		((TextView) findViewById(R.id.menu_btn_1)).setText(R.string.confirm_btn_text);
		((TextView) findViewById(R.id.menu_btn_2)).setText(R.string.cancel_btn_text);

		((TextView) findViewById(R.id.add_store_btn).findViewById(R.id.menu_text)).setText(R.string.g9320_add_text);

		findViewById(R.id.add_store_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(arg0.getContext(), G2020_SelectStore.class);
				intent.putExtra("SELECTION_FLAG", G2020_SelectStore.SelectionFlag.ManageUsual);

				// Returning from the selection screen runs onResume, which refetches the list.
				startActivityForResult(intent, 200);
			}
		});

		findViewById(R.id.menu_btn_1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The confirm button reports RESULT_CANCELED to the caller.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		fetchStores();
	}

	/**
	 * Deletion is keyed by login ID plus both store codes; any reply, whatever its status,
	 * triggers a refetch.
	 */
	private void deleteStore(String storeCode, String storeRCode) {
		StoreApi api = new StoreApi();
		String userId = ToyoRentaPreference.getInstance(this).getLoginId();
		api.deleteFavoriteStore(userId, storeCode, storeRCode, new JsonResponseHandler(this) {
			@Override
			public void onResponse2(int i, Object response) {
				handleJson(i, (JSONObject) response);
			}

			@Override
			public void handleJson(int statusCode, JSONObject json) {
				fetchStores();
			}
		});
	}

	private void showStores(JSONArray stores) throws JSONException {
		ViewGroup container = (LinearLayout) findViewById(R.id.store_container);
		// Clearing first makes each fetch replace the rows rather than append to them.
		container.removeAllViews();
		for (int i = 0; i < stores.length(); i++) {
			// Filled with name and kana through g9320_name_text, with each field passed through
			// toStringOrNull.
			RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.manage_usual_store, null);
			final JSONObject store = stores.getJSONObject(i);
			((TextView) view.findViewById(R.id.menu_text)).setText(
				getResources().getString(R.string.g9320_name_text, AppUtils.toStringOrNull(store.opt("storeName")),
					AppUtils.toStringOrNull(store.opt("storeNameKana"))));

			container.addView(view);

			// Inflating with the container as root attaches a divider after every row, including
			// the last.
			getLayoutInflater().inflate(R.layout.vline, container);

			// Each row's view ID is its index in the reply, e.g. the third store gets ID 2.
			view.setId(i);

			view.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					final TwoButtonDialog dialog = TwoButtonDialog.newInstance();
					dialog.message = getString(R.string.g9320_delete_confirm);
					dialog.firstButtonListener = new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							// Codes come from the JSON object captured for this row, read only
							// when deletion is confirmed.
							String storeCode = AppUtils.toStringOrNull(store.opt("storeCode"));
							String storeRCode = AppUtils.toStringOrNull(store.opt("storeRCode"));
							deleteStore(storeCode, storeRCode);
						}
					};
					dialog.show(getSupportFragmentManager(), "delete_message_popup");
				}
			});

		}
	}

	private void fetchStores() {
		StoreApi api = new StoreApi();
		String userId = ToyoRentaPreference.getInstance(this).getLoginId();
		api.getFavoriteStores(userId, new JsonResponseHandler(this) {

			@Override
			public void onResponse2(int statusCode, Object response) {
				handleJson(statusCode, (JSONObject) response);
			}

			@Override
			public void handleJson(int statusCode, JSONObject json) {
				try {
					// A reply without data or stores gives null, which fails inside showStores and
					// lands in the catch below.
					JSONArray stores = json.optJSONObject("data").optJSONArray("stores");
					// Rows are drawn before the count text, which shows 10 minus the store count,
					// e.g. 4 stores leave 6.
					showStores(stores);
					((TextView) findViewById(R.id.can_add_area).findViewById(R.id.can_add_text)).setText(getResources().getString(R.string.g9320_can_add_stories_text, 10 - stores.length()));
				} catch (Exception e) {
					// Failures are logged and shown in an error dialog with the raw reply.
					Logger.errorWithThrowable("", e);
					ApiErrorDialog.newErrorInstance(e.getMessage(), json.toString()).show(getSupportFragmentManager(), ApiErrorDialog.class.getName());
				}
			}
		});
	}
}
