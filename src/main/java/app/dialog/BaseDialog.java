/*
 * Provides a one-button dialog: onCreateView inflates content through the overridable
 * createContentView, hands the root view to any clickListener, then wires the button. The button
 * reports selection index 0 to selectionListener and then dismisses. Subclasses change only the
 * layout or the text.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.base.BaseDialogFragment;
import jp.co.melneren.rent.app.android.R;

public class BaseDialog extends BaseDialogFragment {

    public static BaseDialog newInstance() {
        BaseDialog dialog = new BaseDialog();
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Subclasses override createContentView to swap the layout; whatever they inflate must
        // contain a TextView with id button.
        View view = createContentView(inflater, container);

        if (clickListener != null) {
            // The root view is passed once, before the button is wired, so the listener can adjust
            // content but its button click handler is replaced right after.
            clickListener.onClick(view);
        }

        ((TextView) view.findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (selectionListener != null) {
                    // Index 0 is reported because there is only one button; the dismiss runs even
                    // when no listener is set.
                    selectionListener.onSelected(BaseDialog.this, 0);
                }
                dismiss();
            }
        });

        return view;
    }

    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_base, container);
    }

}
