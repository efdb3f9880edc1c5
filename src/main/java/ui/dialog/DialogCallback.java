package ui.dialog;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

/**
 * ダイアログイベント通知用コンポーネントインターフェイス
 */
public interface DialogCallback {
    void onDialogEvent(DialogFragment dialog);

    /**
     * Receives the DialogInterface that raised the action together with the DialogFragment.
     */
    void onDialogAction(DialogInterface dialog, DialogFragment fragment);
}
