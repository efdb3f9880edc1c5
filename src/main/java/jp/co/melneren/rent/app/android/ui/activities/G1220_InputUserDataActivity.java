/*
 * Sets up the user-data input screen on top of the inherited form logic, with its own layout and
 * header labels, and routes the header's right button to submitUserData. When a login id exists,
 * the two name fields are made non-focusable and greyed out, so a logged-in user cannot edit names
 * here.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.views.EditTextAutoResizeHint;

public class G1220_InputUserDataActivity extends G2940_InputUserDataActivity {

    @Override
    protected void updateFloatingBarState() {
        // This screen shows no floating bar, so there is nothing to update.
    }

    @Override
    protected void initViews() {
        // initViews sets the layout itself, so the g2940 item ids looked up below are found in the
        // g1220 layout.
        setContentView(R.layout.activity_g1220_input_user_data);

        ((ImageView)findViewById(R.id.view_header).findViewById(R.id.header_indicator)).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.view_header).findViewById(R.id.header_title)).setText(R.string.g2940_title);
        ((TextView)findViewById(R.id.view_header).findViewById(R.id.header_right_button)).setText(R.string.header_complete);
        ((TextView)findViewById(R.id.view_header).findViewById(R.id.header_left_button)).setText(R.string.header_cancel);

        findViewById(R.id.view_header).findViewById(R.id.header_right_button).setVisibility(View.VISIBLE);

        // The name fields are locked through focusability rather than being disabled, so they
        // still show their text but take no input; the grey colour marks them as read-only.
        boolean isLogin = ToyoRentaApplication.getInstance().hasLoginId();
        if(isLogin) {
            EditTextAutoResizeHint userKanji = findViewById(R.id.g2940_item_1_1).findViewById(R.id.cell_edit);
            EditTextAutoResizeHint userKana = findViewById(R.id.g2940_item_1_2).findViewById(R.id.cell_edit);
            userKanji.setFocusable(false);
            userKana.setFocusable(false);
            userKanji.setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorGray));
            userKana.setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorGray));
        }

        findViewById(R.id.header_right_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitUserData(v);
            }
        });
    }

}
