/*
 * Reuses G2201_CarConditionActivity for editing default reservation conditions. It swaps in its
 * own layout, skips tire options, and sets the header back button to run saveConditions.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.melneren.rent.app.android.R;

public class G9341_ReserveConditionCarConditionActivity extends G2201_CarConditionActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResId) {
		// The requested layout ID is ignored, so any layout the parent asks for becomes this
		// screen's layout.
		super.setContentView(R.layout.activity_g9341__reserve_condition_car_condition);
	}

	/**
	 * The tire option setup in the parent is left as a no-op here.
	 */
	@Override
	protected void initTireOptions() {
		// 何もしない
	}

	@Override
	protected void setHeaderTitle() {
		((TextView)(findViewById(R.id.appHeader_ManageTitle).findViewById(R.id.appHeader_Title))).setText(R.string.G2200_Title);
		findViewById(R.id.appHeader_ManageTitle).findViewById(R.id.appHeader_btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveConditions();
			}
		});
	}
}
