/*
 * Reuses the inherited car-condition screen, changing only the layout it loads and the text of the
 * header title.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.melneren.rent.app.android.R;

public class G2155_CarConditionActivity extends G2201_CarConditionActivity {
	@Override
    public void setHeaderTitle() {
		View header = findViewById(R.id.include_header);
		((TextView) header.findViewById(R.id.text_header_title)).setText(R.string.plan_select_header_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	public void setContentView(int layoutResID) {
		// Ignores the passed layout id and always loads the g2155 layout into the inherited
		// screen.
		super.setContentView(R.layout.g2155_activity_car_condition);
	}
}
