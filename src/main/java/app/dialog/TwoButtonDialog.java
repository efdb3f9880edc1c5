/*
 * Builds a two-button Dialog from public fields and their alias fields, resolving the aliases
 * first. onCreateDialog reads the fields once, so they must be set before the dialog is shown. A
 * null title or message hides that view. Each button falls back to a plain dismiss handler and to
 * its layout label.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.base.BaseDialogFragment;
import jp.co.melneren.rent.app.android.R;

/**
 * The first button pair is attached to the view with id negative_button and the second pair to
 * positive_button.
 */
public class TwoButtonDialog extends BaseDialogFragment {

    public String title;

    public String message;

    public String firstButtonText;

    public View.OnClickListener firstButtonListener;

    public String secondButtonText;

    public View.OnClickListener secondButtonListener;

    /**
     * Other names the screens use: positive*, okListener and onOkClickListener for the first
     * button (the one the callers give the action), negative* for the second. They are used where
     * the first* and second* fields are not set.
     */
    public String negativeText, positiveText;

    public View.OnClickListener negativeListener, positiveListener, okListener, onOkClickListener;

    public static TwoButtonDialog newInstance() {
        TwoButtonDialog dialog = new TwoButtonDialog();
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The aliases fill a field only when it is null; for example, firstButtonText "" with
        // positiveText "OK" stays "", so the layout label is kept.
        if (firstButtonText == null) firstButtonText = positiveText;
        // Picks the first non-null of positiveListener, okListener and onOkClickListener, but only
        // when firstButtonListener was not set directly.
        for (View.OnClickListener l : new View.OnClickListener[]{positiveListener, okListener, onOkClickListener}) {
            if (firstButtonListener == null) {
                firstButtonListener = l;
            }
        }
        if (secondButtonText == null) secondButtonText = negativeText;
        // The second button has a single alias each for its text and listener.
        if (secondButtonListener == null) secondButtonListener = negativeListener;
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_two_button);

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        if (null == title) {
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


        if (null != firstButtonListener) {
            // A supplied listener replaces the dismiss handler, so it has to close the dialog
            // itself if needed.
            dialog.findViewById(R.id.negative_button).setOnClickListener(firstButtonListener);
        } else {
            dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }


        // isEmpty treats null and "" alike, so the label is changed only for a non-empty text.
        if (!TextUtils.isEmpty(firstButtonText)) {
            TextView buttonTextView = (TextView) dialog.findViewById(R.id.negative_button);
            buttonTextView.setText(firstButtonText);
        }


        // This resolves the same way as the first button, so both buttons close the dialog when
        // neither has a listener.
        if (null != secondButtonListener) {
            dialog.findViewById(R.id.positive_button).setOnClickListener(secondButtonListener);
        } else {
            dialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        if (!TextUtils.isEmpty(secondButtonText)) {
            TextView buttonTextView = (TextView) dialog.findViewById(R.id.positive_button);
            buttonTextView.setText(secondButtonText);
        }


        return dialog;
    }

}
