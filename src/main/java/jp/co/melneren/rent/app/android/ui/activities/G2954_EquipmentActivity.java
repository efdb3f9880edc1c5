/*
 * Lets the user edit a rental reservation's equipment options: two carrier counts, six checkboxes
 * and a three-way radio choice. onCreate reads the ReserveDatas and EquipmentOptions extras and
 * builds the screen from them. It hides rows by season and store type, then wires listeners that
 * write each change straight into the shared equipment object. Carrier counts go through
 * SelectItemListActivity and come back in onActivityResult. Checking an item or raising a count
 * first asks AppUtils.hasConflict. The complete button returns the edited equipment only when
 * canConfirm passes.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.ui.activities.common.SelectItemListActivity;
import jp.co.melneren.rent.app.android.views.ItemListCellEditFake;

import app.base.BaseActivity;
import q1.CustomDialogFragment;
import r1.DialogFactory;
import app.util.AppUtils;

/**
 * 装備条件編集画面
 */
public class G2954_EquipmentActivity extends BaseActivity {
	/**
	 * Reservation context passed to every AppUtils.hasConflict call; also decides winter rows and
	 * core-store status.
	 */
	private ReserveDatas reserveData;
	/**
	 * Mutable options object edited in place by every listener and returned whole as the EQUIPMENT
	 * result extra.
	 */
	private ReserveDatas.EquipmentOptions equipment;
	/**
	 * Cached once in onCreate; it drives both row hiding and the isAvailable check in canConfirm.
	 */
	private boolean isCoreStore;

	private ItemListCellEditFake skiCarrierCell;
	private ItemListCellEditFake snowboardCarrierCell;
	private CheckBox studlessCheck;
	private CheckBox tireChainCheck;
	private CheckBox ropeCheck;
	private CheckBox blueSheetCheck;
	private CheckBox sheetCheck;
	private CheckBox carrierCheck;
	private RadioButton radio1;
	private RadioButton radio2;
	private RadioButton radio3;

	/**
	 * Keyed by the same selection-type strings sent as TYPE_EXTRA and read back in
	 * onActivityResult, so the spelling must match exactly in all three places.
	 */
	private static Map<String, Integer> titleResIds = new HashMap<String, Integer>() {{
		put("SELECTION_TYPE_VALUE_SKI_CAREER", R.string.g2954_item_1_1_title);
		put("SELECTION_TYPE_VALUE_SNOWBOARD_CARRIER", R.string.g2954_item_1_2_title);
	}};

	/**
	 * Highest selectable count per carrier type; the picker list holds this value plus one
	 * entries, starting at zero.
	 */
	private static Map<String, Integer> maxPeopleCounts = new HashMap<String, Integer>() {{
		put("SELECTION_TYPE_VALUE_SKI_CAREER", 4);
		put("SELECTION_TYPE_VALUE_SNOWBOARD_CARRIER", 4);
	}};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancel returns before the extras are read, so the count and cell text stay unchanged.
		if(resultCode == RESULT_CANCELED) {
			return;
		}

		String valueType = "";
		// Falls back to index 0 when the extra is absent; list positions equal counts because the
		// picker list starts at zero.
		int selectedIndex = data.getIntExtra(SelectItemListActivity.POSITION_EXTRA, 0);
		valueType = data.getStringExtra(SelectItemListActivity.TYPE_EXTRA);


