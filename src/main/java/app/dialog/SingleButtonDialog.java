/*
 * Builds a plain one-button Dialog from public fields that callers set before it is shown.
 * onCreateDialog reads them once, at creation time. A null title or message hides that view, an
 * empty button text keeps the layout's label, and the chosen listener replaces the default dismiss
 * handler.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialogFragment;
import jp.co.melneren.rent.app.android.R;

public class SingleButtonDialog extends BaseDialogFragment {

    public String title;

    public String message;

    public String buttonText;

    /**
     * A listener set here takes priority over every alias below; it replaces the default handler,
     * so it must call dismiss itself if the dialog should close.
     */
    public View.OnClickListener buttonListener;

    /**
     * Other names the screens use for the button listener; the first one set after buttonListener
     * is used when buttonListener is null.
     */
    public View.OnClickListener onCloseListener, listener, closeListener, clickListener, okListener;

    public static SingleButtonDialog newInstance() {
        SingleButtonDialog dialog = new SingleButtonDialog();
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Only fills buttonListener while it is still null, so it ends as the first non-null alias
        // in the array order, or stays null.
        for (View.OnClickListener l : new View.OnClickListener[]{onCloseListener, listener, closeListener, clickListener, okListener}) {
            if (buttonListener == null) {
                buttonListener = l;
            }
        }
        // Builds the Dialog directly, so this class supplies no onCreateView and the layout is set
        // here.
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_single_button);


        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        if (null == title) {
            // Only null hides the title; an empty string keeps the view visible but blank.
            dialogTitle.setVisibility(View.GONE);
        } else {
            dialogTitle.setText(title);
        }


        TextView dialogContent = (TextView) dialog.findViewById(R.id.dialog_content);
        if (null == message) {
            dialogContent.setVisibility(View.GONE);
        } else {
            dialogContent.setText(message);
        }


        if (null != buttonListener) {
            dialog.findViewById(R.id.button).setOnClickListener(buttonListener);
        } else {
            // The default handler when no listener is found simply closes the dialog.
            dialog.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }


        // isEmpty covers both null and the empty string, so in either case the layout's own label
        // stays.
        if (!TextUtils.isEmpty(buttonText)) {
            TextView buttonTextView = (TextView) dialog.findViewById(R.id.button);
            buttonTextView.setText(buttonText);
        }

        return dialog;
    }

}
