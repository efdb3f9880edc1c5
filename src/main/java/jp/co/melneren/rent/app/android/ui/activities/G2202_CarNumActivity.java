/*
 * Lets the user choose how many cars to rent, from one to three, and returns the number as
 * SELECTION_CAR_NUM. onCreate hides the counts above the car's stock from RESERVE_DATA and
 * preselects the incoming count. It then pairs the three buttons through listeners, so checking
 * one unchecks the other two. The header close button returns RESULT_OK with the count, while
 * another view in the header returns RESULT_CANCELED.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import app.base.ResultForwardActivity;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;

public class G2202_CarNumActivity extends ResultForwardActivity {

    /**
     * 1台
     */
    private RadioButton oneCar;

    /**
     * 2台
     */
    private RadioButton twoCars;

    /**
     * 3台
     */
    private RadioButton threeCars;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g2202_g2202);
        ((TextView)findViewById(R.id.layHeader).findViewById(R.id.tvHeaderTitle)).setText(R.string.str_car_rents_num);
        ((TextView)findViewById(R.id.layHeader).findViewById(R.id.tvHeaderButton)).setText(R.string.close);
        ((TextView)findViewById(R.id.layNoti1).findViewById(R.id.tvMessage)).setText(R.string.over_car);
        ((TextView)findViewById(R.id.layNoti2).findViewById(R.id.tvMessage)).setText(R.string.over_car_upward);
        // Each row holds a button with the same radioButton id, so the row layout is found first
        // and the button is looked up inside it.
        oneCar = (RadioButton)findViewById(R.id.layOneCar).findViewById(R.id.radioButton);
        twoCars = (RadioButton)findViewById(R.id.layTwoCars).findViewById(R.id.radioButton);
        threeCars = (RadioButton)findViewById(R.id.layThreeCars).findViewById(R.id.radioButton);
        // Hides the view with this id inside each count row.
        findViewById(R.id.layOneCar).findViewById(2131427484).setVisibility(View.INVISIBLE);
        findViewById(R.id.layTwoCars).findViewById(2131427484).setVisibility(View.INVISIBLE);
        findViewById(R.id.layThreeCars).findViewById(2131427484).setVisibility(View.INVISIBLE);
        // RESERVE_DATA is read without a null check, so the launching intent has to supply it.
        final boolean isTransition = getIntent().getBooleanExtra("IS_TRANSITION_2900", false);
        final ReserveDatas toyoRentaReserve = (ReserveDatas)getIntent().getSerializableExtra("RESERVE_DATA");
        if (toyoRentaReserve.getCars() != null) {
            // The hiding depends on both stock and the transition flag. With the flag and a stock
            // of 2, only three cars is hidden. With a stock of 1, two and three are hidden
            // whatever the flag is. Without the flag and with a stock of 2, neither branch matches
            // and all three rows stay visible.
            if (isTransition && toyoRentaReserve.getCars().stock == 2) {
                findViewById(R.id.layThreeCars).setVisibility(View.GONE);
            }
            else if (toyoRentaReserve.getCars().stock == 1) {
                findViewById(R.id.layTwoCars).setVisibility(View.GONE);
                findViewById(R.id.layThreeCars).setVisibility(View.GONE);
            }
        }
        // A missing extra defaults to 1. Any value outside 1 to 3 leaves no button checked. This
        // runs before the listeners are attached, so it triggers nothing.
        switch (getIntent().getIntExtra("SELECTION_CAR_NUM", 1)) {
            case 1: {
                oneCar.setChecked(true);
                break;
            }
            case 2: {
                twoCars.setChecked(true);
                break;
            }
            case 3: {
                threeCars.setChecked(true);
                break;
            }
        }
        oneCar.setText(R.string.one_car);
        twoCars.setText(R.string.two_cars);
        threeCars.setText(R.string.three_cars);
        // Each listener unchecks the other two buttons. Their own listeners then see isChecked
        // false and do nothing, so the calls do not loop.
        oneCar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    twoCars.setChecked(false);
                    threeCars.setChecked(false);
                }
            }
        });
        twoCars.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    oneCar.setChecked(false);
                    threeCars.setChecked(false);
                }
            }
        });
        threeCars.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    oneCar.setChecked(false);
                    twoCars.setChecked(false);
                }
            }
        });
        ((TextView)findViewById(R.id.layHeader).findViewById(2131428255)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        ((TextView)findViewById(R.id.layHeader).findViewById(R.id.tvHeaderButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent intent = new Intent();
                // Anything other than one or two checked is reported as 3, including the case
                // where no button is checked.
                intent.putExtra("SELECTION_CAR_NUM", oneCar.isChecked() ? 1 : (twoCars.isChecked() ? 2 : 3));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
