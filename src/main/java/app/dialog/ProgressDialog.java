/*
 * Shows an indeterminate progress dialog that closes itself on a resume once it is flagged
 * closable. The closable flag is shared by dismiss() and onResume(): the first resume only sets
 * it, and dismiss() sets it before closing. Each lifecycle call is logged with the debug message
 * from the arguments, which names the caller.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.base.ClosableDialog;
import app.base.BaseDialogFragment;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.R;

public class ProgressDialog extends BaseDialogFragment implements ClosableDialog {

    private static final String BUNDLE_KEY_DEBUG_MESSAGE = "BUNDLE_KEY_DEBUG_MESSAGE";

    /**
     * Stays false only until the first onResume or dismiss; once true, every later resume
     * dismisses.
     */
    private boolean closable = false;

    public static ProgressDialog newInstance(String debugMessage) {
        ProgressDialog progressDialog = new ProgressDialog();

        Bundle data = new Bundle();
        data.putString(BUNDLE_KEY_DEBUG_MESSAGE, debugMessage);
        progressDialog.setArguments(data);

        return progressDialog;
    }

    @Override
    public void dismiss() {
        // Assumes the arguments were set by newInstance; without them getArguments() returns null
        // here and in the other logging methods.
        String debugMessage = getArguments().getString(BUNDLE_KEY_DEBUG_MESSAGE);
        Logger.debug("【Progress】dismiss()が呼ばれました。：closableFlg=" + closable + ", debugMessage=" + debugMessage);

        // Setting the flag before closing means a resume that follows, for example after a pause,
        // closes the dialog again instead of leaving it showing.
        closable = true;
        super.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.progress, container);

        view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        String debugMessage = getArguments().getString(BUNDLE_KEY_DEBUG_MESSAGE);
        Logger.debug("【Progress】onDismiss(DialogInterface dialog)が呼ばれました。：closableFlg=" + closable + ", debugMessage=" + debugMessage);

        super.onDismiss(dialog);
    }

    @Override
    public void onResume() {
        String debugMessage = getArguments().getString(BUNDLE_KEY_DEBUG_MESSAGE);
        Logger.debug("【Progress】onResume()が呼ばれました。：closableFlg=" + closable + ", debugMessage=" + debugMessage);

        super.onResume();

        // A resume after dismiss() or after an earlier resume closes the dialog
        if (closable) {
            dismiss();
        }

        // Trace: show, then the first resume sees false and keeps the dialog; a pause and a second
        // resume see true and dismiss.
        closable = true;
    }
}
