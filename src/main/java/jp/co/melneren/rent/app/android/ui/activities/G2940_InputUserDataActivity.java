/*
 * Collects the main renter's name, kana, mobile number and email, checks them locally and then on
 * the server, and stores them on the shared ReserveDatas held by ToyoRentaApplication. onCreate
 * builds the four cells, restores any saved UserData and hooks a text watcher that recolors the
 * floating bar through validateInputs(false) after each edit. Tapping the bar runs submitUserData,
 * which validates with isSubmit true, writes the new UserData, calls CustomerApi.validateUserData
 * and hands the reply to checkValidation. On success the screen either returns USER_DATA to its
 * caller when started with do_finish, or fills booking defaults on first entry and opens the
 * confirmation screen; on failure it restores the previous UserData and shows the inline error
 * dialog.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.entity.UserData;
import jp.co.melneren.rent.app.android.views.ItemListCellEdit;
import jp.co.melneren.rent.app.android.views.ItemListCellEditFake;

import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.common.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.base.BaseActivity;
import app.net.JsonResponseHandler;
import app.api.CustomerApi;

/**
 * Activity名: G2940_InputUserDataActivity
 * 機能概要: 主レンタカー利用者情報入力画面
 */
public class G2940_InputUserDataActivity extends BaseActivity {
    /**
     * Assigned in onCreate from the inflated layout; validateInputs, submitUserData,
     * updateFloatingBarState and applyValidationResult all read these cells, so they are only
     * usable after that assignment.
     */
    protected ItemListCellEdit nameCell;
    protected ItemListCellEdit kanaCell;
    protected ItemListCellEdit phoneCell;
    /**
     * The email cell has a different type from the other three; its text is filled from
     * Sub_InputMailActivity's reply through onActivityResult request 101.
     */
    protected ItemListCellEditFake mailCell;

    /**
     * Callback when user clicks floating bar
     * @param v called view (floating bar)
     */
    protected void submitUserData(final View v) {
        // Fetched once and captured by the response handler, so the callback changes the same
        // ReserveDatas object that was current when the bar was tapped.
        final ReserveDatas reserveDatas = ToyoRentaApplication.getInstance().getReserveDatas();

        // validateInputs returns true when at least one cell fails, so true here means local
        // errors, and no server call is made.
        if (validateInputs(true)) {
            showErrorDialog();
        } else {
            // The old UserData is cloned before being replaced so that a server rejection can put
            // it back; a null here also marks the first visit, which later triggers the default
            // booking values.
            final UserData previousUserData = reserveDatas.userData != null ? reserveDatas.userData.clone() : null;
            final UserData userData = new UserData();
            userData.userName1 = nameCell.getInputText();
            userData.userName2 = kanaCell.getInputText();
            userData.telMobile = phoneCell.getInputText();
            userData.mail = mailCell.getInputText();
            // The new data is stored before the server replies; the failure branch in the callback
            // undoes this.
            reserveDatas.userData = userData;

            // 主レンタカー利用者情報の精査
            String sessionId = ToyoRentaPreference.getInstance(G2940_InputUserDataActivity.this).getLoginId();
            // The server reply is judged by checkValidation, which also marks the rejected cells
            // on screen.
            new CustomerApi().validateUserData(sessionId, 1, new JsonResponseHandler(this) {
                @Override
                public void onResponse(int status, JSONObject data) {
                    if (checkValidation(G2940_InputUserDataActivity.this, data)) {
                        Intent resultIntent;
                        // A caller that only wants the edited data back sets do_finish; when the
                        // extra is absent it defaults to false and the screen moves on to
                        // confirmation.
                        boolean doFinish = getIntent().getBooleanExtra("do_finish", false);
                        if (reserveDatas != null) {
                            if (doFinish) {
                                resultIntent = new Intent();
                            } else {
                                // Defaults are written only on the first pass, when no UserData
                                // existed before; a later edit keeps whatever responsibility,
                                // seats and payment method were already chosen.
                                if (previousUserData == null) {
                                    // 既定値を設定
                                    if (reserveDatas.isMonthly()) {
                                        reserveDatas.responsibility = 4;
                                    } else {
                                        reserveDatas.responsibility = ToyoRentaApplication.getPreference().getHokenSetting();
                                    }

                                    // クラスCD
                                    if (!"3".equals(reserveDatas.getClasses().topGroupNo)) {
                                        ReserveDatas.ChildSeatOptions childSeat = new ReserveDatas.ChildSeatOptions();
                                        childSeat.babySeatNum = ToyoRentaApplication.getPreference().getChildSeat1Setting();
                                        childSeat.childSeatNum = ToyoRentaApplication.getPreference().getChildSeat2Setting();
                                        childSeat.juniorSeatNum = ToyoRentaApplication.getPreference().getChildSeat3Setting();
                                        reserveDatas.setChildSeat(childSeat);
                                    }
                                    reserveDatas.paymentMethod = ReserveDatas.PAYMENT_METHOD_NOT_CARD;
                                }
                                // Re-registering the object keeps the application's copy in step
                                // before the confirmation screen reads it.
                                ToyoRentaApplication.getInstance().setReserveDatas(reserveDatas);
                                resultIntent = new Intent(v.getContext(), G2950_ReserveConfrimFinalActivity.class);
                                // The confirmation screen is started with request 201 and the
                                // method returns without finish, so this screen stays on the back
                                // stack beneath it.
                                startActivityForResult(resultIntent, 201);
                                return;
                            }
                        } else {
                            resultIntent = new Intent();
                        }

                        // Reached for do_finish or when reserveDatas is null; the caller receives
                        // the new UserData under USER_DATA with RESULT_OK.
                        resultIntent.putExtra("USER_DATA", userData);

                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                    } else {
                        // Rolls back to the pre-submit UserData, which may be null, so a rejected
                        // entry does not stay in the booking.
                        reserveDatas.userData = previousUserData;
                        showErrorDialog();
                    }
                }
            });
        }
    }

