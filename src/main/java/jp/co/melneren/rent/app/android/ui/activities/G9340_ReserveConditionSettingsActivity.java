/*
 * Top screen for default reservation conditions, with rows for car condition, insurance and child
 * seats. Each row shows a summary read from ToyoRentaPreference and opens its own sub-screen with
 * request code 101, 102 or 103. When a sub-screen returns with any result other than canceled,
 * onActivityResult re-reads the preferences and rewrites only the matching summary. The three
 * value TextViews are cached in onCreate so the update methods can rewrite them later.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.base.ResultForwardActivity;

import app.util.AppUtils;

import java.util.Map;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;

/**
 * 予約条件設定
 *
 * 予約条件のトップ画面を構成します。
 */
public class G9340_ReserveConditionSettingsActivity extends ResultForwardActivity {

	/**
	 * These are assigned in onCreate before the first update calls, and every update method writes
	 * through them.
	 */
	private TextView conditionText;
	private TextView hokenText;
	private TextView childSeatText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_g9340__reserve_condition);

		((TextView)(findViewById(R.id.appHeader_ManageTitle).findViewById(R.id.appHeader_Title))).setText(R.string.G9340_Title);
		// The back button is hidden, so the close button labelled "return" is the only header
		// exit.
		findViewById(R.id.appHeader_ManageTitle).findViewById(R.id.appHeader_btnBack).setVisibility(View.INVISIBLE);
		((TextView)(findViewById(R.id.appHeader_ManageTitle).findViewById(R.id.appHeader_btnClose))).setText(R.string.Cmn_Return);
		findViewById(R.id.appHeader_ManageTitle).findViewById(R.id.appHeader_btnClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView)(findViewById(R.id.lstG9340_CarCondition).findViewById(R.id.lst_txt_MainMsg))).setText(R.string.G9340_Build_CarCondition);
		((TextView)(findViewById(R.id.lstG9340_Insurance).findViewById(R.id.lst_txt_MainMsg))).setText(R.string.G9340_cap_Insuarance);
		((TextView)(findViewById(R.id.lstG9340_ChildSeat).findViewById(R.id.lst_txt_MainMsg))).setText(R.string.G9340_cap_ChildSeat);

		conditionText = findViewById(R.id.lstG9340_CarCondition).findViewById(R.id.lst_txt_ValueMsg);
		hokenText = findViewById(R.id.lstG9340_Insurance).findViewById(R.id.lst_txt_ValueMsg);
		childSeatText = findViewById(R.id.lstG9340_ChildSeat).findViewById(R.id.lst_txt_ValueMsg);

		// Each of the three rows shows its arrow icon because every row opens a sub-screen.
		findViewById(R.id.lstG9340_CarCondition).findViewById(R.id.lst_imgOpenUrl).setVisibility(View.VISIBLE);
		findViewById(R.id.lstG9340_Insurance).findViewById(R.id.lst_imgOpenUrl).setVisibility(View.VISIBLE);
		findViewById(R.id.lstG9340_ChildSeat).findViewById(R.id.lst_imgOpenUrl).setVisibility(View.VISIBLE);

		findViewById(R.id.lstG9340_CarCondition).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), G9341_ReserveConditionCarConditionActivity.class);

				final ToyoRentaPreference pref = ToyoRentaApplication.getPreference();
				// Each ReserveDatas map is inverted into a Boolean-keyed map. The current
				// preference flag can then look up the String value sent as the initial selection.
				Map<Boolean, String> smokeMap = AppUtils.invertMap(ReserveDatas.SMOKE_MAP);
				Map<Boolean, String> fourMap = AppUtils.invertMap(ReserveDatas.DRIVE_MAP);
				Map<Boolean, String> atMap = AppUtils.invertMap(ReserveDatas.TRANSMISSION_MAP);
				String smoke = smokeMap.get(pref.isSmokeSettingOn());
				String four = fourMap.get(pref.isFourWdSettingOn());
				String at = atMap.get(pref.isAtSettingOn());
				
				intent.putExtra("SELECTION_SMOKE", smoke);
				intent.putExtra("SELECTION_DRIVE", four);
				intent.putExtra("SELECTION_TRANSMISSION", at);
				
				// Request code 101 is matched in onActivityResult to refresh the car condition
				// summary.
				startActivityForResult(intent, 101);
			}
		});

		findViewById(R.id.lstG9340_Insurance).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), G9342_ReserveConditionHokenActivity.class);
				startActivityForResult(intent, 102);
			}
		});

		findViewById(R.id.lstG9340_ChildSeat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), G9343_ReserveConditionChildSeatActivity.class);
				startActivityForResult(intent, 103);

			}
		});

		// All three summaries are filled once at startup. After that, each is refreshed only when
		// its own sub-screen returns.
		updateConditionText();
		updateHokenText();
		updateChildSeatText();
	}

	/**
	 * Each of the three flags picks an ON or OFF string. The strings fill the format's
	 * placeholders in the order smoking, 4WD, transmission.
	 */
	private void updateConditionText() {
		ToyoRentaPreference pref = ToyoRentaApplication.getPreference();

		String smootText;
		if(pref.isSmokeSettingOn()){
			smootText = getString(R.string.G9340_SMOOT_ON);
		}else{
			smootText = getString(R.string.G9340_SMOOT_OFF);
		}

		String yonkaText;
		if(pref.isFourWdSettingOn()){
			yonkaText = getString(R.string.G9340_FOURWD_ON);
		}else{
			yonkaText = getString(R.string.G9340_FOURWD_OFF);
		}

		String MTText;
		if(pref.isAtSettingOn()){
			MTText = getString(R.string.G9340_MT_ON);
		}else{
			MTText = getString(R.string.G9340_MT_OFF);
		}

		String text = getString(R.string.G9340_Build_CarConditionText, smootText, yonkaText, MTText);
		conditionText.setText(text);
	}

	/**
	 * The three stored child seat counts fill the summary format in the order child seat setting
	 * 1, 2, 3.
	 */
	private void updateChildSeatText() {
		ToyoRentaPreference pref = ToyoRentaApplication.getPreference();

		int infantNumSum = pref.getChildSeat1Setting();
		int nurseryNumSum = pref.getChildSeat2Setting();
		int grade1NumSum = pref.getChildSeat3Setting();
		String text = getString(R.string.G9340_Build_ReseveSelectssText, infantNumSum, nurseryNumSum, grade1NumSum);

		childSeatText.setText(text);
	}

	/**
	 * The stored insurance index selects one of three strings. For example, 1 gives G294x_KeepOut.
	 */
	private void updateHokenText() {
		ToyoRentaPreference pref = ToyoRentaApplication.getPreference();
		int responsibility = pref.getHokenSetting();

		// An index outside 0 to 2 leaves the text unchanged. That is the layout's initial text or
		// the last valid value.
		if ((0 <= responsibility) && (responsibility <= 2)) {
			int[] resIds = {R.string.G294x_Mutual, R.string.G294x_KeepOut, R.string.G294x_ConfirmationNa};
			hokenText.setText(getString(resIds[responsibility]));
		}
	}

	/**
	 * 条件指定画面から戻ってきた時の処理
	 * 
	 * @param requestCode
	 *            起動時指定のRequest code
	 * @param resultCode
	 *            終了コード
	 * @param data
	 *            戻ってきた画面からの情報
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A canceled result skips the refresh. Any other result code, not only RESULT_OK, triggers
		// one.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		// Request codes other than 101 to 103 fall through and change nothing.
		switch (requestCode) {
			case 101: {
				updateConditionText();
				break;
			}
			case 102: {
				updateHokenText();
				break;
			}
			case 103: {
				updateChildSeatText();
				break;
			}
		}
	}
}
