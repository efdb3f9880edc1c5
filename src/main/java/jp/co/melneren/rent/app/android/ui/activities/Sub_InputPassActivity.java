/*
 * Lets the user enter a password twice and returns it to the caller under PASS. onCreate labels
 * the header, wires the keyboard, back and confirm taps, and prepares a hidden error banner.
 * Unlike the name and mail screens, it reads no prefilled value from the intent, so both cells
 * start empty. On confirm, validateInput checks each cell and whether the two entries match. Only
 * a fully valid input finishes the screen with RESULT_OK; otherwise the banner is shown and
 * editing continues.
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
 * パスワード入力画面
 */
public class Sub_InputPassActivity extends ResultForwardActivity {
    /**
     * Main password cell; its text is the one returned.
     */
    private ItemListCellEdit passCell;
    /**
     * Confirmation cell; used only for the match check.
     */
    private ItemListCellEdit passConfirmCell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_mypage_input_pass);

        // Tapping the background area closes the soft keyboard.
        findViewById(R.id.a_mypage_input_pass__button_touch_for_hide_keybord).setOnClickListener(view -> {
            final InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        });

        // headerを変更する
        Intent intentLoginId = getIntent();
        // IS_HEADER_CANCEL=true only relabels the left button as cancel; the tap still just
        // finishes.
        boolean isHeaderCancel = intentLoginId.getBooleanExtra("IS_HEADER_CANCEL", false);
        if (isHeaderCancel) {
            TextView txtHeaderLeft = findViewById(R.id.a_mypage__header).findViewById(R.id.button_left);
            txtHeaderLeft.setText(R.string.dialog_button_cancel);
        }

        TextView txtHeaderCenter = findViewById(R.id.a_mypage__header).findViewById(R.id.label_title);
        txtHeaderCenter.setText(R.string.password);
        TextView txtHeaderRight = findViewById(R.id.a_mypage__header).findViewById(R.id.button_right);
        txtHeaderRight.setText(R.string.register_profile);

        // 戻る
        findViewById(R.id.a_mypage__header).findViewById(R.id.button_left).setOnClickListener(view -> Sub_InputPassActivity.this.finish());

        // 確定
        findViewById(R.id.a_mypage__header).findViewById(R.id.button_right).setOnClickListener(view -> {
            final InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // A true result from validateInput means invalid input, so this branch is the success
            // path.
            if (!validateInput()) {
                // 結果を返す.
                final Intent intent = new Intent();
                // Only the main cell's text is returned; the confirmation is discarded.
                intent.putExtra("PASS", passCell.getInputText().toString());
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            showErrorLayout();
        });

        // エラーレイアウト (入力不正時のみ表示する)
        ((TextView) findViewById(R.id.a_mypage_input_pass__frame_error).findViewById(R.id.layout_error_info_header__label)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.toyota_error));
        ((TextView) findViewById(R.id.a_mypage_input_pass__frame_error).findViewById(R.id.layout_error_info_header__label)).setText(R.string.error_incorrect_input);
        ((TextView) findViewById(R.id.a_mypage_input_pass__frame_error).findViewById(R.id.layout_error_info_header__sub_label)).setText(R.string.input_profile_target_field);
        passCell = findViewById(R.id.a_mypage_input_pass__frame_pass_input);
        passConfirmCell = findViewById(R.id.a_mypage_input_pass__frame_pass_input_confirm);
        // Set up without an explanation hint, unlike the name and mail cells, with a label that
        // tells the two fields apart.
        passCell.setupCellWithoutHint(ItemListCellEdit.InputType.Password, true, R.string.a_prof__password);
        passConfirmCell.setupCellWithoutHint(ItemListCellEdit.InputType.Password, true, R.string.a_prof__password_confirm);
        // エラーだった場合、閉じられるように
        findViewById(R.id.a_mypage_input_pass__frame_error).findViewById(R.id.layout_error_info_header__close).setOnClickListener(view -> {
            findViewById(R.id.a_mypage_input_pass__frame_error).setVisibility(View.GONE);
        });
    }

    /**
     * 入力値検証.
     *
     * @return 不正あり:true/なし:false
     */
    private boolean validateInput() {
        // All three checks run regardless of earlier failures, so each failing cell shows its own
        // error at once.
        boolean resultInvalid = false;

        if (passCell.validate(true)) {
            resultInvalid = true;
        }
        if (passConfirmCell.validate(true)) {
            resultInvalid = true;
        }
        // When the two entries differ, only the confirmation cell is marked with an error, and the
        // input counts as invalid.
        if (!passCell.getInputText().equals(passConfirmCell.getInputText())) {
            passConfirmCell.showError();
            resultInvalid = true;
        }

        return resultInvalid;
    }

    /**
     * エラーレイアウトを表示する.
     */
    private void showErrorLayout() {
        // Once shown, the banner stays visible until its close button hides it.
        findViewById(R.id.a_mypage_input_pass__frame_error).setVisibility(View.VISIBLE);
    }
}
