/*
 * Shows the user's usual stores as a list of radio buttons and returns a chosen store to the
 * calling screen. onCreate reads the select type, current store, selection flag and reserve data
 * from the launching intent and passes them to the bar view. Both exit buttons return the bar
 * view's store, not the selectedStore field. onStart fetches the list asynchronously, but only
 * when a login id exists, and the callback saves it and rebuilds the rows through populateStores.
 * Checking a row in reservation mode asks the bar view to validate that store for the target date;
 * in other modes, tapping a row opens the store detail screen, and the store it returns replaces
 * the bar view's store.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.net.ResponseHandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.base.ResultForwardActivity;
import app.util.EmptyChecks;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.StoreComponent;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_206X_BarView;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore.SelectionFlag;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore.StoreSelectType;

/**
* いつもの店舗選択画面
*/
public class G2660_FavoriteList extends ResultForwardActivity {

	/** 店舗選択ボタン */
	private ArrayList<CompoundButton> buttons = new ArrayList<CompoundButton>();

	/** 現在選択されているボタン */
	private CompoundButton selectedButton;

	/** データ表示バー */
	private G2020_206X_BarView barView;

	/** 店選択タイプ */
	private StoreSelectType storeSelectType;

	/** 現在選択されている店舗 */
	private Stores selectedStore;

	/**
	 * いつもの店舗リスト .
	 */
	private List storeList;

	/**
	 * 選択種別 .
	 */
	private SelectionFlag selectionFlag;


