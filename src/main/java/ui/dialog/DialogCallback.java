package ui.dialog;

import android.content.DialogInterface;

import androidx.fragment.app.e_2;

/**
 * ダイアログイベント通知用コンポーネントインターフェイス
 */
public interface DialogCallback {
    void onDialogEvent(e_2 dialog);

    /**
     * Receives the DialogInterface that raised the action together with the e_2 instance.
     */
    void onDialogAction(DialogInterface dialog, e_2 fragment);
}
