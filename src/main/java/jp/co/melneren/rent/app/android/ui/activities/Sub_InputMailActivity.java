/*
 * Lets the user enter an email address twice and returns it to the caller. onCreate labels the
 * header, wires the keyboard, back and confirm taps, prepares a hidden error banner, and prefills
 * both cells from the MAIL intent extra. On confirm, validateInput checks each cell and whether
 * the two texts match. Only when all three checks pass is the first cell's text returned under
 * MAIL with RESULT_OK and the screen finished; otherwise the banner is shown.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.base.ResultForwardActivity;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.views.ItemListCellEdit;

/**
 * メアド入力画面
 */
public class Sub_InputMailActivity extends ResultForwardActivity {
    /**
     * Main address cell; its text is the one returned.
     */
    private ItemListCellEdit mailCell;
    /**
     * Confirmation cell; used only to check that it matches the main cell.
     */
    private ItemListCellEdit mailConfirmCell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_mypage_input_mail);

        // Tapping the background area closes the soft keyboard.
        findViewById(R.id.a_mypage_input_mail__button_touch_for_hide_keybord).setOnClickListener(view -> {
            final InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        });

        // headerを変更する
        Intent intentLoginId = getIntent();
        // IS_HEADER_CANCEL=true only changes the left button's label to cancel; the tap still just
        // finishes.
        boolean isHeaderCancel = intentLoginId.getBooleanExtra("IS_HEADER_CANCEL", false);
        if (isHeaderCancel) {
            TextView txtHeaderLeft = findViewById(R.id.a_mypage__header).findViewById(R.id.button_left);
            txtHeaderLeft.setText(R.string.dialog_button_cancel);
        }

        TextView txtHeaderCenter = findViewById(R.id.a_mypage__header).findViewById(R.id.label_title);
        txtHeaderCenter.setText(R.string.mail);
        TextView txtHeaderRight = findViewById(R.id.a_mypage__header).findViewById(R.id.button_right);
        txtHeaderRight.setText(R.string.register_profile);

        // 戻る
        findViewById(R.id.a_mypage__header).findViewById(R.id.button_left).setOnClickListener(view -> Sub_InputMailActivity.this.finish());

        // 確定
        findViewById(R.id.a_mypage__header).findViewById(R.id.button_right).setOnClickListener(view -> {
            final InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // A true result from validateInput means invalid input, so the block runs only when
            // every check passed.
            if (!validateInput()) {
                // 結果を返す.
                final Intent intent = new Intent();
                // Only the main cell's text is returned; the confirmation text is discarded.
                intent.putExtra("MAIL", mailCell.getInputText().toString());
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            showErrorLayout();
        });

        // エラーレイアウト (入力不正時のみ表示する)
        ((TextView) findViewById(R.id.a_mypage_input_mail__frame_error).findViewById(R.id.layout_error_info_header__label)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.toyota_error));
        ((TextView) findViewById(R.id.a_mypage_input_mail__frame_error).findViewById(R.id.layout_error_info_header__label)).setText(R.string.error_incorrect_input);
        ((TextView) findViewById(R.id.a_mypage_input_mail__frame_error).findViewById(R.id.layout_error_info_header__sub_label)).setText(R.string.input_profile_target_field);
        mailCell = findViewById(R.id.a_mypage_input_mail__frame_mail_input);
        mailConfirmCell = findViewById(R.id.a_mypage_input_mail__frame_mail_input_confirm);
        mailCell.setupCell(ItemListCellEdit.InputType.Email, R.string.a_prof__LoginId_explain, true, R.string.a_prof__mail_address);
        // Both cells use the Email input type with the same explanation text and differ only in
        // their label.
        mailConfirmCell.setupCell(ItemListCellEdit.InputType.Email, R.string.a_prof__LoginId_explain, true, R.string.a_prof__mail_address_confirm);
        // エラーだった場合、閉じられるように
        findViewById(R.id.a_mypage_input_mail__frame_error).findViewById(R.id.layout_error_info_header__close).setOnClickListener(view -> {
            findViewById(R.id.a_mypage_input_mail__frame_error).setVisibility(View.GONE);
        });
        Intent intent = getIntent();
        String inputedMail = intent.getStringExtra("MAIL");
        // Both cells get the same prefilled address, so confirming an unchanged address passes the
        // match check.
        mailCell.setInputText(inputedMail);
        mailConfirmCell.setInputText(inputedMail);
    }

    /**
     * 入力値検証.
     *
     * @return 不正あり:true/なし:false
     */
    private boolean validateInput() {
        // Every check runs even after one fails, so each bad cell shows its own error. For
        // example, a well-formed address with a differing confirmation passes the first two checks
        // and fails only the third.
        boolean resultInvalid = false;
        if (mailCell.validate(true)) {
            resultInvalid = true;
        }
        if (mailConfirmCell.validate(true)) {
            resultInvalid = true;
        }
        // Compared as strings, so text content decides the match; the test is exact, and any
        // difference in case or spacing counts as a mismatch that marks the confirmation cell.
        if (!mailCell.getInputText().toString().equals(mailConfirmCell.getInputText().toString())) {
            mailConfirmCell.showError();
            resultInvalid = true;
        }

        return resultInvalid;
    }

    /**
     * エラーレイアウトを表示する.
     */
    private void showErrorLayout() {
        // Once shown, the banner stays visible until its close button hides it.
        findViewById(R.id.a_mypage_input_mail__frame_error).setVisibility(View.VISIBLE);
    }
}
