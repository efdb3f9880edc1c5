/*
 * Lets the user enter a login nickname and returns it to the calling screen. onCreate labels the
 * shared header, wires the hide-keyboard, back and confirm taps, prepares a hidden error banner,
 * and prefills the edit cell from the LOGIN_NAME intent extra. On confirm, validateInput runs the
 * cell's own check. If it finds no problem, the text goes back under LOGIN_NAME with RESULT_OK and
 * the screen finishes; otherwise the banner is shown and the screen stays open. Back finishes
 * without setting a result here.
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
 * ログイン用ニックネーム入力
 */
public class Sub_InputLoginNameActivity extends ResultForwardActivity {
    /**
     * Edit cell holding the nickname; assigned in onCreate and read only by later taps, so the
     * listeners registered before the assignment still see it.
     */
    private ItemListCellEdit nameCell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_mypage_input_name);

        // Tapping the background area closes the soft keyboard; HIDE_NOT_ALWAYS leaves a keyboard
        // that was shown with the forced flag open.
        findViewById(R.id.a_mypage_input_name__button_touch_for_hide_keybord).setOnClickListener(view -> {
            final InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        });

        // headerを変更する
        Intent intentLoginId = getIntent();
        // A caller can pass IS_HEADER_CANCEL=true to relabel the left header button as cancel; the
        // button only finishes the screen either way.
        boolean isHeaderCancel = intentLoginId.getBooleanExtra("IS_HEADER_CANCEL", false);
        if (isHeaderCancel) {
            TextView txtHeaderLeft = findViewById(R.id.a_mypage__header).findViewById(R.id.button_left);
            txtHeaderLeft.setText(R.string.dialog_button_cancel);
        }

        TextView txtHeaderCenter = findViewById(R.id.a_mypage__header).findViewById(R.id.label_title);
        txtHeaderCenter.setText(R.string.a_prof__register_nick_name);
        TextView txtHeaderRight = findViewById(R.id.a_mypage__header).findViewById(R.id.button_right);
        txtHeaderRight.setText(R.string.register_profile);

        // 戻る
        findViewById(R.id.a_mypage__header).findViewById(R.id.button_left).setOnClickListener(view -> Sub_InputLoginNameActivity.this.finish());

        // 確定
        findViewById(R.id.a_mypage__header).findViewById(R.id.button_right).setOnClickListener(view -> {
            final InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            // validateInput returns true for invalid input, so the negated test is the success
            // path; the return keeps the error banner from being shown after finish.
            if (!validateInput()) {
                // 結果を返す.
                final Intent intent = new Intent();
                intent.putExtra("LOGIN_NAME", nameCell.getInputText().toString());
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            showErrorLayout();
        });

        // エラーレイアウト (入力不正時のみ表示する)
        ((TextView) findViewById(R.id.a_mypage_input_name__frame_error).findViewById(R.id.layout_error_info_header__label)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.toyota_error));
        ((TextView) findViewById(R.id.a_mypage_input_name__frame_error).findViewById(R.id.layout_error_info_header__label)).setText(R.string.error_incorrect_input);
        ((TextView) findViewById(R.id.a_mypage_input_name__frame_error).findViewById(R.id.layout_error_info_header__sub_label)).setText(R.string.input_profile_target_field);
        nameCell = findViewById(R.id.a_mypage_input_name__frame_name_input);
        nameCell.setupCell(ItemListCellEdit.InputType.LoginName, R.string.a_prof__LoginId_explain, true, R.string.a_prof__nick_name);
        // エラーだった場合、閉じられるように
        findViewById(R.id.a_mypage_input_name__frame_error).findViewById(R.id.layout_error_info_header__close).setOnClickListener(view -> {
            findViewById(R.id.a_mypage_input_name__frame_error).setVisibility(View.GONE);
        });

        Intent intent = getIntent();
        String inputedName = intent.getStringExtra("LOGIN_NAME");
        // Prefills whatever nickname the caller passed; with no LOGIN_NAME extra the value is
        // null, and what the cell shows then depends on setInputText.
        nameCell.setInputText(inputedName);
    }

    /**
     * 入力値検証.
     *
     * @return 不正あり:true/なし:false
     */
    private boolean validateInput() {
        // Delegates entirely to the cell; a true result means the input failed and makes the
        // confirm tap show the banner.
        return nameCell.validate(true);
    }

    /**
     * エラーレイアウトを表示する.
     */
    private void showErrorLayout() {
        // Once shown, the banner stays visible until its close button sets it to GONE; a later
        // edit alone does not hide it.
        findViewById(R.id.a_mypage_input_name__frame_error).setVisibility(View.VISIBLE);
    }
}