		// 100 is the request code used by cellClickListener.
		if(requestCode == 100) {

				// スキーキャリアの選択
				if("SELECTION_TYPE_VALUE_SKI_CAREER".equals(valueType)) {
					// Only a nonzero count is checked for conflict, so going back to 0 is always
					// accepted; on conflict the old count and text are kept. The check sees the
					// equipment as it was before this change.
					if((selectedIndex > 0) && AppUtils.hasConflict(this, reserveData, ReserveDatas.EquipmentType.SkiCarrier, equipment)) {
						return;
					}
					equipment.skiCarrierCount = selectedIndex;
					skiCarrierCell.setInputText(getString(R.string.cell_content_peoplenum2_value, selectedIndex));

				// スノーボードキャリアの選択
				} else if("SELECTION_TYPE_VALUE_SNOWBOARD_CARRIER".equals(valueType)) {
					if((selectedIndex > 0) && AppUtils.hasConflict(this, reserveData, ReserveDatas.EquipmentType.SnowboardCarrier, equipment)) {
						return;
					}
					equipment.snowboardCarrierCount = selectedIndex;
					snowboardCarrierCell.setInputText(getString(R.string.cell_content_peoplenum2_value, selectedIndex));
				}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// サービス情報の取得
		equipment = (ReserveDatas.EquipmentOptions) getIntent().getSerializableExtra("EQUIPMENT");
		// Both extras are required: reserveData is dereferenced at once and equipment is read
		// throughout setup.
		reserveData = (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA");
		this.isCoreStore = reserveData.getStartStoresData().isCoreStore();

		// 画面表示初期化
		setContentView(R.layout.activity_g2954_equipment);

		((TextView) (findViewById(R.id.view_header).findViewById(R.id.header_title))).setText(R.string.g2954_title);
		((TextView) (findViewById(R.id.view_header).findViewById(R.id.header_left_button)))
			.setText(R.string.header_cancel);
		((TextView) (findViewById(R.id.view_header).findViewById(R.id.header_right_button)))
			.setText(R.string.header_complete);

		// Cancel finishes without setResult, so the caller receives RESULT_CANCELED and any edits
		// made to equipment are not returned.
		findViewById(R.id.view_header).findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.view_header).findViewById(R.id.header_right_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On failure the screen stays open with an error dialog so the user can pick a
				// radio option.
				if(canConfirm()) {
					Intent intent = new Intent();
					intent.putExtra("EQUIPMENT", equipment);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showInputErrorDialog();
				}
			}
		});

		// Runs after setContentView because it looks up the annotation TextView.
		setupStudlessAnnotation();

		((TextView) (findViewById(R.id.g2954_item_0_1).findViewById(R.id.cell_title))).setText(R.string.g2954_item_0_1);
		((TextView) (findViewById(R.id.g2954_item_1_3).findViewById(R.id.cell_check))).setText(R.string.g2954_item_1_3);
		((TextView) (findViewById(R.id.g2954_item_1_4).findViewById(R.id.cell_check))).setText(R.string.g2954_item_1_4);
		((TextView) (findViewById(R.id.g2954_item_1_5).findViewById(R.id.cell_check))).setText(R.string.g2954_item_1_5);
		((TextView) (findViewById(R.id.g2954_item_1_6).findViewById(R.id.cell_check))).setText(R.string.g2954_item_1_6);
		((TextView) (findViewById(R.id.g2954_item_1_7).findViewById(R.id.cell_check))).setText(R.string.g2954_item_1_7);
		((TextView) (findViewById(R.id.g2954_item_1_8).findViewById(R.id.cell_check))).setText(R.string.g2954_item_1_8);

		skiCarrierCell = findViewById(R.id.g2954_item_1_1);
		snowboardCarrierCell = findViewById(R.id.g2954_item_1_2);
		studlessCheck = findViewById(R.id.g2954_item_1_3).findViewById(R.id.cell_check);
		tireChainCheck = findViewById(R.id.g2954_item_1_4).findViewById(R.id.cell_check);
		ropeCheck = findViewById(R.id.g2954_item_1_5).findViewById(R.id.cell_check);
		blueSheetCheck = findViewById(R.id.g2954_item_1_6).findViewById(R.id.cell_check);
		sheetCheck = findViewById(R.id.g2954_item_1_7).findViewById(R.id.cell_check);
		carrierCheck = findViewById(R.id.g2954_item_1_8).findViewById(R.id.cell_check);

		radio1 = findViewById(R.id.g2954_item_2_1).findViewById(R.id.cell_radio);
		radio2 = findViewById(R.id.g2954_item_2_2).findViewById(R.id.cell_radio);
		radio3 = findViewById(R.id.g2954_item_2_3).findViewById(R.id.cell_radio);


		//----------
		// ウィンターシーズンでは無い場合
		if(!reserveData.isWinter()) {
			skiCarrierCell.setVisibility(View.GONE);
			snowboardCarrierCell.setVisibility(View.GONE);
			findViewById(R.id.g2954_item_1_3).setVisibility(View.GONE);
			findViewById(R.id.g2954_item_1_4).setVisibility(View.GONE);
			findViewById(R.id.g2954_item_1_1_line).setVisibility(View.GONE);
			findViewById(R.id.g2954_item_1_2_line).setVisibility(View.GONE);
			findViewById(R.id.g2954_item_1_3_line).setVisibility(View.GONE);
			findViewById(R.id.g2954_item_1_4_line).setVisibility(View.GONE);
		}

		//----------
		// コア店の場合、一部の項目を非表示とする
		if(isCoreStore) {
			findViewById(R.id.g2954_item_1_3).setVisibility(View.GONE);
			findViewById(R.id.g2954_item_1_3_line).setVisibility(View.GONE);
			findViewById(R.id.g2954_item_1_5).setVisibility(View.GONE);
			findViewById(R.id.g2954_item_1_5_line).setVisibility(View.GONE);
			findViewById(R.id.g2954_item_1_6).setVisibility(View.GONE);
			findViewById(R.id.g2954_item_1_6_line).setVisibility(View.GONE);
			findViewById(R.id.g2954_item_1_8).setVisibility(View.GONE);
			findViewById(R.id.g2954_item_1_8_line).setVisibility(View.GONE);
		}

		//----------
		// スキー・スノーボードキャリア
		skiCarrierCell.setupCellDefault(false, R.string.g2954_item_1_1);
		snowboardCarrierCell.setupCellDefault(false, R.string.g2954_item_1_2);
		skiCarrierCell.findViewById(R.id.cell_accessory).setVisibility(View.VISIBLE);
		snowboardCarrierCell.findViewById(R.id.cell_accessory).setVisibility(View.VISIBLE);
		skiCarrierCell.setInputText(getString(R.string.cell_content_peoplenum2_value, equipment.skiCarrierCount));
		snowboardCarrierCell.setInputText(getString(R.string.cell_content_peoplenum2_value, equipment.snowboardCarrierCount));

		//----------
		radio1.setText(R.string.g2954_item_2_1);
		radio2.setText(R.string.g2954_item_2_2);
		radio3.setText(R.string.g2954_item_2_3);

		//----------
		if(equipment.studless) {
			studlessCheck.setChecked(true);
		} else {
			studlessCheck.setChecked(false);
		}
		if(equipment.tireChain) {
			tireChainCheck.setChecked(true);
		} else {
			tireChainCheck.setChecked(false);
		}
		if(equipment.rope) {
			ropeCheck.setChecked(true);
		} else {
			ropeCheck.setChecked(false);
		}
		if(equipment.blueSheet) {
			blueSheetCheck.setChecked(true);
		} else {
			blueSheetCheck.setChecked(false);
		}
		if(equipment.sheet) {
			sheetCheck.setChecked(true);
		} else {
			sheetCheck.setChecked(false);
		}
		if(equipment.carrier) {
			carrierCheck.setChecked(true);
		} else {
			carrierCheck.setChecked(false);
		}

		//----------
		switch(equipment.option9Code) {
		case 1: radio1.setChecked(true); break;
		case 2: radio2.setChecked(true); break;
		case 3: radio3.setChecked(true); break;
		}

		// スキー、スノーボードの人数選択
		String[] peopleList = new String[5];
		for(int i = 0; i < peopleList.length; i++) {
			peopleList[i] = getString(R.string.cell_content_peoplenum2_value, i);
		}


		skiCarrierCell.setOnClickListener(cellClickListener);

		snowboardCarrierCell.setOnClickListener(cellClickListener);

		// A click listener fires after the box has toggled, so isChecked() is the new state. Only
		// user taps reach it, not the setChecked calls in setup.
		studlessCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rejectIfConflict(ReserveDatas.EquipmentType.StudLess, (CheckBox) v)) {
					return;
				}
				// Written only when no conflict was found, so a rejected check leaves the field at
				// its previous value.
				equipment.studless = ((CheckBox) v).isChecked();
			}
		});

		tireChainCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rejectIfConflict(ReserveDatas.EquipmentType.TireChain, (CheckBox) v)) {
					return;
				}
				equipment.tireChain = ((CheckBox) v).isChecked();
			}
		});

		ropeCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rejectIfConflict(ReserveDatas.EquipmentType.Rope, (CheckBox) v)) {
					return;
				}
				equipment.rope = ((CheckBox) v).isChecked();
			}
		});

		blueSheetCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rejectIfConflict(ReserveDatas.EquipmentType.BlueSheet, (CheckBox) v)) {
					return;
				}
				equipment.blueSheet = ((CheckBox) v).isChecked();
			}
		});

		sheetCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rejectIfConflict(ReserveDatas.EquipmentType.Sheet, (CheckBox) v)) {
					return;
				}
				equipment.sheet = ((CheckBox) v).isChecked();
			}
		});

		carrierCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rejectIfConflict(ReserveDatas.EquipmentType.Carrier, (CheckBox) v)) {
					return;
				}
				equipment.carrier = ((CheckBox) v).isChecked();
			}
		});

		//----------
		// 三つのラジオボタンは排他的に選択する
		radio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					equipment.option9Code = 1;
					radio2.setChecked(false);
					radio3.setChecked(false);
				}
			}
		});

		radio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					equipment.option9Code = 2;
					radio1.setChecked(false);
					radio3.setChecked(false);
				}
			}
		});

		radio3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					equipment.option9Code = 3;
					radio1.setChecked(false);
					radio2.setChecked(false);
				}
			}
		});

	}

	/**
	 * Returns true and reverts the box when a newly checked item conflicts with the reservation.
	 * Unchecking is never blocked, because the conflict check runs only when the box ends up
	 * checked.
	 */
	private boolean rejectIfConflict(ReserveDatas.EquipmentType equipmentType, CheckBox checkBox) {
		if(checkBox.isChecked() && AppUtils.hasConflict(this, reserveData, equipmentType, equipment)) {
			checkBox.setChecked(false);
			return true;
		}
		return false;
	}

	// 各セルクリック
	View.OnClickListener cellClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String valueType = "";
			int currentSelection = 0;

			int id = v.getId();
			if(id == R.id.g2954_item_1_1) {
				currentSelection = equipment.skiCarrierCount;
				valueType = "SELECTION_TYPE_VALUE_SKI_CAREER";
			} else if(id == R.id.g2954_item_1_2) {
				currentSelection = equipment.snowboardCarrierCount;
				valueType = "SELECTION_TYPE_VALUE_SNOWBOARD_CARRIER";
			}

			ArrayList<String> items = new ArrayList<>();
			// Example: with a max of 4 the list holds five entries for counts 0 to 4, and a
			// current count of 2 is passed as the preselected position.
			int maxPeopleCount = maxPeopleCounts.get(valueType) + 1;
			for(int i = 0; i < maxPeopleCount; i++) {
				items.add(getString(R.string.cell_content_peoplenum2_value, i));
			}

			Intent intent = new Intent();
			intent.putExtra(SelectItemListActivity.TITLE_EXTRA, getString(titleResIds.get(valueType)));
			// The type string travels to the picker and back so onActivityResult can tell which
			// carrier was edited.
			intent.putExtra(SelectItemListActivity.TYPE_EXTRA, valueType);
			intent.putExtra(SelectItemListActivity.POSITION_EXTRA, currentSelection);
			intent.putExtra(SelectItemListActivity.ITEM_LIST_EXTRA, items);

			intent.setClass(v.getContext(), SelectItemListActivity.class);
			// Must match the requestCode tested in onActivityResult.
			startActivityForResult(intent, 100);
		}
	};

	/**
	 * Confirmation is allowed when equipment.isAvailable(isCoreStore) is false, or when any one of
	 * the three radios is checked. Otherwise the user gets the input error dialog.
	 */
	private boolean canConfirm() {
		if(!equipment.isAvailable(isCoreStore)
			 || radio1.isChecked()
			 || radio2.isChecked()
			 || radio3.isChecked()
		) {
			return true;
		}
		return false;
	}

	private void showInputErrorDialog() {
		// Uses only the message view; the title view is hidden in initView.
		CustomDialogFragment dialog = new DialogFactory();
		dialog.setViewInitializer(new CustomDialogFragment.DialogViewInitializer() {
			@Override
			public void initView(View view) {
				// タイトル非表示
				((TextView)(view.findViewById(R.id.dialog_title))).setVisibility(View.GONE);
				((TextView)(view.findViewById(R.id.dialog_message))).setText(R.string.g2954_err_dialog_message);
			}
		});
		// The tag names the fragment in the support fragment manager.
		dialog.show(getSupportFragmentManager(), "showInputErrorDialog");
	}

	/**
	 * Builds the studless note under the checkbox: a tappable lead text followed by plain
	 * explanatory text.
	 */
	protected void setupStudlessAnnotation() {
		SpannableStringBuilder sb = new SpannableStringBuilder();

		String linkText = getString(R.string.g2954_studless_annotation_1);
		String str2 = getString(R.string.g2954_studless_annotation_2);
		SpannableStringBuilder ssb2 = new SpannableStringBuilder();
		ssb2.append(linkText);
		{
			// The span covers the whole lead text; tapping it passes the parsed Uri to
			// AppUtils.showBrowserDialog.
			ssb2.setSpan(new ClickableSpan() {
				@Override
				public void onClick(@NonNull View view) {
					String url = "https://rental.example/static/service/option/studless.html";
					Uri uri = Uri.parse(url);
					AppUtils.showBrowserDialog(G2954_EquipmentActivity.this, uri);
				}
			}, 0, ssb2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// 先頭の5文字のみ色を付ける
			ssb2.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.kColorMainRed, getTheme())),
				0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// Only ssb2 carries spans, so str2 is plain text.
		sb.append(ssb2);
		sb.append(str2);

		TextView tv = findViewById(R.id.studless_annotation);
		// append keeps any text already in the layout's TextView.
		tv.append(sb);
		// Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}

}
