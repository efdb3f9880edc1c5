package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;

import app.dialog.TwoButtonDialog;

/*
2番目に渡された側でのリスナー(キャンセルボタン)
 */
class DismissClickListener implements View.OnClickListener {
    final ConfirmDialogListener dialogListener;
    final TwoButtonDialog twoButtonDialog;
    DismissClickListener(ConfirmDialogListener dialogListener, TwoButtonDialog twoButtonDialog) {
        this.dialogListener = dialogListener;
        this.twoButtonDialog = twoButtonDialog;
    }

    @Override
    public void onClick(View v) {
        // Closes the two-button dialog and the maintenance notice behind it, leaving the user on
        // the confirm screen.
        twoButtonDialog.dismiss();
        dialogListener.dialog.dismiss();
    }
}
