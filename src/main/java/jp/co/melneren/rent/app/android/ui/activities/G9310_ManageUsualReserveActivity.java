/*
 * Lists the user's saved regular-reservation conditions from the favorite-condition API and lets
 * each be deleted. Every onStart calls loadReserves, whose shared callback maps each returned
 * reservation, attaches pickup and drop-off store names, replaces the list adapter and updates a
 * footer that opens the reservation check screen and shows how many of 10 slots remain. Each row's
 * delete button asks for confirmation, deletes by the row's seq and then reloads the whole list
 * the same way.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.api.ReserveApi;
import app.base.ResultForwardActivity;
import app.dialog.ApiErrorDialog;
import app.dialog.TwoButtonDialog;
import app.net.JsonResponseHandler;
import app.reservation.ReservationMapper;
import app.util.AppUtils;

import java.util.ArrayList;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;

import org.apache.commons.lang3.BooleanUtils;
import org.json.JSONArray;
import org.json.JSONObject;

// 通常予約希望条件一覧画面
public class G9310_ManageUsualReserveActivity extends ResultForwardActivity {

	/**
	 * Replaced by a new adapter over a fresh list on every successful load rather than updated in
	 * place.
	 */
	private ReserveDatasAdapter adapter;

	private ListView listView;

	/**
	 * Inflated on the first load and reused afterwards, so reloads never stack extra footers.
	 */
	private View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_g9310);

		listView = (ListView) findViewById(R.id.conditions_list);

		((TextView) findViewById(R.id.titlebar).findViewById(R.id.title_text)).setText(R.string.g9310_header_text);

		((TextView) findViewById(R.id.titlebar).findViewById(R.id.menu_btn_1)).setText(R.string.confirm_btn_text);
		findViewById(R.id.titlebar).findViewById(R.id.menu_btn_2).setVisibility(View.INVISIBLE);
		findViewById(R.id.titlebar).findViewById(R.id.menu_btn_1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Loading here rather than in onCreate refreshes the list each time the screen becomes
		// visible again, e.g. after the reservation check screen closes.
		loadReserves();
	}

	/**
	 * One handler serves every load, including the reload after a delete.
	 */
	JsonResponseHandler reserveCallback = new JsonResponseHandler(this) {

		@Override
		public void onResponse2(int statusCode, Object response) {
			handleJson(statusCode, (JSONObject) response);
		}

		@Override
		public void handleJson(int statusCode, JSONObject json) {
			try {
				ArrayList<ReserveDatas> reserves = new ArrayList<>();
				// A reply without data or reservations gives null here; the loop's length call
				// then throws into the catch below, which logs and shows an error dialog.
				JSONArray reservations = json.optJSONObject("data").optJSONArray("reservations");
				for (int i = 0; i < reservations.length(); i++) {
					ReserveDatas reserve = ReservationMapper.parseReservation(reservations.optJSONObject(i));
					// Entries the mapper rejects are dropped, so they neither show nor count
					// against the 10-slot limit.
					if (reserve == null) {
						continue;
					}
                    Stores pickupStoreObj = new Stores();
                    // Both lookups reuse one Stores instance, each keyed by a store code plus its
                    // R code.
                    Stores pickupStore = pickupStoreObj.getStore(reserve.startStore, reserve.startRStore);
                    Stores dropOffStore = pickupStoreObj.getStore(reserve.returnStore, reserve.returnRStore);
                    reserve.pickupStoreName = pickupStore.storeName;
                    reserve.dropOffStoreName = dropOffStore.storeName;
                    reserves.add(reserve);
				}
				// The footer message set after this shows 10 minus the kept entries, e.g. 3
				// conditions leave 7.
				adapter = new ReserveDatasAdapter(G9310_ManageUsualReserveActivity.this, reserves);
				listView.setAdapter(adapter);

				// フッタエリアの設定
				if (footerView == null) {
					// Inflated against the list without attaching, then added as a footer whose
					// click opens the reservation check screen.
					LayoutInflater inflater = (LayoutInflater) G9310_ManageUsualReserveActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					footerView = inflater.inflate(R.layout.manage_usual_conditions_footer, listView, false);
					listView.addFooterView(footerView);
					((LinearLayout) footerView.findViewById(R.id.footer)).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(G9310_ManageUsualReserveActivity.this, G1100_ReserveCheckActivity.class);
							startActivity(intent);
						}

					});

				}

				// 残数メッセージの設定
				((TextView) footerView.findViewById(R.id.message)).setText(getString(R.string.g9310_message_text, 10 - reserves.size()));

			} catch (Exception e) {
				// Any parse or binding failure lands here, and the raw reply text is passed to the
				// error dialog.
				Logger.errorWithThrowable("", e);
				ApiErrorDialog.newErrorInstance(e.getMessage(), json.toString()).show(getSupportFragmentManager(), ApiErrorDialog.class.getName());
			}
		}

	};

	/**
	 * Conditions are keyed by the login ID in preferences; the reply is handled by
	 * reserveCallback.
	 */
	private void loadReserves() {
		ReserveApi.FavoriteConditionApi api = new ReserveApi.FavoriteConditionApi();
		String userId = ToyoRentaPreference.getInstance(this).getLoginId();
		api.getFavoriteConditions(userId, reserveCallback);
	}

	/**
	 * Adapter over the list given at construction; the activity swaps in a new one on each load.
	 */
	public class ReserveDatasAdapter extends BaseAdapter {
		LayoutInflater inflater = null;
		Context context;
		ArrayList<ReserveDatas> items;

		public ReserveDatasAdapter(Context context, ArrayList<ReserveDatas> items) {
			this.context = context;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.items = items;
		}

		@Override
		public ReserveDatas getItem(int position) {
			return (ReserveDatas) items.get(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public long getItemId(int position) {
			// Every row reports ID 0; nothing here relies on item IDs.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = inflater.inflate(R.layout.manage_usual_reserve_condition, parent, false);
			final ReserveDatas item = getItem(position);

			String carName = item.carName;
			// Welcab cars get their type label prefixed to the name through the e4020 format
			// string.
			if (item.isWelcab()) {
				String prefix = getResources().getString(R.string.e4020_args_text, Cars.getWelcabTypeText(item.welcabType));
				carName = prefix + carName;
			}

			((TextView) view.findViewById(R.id.menu_text)).setText(context.getString(R.string.g9310_store_text, item.pickupStoreName,
				item.dropOffStoreName, carName, Classes.getDisplayClassCodeName(item.getDisplayClassCode(true), true)));
			final ImageView thumbnailView = (ImageView) view.findViewById(R.id.car_thumbnail);
			AppUtils.loadImageWithPlaceholder(item.thumbnailUrl, thumbnailView, R.drawable.car_noimage);

			// 削除ボタン
			TextView deleteButton = (TextView) view.findViewById(R.id.delete_button);
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only the first button gets a listener; it dismisses the dialog, deletes by
					// the row's seq and reloads on reply.
					final TwoButtonDialog dialog = TwoButtonDialog.newInstance();
					dialog.message = getString(R.string.g9310_delete_condition);
					dialog.firstButtonListener = new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
							ReserveApi.FavoriteConditionApi api = new ReserveApi.FavoriteConditionApi();
							String userId = ToyoRentaPreference.getInstance(G9310_ManageUsualReserveActivity.this).getLoginId();
							api.deleteFavoriteCondition(userId, item.seq, new JsonResponseHandler(G9310_ManageUsualReserveActivity.this) {
								@Override
								public void onResponse2(int i, Object response) {
									handleJson(i, (JSONObject) response);
								}

								@Override
								public void handleJson(int statusCode, JSONObject json) {
									// Reloads whatever the status code, so the list shows the
									// server's state after any reply.
									loadReserves();
								}
							});
						}
					};
					dialog.show(getSupportFragmentManager(), "delete_message_popup");
				}
			});

			// 表示
			view.findViewById(R.id.edit_button).setVisibility(View.INVISIBLE);

			// The smoke toggle is always shown, checked when conditionSmokeFlg is false and
			// unchecked when it is true.
			ToggleButton smoke = (ToggleButton) view.findViewById(R.id.smoke);
			smoke.setVisibility(View.VISIBLE);
			if (item.conditionSmokeFlg) {
				smoke.setChecked(false);
			} else {
				smoke.setChecked(true);
			}

			// The four-wheel-drive marker is hidden unless the flag converts to true; BooleanUtils
			// treats null as false.
			if (!BooleanUtils.toBoolean(item.conditionFourwdFlg)) {
				view.findViewById(R.id.fourwd).setVisibility(View.GONE);
			}

			ToggleButton at = (ToggleButton) view.findViewById(R.id.at);
			// A null transmission flag hides the toggle; otherwise it is shown and checked to
			// match the flag.
			if (item.conditionAtFlg == null) {
				at.setVisibility(View.GONE);
			} else {
				at.setVisibility(View.VISIBLE);
				if (!item.conditionAtFlg) {
					at.setChecked(false);
				} else {
					at.setChecked(true);
				}
			}
			return view;
		}
	}
}
