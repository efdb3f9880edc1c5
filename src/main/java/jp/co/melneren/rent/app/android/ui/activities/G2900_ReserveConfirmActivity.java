/*
 * Shows the in-progress car rental reservation for confirmation and lets the user edit it before
 * submitting. The reservation object comes from the application singleton; child screens for car,
 * class and car count are started with request codes 101, 202 and 102. onActivityResult writes
 * their results back into that object, refreshes the views and stores the reservation as JSON in
 * preferences as a draft. Submitting follows a chain: an optional choice dialog, then login (301),
 * a customer fetch when the name is missing, optional easy check-in registration (302), and
 * finally the web view (777). A non-cancelled result from the web view closes this screen.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;

import java.util.Calendar;

import app.api.CustomerApi;
import app.base.ResultForwardActivity;
import app.dialog.TwoButtonDialog;
import app.net.JsonResponseHandler;
import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.params.reserve.CarClassParameterBase;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.TopGroups;

import org.apache.commons.lang3.BooleanUtils;
import org.json.JSONObject;

public class G2900_ReserveConfirmActivity extends ResultForwardActivity {

	/**
	 * Shared reservation taken from ToyoRentaApplication. Result handlers change it in place, and
	 * proceedToNextScreen hands it back to the application before leaving.
	 */
	private ReserveDatas reserveData;
	private View rootView;
	private TextView carCountText; // NOTE: 台数選択横の文字列
	private final static String TAG = G2900_ReserveConfirmActivity.class
			.getSimpleName();
	/**
	 * Derived once in onCreate from the class code. It is not recalculated when a 202 result
	 * replaces the classes, so the class screen keeps getting the group computed here.
	 */
	String topGroupNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g2900_reserve_confirm);
		blockResultOnly = true;

		reserveData = ToyoRentaApplication.getInstance().getReserveDatas();
		topGroupNo = Classes.getTopGroupNoWithClassCode(reserveData.classCode);

		// 予約データを保存
		saveReserveDataToPreference();

		// When the screen is reopened with isComeBack, the back button is hidden so the user
		// cannot step back into selection.
		if (getIntent().getBooleanExtra("isComeBack", false)) {
			findViewById(R.id.header_layout).findViewById(R.id.left_btn)
					.setVisibility(View.INVISIBLE);
		}

		/*
		 * ヘッダー設定
		 */
		final View headLayout = findViewById(R.id.header_layout);
		((TextView) headLayout.findViewById(R.id.header_title_text))
				.setText(R.string.reserveConfirmTitleText);
		headLayout.findViewById(R.id.left_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Back goes to the class list when this screen came from G2150 and to car
						// selection otherwise. In both cases this screen finishes right after the
						// launch instead of staying underneath.
						if (getIntent().getBooleanExtra("IS_FROM_G2150", false)) {
							Intent intent = new Intent(
									G2900_ReserveConfirmActivity.this,
									G2150_CarClassActivity.class);
							intent.putExtra("SELECTION_CAR",
									reserveData.getCars());
							// Here CAR_CLASS_PARAMS carries the top group number as a String,
							// while the car selection branch sends a CarClassParameterBase under
							// the same key.
							intent.putExtra("CAR_CLASS_PARAMS", topGroupNo);

							startActivityForResult(intent, 202);
							overridePendingTransition(
									android.R.anim.slide_in_left,
									android.R.anim.slide_out_right);
						} else {

							// Car selection needs the rental window and both stores, so the params
							// are built from the start and return date/time and store data.
							CarClassParameterBase params = new CarClassParameterBase(
									reserveData.startDateTime,
									reserveData.getStartStoresData(),
									reserveData.returnDateTime,
									reserveData.getReturnStoresData());

							Intent intent = new Intent(v.getContext(),
									G2160_CarSelectActivity.class);
							intent.putExtra("SELECTION_CAR",
									reserveData.getCars());
							intent.putExtra("SELECTION_CLASSES",
									reserveData.getClasses());
							intent.putExtra("CAR_CLASS_PARAMS", params);
							startActivityForResult(intent, 101);
							overridePendingTransition(
									android.R.anim.slide_in_left,
									android.R.anim.slide_out_right);

						}
						finish();
					}
				});
		headLayout.findViewById(R.id.right_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only shows the cancel modal. The draft is discarded only when that
						// modal's OK button is pressed.
						findViewById(R.id.cancel_modal)
								.setVisibility(View.VISIBLE);
					}
				});

		rootView = findViewById(R.id.reserve_confirm_body);
		// 台数選択の文字列と編集ボタン
		carCountText = (TextView) findViewById(
				R.id.reserve_confirm_car_count_layout)
				.findViewById(R.id.contents_text);
		// The edit button is forced visible inside the reused row layout; the other rows keep the
		// layout's default.
		findViewById(R.id.reserve_confirm_car_count_layout)
				.findViewById(R.id.reserve_confirm_car_count_edit_button)
				.setVisibility(View.VISIBLE);

		TopGroups top_group_value = TopGroups.findByCode(topGroupNo);
		// The group name from the TopGroups lookup is formatted into the label string.
		String top_group_title = getString(
				R.string.reserve_registration_confirm_top_group,
				top_group_value.groupName);

		((TextView) findViewById(R.id.top_group_label))
				.setText(top_group_title);

		((TextView) findViewById(R.id.reserve_confirm_car_count_layout)
				.findViewById(R.id.title_text))
				.setText(R.string.reserveConfirmCarSelect);

		((TextView) findViewById(R.id.reserve_confirm_start_date_layout)
				.findViewById(R.id.title_text))
				.setText(R.string.reserveStartDate);

		((TextView) findViewById(R.id.reserve_confirm_start_date_layout)
				.findViewById(R.id.contents_text))
				.setText(
						getString(R.string.dateConfirmFormat,
								reserveData.startDateTime.get(Calendar.MONTH) + 1,
								reserveData.startDateTime
										.get(Calendar.DAY_OF_MONTH),
								AppUtils.getDayOfWeekText(this,
										reserveData.startDateTime
												.get(Calendar.DAY_OF_WEEK)),
								reserveData.startDateTime.get(Calendar.HOUR_OF_DAY),
								reserveData.startDateTime.get(Calendar.MINUTE)));

		((TextView) findViewById(R.id.reserve_confirm_end_date_layout)
				.findViewById(R.id.title_text))
				.setText(R.string.reserveEndDate);
		((TextView) findViewById(R.id.reserve_confirm_end_date_layout)
				.findViewById(R.id.contents_text)).setText(getString(
				R.string.dateConfirmFormat,
				reserveData.returnDateTime.get(Calendar.MONTH) + 1,
				reserveData.returnDateTime.get(Calendar.DAY_OF_MONTH),
				AppUtils.getDayOfWeekText(this,
						reserveData.returnDateTime.get(Calendar.DAY_OF_WEEK)),
				reserveData.returnDateTime.get(Calendar.HOUR_OF_DAY),
				reserveData.returnDateTime.get(Calendar.MINUTE)));

		((TextView) findViewById(R.id.reserve_confirm_start_store_layout)
				.findViewById(R.id.title_text))
				.setText(R.string.reserveStartStoreTitle);
		((TextView) findViewById(R.id.reserve_confirm_start_store_layout)
				.findViewById(R.id.contents_text))
				.setText(getString(R.string.storeNameFormat, reserveData
						.getStartStoresData().storeName, reserveData
						.getStartStoresData().storeNameKana));

		((TextView) findViewById(R.id.reserve_confirm_end_store_layout)
				.findViewById(R.id.title_text))
				.setText(R.string.reserveEndStoreTitle);
		((TextView) findViewById(R.id.reserve_confirm_end_store_layout)
				.findViewById(R.id.contents_text)).setText(getString(
				R.string.storeNameFormat, reserveData.getReturnStoresData().storeName,
				reserveData.getReturnStoresData().storeNameKana));

		((TextView) findViewById(R.id.required_condition_modal)
				.findViewById(R.id.modal_normal_title))
				.setText(R.string.requiredConditionsModalTitleText);
		((TextView) findViewById(R.id.cancel_modal)
				.findViewById(R.id.modal_normal_title))
				.setText(R.string.cancelConfirmModalTitleText);
		((TextView) findViewById(R.id.cancel_modal)
				.findViewById(R.id.modal_normal_msg))
				.setText(getString(R.string.cancelConfirmModalMsgText));
		((TextView) findViewById(R.id.car_num_modal)
				.findViewById(R.id.modal_normal_title))
				.setText(R.string.carNumAlertTitleText);

		// Runs after the static labels above are filled, but before updateCarViews sets the car
		// title and condition toggles.
		AppUtils.fitTextHeightToView(rootView);

		((TextView) rootView.findViewById(R.id.reserve_confirm_car_code_layout))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						CarClassParameterBase params = new CarClassParameterBase(
								reserveData.startDateTime,
								reserveData.getStartStoresData(),
								reserveData.returnDateTime,
								reserveData.getReturnStoresData());

						Intent intent = new Intent(v.getContext(),
								G2160_CarSelectActivity.class);
						intent.putExtra("SELECTION_CLASSES",
								reserveData.getClasses());
						intent.putExtra("CAR_CLASS_PARAMS", params);
						// The result comes back under 101. Only a car with a different code
						// changes the reservation there.
						intent.putExtra("IS_FROM_G2900", true);
						startActivityForResult(intent, 101);
					}
				});
		// 台数選択部のonClick
		findViewById(R.id.reserve_confirm_car_count_layout)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(v.getContext(),
								G2202_CarNumActivity.class);
						// The current count is sent so the count screen can preselect it; the new
						// value comes back under 102.
						intent.putExtra("SELECTION_CAR_NUM", reserveData.carCount);
						intent.putExtra("RESERVE_DATA", reserveData);
						intent.putExtra("IS_TRANSITION_2900", true);

						startActivityForResult(intent, 102);
					}
				});

		findViewById(R.id.car_num_modal).findViewById(R.id.modal_close_btn)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						findViewById(R.id.car_num_modal).setVisibility(View.GONE);
					}
				});
		// Confirming the cancel clears the saved draft and returns result code 3 to the caller
		// before closing.
		findViewById(R.id.cancel_modal).findViewById(R.id.modal_ok_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						ToyoRentaPreference.getInstance(
								G2900_ReserveConfirmActivity.this).setConfigValue(null,
								"makingReserveData");

						setResult(3);
						finish();
					}
				});
		findViewById(R.id.cancel_modal).findViewById(R.id.modal_cancel_btn)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						findViewById(R.id.cancel_modal).setVisibility(View.GONE);
					}
				});
		findViewById(R.id.required_condition_modal)
				.findViewById(R.id.modal_close_btn).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								findViewById(R.id.required_condition_modal)
										.setVisibility(View.GONE);
							}
						});

		findViewById(R.id.submit_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reservations that need the request dialog stop here. The choice dialog replaces
				// the normal submit path.
				if (reserveData.isNeedRequestReserveDialog()) {
					showCarClassChoiceDialog();
					return;
				}

				ToyoRentaApplication application = (ToyoRentaApplication) getApplication();
				if (application.hasLoginId()) {
					// A logged-in user with no name on file is fetched from the server first.
					// loginListener then continues to proceedToNextScreen.
					if (application.isUserNameMissing()) {
						// 会員情報を取得してから次画面へ進む
						CustomerApi customerApi = new CustomerApi();
						customerApi.getCustomer(
								ToyoRentaPreference.getInstance(
										getApplicationContext()).getLoginId(),
								loginListener);
					} else {
						reserveData.userData = ((ToyoRentaApplication) getApplication())
								.getUserData();
						proceedToNextScreen(false);
					}
				} else {
					// Not logged in: login opens under 301, and its result resumes the same path.
					startLoginActivity();

				}

			}
		});

		updateCarViews();
		updateCarCountText();
	}

	/**
	 * ログイン画面を起動する
	 */
	private void startLoginActivity() {
		// The reservation and start store go to the login screen. Its 301 result reloads user data
		// from the application.
		Intent dialogIntent = new Intent(this, G2910_LoginActivity.class);

		dialogIntent.putExtra("RESERVE_DATA", reserveData);
		dialogIntent.putExtra("SELECTION_STORE",
				reserveData.getStartStoresData());

		startActivityForResult(dialogIntent, 301);
	}

	/**
	 * Response handler for getCustomer. applyCustomerData stores the fetched customer, after which
	 * the user data is read back from the application and the flow continues.
	 */
	JsonResponseHandler loginListener = new JsonResponseHandler(this) {
		@Override
		public void onResponse2(int requestCode, Object response) {
			JSONObject obj = (JSONObject) response;
			handleJson(requestCode, obj);
		}

		@Override
		public void handleJson(int requestCode, JSONObject obj) {
			new CustomerApi().applyCustomerData(
					G2900_ReserveConfirmActivity.this.getSupportFragmentManager(),
					obj);

			reserveData.userData = ((ToyoRentaApplication) G2900_ReserveConfirmActivity.this
					.getApplication()).getUserData();

			proceedToNextScreen(false);
		}
	};

	/**
	 * 次画面へ進む
	 */
	private void proceedToNextScreen(boolean isEasyCheckinRegistDone) {
		// Written back before either launch, so later screens and the 302 cancel path see the
		// current edits.
		ToyoRentaApplication.getInstance().setReserveDatas(reserveData);
		// Passing true skips the easy check-in check. The 302 result handler uses this after
		// registration returns, so registration is not shown a second time.
		if (!isEasyCheckinRegistDone
				&& ((ToyoRentaApplication) getApplication())
						.getUserData().needEasyCheckIn()) {

			Intent intent = new Intent(this,
					G2930_RegistrationEasyCheckinActivity.class);
			startActivityForResult(intent, 302);
		} else {
			Intent intent = new Intent(this, G2950_ReserveWebView.class);
			intent.putExtra("RESERVE_DATA", reserveData);
			// Any non-cancelled result under 777 closes this screen.
			startActivityForResult(intent, 777);

		}
	}

	private void updateCarViews() {
		// A thumbnail is loaded only for a non-empty code other than "-1". Null, empty or "-1"
		// shows the placeholder image. The image is made visible in both cases.
		if (reserveData.getCars().carCode != null
				&& reserveData.getCars().carCode.length() != 0
				&& !"-1".equals(reserveData.getCars().carCode)) {
			ImageView carImageView = (ImageView) rootView
					.findViewById(R.id.car_image);
			AppUtils.loadImage(reserveData.getCars().thumbnailUrl, carImageView);
			rootView.findViewById(R.id.car_image)
					.setVisibility(View.VISIBLE);
		} else {
			((ImageView) rootView.findViewById(R.id.car_image))
					.setImageResource(R.drawable.img_car_noimage);
			rootView.findViewById(R.id.car_image)
					.setVisibility(View.VISIBLE);
		}

		((TextView) rootView.findViewById(R.id.title_text)).setText(reserveData
				.getCarTitleLabel(false));

		ToggleButton carCondition1 = (ToggleButton) rootView
				.findViewById(R.id.car_condition1);
		carCondition1.setVisibility(View.VISIBLE);
		// The toggle is inverted: conditionSmokeFlg false checks it, true unchecks it.
		if (reserveData.conditionSmokeFlg) {
			carCondition1.setChecked(false);
		} else {
			carCondition1.setChecked(true);
		}

		// BooleanUtils.toBoolean treats null as false, so a missing 4WD flag hides that toggle.
		if (BooleanUtils.toBoolean(reserveData.conditionFourwdFlg)) {
			rootView.findViewById(R.id.car_condition2).setVisibility(View.VISIBLE);
		} else {
			rootView.findViewById(R.id.car_condition2).setVisibility(View.GONE);
		}

		ToggleButton carCondition3 = (ToggleButton) rootView
				.findViewById(R.id.car_condition3);

		// A null automatic-transmission flag hides the toggle. Otherwise its checked state matches
		// the flag.
		if (reserveData.conditionAtFlg == null) {
			carCondition3.setVisibility(View.GONE);
		} else {
			carCondition3.setVisibility(View.VISIBLE);
			if (!reserveData.conditionAtFlg) {
				carCondition3.setChecked(false);
			} else {
				carCondition3.setChecked(true);
			}
		}

		ToggleButton carCondition4 = (ToggleButton) rootView
				.findViewById(R.id.car_condition4);
		// The stud-less toggle appears only when the start store is core and in winter.
		// Boolean.TRUE.equals leaves it unchecked when the flag is null.
		if (reserveData.getStartStoresData().isCoreAndWinter()) {
			carCondition4.setVisibility(View.VISIBLE);
			carCondition4.setChecked(Boolean.TRUE
					.equals(reserveData.carConditionStudLess));
		} else {
			carCondition4.setVisibility(View.GONE);
		}

		// A car code of "-1" hides the car's contents text.
		boolean isAutoSelectCar = "-1".equals(reserveData.getCars().carCode);
		rootView.findViewById(R.id.contents_text).setVisibility(
				isAutoSelectCar ? View.GONE : View.VISIBLE);

	}

	private void updateCarCountText() {
		// The count is formatted into the carCount string, e.g. a count of 2 fills that string's
		// placeholder with 2.
		carCountText.setText(getString(R.string.carCount,
				reserveData.carCount));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_CANCELED are handled here. Cancelled ones only matter for 202
		// and 302, in the else branch.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 102:
				// Falls back to 1 when the count screen returns no extra.
				reserveData.carCount = data.getIntExtra("SELECTION_CAR_NUM", 1);
				updateCarCountText();
				// 予約データを保存
				saveReserveDataToPreference();
				break;
			case 202:
				reserveData.conditionSmokeFlg = data.getBooleanExtra(
						"SELECTION_CAR_CONDITION_SMOKE", false);
				reserveData.conditionFourwdFlg = data.getBooleanExtra(
						"SELECTION_CAR_CONDITION_FOURWD", false);
				// The automatic-transmission default is true while the other conditions default to
				// false. After a 202 result conditionAtFlg is never null, so its toggle is shown.
				reserveData.conditionAtFlg = data.getBooleanExtra(
						"SELECTION_CAR_CONDITION_AT", true);
				reserveData.carConditionStudLess = data.getBooleanExtra(
						"SELECTION_STUD_LESS", false);
				Cars cars = (Cars) data.getSerializableExtra("SELECTED_CAR_DATA");
				reserveData.setCars(cars);

				// 車クラス情報を保持する
				Classes classes = (Classes) data
						.getSerializableExtra("SELECTION_CLASSES");
				// Class information is kept along with the car, but topGroupNo is left as it was.
				reserveData.setClasses(classes);
				updateCarViews();
				saveReserveDataToPreference();
				break;
			case 101:
				Cars carsDto = (Cars) data
						.getSerializableExtra("SELECTED_CAR_DATA");
				// A null car or the same car code changes nothing and is not saved. A different
				// car resets the count to 1 and opens the car count notice.
				if (carsDto != null
						&& !TextUtils.equals(carsDto.carCode,
								reserveData.getCars().carCode)) {
					reserveData.setCars(carsDto);
					reserveData.carCount = 1;
					findViewById(R.id.car_num_modal).setVisibility(View.VISIBLE);
					updateCarViews();
					updateCarCountText();
					// 予約データを保存
					saveReserveDataToPreference();
				}
				break;

			case 301:
				reserveData.userData = ((ToyoRentaApplication) getApplication())
						.getUserData();

				proceedToNextScreen(false);
				break;

			case 302:
				// Result code 203 from registration sends the user back to login. Any other
				// non-cancelled result proceeds with registration treated as done.
				if (resultCode == 203) {
					startLoginActivity();
				} else {
					proceedToNextScreen(true);
				}
				break;

			case 777:
				// The web view flow has finished, so the confirm screen closes too.
				finish();
				break;

			default:
				break;
			}
		} else {
			switch (requestCode) {
			case 202:
				// Backing out of the class list opened from the choice dialog closes this screen
				// as well.
				finish();
				break;

			case 302:
				// A cancelled registration still goes straight to the web view. The reservation
				// was already handed to the application before 302 was launched.
				Intent intent = new Intent(this, G2950_ReserveWebView.class);
				intent.putExtra("RESERVE_DATA", reserveData);
				startActivityForResult(intent, 777);
				break;

			default:
				break;
			}

		}
	}

	/*
	 * 予約確定前に車クラス選択へ戻るかどうかを確認するダイアログを表示する
	 */
	private void showCarClassChoiceDialog() {
		// The first button discards the draft and returns result 3, like the cancel modal. The
		// second dismisses the dialog and reopens the class list under 202.
		final TwoButtonDialog dialog = new TwoButtonDialog();
		dialog.message = getString(R.string.reserveMsg27);
		dialog.firstButtonText = getString(R.string.reserveMsg29);
		dialog.secondButtonText = getString(R.string.reserveMsg28);
		dialog.firstButtonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToyoRentaPreference.getInstance(G2900_ReserveConfirmActivity.this)
						.setConfigValue(null, "makingReserveData");

				setResult(3);
				finish();
			}
		};
		dialog.secondButtonListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(G2900_ReserveConfirmActivity.this,
						G2150_CarClassActivity.class);
				intent.putExtra("CAR_CLASS_PARAMS", topGroupNo);

				startActivityForResult(intent, 202);
			}
		};
		dialog.show(getSupportFragmentManager(), TAG);
	}

	// 一時保存
	private void saveReserveDataToPreference() {
		// The whole reservation is serialized with Gson under makingReserveData. Every change
		// handler calls this, so the stored draft follows the latest edits.
		String json = new Gson().toJson(reserveData);
		ToyoRentaPreference preference = ToyoRentaPreference.getInstance(this);
		preference.setConfigValue(json, "makingReserveData");
		// The draft flag is reset to false each time the draft is saved from this screen.
		preference.putBooleanValue("makingReserveDataActivity", false);
	}
}
