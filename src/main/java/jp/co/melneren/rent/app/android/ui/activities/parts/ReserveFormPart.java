/*
 * Runs a car-rental reservation form. It binds the form's rows (dates, pickup and return stores,
 * car, conditions, car count) to the ReserveDatas held in reserveData. It opens a picker activity
 * for each row and redraws rows when the host activity passes results back through the public
 * update and apply methods. bindViews must run first: it builds or adopts reserveData, finds the
 * row views and calls setupViews, which wires the click handlers. The reserve button starts a
 * chain of asynchronous checks (start store, return store, one-way status, hacchaku limit, stock),
 * where each callback starts the next. The chain ends at a dialog, at login, at easy check-in or
 * at the reservation web view, and screens that need the reservation receive a clone through the
 * application singleton.
 */
package jp.co.melneren.rent.app.android.ui.activities.parts;

import app.api.CustomerApi;
import app.api.ReserveApi;
import app.api.StoreApi;

import app.base.BaseActivity;

import app.dialog.ApiErrorDialog;
import app.dialog.ProgressDialog;
import app.dialog.ReservationChangeDialog;
import app.dialog.SingleButtonDialog;
import app.dialog.TwoButtonDialog;

import app.net.JsonResponseHandler;
import app.net.ResponseHandler;

import app.store.StoreHoursRange;

import app.store2.StoreResponse;

import app.util.AppUtils;

import ui.dialog.DialogCallback;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.params.reserve.HacchakuLimit;
import jp.co.melneren.rent.app.android.logic.StoreComponent;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.db.models.TopGroups;
import jp.co.melneren.rent.app.android.ui.activities.G2201_CarConditionActivity;
import jp.co.melneren.rent.app.android.ui.activities.G2202_CarNumActivity;
import jp.co.melneren.rent.app.android.ui.activities.G2510_CarTypeActivity;
import jp.co.melneren.rent.app.android.ui.activities.G2540_CarSearchAvailableActivity;
import jp.co.melneren.rent.app.android.ui.activities.G2910_LoginActivity;
import jp.co.melneren.rent.app.android.ui.activities.G2930_RegistrationEasyCheckinActivity;
import jp.co.melneren.rent.app.android.ui.activities.G2950_ReserveWebView;
import jp.co.melneren.rent.app.android.views.ImportantNoticesView;

