/*
 * Adapts G2952_ChildSeatActivity for default child seat counts, using its own layout. The header
 * back button shows a warning and stays on screen if isWithinLimit fails, and otherwise runs
 * saveChildSeat.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.os.Bundle;
import android.view.View;

import jp.co.melneren.rent.app.android.R;

public class G9343_ReserveConditionChildSeatActivity extends G2952_ChildSeatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onLoadHook() {
		findViewById(R.id.appHeader_ManageTitle).findViewById(R.id.appHeader_btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isWithinLimit()) {
					// ※人数範囲外の時
					showWarning();
					return;
				}
				saveChildSeat();
			}
		});
	}

	@Override
	public void setContentView(int layoutResId) {
		// The requested layout ID is ignored in favour of this screen's layout.
		super.setContentView(R.layout.activity_g9343__reserve_condition_hoken);
	}
}
