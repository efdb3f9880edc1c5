/*
 * Adapts G2951_HokenActivity for choosing the default insurance setting. It replaces the layout
 * and title, labels the close button as cancel, and sets the header back button to run
 * saveAndReturn. loadResponsibility supplies the stored hoken preference as the initial choice,
 * the same value G9340 shows in its summary.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;

public class G9342_ReserveConditionHokenActivity extends G2951_HokenActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate, so the replacement layout is already in place when the
		// radio layout is set up.
		setupRadioLayout();

		((TextView) findViewById(R.id.lstG9342_main_explain).findViewById(R.id.lbl_ExplainTxt)).setText(R.string.G9342_Explain);
	}

	@Override
	public void setContentView(int layoutResId) {
		// Any requested layout ID is replaced with this screen's layout. The title is set right
		// after inflation, while the views are guaranteed to exist.
		super.setContentView(R.layout.activity_g9342__reserve_condition_hoken);

		((TextView)findViewById(R.id.G9342_lbl_Title)).setText(R.string.G9342_Title);
	}

	@Override
	protected void setupFooterText() {
		((TextView)(findViewById(R.id.appHeader_ManageTitle).findViewById(R.id.appHeader_btnClose))).setText(R.string.Cmn_Btn_Cencel);
		((TextView)(findViewById(R.id.appHeader_ManageTitle).findViewById(R.id.appHeader_Title))).setText(R.string.G9342_Title);

		findViewById(R.id.appHeader_ManageTitle).findViewById(R.id.appHeader_btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveAndReturn();
			}
		});

	}

	@Override
	protected Integer loadResponsibility() {
		ToyoRentaPreference pref = ToyoRentaApplication.getPreference();
		return (Integer)(pref.getHokenSetting());
	}

}
