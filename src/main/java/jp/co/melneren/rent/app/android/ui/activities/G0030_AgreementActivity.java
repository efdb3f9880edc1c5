/*
 * Shows the terms of use, rendered as HTML from a raw resource, with agree and disagree buttons.
 * Both buttons do nothing until the scroll view reports that the text has been scrolled to the
 * bottom. At that point the agreed flag is set and both buttons are restyled. Agreeing clears the
 * first-launch preference and moves on to the reservation screen. Disagreeing shows an in-layout
 * confirmation overlay, from which the user can send the app to the background or return to the
 * terms.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.base.BaseActivity;
import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.views.ExpandableScrollView;

public class G0030_AgreementActivity extends BaseActivity {

  /**
   * Becomes true only when the terms scroll view reports reaching the bottom. Until then the agree
   * and disagree click handlers do nothing.
   */
  private boolean agreed = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.g0030_agreement_layout);

    View view = findViewById(R.id.g0030_agreement_layout_header);
    ((TextView) view.findViewById(R.id.common_title_text)).setText(R.string.agreement_header_title);

    // Both header navigation buttons are hidden, leaving agree and disagree as the only ways
    // forward.
    view.findViewById(R.id.common_back_button).setVisibility(View.INVISIBLE);
    view.findViewById(R.id.common_next_button).setVisibility(View.INVISIBLE);

    TextView title = findViewById(R.id.g0030_agreement_layout_request_title);
    title.setText(getString(R.string.agreement_request_title));

    TextView message1 = findViewById(R.id.g0030_agreement_layout_request_message_1);
    message1.setText(getString(R.string.agreement_request_message1));

    TextView agreement = findViewById(R.id.g0030_agreement_layout_agreement);
    // Reads the terms text from the raw agreement resource and renders it as HTML.
    agreement.setText(AppUtils.fromHtml(AppUtils.readRawResource(this, R.raw.agreement)));

    findViewById(R.id.g0030_agreement_layout_agree_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (agreed){
          // Clears the first-launch flag in preferences, then opens the reservation screen and
          // finishes, so Back cannot return here.
          ToyoRentaApplication.getPreference().setFirstLaunch(false);

          Intent intent = new Intent();
          intent.setClass(v.getContext(), G2000_ReserveActivity.class);
          startActivity(intent);
          finish();
        }
      }
    });

    ((TextView) findViewById(R.id.g0030_agreement_layout_confirmation_dialog)
        .findViewById(R.id.confirmation_state_button_text)).setText("サクラドライブアプリを利用するには、利用規約に同意する必要があります。");
    ((TextView) findViewById(R.id.g0030_agreement_layout_confirmation_dialog)
        .findViewById(R.id.confirmation_state_button_text_title)).setText("アプリを終了しますか？");

    findViewById(R.id.g0030_agreement_layout_disagree_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (agreed){
          // Disagree only reveals the confirmation overlay already in the layout. It does not
          // leave the screen.
          findViewById(R.id.g0030_agreement_layout_confirmation_dialog).setVisibility(View.VISIBLE);
        }
      }
    });

    findViewById(R.id.g0030_agreement_layout_confirmation_dialog).findViewById(R.id.confirmation_state_button_cancel).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Sends the whole task to the background rather than finishing the activity, so the
            // terms screen is still showing when the app comes back.
            moveTaskToBack(true);
          }
        }
    );

    findViewById(R.id.g0030_agreement_layout_confirmation_dialog).findViewById(R.id.confirmation_state_button_ok).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Hides the overlay with GONE, returning the user to the terms.
            findViewById(R.id.g0030_agreement_layout_confirmation_dialog).setVisibility(View.GONE);
          }
        }
    );

    ((ExpandableScrollView) findViewById(R.id.g0030_agreement_layout_agreement_scroll_view))
        .setScrollToBottomListener(new ExpandableScrollView.ScrollToBottomListener() {
          @Override
          public void onScrollToBottom(ExpandableScrollView scrollView) {
            // Unlocks both buttons: it sets the flag their click handlers check, then restyles and
            // enables each one.
            agreed = true;
            TextView button = findViewById(R.id.g0030_agreement_layout_disagree_button);
            button.setBackgroundResource(R.drawable.disagree_button_bg);
            button.setClickable(true);
            // ColorStateList uses the first state set that matches. A disabled button shows
            // LIGHT_GRAY, and the empty last set makes WHITE the default for every other state.
            button.setTextColor(new ColorStateList(
                new int[][]
                    {
                        new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_enabled, android.R.attr.state_pressed},
                        new int[]{}
                    },
                new int[]
                    {
                        ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.WHITE),
                        ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.LIGHT_GRAY),
                        ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.WHITE),
                        ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.WHITE),
                    }
            ));

            button = findViewById(R.id.g0030_agreement_layout_agree_button);
            button.setBackgroundResource(R.drawable.agree_button_bg);
            button.setClickable(true);
            // Uses the same state order as the disagree button: PALE_YELLOW when disabled and
            // YELLOW otherwise.
            button.setTextColor(new ColorStateList(
                new int[][]
                    {
                        new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_enabled, android.R.attr.state_pressed},
                        new int[]{}
                    },
                new int[]
                    {
                        ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.YELLOW),
                        ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.PALE_YELLOW),
                        ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.YELLOW),
                        ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.YELLOW),
                    }
            ));
          }
        });
  }
}
