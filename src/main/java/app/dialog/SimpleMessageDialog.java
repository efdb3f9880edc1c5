/*
 * Reuses BaseDialog's layout and button handling, but hides the title and shows one fixed message
 * string.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.melneren.rent.app.android.R;

public class SimpleMessageDialog extends BaseDialog {

    public static SimpleMessageDialog newInstance2() {
        SimpleMessageDialog dialog = new SimpleMessageDialog();
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Calling the parent first keeps the button's dismiss and selection-listener behaviour.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        dialogTitle.setVisibility(View.GONE);

        TextView simpleMessage = (TextView) view.findViewById(R.id.dialog_content);
        simpleMessage.setText(R.string.msg_G5001_50);

        return view;
    }
}
