package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import app.base.BaseActivity;
import app.dialog.SingleButtonDialog;
import app.dialog.TwoButtonDialog;

import jp.co.melneren.rent.app.android.R;

/**
 * Button of the maintenance dialog. Users who must register are asked to log out; others leave the
 * screen.
 */
class MaintenanceClickListener implements View.OnClickListener {
    final BaseActivity activity;
    final SingleButtonDialog dialog;
    final CheckinClickListener checkinListener;

    MaintenanceClickListener(CheckinClickListener checkinListener, BaseActivity activity, SingleButtonDialog dialog) {
        this.checkinListener = checkinListener;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (checkinListener.userData.isMustRegEasyCheckin()) {
            TwoButtonDialog d = new TwoButtonDialog();
            d.message = activity.getString(R.string.goldpass_back_to_gold);
            d.show(activity.getSupportFragmentManager(), "Maintenance-Goldmember");
            d.firstButtonListener = new ConfirmClickListener(this);
            d.secondButtonListener = new DismissClickListener(this, d);
        } else {
            // Users not required to register leave with result 100, without logging out.
            checkinListener.activity.setResult(100);
            checkinListener.activity.finish();
        }
    }
}