	/**
	 * 貸出／返却種別
	 */
	private String rentType;

	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g2660_favoritelist);

		// タイトル設定
		TextView titlebar = (TextView) findViewById (R.id.TitlebarTitle);
		titlebar.setText(R.string.toyo_rental_screen_label_rl);

		// ボタン制御
		// 戻るボタン
		((TextView)findViewById(R.id.ButtonBack)).setText(R.string.toyo_rental_screen_back_btn_label_rl);

		// 選択完了ボタン
		((TextView)findViewById(R.id.ButtonRight)).setText(R.string.toyo_rental_screen_label_completed_btn_rl);

		// 店選択タイプ(借用選択 or 返却選択)の取得
		storeSelectType = (StoreSelectType)getIntent().getSerializableExtra("SELECTION_STORE_TYPE");

		// 現在選択されている店情報の取得
		selectedStore = (Stores)getIntent().getSerializableExtra("SELECTION_STORE");

		// 選択種別の取得
		selectionFlag = (G2020_SelectStore.SelectionFlag)getIntent().getSerializableExtra( "SELECTION_FLAG" );

		// 非同期通信バー設定
		barView = (G2020_206X_BarView) findViewById(R.id.bar_layout);
		// The bar starts with the store passed in. Later it can be changed by the detail screen,
		// so getStores() may differ from this initial value.
		barView.setSelectStore(selectedStore);
		barView.setStoreSelectState(storeSelectType);
		barView.setTargetDate((ReserveDatas)getIntent().getSerializableExtra( "RESERVE_DATA"));

		// 予約以外の場合はバーを非表示にする
		if ( !selectionFlag.equals(SelectionFlag.Reserve)) {
			// selectionFlag is dereferenced with no null check, so the launching intent must
			// always carry SELECTION_FLAG.
			barView.setVisibility(View.GONE);
			findViewById(R.id.gone_bar_view_layout).setVisibility(View.VISIBLE);
		}

		// 貸出／返却種別
		rentType = StoreComponent.getReturnTypeCode(storeSelectType);

		// 決定ボタン押下時
		findViewById(R.id.ButtonRight).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The completion result carries whatever store the bar view holds now, together
				// with RESULT_OK.
				intent.putExtra("SELECTION_STORE", barView.getStores());

				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		// 一覧から選択ボタン押下時
		findViewById(R.id.ButtonBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("SELECTION_STORE", barView.getStores());
				intent.putExtra("TO_FINISH_CLASS", G2020_SelectStore.class);

				// Result code 3 differs from RESULT_OK (-1) and RESULT_CANCELED (0). Together with
				// TO_FINISH_CLASS naming G2020_SelectStore, it lets the caller tell this exit
				// apart from completion.
				setResult(3, intent);
				finish();
			}
		});


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Only the low 16 bits of the request code are compared. Case 263 matches the request
			// code used by openStoreDetail.
			switch (requestCode & 0xFFFF) {
			// 店舗詳細画面から戻った場合
			case 263:
				// A RESULT_OK reply to request 263 is expected to include SELECTION_STORE, because
				// data is read without a null check.
				Stores store = (Stores)data.getSerializableExtra("SELECTION_STORE");
				barView.setSelectStore(store);
				break;

			// 店舗選択肢を更新する
			case 222:
				// Rebuilds the rows from the storeList already held, without fetching it again.
				populateStores();
				break;

			default:
				break;
			}
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// ログイン時のみ
		if (ToyoRentaApplication.getInstance().hasLoginId()) {
			// Runs on every onStart, so coming back to this screen fetches the list again and
			// rebuilds the rows.
			findViewById(R.id.LoginButton).setVisibility(View.GONE);
			// 非同期で取得する
			StoreComponent.fetchStoreList(
					ToyoRentaPreference.getInstance(getApplicationContext()).getLoginId(), rentType, this, new ResponseHandler() {
						@Override
						public void onResponse2(int requestCode, Object obj) {
							// Casts the untyped payload to List and forwards it to the typed
							// handler below.
							onResponse(requestCode, (List)obj);
						}

						public void onResponse(int requestCode, List list) {
							Logger.debug("\u3044\u3064\u3082\u306e\u5e97\u8217\u53d6\u5f97\u5b8c\u4e86\u3002");
							// The field must be set before populateStores runs, because that
							// method reads storeList rather than taking a parameter.
							G2660_FavoriteList.this.storeList = list;
							populateStores();
						}
					});
		} else {
			findViewById(R.id.LoginButton).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * いつもの店舗選択肢の更新
	 */
	private void populateStores() {
		// 店舗情報設定
		LinearLayout targetLayout = (LinearLayout) findViewById(R.id.store_list);
		// Clearing the views, the buttons list and selectedButton stops repeated calls from adding
		// duplicate rows or holding on to a button that has been removed.
		targetLayout.removeAllViews();
		buttons.clear();
		selectedButton = null;
		// Read once per rebuild; a row starts checked when its store equals this one.
		final Stores barViewStore = barView.getStores();
		// 店舗表示
		if (EmptyChecks.isNullOrEmptyList(storeList)) {
			// いつもの店舗が存在しない場合
			Logger.debug("\u5e97\u8217\u60c5\u5831 \u3044\u3064\u3082\u306e\u5e97\u8217\u30ea\u30b9\u30c8\u306e\u51e6\u7406\uff1a\u5e97\u8217\u60c5\u5831\u304c\u5b58\u5728\u3057\u307e\u305b\u3093\u3002");
		} else {
			// いつもの店舗の表示
			for (int idx = 0; idx < storeList.size(); idx++) {
				final Stores store = (Stores) storeList.get(idx);
				RelativeLayout linear = (RelativeLayout) getLayoutInflater().inflate(R.layout.g2660_list_item, null);

				RadioButton button = (RadioButton)linear.findViewById(2131427522);
				String storeButtonText = getResources().getString(R.string.kanyu_item_favorite, store.storeName, store.storeNameKana);
				button.setText(storeButtonText);
				// Each button's id becomes its list index, so the third store gets id 2.
				button.setId(idx);
				if (store.equals(barViewStore)) {
					// 選択済みの店舗の場合はボタン選択済みとする
					button.setChecked(true);
					selectedButton = button;
				}
				linear.findViewById(R.id.g2710_text_store_time).setVisibility(View.GONE);

				// Both branches only change how the row looks. The listener blocks checking only
				// through noSelectFlg, not through isNotSelectable.
				if (store.noSelectFlg) {
					// 選択不可店舗の場合
					button.setButtonDrawable(ContextCompat.getDrawable(this, R.drawable.selector_radio_btn_0));
					button.setTextColor(ContextCompat.getColor(this, R.color.cant_text));
				} else if(barView.isNotSelectable()) {
					// 選択不可能な状態の場合はグレー表示にする
					button.setButtonDrawable(ContextCompat.getDrawable(this, R.drawable.selector_radio_btn_0));
					button.setTextColor(ContextCompat.getColor(this, R.color.cant_text));
				}

				buttons.add(button);
				targetLayout.addView(linear);
				// 下線引く
				getLayoutInflater().inflate(R.layout.g2710_list_divider, targetLayout);

				// Outside reservation mode, a tap opens the detail screen; in reservation mode,
				// the tap does nothing beyond the check change.
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if ( !selectionFlag.equals(SelectionFlag.Reserve) ) {
							// 店舗詳細画面起動
							openStoreDetail(v.getContext(), store);
						}
					}
				});

				button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Uncheck events are ignored, including those caused by the
						// setChecked(false) calls in this listener.
						if (isChecked) {
							// 選択不可の場合
							if (store.noSelectFlg) {
								// Unchecking at once re-enters this listener with isChecked false,
								// which returns without side effects.
								buttonView.setChecked(false);
								return;
							}

							// 以前に選択されたボタンとは異なる場合、店舗の有効性判定を行う
							if ( buttonView != selectedButton ) {
								// 以前のボタン選択を外す
								if (selectedButton != null) {
									// Each button sits in its own inflated row, so this listener
									// keeps only one button checked by unchecking the previous
									// one.
									selectedButton.setChecked(false);
								}

								// 選択店舗を保存
								selectedStore = store;

								// 予約の場合、店舗の有効性チェックを行う
								if ( selectionFlag.equals( SelectionFlag.Reserve ) && barView != null ) {
									// Validation runs only in reservation mode, because
									// getTargetDateText needs the RESERVE_DATA extra.
									String targetDateText = getTargetDateText();

									// 店舗使用可能チェック
									barView.validateStore(store, targetDateText, G2660_FavoriteList.this, null);
								}

								// 選択ボタン保存
								selectedButton = buttonView;

							}
						}
					}
				});
			}
		}
	}

	/**
	 * 予約日時（開始／返却）をyyyyMMddHHmm形式で取得する
	 */
	private String getTargetDateText() {

		// Read from the launching intent each time; callers reach this method only in reservation
		// mode.
		ReserveDatas data = (ReserveDatas) getIntent().getSerializableExtra(
				"RESERVE_DATA");

		DateFormat format = new SimpleDateFormat("yyyyMMddHHmm");


		// Rent type "1" formats the start time; any other code formats the return time. Either way
		// the result is twelve digits, from year down to minute.
		if( "1".equals(rentType) ){
			return format.format(data.startDateTime.getTime());
		}else{
			return format.format(data.returnDateTime.getTime());
		}
	}

	/**
	 * 店舗詳細画面起動
	 */
	private void openStoreDetail(Context context, Stores store) {

		// Repeats the caller's mode check, so this method is also a no-op in reservation mode.
		if ( !selectionFlag.equals(SelectionFlag.Reserve) ) {
			Intent intent = new Intent();
			intent.putExtra( "SELECTION_FLAG", selectionFlag );
			intent.putExtra( "SELECTION_STORE", store );
			intent.putExtra( "RESERVE_DATA", (ReserveDatas)getIntent().getSerializableExtra("RESERVE_DATA"));
			intent.putExtra( "TARGET_DATE", barView.getTargetDate());
			intent.setClass(context, G2690_DetailStoreActivity.class);
			intent.putExtra( "SELECTION_STORE_TYPE", storeSelectType );

			// Request code 263 matches the case in onActivityResult that copies the returned store
			// into the bar view.
			startActivityForResult(intent, 263);
		}

	}
}
