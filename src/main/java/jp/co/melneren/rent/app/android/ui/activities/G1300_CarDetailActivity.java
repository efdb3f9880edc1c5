/*
 * Reuses the G2560 car detail screen, but any setContentView(int) call loads
 * activity_g1300_car_detail, whatever resource is passed.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.os.Bundle;

import jp.co.melneren.rent.app.android.R;

/**
 * 車の詳細表示
 */
public class G1300_CarDetailActivity extends G2560_CarDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.activity_g1300_car_detail);
    }

}
