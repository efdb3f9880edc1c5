/*
 * Lets the user edit a working copy of the boarding conditions (passenger count, wheelchair-user
 * count and two size values) and hands it back to the calling screen. onCreate copies the
 * conditions from the application's reserve data, fills the four cells and wires the header
 * buttons. Tapping either count cell opens SelectItemListActivity with request code 100, and
 * onActivityResult writes the picked position back into the copy and the cell. Complete runs every
 * check and shows the in-layout error dialog on any failure; otherwise finishWithResult parses the
 * size fields into the copy and returns it with RESULT_OK, while Cancel just finishes.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.ui.activities.common.SelectItemListActivity;
import jp.co.melneren.rent.app.android.views.ItemListCellEdit;
import jp.co.melneren.rent.app.android.views.ItemListCellEditFake;

import org.apache.commons.lang3.StringUtils;

import app.base.BaseActivity;
import app.util.AppUtils;

public class G2958_BoardingConditionsActivity extends BaseActivity {

    /**
     * These keys are sent to the list screen as TYPE_EXTRA and read back in onActivityResult to
     * tell which count was picked; the listener also compares them by reference.
     */
    private static final String SELECTION_TYPE_VALUE_USE_NUM = "SELECTION_TYPE_VALUE_USE_NUM";
    private static final String SELECTION_TYPE_VALUE_USE_WHEELCHAIR_NUM = "SELECTION_TYPE_VALUE_USE_WHEELCHAIR_NUM";

    // 項目別のタイトル文字列リソース
    private static Map<String, Integer> maxCountTitleIds = new HashMap<String, Integer>() {{
        put(SELECTION_TYPE_VALUE_USE_NUM, R.string.g2958_item_1_1_title);
        put(SELECTION_TYPE_VALUE_USE_WHEELCHAIR_NUM, R.string.g2958_item_1_2_title);
    }};

    // 項目別の選択可能最大数
    private static Map<String, Integer> maxSelectionCounts = new HashMap<String, Integer>() {{
        // These are the highest values offered. The listener adds one for its loop bound, so
        // passengers get nine choices (1 to 9) and wheelchair users get five (0 to 4).
        put(SELECTION_TYPE_VALUE_USE_NUM, 9);
        put(SELECTION_TYPE_VALUE_USE_WHEELCHAIR_NUM, 4);
    }};

    /**
     * Working copy edited by this screen and only returned through the result intent. If the clone
     * is null, onCreate replaces it with a fresh object.
     */
    private ReserveDatas.BoardingConditions boardingConditions;

    private ItemListCellEditFake peopleCell;
    private ItemListCellEditFake wheelchairCell;
    private ItemListCellEdit sizeCell1;
    private ItemListCellEdit sizeCell2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 乗車条件のコピーを取得
        boardingConditions = ToyoRentaApplication.getInstance().getReserveDatas().cloneBoardingConditions();

        // レイアウトの指定
        setContentView(R.layout.activity_g2958_boarding_conditions);

        // ヘッダーの表示設定
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_title)).setText(R.string.g2958_title);
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_left_button)).setText(R.string.header_cancel);
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_right_button)).setText(R.string.header_complete);
        findViewById(R.id.view_header).findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set, so the caller receives Android's default RESULT_CANCELED.
                G2958_BoardingConditionsActivity.this.finish();
            }
        });
        //完了ボタンを有効化
        findViewById(R.id.view_header).findViewById(R.id.header_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the soft keyboard the size fields may have opened, before any error
                // message or dialog is shown.
                InputMethodManager iMM = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                iMM.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // 項目入力チェック
                boolean isInputError = peopleCell.validate(true);
                TextView peopleCellError = ((TextView) peopleCell.findViewById(R.id.cell_error_message));
                TextView wheelchairCellError = ((TextView) wheelchairCell.findViewById(R.id.cell_error_message));

                TextView sizeCell1Error = ((TextView) sizeCell1.findViewById(R.id.cell_error_message));
                TextView sizeCell2Error = ((TextView) sizeCell2.findViewById(R.id.cell_error_message));

                // With zero wheelchair users and both sizes blank, the wheelchair section counts
                // as unused: its checks are skipped and its messages hidden. Size messages use
                // GONE, while count messages use INVISIBLE so those cells keep their height.
                if (boardingConditions.wheelCount == 0 && StringUtils.isEmpty(sizeCell1.getInputText()) && StringUtils.isEmpty(sizeCell2.getInputText())) {
                    sizeCell1Error.setVisibility(View.GONE);
                    sizeCell2Error.setVisibility(View.GONE);
                    peopleCellError.setVisibility(View.INVISIBLE);
                    wheelchairCellError.setVisibility(View.INVISIBLE);
                } else {
                    // 車椅子利用人数のチェック
                    if (wheelchairCell.validate(true)) {
                        isInputError = true;
                    }
                    // サイズ入力のチェック
                    if (sizeCell1.validate(true)) {
                        isInputError = true;
                    }
                    if (sizeCell2.validate(true)) {
                        isInputError = true;
                    }
                }
                // Passengers must exceed wheelchair users. For example, 2 and 2 marks both cells
                // in error, while 3 and 2 passes. Because this runs after the block above, it
                // decides the final visibility of both count messages.
                if (boardingConditions.passengers <= boardingConditions.wheelCount) {
                    peopleCellError.setText(R.string.edit_error_peoples);
                    peopleCellError.setHintTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorTextHintError));
                    peopleCellError.setVisibility(View.VISIBLE);
                    wheelchairCellError.setText(R.string.edit_error_peoples);
                    wheelchairCellError.setHintTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorTextHintError));
                    wheelchairCellError.setVisibility(View.VISIBLE);

                    isInputError = true;
                } else {
                    peopleCellError.setVisibility(View.INVISIBLE);
                    wheelchairCellError.setVisibility(View.INVISIBLE);
                }
                // Each size must be below 200: 199 passes and 200 fails. BigInteger compares even
                // very long digit strings without int overflow, which is why the later
                // Integer.parseInt in finishWithResult only ever sees values under 200.
                if (!StringUtils.isEmpty(sizeCell1.getInputText())) {
                    if (new BigInteger(sizeCell1.getInputText()).compareTo(BigInteger.valueOf(200)) >= 0) {
                        sizeCell1Error.setText(R.string.edit_error_size_over);
                        sizeCell1Error.setHintTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorTextHintError));
                        sizeCell1Error.setVisibility(View.VISIBLE);
                        isInputError = true;
                    } else {
                        sizeCell1Error.setVisibility(View.GONE);
                    }
                } else {
                    sizeCell1Error.setVisibility(View.GONE);
                }
                if (!StringUtils.isEmpty(sizeCell2.getInputText())) {
                    if (new BigInteger(sizeCell2.getInputText()).compareTo(BigInteger.valueOf(200)) >= 0) {
                        sizeCell2Error.setText(R.string.edit_error_size_over);
                        sizeCell2Error.setHintTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorTextHintError));
                        sizeCell2Error.setVisibility(View.VISIBLE);
                        isInputError = true;
                    } else {
                        sizeCell2Error.setVisibility(View.GONE);
                    }
                } else {
                    sizeCell2Error.setVisibility(View.GONE);
                }

                // The error dialog is a view inside this layout. Returning here keeps the screen
                // open with the user's input intact, so finishWithResult runs only when every
                // check passed.
                if (isInputError) {
                    findViewById(R.id.g2958_input_error_dialog).setVisibility(View.VISIBLE);

                    return;
                }
                finishWithResult();
            }
        });

        peopleCell = (ItemListCellEditFake) findViewById(R.id.g2958_item_1_1);
        wheelchairCell = (ItemListCellEditFake) findViewById(R.id.g2958_item_1_2);

        sizeCell1 = (ItemListCellEdit) findViewById(R.id.g2958_item_2_1);
        sizeCell2 = (ItemListCellEdit) findViewById(R.id.g2958_item_2_2);

        peopleCell.setupCellFull(R.string.g2958_hint_peoplenum, true, R.string.g2958_item_1_1, 8, false);
        wheelchairCell.setupCellFull(R.string.g2958_hint_peoplenum, true, R.string.g2958_item_1_2, 8, false);

        sizeCell1.configure(ItemListCellEdit.InputType.Numeric, -1, true, false, R.string.g2958_item_2_1, -1);
        sizeCell2.configure(ItemListCellEdit.InputType.Numeric, -1, true, false, R.string.g2958_item_2_2, -1);

        sizeCell1.findViewById(R.id.cell_unit).setVisibility(View.VISIBLE);
        sizeCell2.findViewById(R.id.cell_unit).setVisibility(View.VISIBLE);
        ((TextView) sizeCell1.findViewById(R.id.cell_unit)).setText(R.string.g2958_item_2_unit);
        ((TextView) sizeCell2.findViewById(R.id.cell_unit)).setText(R.string.g2958_item_2_unit);
        ((TextView) peopleCell.findViewById(R.id.cell_edit)).setGravity(Gravity.RIGHT);
        ((TextView) wheelchairCell.findViewById(R.id.cell_edit)).setGravity(Gravity.RIGHT);
        peopleCell.findViewById(R.id.cell_error_message).setVisibility(View.INVISIBLE);
        wheelchairCell.findViewById(R.id.cell_error_message).setVisibility(View.INVISIBLE);

        // A width of 0 with a weight makes each view take its share of the row by weight: the edit
        // field and unit label get one part each, and the error message gets two.
        LinearLayout.LayoutParams unitParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        unitParam.weight = 1;
        sizeCell1.findViewById(R.id.cell_unit).setLayoutParams(unitParam);
        ((TextView) sizeCell1.findViewById(R.id.cell_unit)).setGravity(Gravity.CENTER_VERTICAL);
        sizeCell1.findViewById(R.id.cell_edit).setLayoutParams(unitParam);

        sizeCell2.findViewById(R.id.cell_unit).setLayoutParams(unitParam);
        ((TextView) sizeCell2.findViewById(R.id.cell_unit)).setGravity(Gravity.CENTER_VERTICAL);
        sizeCell2.findViewById(R.id.cell_edit).setLayoutParams(unitParam);

        LinearLayout.LayoutParams errorParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        errorParam.weight = 2;
        sizeCell1.findViewById(R.id.cell_error_message).setLayoutParams(errorParam);
        sizeCell2.findViewById(R.id.cell_error_message).setLayoutParams(errorParam);

        // Only positive values are pre-filled, so a zero leaves its cell blank. When there is no
        // copy, a new object starts at one passenger, matching the lowest choice in the passenger
        // list.
        if (boardingConditions != null) {
            if (boardingConditions.passengers > 0) {
                peopleCell.setInputText(getString(R.string.cell_content_peoplenum_value, boardingConditions.passengers));
            }

            if (boardingConditions.wheelCount > 0) {
                wheelchairCell.setInputText(getString(R.string.cell_content_peoplenum_value, boardingConditions.wheelCount));
            }

            if (boardingConditions.wheelLong > 0) {
                sizeCell1.setInputText(String.valueOf(boardingConditions.wheelLong));
            }
            if (boardingConditions.wheelWidth > 0) {
                sizeCell2.setInputText(String.valueOf(boardingConditions.wheelWidth));
            }


        } else {
            // 空オブジェクトを生成しておく
            boardingConditions = new ReserveDatas.BoardingConditions();
            // 利用人数の初期値は1名
            boardingConditions.passengers = 1;
            // 利用人数に1名を表示
            peopleCell.setInputText(getString(R.string.cell_content_peoplenum_value, 1));
        }

        // 入力エラーダイアログ
        ((TextView) findViewById(R.id.g2958_input_error_dialog).findViewById(R.id.dialog_title)).setText(R.string.input_error_dialog_title);
        ((TextView) findViewById(R.id.g2958_input_error_dialog).findViewById(R.id.dialog_message)).setText(R.string.input_error_dialog_message);

        // リスナーの設定
        peopleCell.setOnClickListener(peopleCellClickListener);
        // Both count cells share one listener, which branches on the tapped view's id.
        wheelchairCell.setOnClickListener(peopleCellClickListener);
        // Hiding the dialog is all the button does; the entered values and the error messages
        // stay.
        findViewById(R.id.g2958_input_error_dialog).findViewById(R.id.dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.g2958_input_error_dialog).setVisibility(View.GONE);
            }
        });
    }


    /**
     * Only the sizes are parsed here, because the counts were already stored by onActivityResult.
     * A blank size field leaves the copy's earlier wheelLong or wheelWidth unchanged instead of
     * resetting it to zero.
     */
    private void finishWithResult() {
        if (0 < sizeCell1.getInputText().length()) {
            boardingConditions.wheelLong = Integer.parseInt(sizeCell1.getInputText());
        }
        if (0 < sizeCell2.getInputText().length()) {
            boardingConditions.wheelWidth = Integer.parseInt(sizeCell2.getInputText());
        }
        Intent resultIntent = new Intent();
        // putExtra takes the object only if BoardingConditions is Serializable or Parcelable.
        resultIntent.putExtra("BOARDING_CONDITIONS", boardingConditions);
        setResult(RESULT_OK, resultIntent);

        finish();
    }


    View.OnClickListener peopleCellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String selectionType = "";

            int currentPosition = 0;
            switch (view.getId()) {
                case R.id.g2958_item_1_1:
                    // The position is a zero-based index into the list. The passenger list starts
                    // at 1, so 3 passengers gives position 2. The wheelchair list starts at 0, so
                    // the count itself is the position.
                    currentPosition = boardingConditions.passengers - 1;
                    selectionType = SELECTION_TYPE_VALUE_USE_NUM;
                    break;
                case R.id.g2958_item_1_2:
                    currentPosition = boardingConditions.wheelCount;
                    selectionType = SELECTION_TYPE_VALUE_USE_WHEELCHAIR_NUM;
                    break;
            }

            ArrayList<String> itemStringArray = new ArrayList<String>();
            int maxSelectionCount = maxSelectionCounts.get(selectionType) + 1;
            // Comparing by reference works here because selectionType was assigned one of these
            // same constants just above.
            if (selectionType == SELECTION_TYPE_VALUE_USE_NUM) {
                // 利用人数セルの選択肢は1から始まる
                for (int index = 1; index < maxSelectionCount; index++) {
                    itemStringArray.add(getString(R.string.cell_content_peoplenum_value, index));
                }
            } else {
                for (int index = 0; index < maxSelectionCount; index++) {
                    itemStringArray.add(getString(R.string.cell_content_peoplenum_value, index));
                }
            }

            // タイトルの設定
            String titleString = getString(maxCountTitleIds.get(selectionType));

            Intent intent = new Intent();
            intent.putExtra(SelectItemListActivity.TITLE_EXTRA, titleString);
            intent.putExtra(SelectItemListActivity.TYPE_EXTRA, selectionType);
            intent.putExtra(SelectItemListActivity.POSITION_EXTRA, currentPosition);
            intent.putExtra(SelectItemListActivity.ITEM_LIST_EXTRA, itemStringArray);
            intent.setClass(view.getContext(), SelectItemListActivity.class);
            // Request code 100 must match the case in onActivityResult, or the selection is
            // ignored.
            startActivityForResult(intent, 100);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // キャンセル時はなにもせず終了
        if (resultCode == RESULT_CANCELED) {
            return;
        }

        int selectionValue = data.getIntExtra(SelectItemListActivity.POSITION_EXTRA, 1);
        String selectionType = data.getStringExtra(SelectItemListActivity.TYPE_EXTRA);

        switch (requestCode) {
            case 100: // 条件選択

                if (SELECTION_TYPE_VALUE_USE_NUM.equals(selectionType)) {
                    // This reverses the listener's mapping: position 2 becomes 3 passengers.
                    boardingConditions.passengers = selectionValue + 1;
                    peopleCell.setInputText(getString(R.string.cell_content_peoplenum_value, boardingConditions.passengers));
                } else if (SELECTION_TYPE_VALUE_USE_WHEELCHAIR_NUM.equals(selectionType)) {
                    boardingConditions.wheelCount = selectionValue;
                    // Zero wheelchair users is shown as an empty cell, matching how onCreate
                    // leaves a zero count blank.
                    wheelchairCell.setInputText(selectionValue == 0 ? "" : getString(R.string.cell_content_peoplenum_value, selectionValue));
                }
        }
    }
}
