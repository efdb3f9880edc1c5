package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import app.dialog.TwoButtonDialog;

/**
 * Second button of the logout prompt. It closes both the prompt and the maintenance dialog, and
 * the user stays on the registration screen.
 */
class DismissClickListener implements View.OnClickListener {
    final MaintenanceClickListener maintenanceListener;
    final TwoButtonDialog dialog;

    DismissClickListener(MaintenanceClickListener maintenanceListener, TwoButtonDialog dialog) {
        this.maintenanceListener = maintenanceListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        this.maintenanceListener.dialog.dismiss();
    }

}