    /**
     * Validate input fields
     * @param isSubmit true if validation is performed when user tap submit button
     *                 false if validation is performed as user inputs data
     */
    protected boolean validateInputs(boolean isSubmit) {
        boolean hasValidationError = false;

        // Each check is a separate if rather than a short-circuit operator, so all four cells are
        // validated every time, even after one has already failed.
        if (nameCell.validate(isSubmit)) {
            hasValidationError = true;
        }
        if (kanaCell.validate(isSubmit)) {
            hasValidationError = true;
        }
        if (phoneCell.validate(isSubmit)) {
            hasValidationError = true;
        }
        if (mailCell.validate(isSubmit)) {
            hasValidationError = true;
        }

        // True means at least one error; for example, a valid name with an invalid phone gives
        // true.
        return hasValidationError;
    }

    /**
     * Inflates the layout, so it must run before any findViewById in onCreate; the floating bar
     * click set here is the only path into submitUserData.
     */
    protected void initViews() {
        setContentView(R.layout.activity_g2940_input_user_data);
        // View Header
        ((ImageView)findViewById(R.id.view_header).findViewById(R.id.header_indicator)).setImageResource(R.drawable.img_reserve_page_4_2);
        ((TextView)findViewById(R.id.view_header).findViewById(R.id.header_title)).setText(R.string.g2940_title);
        findViewById(R.id.view_header).findViewById(R.id.header_right_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.g2940_floating_bar_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitUserData(v);
            }
        });
    }

    @StringRes
    protected int getItemTitleRes()
    {
        // Logged-in members get a different title string for the name cell; guests get the plain
        // one.
        return ToyoRentaApplication.getInstance().hasLoginId() ? R.string.g2940_item_1_1_title_for_member: R.string.g2940_item_1_1;
    }

    protected void showErrorDialog() {
        // The error dialog is a view inside the layout toggled by visibility; its close button,
        // wired in onCreate, sets it back to GONE.
        findViewById(R.id.g2940_input_error_dialog).setVisibility(View.VISIBLE);
    }

    protected void updateFloatingBarState() {
        // Uses isSubmit false for live feedback while typing; the bar stays clickable either way,
        // only its text color and background change, and submitUserData validates again with
        // isSubmit true.
        boolean isBtnEnable = !validateInputs(false);
        @ColorRes int txtRes = isBtnEnable? R.color.kColorMain: R.color.kColorMainDisabled; // btn txt color
        @DrawableRes int bgRes = isBtnEnable? R.drawable.round_main_fill_white: R.drawable.round_main_fill_white_disable; // btn bg color

        TextView btn = findViewById(R.id.g2940_floating_bar_item);
        Context context = ToyoRentaApplication.getContext();
        btn.setTextColor(ContextCompat.getColor(context, txtRes));
        btn.setBackground(ContextCompat.getDrawable(context, bgRes));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves the fields unchanged; this check runs before the Intent
        // is read, so a cancel without data does not reach getStringExtra.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // Only request 101 is handled; a non-cancel result for request 201 from the confirmation
        // screen falls through with no action.
        switch (requestCode) {
            // メールアドレス入力画面
            case 101:
                // The mail screen returns the address under MAIL, the same key this screen sends
                // it with.
                String mail = data.getStringExtra("MAIL");
                mailCell.setInputText(mail);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every lookup below depends on the layout inflated by initViews.
        initViews();

        findViewById(R.id.view_header).findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the background outside the fields hides the soft keyboard.
        findViewById(R.id.g2940_view_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        ((TextView)findViewById(R.id.g2940_input_error_dialog).findViewById(R.id.dialog_title)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorMain));
        ((TextView)findViewById(R.id.g2940_input_error_dialog).findViewById(R.id.dialog_title)).setText(R.string.input_error_dialog_title);
        ((TextView)findViewById(R.id.g2940_input_error_dialog).findViewById(R.id.dialog_message)).setText(R.string.input_error_dialog_message);

        nameCell = findViewById(R.id.g2940_item_1_1);
        kanaCell = findViewById(R.id.g2940_item_1_2);
        phoneCell = findViewById(R.id.g2940_item_1_3);
        mailCell = findViewById(R.id.g2940_item_1_4);
        // The name cell's title depends on login state through getItemTitleRes; the other three
        // cells use fixed titles.
        nameCell.setupCellWithoutHint(ItemListCellEdit.InputType.All, true, getItemTitleRes());
        kanaCell.setupCellWithoutHint(ItemListCellEdit.InputType.Katakana, true, R.string.g2940_item_1_2);
        phoneCell.setupCell(ItemListCellEdit.InputType.PhoneNumber, R.string.edit_hint_numeric_no_hyphen,true, R.string.g2940_item_1_3);
        mailCell.setupCellWithVisibility(R.string.edit_hint_email_example, true, R.string.g2940_item_1_4, 0);
        // ユーザ情報復元
        ReserveDatas reserveDatas = ToyoRentaApplication.getInstance().getReserveDatas();
        // Refills the fields when the user comes back to this screen with data saved by an earlier
        // submit.
        if (reserveDatas.userData != null) {
            nameCell.setInputText(reserveDatas.userData.userName1);
            kanaCell.setInputText(reserveDatas.userData.userName2);
            phoneCell.setInputText(reserveDatas.userData.telMobile);
            mailCell.setInputText(reserveDatas.userData.mail);
        }

        // メールアドレス入力画面
        findViewById(R.id.g2940_item_1_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current address is passed under MAIL as a starting value; the reply comes
                // back through onActivityResult case 101.
                Intent intent = new Intent(v.getContext(), Sub_InputMailActivity.class);
                intent.putExtra("MAIL", mailCell.getInputText().toString());
                startActivityForResult(intent, 101);
            }
        });

        // エラーDialogの閉じるボタンを押した時
        findViewById(R.id.g2940_input_error_dialog).findViewById(R.id.dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.g2940_input_error_dialog).setVisibility(View.GONE);
            }
        });

        // 入力フィールド監視
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only afterTextChanged reacts; each edit in any of the four cells re-runs
                // validateInputs(false) over all of them.
                updateFloatingBarState();
            }
        };
        // Watchers are attached after the saved text is restored, so restoring causes no recolor;
        // the single call at the end of onCreate sets the starting state instead.
        nameCell.addTextWatcher(textWatcher);
        kanaCell.addTextWatcher(textWatcher);
        phoneCell.addTextWatcher(textWatcher);
        mailCell.addTextWatcher(textWatcher);

        // Init state
        updateFloatingBarState();
    }

    /**
     * 取得判定
     *
     * @param view   G2940インスタンス
     * @param result 取得したValidation取得
     * @return true=OK展開,false=NG展開
     */
    static boolean checkValidation(G2940_InputUserDataActivity view, JSONObject result) {
        // This static entry point is used from the anonymous JsonResponseHandler and forwards to the
        // instance method.
        return view.applyValidationResult(result);
    }

    /**
     * 取得判定関数本体
     *
     * @param result 取得したValidation取得
     * @return true=OK展開,false=NG展開
     */
    private boolean applyValidationResult(JSONObject result) {
        // A per-item status of 300 marks a rejected field; any other item status is ignored and
        // leaves allOk as it is.
        final int ERROR = 300;
        // The result starts as false. If the top-level status is not "1", no items are checked and
        // the result is false. On a JSONException, cells already flagged stay flagged and false is
        // returned.
        boolean allOk = false;

        try {
            String status = result.optString("status");
            // Only a top-level status of "1" leads into the per-field loop.
            if (TextUtils.equals(status, "1")) {
                // A status of "1" without data.validationResult throws JSONException and ends in
                // the catch with false.
                JSONArray validationArray = result.getJSONObject("data").getJSONArray("validationResult");
                // Set to true before the loop, so an empty validationResult array counts as
                // success.
                allOk = true;

                // 対応するView:
                //  customerName
                //  customerNameKana
                //  tel
                //  email
                for (int i = 0; i < validationArray.length(); i++) {
                    JSONObject validationJsonObj = (JSONObject) validationArray.get(i);
                    int statusCode = validationJsonObj.getInt("status");
                    if (statusCode == ERROR) {
                        String key = (String) validationJsonObj.get("key");
                        // Keys other than the four listed leave hitPattern at -1, so neither
                        // target is set and the item is skipped without changing allOk.
                        int hitPattern = -1; // 0:キーが"customerName"であるカラムが見つかった
                        switch (key) {
                            case "customerName":
                                hitPattern = 0;
                                break;
                            case "customerNameKana":
                                hitPattern = 1;
                                break;
                            case "tel":
                                hitPattern = 2;
                                break;
                            case "email":
                                hitPattern = 3;
                        }
                        // The mail cell has its own type, so two separately typed targets are kept
                        // and at most one of them is set per item.
                        ItemListCellEdit targetCell = null;
                        ItemListCellEditFake targetCellFaek = null;
                        switch (hitPattern) {
                            case 0:
                                targetCell = nameCell;
                                break;
                            case 1:
                                targetCell = kanaCell;
                                break;
                            case 2:
                                targetCell = phoneCell;
                                break;
                            case 3:
                                targetCellFaek = mailCell;
                                break;
                        }
                        if (targetCell != null) {
                            // A filled field shows the cell's error message; an empty one instead
                            // gets the generic error text as its hint, drawn in the error hint
                            // color.
                            if (targetCell.getInputText().length() > 0) {
                                TextView errorTxt = targetCell.findViewById(R.id.cell_error_message);
                                errorTxt.setVisibility(View.VISIBLE);
                            } else {
                                // 未入力時
                                EditText hintTxt = targetCell.findViewById(R.id.cell_edit);
                                hintTxt.setHintTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorTextHintError));
                                hintTxt.setHint(R.string.edit_error_generic);
                            }

                            // Any matched rejection makes the whole result false, but the loop
                            // goes on so every rejected field is marked.
                            allOk = false;
                        } else if (targetCellFaek != null) {
                            // The mail cell shows its error message whether or not it holds text.
                            TextView errorTxt = targetCellFaek.findViewById(R.id.cell_error_message);
                            errorTxt.setVisibility(View.VISIBLE);

                            allOk = false;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Logger.errorWithThrowable("", e);
            allOk = false;
        }

        return allOk;
    }
}