import org.apache.commons.lang3.BooleanUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReserveFormPart {

	/**
	 * Used as the fragment tag for several dialogs shown from this class, including those shown
	 * through AppUtils.showMessageDialog.
	 */
	public static final String TAG = ReserveFormHelper.class.getSimpleName();

	/**
	 * The form's shared state: every row is drawn from it and every picker result is written into
	 * it. bindViews replaces the instance, and getReserveData returns whichever instance is
	 * current.
	 */
	protected ReserveDatas reserveData;
	/**
	 * Remembers which side the last store picker was opened for; applyStores reads it to decide
	 * whether the result fills pickup, return or both, so it must be set before the picker opens.
	 */
	protected G2020_SelectStore.StoreSelectType selectStoreType;

	// common
	protected View carNameRow;
	/**
	 * These row views are looked up in bindViews and setupViews; any update method that touches
	 * them throws a NullPointerException if it is called before bindViews.
	 */
	protected View startStoreRow;
	protected View dateRow;
	protected TextView startMonthText;
	protected TextView startWeekText;
	protected TextView startTimeText;
	protected TextView returnMonthText;
	protected TextView returnWeekText;
	protected TextView returnTimeText;
	/**
	 * Holds both store names. setupStoreClickListeners makes it either a single button or two
	 * separate halves, depending on whether any store is chosen.
	 */
	View storeRow;
	protected TextView startStoreName;
	protected TextView returnStoreName;
	protected ImageView carImage;
	protected TextView carNameText;
	protected TextView conditionText;
	protected TextView carCountText;

	/**
	 * In-page notice panels used instead of dialogs. setupViews sets their texts and buttons, and
	 * the reserve button reveals storeNoticeRow or classNoticeRow when a store or the car is
	 * missing.
	 */
	protected View studLessNoticeRow;
	protected View transmissionNoticeRow;
	protected View saveQueryNoticeRow;
	protected View storeNoticeRow;
	protected View classNoticeRow;

	/**
	 * Spinner shown once the reserve button starts the check chain. It is closed by the activity's
	 * dialog callback, not by the chain steps themselves.
	 */
	private ProgressDialog dialog;
	/**
	 * Only set by setFromG1210 and only read in startCarTypeActivity, which forwards it as the
	 * IS_FROM_G1210 extra.
	 */
	private boolean fromG1210 = false;


	/**
	 * Normally assigned in bindViews; setupViews looks it up only when it is still null.
	 */
	protected View calendarRow;

	/**
	 * Starts with an empty ReserveDatas and the Both store type so getters work before bindViews,
	 * which then replaces reserveData.
	 */
	public ReserveFormPart() {
		reserveData = new ReserveDatas();
		selectStoreType = G2020_SelectStore.StoreSelectType.Both;
	}

	/**
	 * Called from bindViews after the row fields are found. It styles startStoreName and
	 * returnStoreName and needs storeRow for setupStoreClickListeners, so those fields must
	 * already be set. The notice rows are found through the activity, not through the passed view.
	 */
	protected void setupViews(final BaseActivity activity, final View view) {
		// TextView 初期設定
		((TextView)startStoreRow.findViewById(R.id.item_item_one_label_text)).setText(R.string.calendar_store_start_label);
		((TextView)startStoreRow.findViewById(R.id.item_item_one_content_text)).setText(R.string.calendar_store_start_content);

		((TextView)view.findViewById(R.id.row_car_condition).findViewById(R.id.item_item_one_label_text)).setText(R.string.car_condition_select);
		((TextView)view.findViewById(R.id.row_car_class).findViewById(R.id.item_item_one_label_text)).setText(R.string.car_class_select);
		studLessNoticeRow = activity.findViewById(R.id.notice_layout_car_condition);
		((TextView)studLessNoticeRow.findViewById(R.id.item_notice_view_message_text)).setText(R.string.car_setting_confirm_contents);
		((TextView)studLessNoticeRow.findViewById(R.id.item_notice_view_no_height_ok_text)).setText(R.string.car_setting_car_stock_other_select);
		((TextView)studLessNoticeRow.findViewById(R.id.item_notice_view_no_height_cancel_text)).setText(R.string.car_setting_car_stock_other);
		transmissionNoticeRow = activity.findViewById(R.id.notice_layout_transmission);
		((TextView)transmissionNoticeRow.findViewById(R.id.item_notice_view_message_text)).setText(R.string.car_condition_change_auto_to_manual_message);
		((TextView)transmissionNoticeRow.findViewById(R.id.item_notice_view_no_height_ok_text)).setText(R.string.car_condition_change_auto_to_manual_ok);
		((TextView)transmissionNoticeRow.findViewById(R.id.item_notice_view_no_height_cancel_text)).setText(R.string.car_condition_change_auto_to_manual_cancel);
		saveQueryNoticeRow = activity.findViewById(R.id.row_save_query_dialog);
		((TextView)saveQueryNoticeRow.findViewById(R.id.item_notice_view_title_text)).setText(R.string.save_query_notice_title);
		((TextView)saveQueryNoticeRow.findViewById(R.id.item_notice_view_message_text)).setText(R.string.save_query_notice_message);
		storeNoticeRow = activity.findViewById(R.id.notice_layout_store);
		((TextView)storeNoticeRow.findViewById(R.id.item_notice_view_title_text)).setText(R.string.store_update_message);
		((TextView)storeNoticeRow.findViewById(R.id.item_notice_view_message_text)).setText(R.string.store_update_cancel);
		classNoticeRow = activity.findViewById(R.id.notice_layout_class);
		((TextView)classNoticeRow.findViewById(R.id.item_notice_view_title_text)).setText(R.string.class_update_message);
		((TextView)classNoticeRow.findViewById(R.id.item_notice_view_message_text)).setText(R.string.class_update_cancel);

		// 車種表示・条件表示のビュー設定
		carImage = ((ImageView)view.findViewById(R.id.row_car_type_select).findViewById(R.id.item_car_type_image));
		// The selected-car row shows a thumbnail; bindCarInfo loads the image into this same view
		// id.
		carImage.setVisibility(View.VISIBLE);
		carNameText = ((TextView)view.findViewById(R.id.row_car_type_select).findViewById(R.id.item_item_one_label_text));
		conditionText = ((TextView)view.findViewById(R.id.row_car_condition).findViewById(R.id.item_item_one_content_text));
		carCountText = ((TextView)view.findViewById(R.id.row_car_class).findViewById(R.id.item_item_one_content_text));
		// Store names are drawn as blue, normal-size text, with hints standing in while no store
		// is chosen.
		startStoreName.setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.blue));
		returnStoreName.setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.blue));
		startStoreName.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getContext().getResources().getDimension(R.dimen.text_size_normal));
		returnStoreName.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getContext().getResources().getDimension(R.dimen.text_size_normal));
		startStoreName.setHint(R.string.calendar_store_start_hint);
		returnStoreName.setHint(R.string.calendar_store_return_hint);

		// クリックイベント設定
		if (calendarRow == null) {
			calendarRow = view.findViewById(R.id.row_calendar);
		}
		calendarRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startCalendarActivity(activity);
			}
		});
		// Wired here from the store state at setup time; updateStoreViews wires the listeners
		// again after each store change.
		setupStoreClickListeners(view, activity);
		view.findViewById(R.id.row_car_condition).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The condition picker gets the current condition strings, the class, the
				// stud-less flag and the pickup store. Its result returns to the host activity
				// under request code 203 and can be applied with setConditionsFromStrings.
				Intent intent = new Intent(view.getContext(), G2201_CarConditionActivity.class);
				intent.putExtra("SELECTION_SMOKE", reserveData.getConditionSmokeString());
				intent.putExtra("SELECTION_DRIVE", reserveData.getConditionFourwdString());
				intent.putExtra("SELECTION_TRANSMISSION", reserveData.getConditionAtString());
				intent.putExtra("CAR_CLASS", reserveData.getClasses());
				intent.putExtra("SELECTION_STUD_LESS", reserveData.getConditionStudLess());
				intent.putExtra("PICKUP_STORE", reserveData.getStartStoresData());
				activity.startActivityForResult(intent, 203);
			}
		});
		// お知らせ表示を閉じる
		activity.findViewById(R.id.notice_layout_info).findViewById(R.id.item_notice_view_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.findViewById(R.id.notice_layout_info).setVisibility(View.GONE);
			}
		});

		// スタッドレス解除ダイアログ
		studLessNoticeRow.findViewById(R.id.item_notice_view_no_height_ok_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				studLessNoticeRow.setVisibility(View.GONE);
			}
		});
		studLessNoticeRow.findViewById(R.id.item_notice_view_no_height_cancel_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				studLessNoticeRow.setVisibility(View.GONE);
				startCarSearchActivity(activity);
			}
		});

		// 全車種からMT車が除外ダイアログ
		transmissionNoticeRow.findViewById(R.id.item_notice_view_no_height_ok_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				transmissionNoticeRow.setVisibility(View.GONE);
			}
		});
		transmissionNoticeRow.findViewById(R.id.item_notice_view_no_height_cancel_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				transmissionNoticeRow.setVisibility(View.GONE);
				startCarSearchActivity(activity);
			}
		});

		// 保存完了のお知らせを閉じる
		saveQueryNoticeRow.findViewById(R.id.item_notice_view_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveQueryNoticeRow.setVisibility(View.GONE);
			}
		});

		// 店舗選択へのアラートダイアログ
		storeNoticeRow.findViewById(R.id.item_notice_view_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				storeNoticeRow.setVisibility(View.GONE);
				startSelectStoreActivity(activity);
			}
		});

		// 車格選択の車種選択へのアラートダイアログ
		classNoticeRow.findViewById(R.id.item_notice_view_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				classNoticeRow.setVisibility(View.GONE);
				startCarTypeActivity(activity);
			}
		});

		// 車種選択ブロックのクリックイベント設定
		view.findViewById(R.id.row_car_type_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startCarTypeActivity(activity);
			}
		});

		// 台数選択クリックイベント設定
		view.findViewById(R.id.row_car_class).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The count picker gets both the whole reservation and the current count; the
				// chosen count returns under request code 204 and is applied with setCarCount.
				Intent intent = new Intent(view.getContext(), G2202_CarNumActivity.class);
				intent.putExtra("RESERVE_DATA", reserveData);
				intent.putExtra("SELECTION_CAR_NUM", reserveData.carCount);
				activity.startActivityForResult(intent, 204);
			}
		});

		// The gates run in a fixed order: both stores, then a car, then the welcab cutoff, then
		// the request-reserve notice. Each failing gate shows its own notice or dialog and returns
		// before any network call. Only when all gates pass is the spinner shown and the store
		// check chain started.
		view.findViewById(R.id.row_reserve_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ignores clicks that arrive while the button is disabled.
				if (!view.isEnabled()) { return; }
				if (reserveData.getStartStoresData() == null || reserveData.getReturnStoresData() == null) {
					storeNoticeRow.setVisibility(View.VISIBLE);
					return;
				}
				if (reserveData.getCars() == null) {
					classNoticeRow.setVisibility(View.VISIBLE);
					return;
				}
				// isWithinCutoff can only be true for a welcab car whose start time falls on or
				// before 23:59 tomorrow.
				if (isWithinCutoff()) {
					showAlertDialog(activity);
					return;
				}
				if (reserveData.isNeedRequestReserveDialog()) {
					showInfoDialog(activity);
					return;
				}

				// スピナーを表示し、別のダイアログが表示されたら閉じる
				dialog = ProgressDialog.newInstance("「予約にすすむ」ボタン押下時スピナー表示");
				dialog.show(activity.getSupportFragmentManager(), ProgressDialog.class.getName());
				activity.setDialogCallback(new DialogCallback() {
					@Override
					public void onDialogAction(DialogInterface dialogInterface, DialogFragment dialogFragment) {
						// Comparing classes stops the spinner from dismissing itself when its own
						// show is reported as a dialog action.
						if (dialog != null && dialog.getClass() != dialogFragment.getClass()) {
							Logger.debug("【ダイアログライフサイクル】スピナー非表示処理を行います。：dialogInterface=" + dialogInterface + ", dialogFragment=" + dialogFragment);
							dialog.dismiss();
						}
					}

					@Override
					public void onDialogEvent(DialogFragment dialogFragment) {
					}
				});

				// Starts the chain: checkStartStoreAvailability, checkReturnStore,
				// checkReturnStoreAvailability, checkStoreAndDates, checkHacchakuLimit and then
				// checkStock or checkCarList.
				startStoreCheck(activity);
			}
		});
	}


	/**
	 * The calendar gets the reservation as RESERVE_DATA. New dates return to the host under
	 * request code 200 and can be applied with updateDateViews or updateReserveData.
	 */
	protected void startCalendarActivity(Activity activity) {
		Intent intent = new Intent(activity, G2010_Calendar.class);
		intent.putExtra("RESERVE_DATA", reserveData);
		activity.startActivityForResult(intent, 200);
	}


	/**
	 * The car type screen gets the reservation as a clone stored on the application singleton, not
	 * as an intent extra. Its result returns under request code 202.
	 */
	public void startCarTypeActivity(Activity activity) {
		Intent intent = new Intent(activity, G2510_CarTypeActivity.class);
		if(fromG1210) {
			intent.putExtra("IS_FROM_G1210", true);
		}
		ToyoRentaApplication.getInstance().setReserveDatas(reserveData.clone());
		activity.startActivityForResult(intent, 202);
	}

	/**
	 * Builds the copy handed to the reservation web view. It clones reserveData, stamps it with
	 * type "2" and the logged-in user, fills coverage and child seats from preferences, and stores
	 * it on the application singleton. When skipEasyCheckIn is false and the user still needs easy
	 * check-in, the registration screen opens instead (request code 302) and the web view is not
	 * started.
	 */
	public void startReserveWebView(Activity activity, boolean skipEasyCheckIn) {
		ReserveDatas reserveDatas = this.reserveData.clone();
		reserveDatas.reserveDataType = "2";
		reserveDatas.userData = ((ToyoRentaApplication)activity.getApplication()).getUserData();    // ログインユーザー情報を保持する

		// A taken-over reservation keeps its own coverage and only falls back to the saved
		// preference when none was chosen. In every other case the preference overwrites it, and
		// child seats are considered.
		if (reserveDatas.isTakeOver) {
			// 未選択でログイン後に補償設定を取得する
			if (reserveDatas.responsibility == null) {
				reserveDatas.responsibility = ToyoRentaPreference.getInstance(activity).getHokenSetting();
			}
		} else {
			// 補償設定の情報を追加
			reserveDatas.responsibility = ToyoRentaPreference.getInstance(activity).getHokenSetting();
			// チャイルドシートの情報を追加
			TopGroups topGroups = TopGroups.findByCode(Classes.getTopGroupNoWithClassCode(reserveDatas.classCode));
			// Child seat counts are attached only when the class maps to an existing top group
			// that is not a special group.
			if (topGroups != null && !topGroups.isSpecialGroup()) {
				ReserveDatas.ChildSeat childSeat = new ReserveDatas.ChildSeat();
				childSeat.babySeatNum = ToyoRentaApplication.getPreference().getChildSeat1Setting();
				childSeat.childSeatNum = ToyoRentaApplication.getPreference().getChildSeat2Setting();
				childSeat.juniorSeatNum = ToyoRentaApplication.getPreference().getChildSeat3Setting();
				reserveDatas.setChildSeat(childSeat);
			}
		}

		ToyoRentaApplication.getInstance().setReserveDatas(reserveDatas);

		if (!skipEasyCheckIn && (((ToyoRentaApplication)activity.getApplication()).getUserData().needEasyCheckIn())) {
			activity.startActivityForResult(new Intent(activity, G2930_RegistrationEasyCheckinActivity.class), 302);
			return;
		}
		activity.startActivity(new Intent(activity, G2950_ReserveWebView.class));
	}

	/**
	 * クルマ設定画面を起動する
	 *
	 * @param activity 遷移元Activity
	 */
	protected void startCarSearchActivity(Activity activity) {
		// Uses the same request code 202 as startCarTypeActivity, so both results reach the host
		// under one code.
		Intent intent = new Intent(activity, G2540_CarSearchAvailableActivity.class);
		// クルマ設定以外で変更された予約情報の内容をApplication経由で保持
		ToyoRentaApplication.getInstance().setReserveDatas(reserveData.clone());
		activity.startActivityForResult(intent, 202);
	}


	protected void startSelectStoreActivity(Activity activity) {
		// Resets the type to Both so that the picked store fills pickup and return together in
		// applySelectedStores.
		this.selectStoreType = G2020_SelectStore.StoreSelectType.Both;
		Intent intent = new Intent(activity, G2020_SelectStore.class);
		intent.putExtra("SELECTION_FLAG", G2020_SelectStore.SelectionFlag.Reserve);
		intent.putExtra("SELECTION_STORE_TYPE", selectStoreType);
		intent.putExtra("RESERVE_DATA", reserveData);
		activity.startActivityForResult(intent, 201);
	}


	/**
	 * Same as bindViews with no initial data, so a fresh reservation built from preference
	 * defaults is used.
	 */
	public void bindSpacedViews(View rootView, BaseActivity activity, int untilHeight, int fromHeight) {
		bindViews(rootView, activity, null, untilHeight, fromHeight);
	}

	/**
	 * Entry point that must run before any other view method. It inserts the spacers, adopts or
	 * builds reserveData, resolves the stores and car from their codes, finds every row view,
	 * calls setupViews and draws all rows. rowHeight1 and rowHeight2 are the pixel heights of the
	 * blank views added above and below the rows.
	 */
	public void bindViews(View rootView, final BaseActivity activity, ReserveDatas initialReserveData, int rowHeight1, int rowHeight2) {

		// 上下の余白の挿入
		View space1 = new View(activity);
		space1.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight1));
		View space2 = new View(activity);
		space2.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight2));
		LinearLayout list = (LinearLayout)rootView.findViewById(R.id.layout_row_list);
		// Index 0 puts the first spacer above every existing row; the second spacer is appended
		// after the last row.
		list.addView(space1, 0);
		list.addView(space2);

		// 初期化
		if (initialReserveData != null) {
			// Adopted data keeps any condition flag it already has; preference values fill only
			// the null flags.
			this.reserveData = initialReserveData;
			this.reserveData.conditionSmokeFlg = this.reserveData.conditionSmokeFlg == null ? ToyoRentaApplication.getPreference().isSmokeSettingOn() : this.reserveData.conditionSmokeFlg;
			this.reserveData.conditionFourwdFlg = this.reserveData.conditionFourwdFlg == null ? ToyoRentaApplication.getPreference().isFourWdSettingOn() : this.reserveData.conditionFourwdFlg;
			this.reserveData.conditionAtFlg = this.reserveData.conditionAtFlg == null ? ToyoRentaApplication.getPreference().isAtSettingOn() : this.reserveData.conditionAtFlg;
		} else {
			// Without initial data, null preferences fall back to smoke false, 4WD false and AT
			// true, and the car count starts at 1.
			this.reserveData = new ReserveDatas();
			this.reserveData.conditionSmokeFlg = ToyoRentaApplication.getPreference().isSmokeSettingOn();
			if (this.reserveData.conditionSmokeFlg == null) {
				this.reserveData.conditionSmokeFlg = false;
			}
			this.reserveData.conditionFourwdFlg = ToyoRentaApplication.getPreference().isFourWdSettingOn();
			if (this.reserveData.conditionFourwdFlg == null) {
				this.reserveData.conditionFourwdFlg = false;
			}
			this.reserveData.conditionAtFlg = ToyoRentaApplication.getPreference().isAtSettingOn();
			if (this.reserveData.conditionAtFlg == null) {
				this.reserveData.conditionAtFlg = true;
			}
			this.reserveData.carCount = 1;
		}
		// A store object is looked up from its code pair only when both codes exist and no object
		// is set yet, so data that already carries stores is left as it is.
		if (this.reserveData.startStore != null && this.reserveData.startRStore != null && this.reserveData.getStartStoresData() == null) {
			this.reserveData.setStartStoresData(StoreComponent.findStore(this.reserveData.startStore, this.reserveData.startRStore));
		}
		if (this.reserveData.returnStore != null && this.reserveData.returnRStore != null && this.reserveData.getReturnStoresData() == null) {
			this.reserveData.setReturnStoresData(StoreComponent.findStore(this.reserveData.returnStore, this.reserveData.returnRStore));
		}

		// Same rule for the car: all three codes must be present and no car may be set yet.
		if (this.reserveData.classCode != null && this.reserveData.carCode != null && this.reserveData.carNameAssign != null && this.reserveData.getCars() == null) {
			Cars cars = new Cars();
			Cars car = cars.getCar(this.reserveData.classCode, this.reserveData.carCode, this.reserveData.carNameAssign);
			this.reserveData.setCars(car);
		}

		// 説明文のリンクをブラウザで開く
		rootView.findViewById(R.id.txt_reserve_desc2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page address is built on each tap from a string resource, so it follows the
				// resources of the current configuration.
				final Uri uri = Uri.parse("https://carhire.example/" + v.getContext().getString(R.string.text_url_l1822_honbun_url) + "?padid=ag270_kodawari_choicelanguage");
				AppUtils.showBrowserDialog(activity, uri);
			}
		});

		// カレンダー行の設定
		calendarRow = rootView.findViewById(R.id.row_calendar);
		calendarRow.setBackgroundResource(R.drawable.clear_button_blue_item_selecter);

		// 出発店舗行の設定
		startStoreRow = rootView.findViewById(R.id.row_store_start);
		startStoreRow.findViewById(R.id.item_item_one_species_text).setVisibility(View.GONE);
		((TextView)startStoreRow.findViewById(R.id.item_item_one_label_text)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.reserve_note_text));
		((TextView)startStoreRow.findViewById(R.id.item_item_one_content_text)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.reserve_note_text));

		// The date row reuses the one-label and one-content ids for the two month texts and adds
		// week and time texts for each end; updateDateViews fills all six.
		dateRow = rootView.findViewById(R.id.row_date);
		dateRow.findViewById(R.id.item_item_one_species_text).setVisibility(View.GONE);
		startMonthText = ((TextView)dateRow.findViewById(R.id.item_item_one_label_text));
		startWeekText = ((TextView)dateRow.findViewById(R.id.item_item_four_text_start_week_text));
		startTimeText = ((TextView)dateRow.findViewById(R.id.item_item_four_text_start_time_text));
		returnMonthText = ((TextView)dateRow.findViewById(R.id.item_item_one_content_text));
		returnWeekText = ((TextView)dateRow.findViewById(R.id.item_item_four_text_return_week_text));
		returnTimeText = ((TextView)dateRow.findViewById(R.id.item_item_four_text_return_time_text));

		// Each half of the store row gets its own pressed background because
		// setupStoreClickListeners may turn the halves into separate buttons.
		storeRow = rootView.findViewById(R.id.row_store);
		storeRow.setBackgroundResource(R.drawable.clear_button_blue_item_selecter);
		storeRow.findViewById(R.id.item_item_one_species_text).setVisibility(View.GONE);
		storeRow.findViewById(R.id.item_store_reserve_start_icon).setVisibility(View.VISIBLE);
		storeRow.findViewById(R.id.item_store_reserve_return_icon).setVisibility(View.VISIBLE);
		storeRow.findViewById(R.id.item_store_reserve_start_store_layout).setBackgroundResource(R.drawable.clear_button_blue_item_selecter);
		storeRow.findViewById(R.id.item_store_reserve_return_store_layout).setBackgroundResource(R.drawable.clear_button_blue_item_selecter);
		// These two fields must be assigned before setupViews, which styles them and sets their
		// hints.
		startStoreName = ((TextView)storeRow.findViewById(R.id.item_item_one_label_text));
		returnStoreName = ((TextView)storeRow.findViewById(R.id.item_item_one_content_text));

		rootView.findViewById(R.id.row_car_condition).findViewById(R.id.item_listview_item_button_bg_image).setVisibility(View.VISIBLE);
		((TextView)rootView.findViewById(R.id.row_car_type).findViewById(R.id.item_item_one_label_text)).setText(R.string.car_type_select_again);
		rootView.findViewById(R.id.row_car_class).findViewById(R.id.item_listview_item_button_bg_image).setVisibility(View.VISIBLE);

		// Runs only after every row field above is found, because its listeners and styling use
		// those fields.
		setupViews(activity, rootView);

		// Drops vertical centering and sets top, right and bottom margins of 30, 10 and 5 dp
		// converted to pixels. At density 2.0 that gives 60, 20 and 10 px. The cast requires the
		// name's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)startStoreName.getLayoutParams();
		params.removeRule(RelativeLayout.CENTER_VERTICAL);
		params.setMargins(0, (int)(activity.getResources().getDisplayMetrics().density * 30),
				(int)(activity.getResources().getDisplayMetrics().density * 10),
				(int)(activity.getResources().getDisplayMetrics().density * 5));
		startStoreName.setLayoutParams(params);

		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams)returnStoreName.getLayoutParams();
		params2.removeRule(RelativeLayout.CENTER_VERTICAL);
		params2.setMargins(0, (int)(activity.getResources().getDisplayMetrics().density * 30),
				(int)(activity.getResources().getDisplayMetrics().density * 10),
				(int)(activity.getResources().getDisplayMetrics().density * 5));
		returnStoreName.setLayoutParams(params2);

		// All six date texts share the same blue as the store names.
		int blueCode = ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.blue);
		startMonthText.setTextColor(blueCode);
		startWeekText.setTextColor(blueCode);
		startTimeText.setTextColor(blueCode);
		returnMonthText.setTextColor(blueCode);
		returnWeekText.setTextColor(blueCode);
		returnTimeText.setTextColor(blueCode);

		// 車種選択ブロックのクリックイベント設定
		rootView.findViewById(R.id.row_car_type).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startCarTypeActivity(activity);
			}
		});
		// 保存予定に保存するボタン処理
		rootView.findViewById(R.id.row_bottom_reserve_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 保存予定に保存する
				if (TextUtils.isEmpty(reserveData.startRStore) || TextUtils.isEmpty(reserveData.startStore) || TextUtils.isEmpty(reserveData.returnRStore) || TextUtils.isEmpty(reserveData.returnStore)) {
					showSaveQueryErrorDialog(activity);
					return;
				}

				if (ToyoRentaApplication.getInstance().hasLoginId()) {
					checkReserveStatus(activity);
				} else {
					// With 10 entries already stored, the next save is refused with the over-limit
					// dialog.
					if (ReserveDatas.getSaveQuery().size() >= 10) {
						showSaveQueryOverDialog(activity);
						return;
					}
					// 保存処理実行
					ReserveDatas saveQueryData = reserveData.extractSavedQueryReserveDatas();
					// The saved state is set on the result of extractSavedQueryReserveDatas before
					// it is inserted; the saved notice row is then shown.
					saveQueryData.reserveState = ReserveDatas.RESERVE_STATE_SAVED;
					saveQueryData.insert();  // 保存リストに書き込み
					activity.findViewById(R.id.row_save_query_dialog).setVisibility(View.VISIBLE);
				}
			}
		});

		// Passing nulls makes updateDateViews show the dates already in reserveData, so both dates
		// must be non-null at this point.
		updateDateViews(rootView, null, null);
		updateStoreViews(rootView, activity);
		bindCarInfo(rootView);

		updateConditionViews(rootView);

		updateCarCountText(rootView);

	}

	/**
	 * While neither store is chosen, the whole row opens the picker for both stores. Once either
	 * store is set, each half opens the picker for its own side and passes the current store as
	 * SELECTION_STORE. Results return under request code 201.
	 */
	protected void setupStoreClickListeners(final View rootView, final Activity activity) {
		// 店舗選択画面が未選択の場合、一つのボタンとして動作
		if (reserveData.getStartStoresData() == null && reserveData.getReturnStoresData() == null) {
			storeRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startSelectStoreActivity(activity);
				}
			});
			return;
		}
		storeRow.findViewById(R.id.item_store_reserve_start_store_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Setting the type before launching is what makes applyStores route the result to
				// the pickup side.
				selectStoreType = G2020_SelectStore.StoreSelectType.Pickup;
				Intent intent = new Intent(view.getContext(), G2020_SelectStore.class);
				intent.putExtra("SELECTION_FLAG", G2020_SelectStore.SelectionFlag.Reserve);
				intent.putExtra("SELECTION_STORE", reserveData.getStartStoresData());
				intent.putExtra("SELECTION_STORE_TYPE", selectStoreType);
				intent.putExtra("RESERVE_DATA", reserveData);
				activity.startActivityForResult(intent, 201);
			}
		});
		// 店舗選択ブロックのクリックイベント設定
		storeRow.findViewById(R.id.item_store_reserve_return_store_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectStoreType = G2020_SelectStore.StoreSelectType.Dropoff;
				Intent intent = new Intent(view.getContext(), G2020_SelectStore.class);
				intent.putExtra("SELECTION_FLAG", G2020_SelectStore.SelectionFlag.Reserve);
				intent.putExtra("SELECTION_STORE", reserveData.getReturnStoresData());
				intent.putExtra("SELECTION_STORE_TYPE", selectStoreType);
				intent.putExtra("RESERVE_DATA", reserveData);
				activity.startActivityForResult(intent, 201);
			}
		});
	}

	/**
	 * 表記上の注意事項のアラート
	 */
	public void showNoticeDialog(final BaseActivity activity) {
		// Shown only while the first-time preference is true; the button clears that preference,
		// so later calls skip the dialog.
		if (ToyoRentaApplication.getPreference().isFirstG2200()) {
			final SingleButtonDialog dialog = new SingleButtonDialog();
			dialog.message = activity.getString(R.string.g2200_notice_message);
			dialog.buttonListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ToyoRentaApplication.getPreference().setFirstG2200(false);
					dialog.dismiss();
				}
			};
			dialog.show(activity.getSupportFragmentManager(), TAG);
		}
	}

	public void setFromG1210() {
		this.fromG1210 = true;
	}

	/**
	 * Shows the plain car-type row while no car, no class or an empty class code is set, and stops
	 * there. Otherwise it fills the selected-car row with the thumbnail, an optional welcab
	 * prefix, the car name with its class, and the condition icons.
	 */
	public void bindCarInfo(View view) {
		if (reserveData.getCars() == null || reserveData.getClasses() == null || TextUtils.isEmpty(reserveData.getClasses().classCode)) {
			view.findViewById(R.id.row_car_type).setVisibility(View.VISIBLE);
			view.findViewById(R.id.row_car_type_select).setVisibility(View.GONE);
			return;
		}
		Cars cars = reserveData.getCars();
		View carRow = view.findViewById(R.id.row_car_type_select);
		ImageView carImageView = (ImageView)carRow.findViewById(R.id.item_car_type_image);
		// The placeholder stays visible until the thumbnail loads, and stays if the URL does not
		// load.
		AppUtils.loadImageWithPlaceholder(cars.thumbnailUrl, carImageView, R.drawable.gazo_ryoji);
		String welcabText = "";
		if (isWelcabCar()) {
			Resources resources = view.getResources();
			welcabText = resources.getString(R.string.car_setting_indicate_item_format_welcab_type, Cars.getWelcabTypeText(reserveData.welcabType));
		}
		Resources resources = view.getResources();
		String classItemText = resources.getString(R.string.car_setting_indicate_item_format, cars.carName,
				reserveData.getClasses().getClassCodeOrClassName());
		carNameText.setText(welcabText + classItemText);
		view.findViewById(R.id.row_car_type).setVisibility(View.GONE);
		view.findViewById(R.id.row_car_type_select).setVisibility(View.VISIBLE);

		// 車種未選択の時
		if ("-1".equals(cars.carCode)) {    // 「車種にこだわらない」
			view.findViewById(R.id.row_car_type_select).findViewById(R.id.item_item_one_content_text).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.row_car_type_select).findViewById(R.id.item_item_one_content_text).setVisibility(View.VISIBLE);
		}

		// 喫煙
		ToggleButton smokingToggle = (ToggleButton)carRow.findViewById(R.id.item_car_smoking);
		smokingToggle.setVisibility(View.VISIBLE);
		// The smoking toggle is inverted: a true smoke flag unchecks it, while false or null
		// checks it.
		if (reserveData.conditionSmokeFlg != null && reserveData.conditionSmokeFlg) {
			smokingToggle.setChecked(false);
		} else {
			smokingToggle.setChecked(true);
		}

		// 4WD
		ImageView wdIcon = (ImageView)carRow.findViewById(R.id.item_car_4wd);
		// null-safe
		if (!BooleanUtils.toBoolean(reserveData.conditionFourwdFlg)) {
			// Null counts as false here, so the 4WD icon appears only for a true flag.
			wdIcon.setVisibility(View.GONE);
		} else {
			wdIcon.setVisibility(View.VISIBLE);
		}

		// AT
		ToggleButton transmissionToggle = (ToggleButton)carRow.findViewById(R.id.item_car_transmission);
		// A null AT flag hides the transmission toggle, unlike the smoking toggle, which is always
		// shown.
		if (reserveData.conditionAtFlg == null) {
			transmissionToggle.setVisibility(View.GONE);
		} else {
			transmissionToggle.setVisibility(View.VISIBLE);
			if (!reserveData.conditionAtFlg) {
				transmissionToggle.setChecked(false);
			} else {
				transmissionToggle.setChecked(true);
			}
		}

		// スタッドレス
		ToggleButton snowIcon = (ToggleButton)carRow.findViewById(R.id.item_car_mud_snow);
		// The stud-less toggle appears only when the pickup store's isCoreAndWinter is true, and
		// it is checked only for an explicit TRUE.
		if (reserveData.getStartStoresData() != null && reserveData.getStartStoresData().isCoreAndWinter()) {
			snowIcon.setVisibility(View.VISIBLE);
			snowIcon.setChecked(Boolean.TRUE.equals(reserveData.carConditionStudLess));
		} else {
			snowIcon.setVisibility(View.GONE);
		}

		// 車種選択クリックリスナーの全体設定
		final View rowForClick = view.findViewById(R.id.row_car_type_select);
		// The search button forwards to the row's own click listener set in setupViews, so both
		// open the car type screen.
		AppUtils.fitTextHeightToView(rowForClick);
		((TextView)view.findViewById(R.id.item_car_type_search_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				rowForClick.callOnClick();
			}
		});
	}

	/**
	 * Applies a car chosen by the host. The class is kept unchanged when the car has a class code,
	 * reserveData already has a class code, and the car's code differs from the passed class. For
	 * example, car class X with passed class Y and a class already set keeps the old class. Then
	 * the same cutoff and request-reserve checks as the reserve button run as warnings only, and
	 * the car row is redrawn.
	 */
	public void onCarSelected(BaseActivity activity, View rootView, Cars cars, Classes classes) {
		reserveData.setCars(cars);
		reserveData.welcabType = cars.welcabType;
		if (cars.classesClassCode != null && reserveData.classCode != null && !TextUtils.equals(cars.classesClassCode, classes.classCode)) {
			// 車種の車格と選択中の車格が異なる場合は車格を更新しない
		} else {
			reserveData.setClasses(classes);
		}
		if (isWithinCutoff()) {
			showAlertDialog(activity);
		} else if (reserveData.isNeedRequestReserveDialog()) {
			showInfoDialog(activity);
		}
		bindCarInfo(rootView);
	}

	private boolean isWelcabCar() {
		return reserveData.isWelcab();
	}

	/**
	 * Rebuilds the condition summary from three on/off words for smoke, 4WD and AT, with null read
	 * as off. A stud-less yes/no suffix is added only when the pickup store's isCoreAndWinter is
	 * true, and that case also shrinks and end-aligns the text. It then resyncs the same icons
	 * bindCarInfo sets, so they stay current even while the car row is hidden.
	 */
	public void updateConditionViews(View view) {
		String studLessString = "";
		if (reserveData.getStartStoresData() != null && reserveData.getStartStoresData().isCoreAndWinter()) {
			String yesString = view.getResources().getString(R.string.car_condition_indicate_text_yes_short);
			String noString = view.getResources().getString(R.string.car_condition_indicate_text_no_short);
			if (Boolean.TRUE.equals(reserveData.carConditionStudLess)) {
				studLessString = view.getResources().getString(R.string.car_condition_indicate_item_format, yesString);
			} else {
				studLessString = view.getResources().getString(R.string.car_condition_indicate_item_format, noString);
			}
			// スタッドレスのみ表記が大きくなるためフォントサイズを調整
			conditionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimension(R.dimen.condition_small));
			conditionText.setGravity(Gravity.END);
		} else {
			conditionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getResources().getDimension(R.dimen.text_size_normal));
			conditionText.setGravity(Gravity.NO_GRAVITY);
		}
		final Resources resources = view.getResources();
		String condition = resources.getString(R.string.car_setting_indicate_item2_format,
				view.getResources().getString(BooleanUtils.isTrue(reserveData.conditionSmokeFlg) ? R.string.car_condition_indicate_text_smoking_on : R.string.car_condition_indicate_text_smoking_off),
				view.getResources().getString(BooleanUtils.isTrue(reserveData.conditionFourwdFlg) ? R.string.car_condition_indicate_text_fourwd_on : R.string.car_condition_indicate_text_fourwd_off),
				view.getResources().getString(BooleanUtils.isTrue(reserveData.conditionAtFlg) ? R.string.car_condition_indicate_text_transmission_on : R.string.car_condition_indicate_text_transmission_off));
		conditionText.setText(condition + studLessString);

		View carRow = view.findViewById(R.id.row_car_type_select);
		// Smoking
		ToggleButton smokingToggle = (ToggleButton)carRow.findViewById(R.id.item_car_smoking);
		smokingToggle.setVisibility(View.VISIBLE);
		if (reserveData.conditionSmokeFlg != null && reserveData.conditionSmokeFlg) {
			smokingToggle.setChecked(false);
		} else {
			smokingToggle.setChecked(true);
		}

		// 4WD
		ImageView wdIcon = (ImageView)carRow.findViewById(R.id.item_car_4wd);
		// null-safe
		if (!BooleanUtils.toBoolean(reserveData.conditionFourwdFlg)) {
			wdIcon.setVisibility(View.GONE);
		} else {
			wdIcon.setVisibility(View.VISIBLE);
		}

		// AT
		ToggleButton transmissionToggle = (ToggleButton)carRow.findViewById(R.id.item_car_transmission);
		if (reserveData.conditionAtFlg == null) {
			transmissionToggle.setVisibility(View.GONE);
		} else {
			transmissionToggle.setVisibility(View.VISIBLE);
			if (!reserveData.conditionAtFlg) {
				transmissionToggle.setChecked(false);
			} else {
				transmissionToggle.setChecked(true);
			}
		}

		// スタッドレス
		ToggleButton snowIcon = (ToggleButton)carRow.findViewById(R.id.item_car_mud_snow);
		if (reserveData.getStartStoresData() != null && reserveData.getStartStoresData().isCoreAndWinter()) {
			snowIcon.setVisibility(View.VISIBLE);
			snowIcon.setChecked(Boolean.TRUE.equals(reserveData.carConditionStudLess));
		} else {
			snowIcon.setVisibility(View.GONE);
		}

	}

	/**
	 * Maps the picker's result strings back to flags. A string missing from its map sets that flag
	 * to null instead of keeping the old value; the condition views are then redrawn.
	 */
	public void setConditionsFromStrings(View rootView, String smokeString, String fourwdString, String atString, String studLessString) {
		reserveData.conditionSmokeFlg = ReserveDatas.SMOKE_MAP.containsKey(smokeString) ? ReserveDatas.SMOKE_MAP.get(smokeString) : null;
		reserveData.conditionFourwdFlg = ReserveDatas.DRIVE_MAP.containsKey(fourwdString) ? ReserveDatas.DRIVE_MAP.get(fourwdString) : null;
		reserveData.conditionAtFlg = ReserveDatas.TRANSMISSION_MAP.containsKey(atString) ? ReserveDatas.TRANSMISSION_MAP.get(atString) : null;
		reserveData.carConditionStudLess = ReserveDatas.STUD_LESS_MAP.containsKey(studLessString) ? ReserveDatas.STUD_LESS_MAP.get(studLessString) : null;

		updateConditionViews(rootView);
	}

	protected void updateCarCountText(View rootView) {
		final Resources resources = rootView.getResources();
		// Formats carCount with car_count_indicate_text; setCarCount is the method that stores a
		// new count before calling this.
		carCountText.setText(resources.getString(R.string.car_count_indicate_text, reserveData.carCount));
	}

	public void setCarCount(View rootView, int carCount) {
		reserveData.carCount = carCount;

		updateCarCountText(rootView);
	}

	/**
	 * A null argument keeps the stored date for that end, so both dates in reserveData must
	 * already be set. Calendar.MONTH is zero-based, hence the +1: MONTH 2 with DATE 5 is shown as
	 * 3 and 5.
	 */
	public void updateDateViews(View view, Calendar startDateTime, Calendar returnDateTime) {
		if (startDateTime != null) {
			this.reserveData.startDateTime = startDateTime;
		}
		if (returnDateTime != null) {
			this.reserveData.returnDateTime = returnDateTime;
		}
		// 利用日時のテキスト表示
		startMonthText.setText(view.getResources().getString(R.string.calendar_mini_calendar_start_month_format, this.reserveData.startDateTime.get(Calendar.MONTH) + 1, this.reserveData.startDateTime.get(Calendar.DATE)));
		startWeekText.setText(view.getResources().getString(R.string.calendar_mini_calendar_start_week_format, AppUtils.getDayOfWeekText(view.getContext(), this.reserveData.startDateTime.get(Calendar.DAY_OF_WEEK))));
		startTimeText.setText(view.getResources().getString(R.string.calendar_mini_calendar_start_time_format, this.reserveData.startDateTime.get(Calendar.HOUR_OF_DAY), this.reserveData.startDateTime.get(Calendar.MINUTE)));
		returnMonthText.setText(view.getResources().getString(R.string.calendar_mini_calendar_return_month_format, this.reserveData.returnDateTime.get(Calendar.MONTH) + 1, this.reserveData.returnDateTime.get(Calendar.DATE)));
		returnWeekText.setText(view.getResources().getString(R.string.calendar_mini_calendar_return_week_format, AppUtils.getDayOfWeekText(view.getContext(), this.reserveData.returnDateTime.get(Calendar.DAY_OF_WEEK))));
		returnTimeText.setText(view.getResources().getString(R.string.calendar_mini_calendar_return_time_format, this.reserveData.returnDateTime.get(Calendar.HOUR_OF_DAY), this.reserveData.returnDateTime.get(Calendar.MINUTE)));
	}

	/**
	 * A null store leaves its old name text in place instead of clearing it. Listeners are rewired
	 * each time because the row switches from one button to two halves once a store exists.
	 */
	protected void updateStoreViews(final View rootView, final Activity activity) {
		if (reserveData.getStartStoresData() != null) {
			startStoreName.setText(reserveData.getStartStoresData().storeName);
		}
		if (reserveData.getReturnStoresData() != null) {
			returnStoreName.setText(reserveData.getReturnStoresData().storeName);
		}

		setupStoreClickListeners(rootView, activity);
	}
	/**
	 * Routes the picked store by the type saved when the picker was opened.
	 */
	public void applyStores(View rootView, BaseActivity activity, Stores store) {
		applySelectedStores(rootView, activity, store, selectStoreType);
	}

	public void applyStoresWithType(View rootView, BaseActivity activity, Stores store, G2020_SelectStore.StoreSelectType storeType) {
		// Overrides the saved type first, for callers that know which side the store belongs to.
		this.selectStoreType = storeType;
		applyStores(rootView, activity, store);
	}

	/**
	 * 表記上の注意事項の表示
	 */
   public void showImportantNotices(View rootView, Activity activity) {
		// Layouts without this id are skipped. When present, its grandparent must be the
		// ImportantNoticesView that fills in the notices.
		View importantNotices = rootView.findViewById(R.id.important_notices);
		if (importantNotices != null) {
			ImportantNoticesView v = (ImportantNoticesView)importantNotices.getParent().getParent();
			v.populateNotices(activity);
		}
	}

    /**
     * A null argument leaves that value unchanged. Dates and stores are redrawn only when at least
     * one of their own arguments was given. Stores are set directly, without the stud-less check
     * or the linked return store that applyStores uses.
     */
    public void updateReserveData(View rootView, Calendar startDate, Calendar returnDate, Stores startStore, Stores returnStore, Activity activity) {
		boolean isDateChanged = false;
		boolean isStoreChanged = false;
		if (startDate != null) {
			reserveData.startDateTime = startDate;
			isDateChanged = true;
		}
		if (returnDate != null) {
			reserveData.returnDateTime = returnDate;
			isDateChanged = true;
		}
		if (startStore != null) {
			reserveData.setStartStoresData(startStore);
			isStoreChanged = true;
		}
		if (returnStore != null) {
			reserveData.setReturnStoresData(returnStore);
			isStoreChanged = true;
		}
		if (isDateChanged) {
			updateDateViews(rootView, startDate, returnDate);
		}
		if (isStoreChanged) {
			updateStoreViews(rootView, activity);
		}
	}

	public ReserveDatas getReserveData() {
		// Returns the live object, so changes made by the caller show up in the form's next
		// redraw.
		return reserveData;
	}

	/**
	 * 選択した店舗情報を予約情報に反映する
	 *
	 * @param rootView       ルートビュー
	 * @param activity       アクティビティ
	 * @param selectedStores 選択した店舗
	 * @param selectionType  選択した店舗の種類
	 */
	private void applySelectedStores(final View rootView, final BaseActivity activity, final Stores selectedStores, final G2020_SelectStore.StoreSelectType selectionType) {
		// 選択した店舗をセット
		switch (selectionType) {
			// Both looks the store up again by its code pair. When that record has a linked return
			// store, pickup is the looked-up store and return is the linked one; otherwise the
			// picked store fills both sides. The stud-less check runs first because it compares
			// against the previous pickup store.
			case Both:
				// スタッドレス／冬季タイヤの確認ダイアログ
				checkStudLessCondition(activity, selectedStores);
				Stores stores = new Stores();
				Stores startStores = stores.getStore(selectedStores.storeCode, selectedStores.storeRCode);
				// 返却店舗が設定されている店舗の場合は返却店舗も設定
				if (stores.isExistReturnStore(startStores)) {
					reserveData.setStartStoresData(startStores);
					Stores returnStores = stores.getStore(startStores.returnStore, startStores.returnRStore);
					reserveData.setReturnStoresData(returnStores);
				} else {
					reserveData.setStartStoresData(selectedStores);
					reserveData.setReturnStoresData(selectedStores);
				}
				break;
			// The check must run before setStartStoresData, since it reads the old pickup store.
			case Pickup:
				// スタッドレス／冬季タイヤの確認ダイアログ
				checkStudLessCondition(activity, selectedStores);
				reserveData.setStartStoresData(selectedStores);
				break;
			// Only the pickup store drives the stud-less state in this class, so a return-store
			// change skips the check.
			case Dropoff:
				reserveData.setReturnStoresData(selectedStores);
				break;
		}
		// Redraws the names and rewires the listeners, which turns the store row into two halves
		// once a store is set.
		updateStoreViews(rootView, activity);
	}

	/**
	 * Compares the new pickup store with the current one. Moving into a store where
	 * isCoreAndWinter is true from one where it is false, or from none, shows the stud-less
	 * notice. Moving the other way shows the no-stud-less notice and sets carConditionStudLess to
	 * false. Winter to winter, or non-winter to non-winter, shows nothing.
	 */
	private void checkStudLessCondition(BaseActivity activity, Stores selectedStores) {
		if (selectedStores.isCoreAndWinter()) {
			if(reserveData.getStartStoresData() == null || !reserveData.getStartStoresData().isCoreAndWinter()){
				showStudLessDialog(activity);
			}
		} else {
			if(reserveData.getStartStoresData() != null && reserveData.getStartStoresData().isCoreAndWinter()) {
				showChangeNoStudLessDialog(activity);
				reserveData.carConditionStudLess = false;
			}
		}
	}

	/**
	 * 発着拠点の確認
	 *
	 * @param activity アクティビティ
	 */
	private void checkHacchakuLimit(final BaseActivity activity) {
		// Builds the limit request from the reservation with fixed arguments; both the start and
		// return keys must be SUCCESS for the chain to go on.
		HacchakuLimit hacchakuLimit = new HacchakuLimit(reserveData, null, "2", "1", null);
		new ReserveApi().checkOrderLimit(hacchakuLimit, new JsonResponseHandler(activity) {
			@Override
			public void onResponse2(int statusCode, Object response) {
				handleJson(statusCode, (JSONObject) response);
			}

			@Override
			public void handleJson(int statusCode, JSONObject response) {
				String startLimitKey = "";
				String returnLimitKey = "";
				JSONObject dataResponse = response.optJSONObject("data");
				// A missing data object leaves both keys empty, which counts as a failure below.
				if (dataResponse == null) {
					Logger.warn("responseのdataがnullです");
				} else {
					if (dataResponse.optJSONObject("start") != null) {
						startLimitKey = AppUtils.toStringOrNull(dataResponse.optJSONObject("start").opt("key"));
					}
					if (dataResponse.optJSONObject("return") != null) {
						returnLimitKey = AppUtils.toStringOrNull(dataResponse.optJSONObject("return").opt("key"));
					}
				}
				// 発着拠点未設定確認ダイアログ
				if (!TextUtils.equals("SUCCESS", startLimitKey) || !TextUtils.equals("SUCCESS", returnLimitKey)) {
					// On failure the response data is parsed into store hours, and
					// ReservationChangeDialog is shown for the current stores and dates. A parse
					// error shows the activity's error dialog instead.
					StoreHoursRange storeHoursRange;
					try {
						storeHoursRange = new StoreHoursRange((JSONObject) response.optJSONObject("data"));
					} catch (Exception e) {
						Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。：response=" + response.toString(), e);
						activity.showErrorDialog(e.getMessage(), response.toString());
						return;
					}
					Stores stores = new Stores();
					Stores dropStores = stores.getStore(reserveData.startStore, reserveData.startRStore);
					Stores returnStores = stores.getStore(reserveData.returnStore, reserveData.returnRStore);
					// 発着拠点未設定確認ダイアログ
					ReservationChangeDialog.newInstance(storeHoursRange, "1", dropStores, returnStores, reserveData.startDateTime, reserveData.returnDateTime)
							.show(activity.getSupportFragmentManager(), "hacchakuLimitFragment");
				} else {
					// Car code "-1" checks stock for the whole class through checkStock; any other
					// code checks that class's car list through checkCarList.
					if("-1".equals(reserveData.getCars().carCode)) {
						checkStock(activity);
					} else {
						checkCarList(activity);
					}
				}
			}
		});
	}

	/**
	 * 車の在庫の確認
	 * @param activity
	 */
	private void checkStock(final BaseActivity activity){
		// Both stock checks end the chain in one of three ways: the request-reserve notice, the
		// out-of-stock confirm dialog, or checkMemberAndProceed.
		ReserveApi reserveApi = new ReserveApi();
		reserveApi.getStock(reserveApi.toStockRequest(reserveData), new JsonResponseHandler(activity){
			@Override
			public void onResponse2(int statusCode, Object response) {
				handleJson(statusCode, (JSONObject)response);
			}

			@Override
			public void handleJson(int statusCode, JSONObject response) {
				String status = response.optString("status");
				Boolean suspendedFlg = false;
				// Goes on only when status is "1". A non-"1" status with type CLOSED_OUT shows the
				// retry message, and any other type shows the API error dialog.
				if (TextUtils.equals(status, "1")) {
					// The loop does not break, so if several entries match the reservation's
					// classCode, the last one sets carStock and suspendedFlg.
					JSONArray classResult = response.optJSONObject("data").optJSONArray("classResult");
					JSONObject carStock = null;
					for(int i = 0; i < classResult.length();i++) {
						if (TextUtils.equals(reserveData.classCode, classResult.optJSONObject(i).optString("classCode"))) {
							carStock = classResult.optJSONObject(i);
							suspendedFlg = TextUtils.equals(AppUtils.toStringOrNull(classResult.optJSONObject(i).opt("suspended")), "1");
						}
					}
					// リクエスト予約専用の場合は通知ダイアログを表示
					if(TextUtils.equals(AppUtils.toStringOrNull(carStock.opt("rstoreRequestReserveFlg")), "1")) {
						// A request-reserve-only entry shows the notice even when stock is
						// available.
						showNoStockDialog(activity);
					// 在庫がある場合は次へ進む
					} else if (!TextUtils.equals(carStock.optString("stockStatus"), "0") && !suspendedFlg) {
						checkMemberAndProceed(activity);
					} else {
						String stockStatus = carStock.optString("stockStatus");
						Logger.debug("在庫がない。：classCode=" + reserveData.classCode + ", car=" + carStock + ", stockStatus=" + stockStatus + ", suspendedFlg=" + suspendedFlg);
						// The confirm dialog uses the "getStock" tag, the same tag as the
						// request-reserve notice.
						showConfirmDialog(activity, "getStock");
					}
				} else if (TextUtils.equals(response.optString("type"), "CLOSED_OUT")) {
					String message = activity.getString(R.string.system_no_latest_and_retry);
					AppUtils.showMessageDialog(activity, null, message, TAG);
				} else {
					// Any other failure shows the API error dialog with the status and the raw
					// response, and also logs the response.
					ApiErrorDialog.newErrorInstance("status=" + status, response.toString()).show(activity.getSupportFragmentManager(), ApiErrorDialog.class.getName());
					Log.e("API Error", response.toString());
				}
			}

		});
	}
	/**
	 * 車の在庫の確認
	 * @param activity
	 */
	private void checkCarList(final BaseActivity activity){
		ReserveApi api = new ReserveApi();

		// Asks for stock of the reservation's class, built from reserveData and its Classes.
		api.getStockByClass(api.buildStockByClassRequest(reserveData, reserveData.getClasses()), new JsonResponseHandler(activity) {
			@Override
			public void onResponse2(int statusCode, Object response) {
				handleJson(statusCode, (JSONObject)response);
			}

			@Override
			public void handleJson(int statusCode, JSONObject response) {
				String status = response.optString("status");
				Boolean suspendedFlg = false;
				if (TextUtils.equals(status, "1")) {
					JSONObject data = response.optJSONObject("data");
					JSONArray carList =  data.optJSONArray("carList");

					// Here the suspended flag comes from the data object, not from a row.
					suspendedFlg = TextUtils.equals(AppUtils.toStringOrNull(data.opt("suspended")), "1");

					// Only the first carList row is examined.
					JSONObject carListRow = carList.optJSONObject(0);
					// リクエスト予約専用の場合は通知ダイアログを表示
					if(TextUtils.equals(AppUtils.toStringOrNull(carListRow.opt("rstoreRequestReserveFlg")), "1")) {
						showNoStockDialog(activity);
					} else if (!TextUtils.equals(carListRow.optString("stockStatus"), "0") && !suspendedFlg) {
						checkMemberAndProceed(activity);
					} else {
						showConfirmDialog(activity, "getStock");
					}
				} else {
					if (TextUtils.equals(response.optString("type"), "CLOSED_OUT")) {
						String message = activity.getString(R.string.system_no_latest_and_retry);
						AppUtils.showMessageDialog(activity, null, message, TAG);
					} else {
						ApiErrorDialog.newErrorInstance("status=" + status, response.toString()).show(activity.getSupportFragmentManager(), ApiErrorDialog.class.getName());
						Log.e("API Error", response.toString());
					}
				}
			}
		});
	}

	/**
	 * Fetches the return store's detail for the return day with type "2". Status "1" hands off to
	 * StoreComponent.fetchStoreDetail and the chain stops here; any other status continues to
	 * checkReturnStoreAvailability.
	 */
	private void checkReturnStore(final BaseActivity activity) {
		StoreApi storeApi = new StoreApi();
		Stores detailReturnStore = new Stores();
		String returnStore = reserveData.returnStore;
		String returnRStore = reserveData.returnRStore;
		String type = "2";
		String date = AppUtils.formatCalendarWithPattern(reserveData.returnDateTime, "yyyyMMdd");
		new StoreApi().getStoreDetail(returnStore, returnRStore, type, date, new JsonResponseHandler(activity) {
			@Override
			public void onResponse2(int statusCode, Object response) {
				handleJson(statusCode, (JSONObject)response);
			}

			@Override
			public void handleJson(int statusCode, JSONObject response) {
				// The base handler runs first. A parse failure then shows the error dialog and
				// stops the chain.
				super.handleJson(statusCode, response);
				StoreResponse storeResponse;
				try {
					storeResponse = new StoreResponse(response);
				} catch (Exception e) {
					Logger.warnWithThrowable("レスポンス解析中にエラーが発生しました。：response=" + response.toString() + ", e=" + e.getMessage(), e);
					activity.showErrorDialog(e.getMessage(), response.toString());
					return;
				}
				if (storeResponse.data.status.equals("1")) {
					String returnDate = AppUtils.formatCalendarWithPattern(reserveData.returnDateTime, "yyyyMMdd");
					StoreComponent.fetchStoreDetail(activity, reserveData.returnStore, reserveData.returnRStore, "2", returnDate, false);
				} else {
					checkReturnStoreAvailability(activity);
				}
			}
		});
	}

	/**
	 * Reached when the user's name is missing. It reloads and applies the customer record, then
	 * opens easy check-in registration (request code 302) if it is still needed, or the web view
	 * otherwise.
	 */
	private void checkEasyCheckIn(final BaseActivity activity) {
		String loginId = ToyoRentaPreference.getInstance(activity).getLoginId();
		final CustomerApi customerApi = new CustomerApi();
		customerApi.getCustomer(loginId, new JsonResponseHandler(activity){
			@Override
			public void onResponse2(int statusCode, Object response) {
				handleJson(statusCode, (JSONObject) response);
			}

			@Override
			public void handleJson(int statusCode, JSONObject response) {
				customerApi.applyCustomerData(activity.getSupportFragmentManager(), response);
				// Checked only after applyCustomerData, so the decision uses the freshly loaded
				// user data.
				if (ToyoRentaApplication.getInstance().getUserData().needEasyCheckIn()) {
					Intent intent = new Intent(activity, G2930_RegistrationEasyCheckinActivity.class);
					activity.startActivityForResult(intent, 302);
					return;
				}
				startReserveWebView(activity, false);
			}
		});
	}

	/**
	 * 福祉車両で出発日時が翌日23:59以前かどうか
	 *
	 * @return boolean
	 */
	private boolean isWithinCutoff() {
		// Non-welcab cars never reach the cutoff.
		if (!isWelcabCar()) {
			return false;
		}

		// The border is 23:59 tomorrow, with seconds and milliseconds kept from the current clock.
		// For a check at 10:00 on day 5 the border is 23:59 on day 6: a start at 18:00 on day 6 is
		// within the cutoff, a start at 09:00 on day 7 is not.
		Calendar border = Calendar.getInstance();
		border.add(Calendar.DAY_OF_MONTH, 1);
		border.set(Calendar.HOUR_OF_DAY, 23);
		border.set(Calendar.MINUTE, 59);
		if (border.compareTo(reserveData.startDateTime) >= 0) {
			return true;
		}

		return false;
	}

	/**
	 * Server-side save for logged-in users, sent with the fixed flag "1". Status 1 shows the saved
	 * notice, 100 shows the over-limit dialog, and anything else shows the API error dialog.
	 * optInt reads a missing status as 0, which also leads to the error dialog.
	 */
	private void checkReserveStatus(final BaseActivity activity) {
		ReserveApi reserveApi = new ReserveApi();
		String loginId = ToyoRentaPreference.getInstance(activity).getLoginId();
		reserveApi.saveQuery(reserveData, loginId, "1", new JsonResponseHandler(activity) {
			@Override
			public void onResponse2(int statusCode, Object response) {
				handleJson(statusCode, (JSONObject) response);
			}

			@Override
			public void handleJson(int statusCode, JSONObject response) {
				int status = response.optInt("status");
				switch (status) {
					case 100:
						showSaveQueryOverDialog(activity);
						break;
					case 1:
						View v = activity.findViewById(R.id.row_save_query_dialog);
						v.setVisibility(View.VISIBLE);
						break;
					default:
						ApiErrorDialog.newErrorInstance("status=" + status, response.toString()).show(activity.getSupportFragmentManager(), ApiErrorDialog.class.getName());
						break;
				}
			}
		});
	}

	/**
	 *
	 * @param activity アクティビティ
	 */
	private void showChangeNoStudLessDialog(BaseActivity activity) {
		// Message-only dialog. checkStudLessCondition clears the stud-less flag right after
		// showing it.
		final SingleButtonDialog dialog = SingleButtonDialog.newInstance();
		dialog.message = activity.getString(R.string.car_condition_change_none_stud_less_message);
		dialog.show(activity.getSupportFragmentManager(), "showChangeNoStudLessConditionDialog");

	}

	/**
	 * Message-only dialog shown when the pickup moves into a store where isCoreAndWinter is true.
	 */
	private void showStudLessDialog(BaseActivity activity) {
		final SingleButtonDialog dialog = SingleButtonDialog.newInstance();
		dialog.message = activity.getString(R.string.car_condition_change_stud_less_message);
		dialog.show(activity.getSupportFragmentManager(), "showChangeStudLessConditionDialog");

	}


	/**
	 * 確認ダイアログの形式
	 *
	 * @param activity
	 * @param tag
	 */
	private void showConfirmDialog(final BaseActivity activity, final String tag){
		// The first button only closes the dialog; the second opens car search (request code 202)
		// and then closes it. The tag becomes the fragment tag.
		final TwoButtonDialog twoButtonDialog = TwoButtonDialog.newInstance();
		twoButtonDialog.message = activity.getString(R.string.car_setting_confirm_contents);
		twoButtonDialog.firstButtonText = activity.getString(R.string.car_setting_car_stock_other_select);
		twoButtonDialog.secondButtonText = activity.getString(R.string.car_setting_car_stock_other);
		twoButtonDialog.firstButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				twoButtonDialog.dismiss();
			}
		};
		twoButtonDialog.secondButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startCarSearchActivity(activity);
				twoButtonDialog.dismiss();
			}
		};
		twoButtonDialog.show(activity.getSupportFragmentManager(), tag);
	}

	/**
	 * 確認ダイアログの形式（リクエスト予約専用通知）
	 *
	 * @param activity
	 */
	private void showNoStockDialog(final BaseActivity activity){
		// Shown for request-reserve-only stock; its button only closes it, and the chain ends
		// here.
		final SingleButtonDialog noStockDialog = SingleButtonDialog.newInstance();
		noStockDialog.message = activity.getString(R.string.r_store_core_message);
		noStockDialog.buttonListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				noStockDialog.dismiss();
			}
		};
		noStockDialog.show(activity.getSupportFragmentManager(), "getStock");
	}

	/**
	 * Guests get the default user data of a new ReserveDatas and are sent to login (request code
	 * 301). Logged-in users wait one minute after a stored registration time, and a time outside
	 * that window is reset to 0. Then a missing user name reloads the customer through
	 * checkEasyCheckIn, a pending easy check-in opens registration, and only otherwise does the
	 * web view open.
	 */
	private void checkMemberAndProceed(BaseActivity activity) {
		ToyoRentaApplication application = ToyoRentaApplication.getInstance();
		if (!application.hasLoginId()) {
			reserveData.userData = new ReserveDatas().userData;
			startLoginActivity(activity);
			return;
		}

		long registeredMemberTime = ToyoRentaApplication.getPreference().getLongValue("PREF_KEY_CUSTOM_RESERVE_REGISTERED_MEMBER_TIME");
		if (registeredMemberTime != 0) {
			// 記録時刻から1分以内の場合は待機ダイアログを表示
			if (TimeUnit.MINUTES.toMillis(1) + registeredMemberTime >= System.currentTimeMillis()
						&& registeredMemberTime <= System.currentTimeMillis()) {
				showRegisteredMemberWaitDialog(activity);
				return;
			}
			ToyoRentaApplication.getPreference().putLongValue("PREF_KEY_CUSTOM_RESERVE_REGISTERED_MEMBER_TIME", 0L);
		}

		if (application.isUserNameMissing()) {
			checkEasyCheckIn(activity);
			return;
			} else if (application.getUserData().needEasyCheckIn()) {
				activity.startActivityForResult(new Intent(activity, G2930_RegistrationEasyCheckinActivity.class), 302);
				return;
			}

		startReserveWebView(activity, false);
	}

	/**
	 * Login gets the pickup store as an extra and a clone of the reservation through the
	 * singleton; the host resumes under request code 301.
	 */
	public void startLoginActivity(BaseActivity activity) {
		Intent intent = new Intent(activity, G2910_LoginActivity.class);
		intent.putExtra("SELECTION_STORE", reserveData.getStartStoresData());
		ToyoRentaApplication.getInstance().setReserveDatas(reserveData.clone());
		activity.startActivityForResult(intent, 301);
	}
	/**
	 * Shown during the one-minute wait in checkMemberAndProceed; the chain stops there.
	 */
	private void showRegisteredMemberWaitDialog(BaseActivity activity) {
		final SingleButtonDialog dialog = SingleButtonDialog.newInstance();
		dialog.message = activity.getString(R.string.register_member_wait);
		dialog.show(activity.getSupportFragmentManager(), "showRegisteredMemberWaitDialog");
	}

	private void startStoreCheck(final BaseActivity activity) {
		// 出発店舗の予約可否チェックから開始
		checkStartStoreAvailability(activity);
	}


	/**
	 * 店舗チェックと日時のチェック
	 *
	 * @param activity 現在のアクティビティ
	 */
	private void checkStoreAndDates(final BaseActivity activity) {
		// 出発店舗・到着店舗が同一の場合は片道確認をせずに次の処理へ進める
		final String startStore , startRStore, returnStore, returnRStore;
		startStore = reserveData.startStore;
		startRStore = reserveData.startRStore;
		returnStore = reserveData.returnStore;
		returnRStore = reserveData.returnRStore;

		if (TextUtils.equals(startStore, returnStore) && TextUtils.equals(startRStore, returnRStore)) {
			checkHacchakuLimit(activity);
			return;
		}

		// A trip with different stores needs the one-way status to return key SUCCESS before
		// checkHacchakuLimit. Any other key, or a missing data object, shows the one-way notice
		// and ends the chain.
		ReserveApi reserveApi = new ReserveApi();
		reserveApi.getOnewayStatus(startRStore,
						startStore,
						returnRStore,
						returnStore,
						reserveData.startDateTime,
						reserveData.returnDateTime,
				new JsonResponseHandler(activity) {
			@Override
			public void onResponse2(int statusCode, Object response) {
				handleJson(statusCode, (JSONObject) response);
			}

			@Override
			public void handleJson(int statusCode, JSONObject response) {
				String responseKey = "";
				JSONObject dataResponse = response.optJSONObject("data");
				if (dataResponse != null) {
					responseKey = AppUtils.toStringOrNull(dataResponse.opt("key"));
				}
				// 片道確認が失敗の場合はメッセージを表示する
				if (!TextUtils.equals("SUCCESS", responseKey)) {
					String message = activity.getString(R.string.alert_whole_controller_message_fragment_notice_1);
					String title = activity.getString(R.string.alert_whole_controller_message_fragment_notice_2);
					AppUtils.showMessageDialog(activity, title, message, TAG);
				} else {
					checkHacchakuLimit(activity);
				}
			}
		});
	}

	/**
	 * Validates the return store at minute precision using the yyyyMMddHHmm pattern. "1" continues
	 * to checkStoreAndDates; anything else fetches the store detail for the return day with type
	 * "2" and false.
	 */
	private void checkReturnStoreAvailability(final BaseActivity activity) {
		String storeCode = reserveData.returnStore;
		String storeRCode = reserveData.returnRStore;
		String date = AppUtils.formatCalendarWithPattern(reserveData.returnDateTime, "yyyyMMddHHmm");

		//返却店舗予約可否チェック
		StoreComponent.fetchValidationResult(storeCode, storeRCode, date, activity, new ResponseHandler() {
			@Override
			public void onResponse2(int statusCode, Object response) {
				handleResult(statusCode, (String) response);
			}
			public void handleResult(int statusCode, String responseString) {
				//予約可能な場合
				if (TextUtils.equals(responseString, "1")) {
					// Only an exact "1" counts as available; null or any other text takes the
					// detail branch.
					checkStoreAndDates(activity);
				} else {
				    String date = AppUtils.formatCalendarWithPattern(reserveData.returnDateTime, "yyyyMMdd");
                    StoreComponent.fetchStoreDetail(activity, storeCode, storeRCode, "2", date, false);
				}
			}
		});
	}

	/**
	 * First link of the chain, run from startStoreCheck. It validates the pickup store at the
	 * minute-precision start time. "1" moves on to checkReturnStore; anything else fetches the
	 * store detail for the start day with type "1" and true, which stops the chain here.
	 */
	private void checkStartStoreAvailability(final BaseActivity activity) {
		String storeCode = reserveData.startStore;
		String storeRCode = reserveData.startRStore;
		String date = AppUtils.formatCalendarWithPattern(reserveData.startDateTime, "yyyyMMddHHmm");

		//出発店舗予約可否チェック
		StoreComponent.fetchValidationResult(storeCode, storeRCode, date, activity, new ResponseHandler() {
			@Override
			public void onResponse2(int statusCode, Object response) {
				handleResult(statusCode, (String) response);
			}

			public void handleResult(int statusCode, String responseString) {
				//予約可能な場合
				if (TextUtils.equals(responseString, "1")) {
					checkReturnStore(activity);
				} else {
				    String date = AppUtils.formatCalendarWithPattern(reserveData.startDateTime, "yyyyMMdd");
                    StoreComponent.fetchStoreDetail(activity, storeCode, storeRCode, "1", date, true);
				}
			}
		});
	}

	/**
	 * 保存予定リスト登録数上限エラー
	 */
	private void showSaveQueryOverDialog(BaseActivity activity) {
		// Shared by the guest limit of 10 local queries and the server's status 100.
		SingleButtonDialog dialog = SingleButtonDialog.newInstance();
		dialog.message = activity.getString(R.string.save_query_over_limit);
		dialog.show(activity.getSupportFragmentManager(), "showSaveQueryOverDialog");
	}

	/**
	 * 保存予定リスト登録エラー
	 */
	private void showSaveQueryErrorDialog(BaseActivity activity) {
		// Shown when any of the four store codes is empty at save time.
		SingleButtonDialog dialog = SingleButtonDialog.newInstance();
		dialog.message = activity.getString(R.string.save_query_validate_error);
		dialog.show(activity.getSupportFragmentManager(), "showSaveQueryValidateErrorDialog");
	}

	/**
	 * 出発日時が近い場合のアラート
	 */
	private void showAlertDialog(BaseActivity activity) {
		// Shown for welcab cars inside the cutoff, both from the reserve button and after a car is
		// selected.
		AppUtils.showMessageDialog(activity, null, activity.getString(R.string.alert_message_g2501_1), TAG);
	}

	/**
	 * リクエスト予約の案内ダイアログ
	 */
	private void showInfoDialog(BaseActivity activity) {
		// Shown when isNeedRequestReserveDialog is true; at the reserve button it stops the flow
		// before the spinner appears.
		SingleButtonDialog dialog = new SingleButtonDialog();
		dialog.message = activity.getString(R.string.system_apply_latest_status_reindicate);
		dialog.show(activity.getSupportFragmentManager(), TAG);
	}
}
