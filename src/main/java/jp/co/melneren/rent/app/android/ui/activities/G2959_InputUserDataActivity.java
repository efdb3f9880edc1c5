/*
 * Reuses the G2940 user-data input screen with its own layout and header. initViews hides the
 * header indicator and turns the right header button into a Complete button that calls
 * submitUserData. When the application has a login ID, the last- and first-name fields become
 * non-focusable and gray. updateFloatingBarState is emptied, so the parent's floating-bar updates
 * have no effect here.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.views.EditTextAutoResizeHint;

public class G2959_InputUserDataActivity extends G2940_InputUserDataActivity {

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_g2959_input_user_data);

        ((ImageView) findViewById(R.id.view_header).findViewById(R.id.header_indicator)).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_title)).setText(R.string.g2940_title);
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_right_button)).setText(R.string.header_complete);
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_left_button)).setText(R.string.header_cancel);
        findViewById(R.id.view_header).findViewById(R.id.header_right_button).setVisibility(View.VISIBLE);
        // This looks the button up on the whole activity rather than inside view_header, so it
        // takes the first header_right_button found in the layout.
        findViewById(R.id.header_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitUserData(view);
            }
        });

        if (ToyoRentaApplication.getInstance().hasLoginId()) {
            EditTextAutoResizeHint editLastName = (EditTextAutoResizeHint) findViewById(R.id.g2940_item_1_1).findViewById(R.id.cell_edit);
            EditTextAutoResizeHint editFirstName = (EditTextAutoResizeHint) findViewById(R.id.g2940_item_1_2).findViewById(R.id.cell_edit);
            // With focus disabled, the name fields still show their text but cannot receive
            // keyboard input; the gray color marks them as fixed.
            editLastName.setFocusable(false);
            editFirstName.setFocusable(false);
            editLastName.setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorGray));
            editFirstName.setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorGray));
        }
    }

    @Override
    protected void updateFloatingBarState() {
        // 何もしない
    }
}
