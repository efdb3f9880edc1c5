/*
 * Lets a member edit their profile on top of BaseFormActivity, which holds the input fields and
 * memberData whose hooks are overridden here. setContentView loads a fixed layout, takes
 * memberData from the application's stored user data and fills two read-only login ID rows.
 * collectInputs copies field text back into memberData, turning gender and newsletter text into
 * codes, and hasInvalidInput gathers the validation state of the form fields. goToConfirm passes
 * memberData to the confirm screen, while cancelling finishes with result 100.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;

import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;

import n1.BaseFormActivity;

public class G9220_EditMemberActivity extends BaseFormActivity {

    /**
     * 会員情報変更画面を表示します。
     * @param savedInstanceState アプリケーション終了時の保存状態です。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupHeader() {
        ((TextView)findViewById(R.id.view_header).findViewById(R.id.header_title)).setText(R.string.g9220_title);
        findViewById(R.id.view_header).findViewById(R.id.header_right_button).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.view_header).findViewById(R.id.header_left_button)).setText(R.string.header_cancel);
        findViewById(R.id.view_header).findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 100 stands for a cancel; the confirm screen uses the same code when
                // it finishes after its maintenance notice.
                G9220_EditMemberActivity.this.setResult(100);
                finish();
            }
        });
    }

    @Override
    protected void collectInputs() {
        memberData.userName1 = userName1Field.getInputText();
        memberData.userName2 = userName2Field.getInputText();
        // The gender and newsletter fields hold display text, and the application converts that
        // text into the codes stored in memberData.
        memberData.gender = ((ToyoRentaApplication)getApplication()).toGenderCode(genderField.getInputText());
        memberData.postNumber = postNumberField.getInputText();
        memberData.address1 = address1Field.getInputText();
        memberData.address2 = address2Field.getInputText();
        memberData.telMobile = telMobileField.getInputText();
        memberData.telHome = telHomeField.getInputText();
        memberData.telBusiness = telBusinessField.getInputText();
        memberData.mail = mailField.getInputText();
        memberData.newsLetter = ((ToyoRentaApplication)getApplication()).toNewsLetterFlag(newsLetterField.getInputText());
    }

    @Override
    protected boolean hasInvalidInput(boolean shouldDisplayError) {
        // Each check below runs even after one has failed, because |= does not short-circuit. With
        // shouldDisplayError true, every invalid field can therefore show its own error at the
        // same time.
        boolean hasError = false;

        hasError |= userName1Field.hasError(shouldDisplayError);

        hasError |= userName2Field.hasError(shouldDisplayError);

        hasError |= genderField.isInvalid(shouldDisplayError);

        hasError |= kanaField.isInvalid(shouldDisplayError);

        hasError |= postNumberField.hasError(shouldDisplayError);

        // The postal code must be exactly seven characters long, so "123-4567", with length 8,
        // fails. This check marks the form invalid but displays no error of its own.
        if (postNumberField.getInputText().length() != 7) hasError |= true;

        hasError |= address1Field.hasError(shouldDisplayError);

        hasError |= address2Field.hasError(shouldDisplayError);

        hasError |= telMobileField.hasError(shouldDisplayError);

        hasError |= telHomeField.hasError(shouldDisplayError);

        hasError |= telBusinessField.hasError(shouldDisplayError);

        hasError |= mailField.isInvalid(shouldDisplayError);

        hasError |= newsLetterField.isInvalid(shouldDisplayError);

        return hasError;
    }

    @Override
    protected void openMailInput() {
        Intent intent = new Intent(G9220_EditMemberActivity.this, Sub_InputMailActivity.class);
        intent.putExtra("IS_HEADER_CANCEL", true);
        // The current mail text is passed under MAIL, and request code 101 keeps this result apart
        // from the confirm screen's code 200.
        intent.putExtra("MAIL", mailField.getInputText().toString());
        startActivityForResult(intent, 101);
    }

    @Override
    protected void goToConfirm() {
        Intent intent = new Intent(G9220_EditMemberActivity.this, G9221_EditMemberConfirmActivity.class);
        // memberData must be Serializable or Parcelable to be put into this extra.
        intent.putExtra("USER_DATA", memberData);
        startActivityForResult(intent, 200);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layoutResID argument is ignored, and this layout is inflated whatever id the caller
        // passes.
        super.setContentView(R.layout.activity_g9220_edit_member);

        // Tapping the background hides the soft keyboard.
        findViewById(R.id.g9220_view_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        findViewById(R.id.g9220_default).setVisibility(View.VISIBLE);

        findViewById(R.id.g9220_not_visible_contents).setVisibility(View.GONE);

        ((TextView)findViewById(R.id.g9220_item_1_1).findViewById(R.id.cell_title)).setText(R.string.g9220_item_1);
        ((TextView)findViewById(R.id.g9220_item_1_2).findViewById(R.id.cell_title)).setText(R.string.g9220_item_2);

        // memberData is filled here from the application's user data, so the cell texts and the
        // One ID check below read it only after this point.
        memberData = ToyoRentaApplication.getInstance().getUserData();

        // The first row shows the login ID saved in preferences, and the second shows the loginId
        // held in memberData.
        String loginId = ToyoRentaPreference.getInstance(getApplicationContext()).getLoginId();

        ((TextView)findViewById(R.id.g9220_item_1_1).findViewById(R.id.cell_subtitle)).setText(loginId);
        ((TextView)findViewById(R.id.g9220_item_1_2).findViewById(R.id.cell_subtitle)).setText(memberData.loginId);

        // For members linked with One ID, both login ID rows and their separator lines are hidden.
        if (memberData.isOneIdLinked) {
            findViewById(R.id.g9220_item_1_1).setVisibility(View.GONE);
            findViewById(R.id.g9220_item_1_1_underline_view).setVisibility(View.GONE);
            findViewById(R.id.g9220_item_1_2).setVisibility(View.GONE);
            findViewById(R.id.g2920_item_1_1_overline_view).setVisibility(View.GONE);
        }
    }
}
