/*
 * Reuses the inherited cannot-reserve screen with its stock check switched off, and sends every
 * setContentView call, whatever layout is passed, to this screen's own layout.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.os.Bundle;

import jp.co.melneren.rent.app.android.R;

/**
 * 予約不可画面
 */
public class G2555_CannotReserveActivity extends G2165_CannotReserveActivity {

    @Override
    protected boolean isStockCheckEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        // 渡されたレイアウトに関わらず専用レイアウトを使う
        super.setContentView(R.layout.activity_cannot_reserve_temp_g2555);
    }
}
