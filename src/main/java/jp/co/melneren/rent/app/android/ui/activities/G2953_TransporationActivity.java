/*
 * Lets the user enter a pickup and a dropoff transport option, each made of a place chosen in
 * G2953_Transporation1Activity and a short detail text, and hands both back to the caller.
 * onCreate reads the previous codes and texts from the launching intent, binds the four input
 * cells, pre-fills them and wires the header buttons and place cells. Tapping a place cell opens
 * the picker with request code 100 (pickup) or 101 (dropoff), and onActivityResult writes the
 * returned code and name into the matching section. Complete validates each non-empty section and
 * returns all six values with RESULT_OK, or shows the error dialog.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.views.ItemListCellEdit;
import jp.co.melneren.rent.app.android.views.ItemListCellEditFake;

import app.base.BaseActivity;

public class G2953_TransporationActivity extends BaseActivity {
    /**
     * Store passed in by the caller; only updateNaritaHanedaHint reads it.
     */
    private Stores startStore;
    /**
     * Code of the chosen pickup option: null when the caller sent none, and an empty string after
     * the picker reports a clear. It is returned as SELECTION_PICKUP and compared with 301/302
     * during validation; dropoffSelection follows the same rules for the dropoff section.
     */
    private String pickupSelection;
    private String dropoffSelection;

    private ItemListCellEditFake pickupPlaceEdit;
    private ItemListCellEdit pickupTextEdit;
    private ItemListCellEditFake dropoffPlaceEdit;
    private ItemListCellEdit dropoffTextEdit;

    /**
     * Shows the label of cell g2953_item_2_3 only when isNaritaOrHaneda is true for startStore,
     * and blanks it otherwise so the cell keeps its place with no text.
     */
    private void updateNaritaHanedaHint() {
        TextView labelTextView = (TextView) findViewById(R.id.g2953_item_2_3).findViewById(R.id.cell_title);
        if (startStore.isNaritaOrHaneda()) {
            labelTextView.setText(R.string.g2953_item_2_3);
        } else {
            // hide string
            labelTextView.setText("");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled picker returns here, so the stored code and both fields keep their earlier
        // values.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        String selection = intent.getStringExtra("SELECTION");
        String selectionText = intent.getStringExtra("SELECTION_TEXT");
        // Request code 100 was used for the pickup place cell, so this branch updates only pickup
        // state.
        if (requestCode == 100) { // 戻り先Activityが G2953_Transporation1Activity、遷移先Activityが G2953_TransporationActivityの場合
            // 1001: the selection was cleared
            if (resultCode == 1001) {
                this.pickupSelection = "";
                this.pickupPlaceEdit.setInputText("");
                this.pickupTextEdit.setInputText("");
            } else {
                // Only the place field takes the new name; any detail text typed earlier is kept.
                this.pickupSelection = selection;
                this.pickupPlaceEdit.setInputText(selectionText);
            }
        } else if (requestCode == 101) { // 戻り先Activityが G2953_Transporation1Activity、遷移先Activityが G2953_TransporationActivityの場合
            if (resultCode == 1001) {
                this.dropoffSelection = "";
                this.dropoffPlaceEdit.setInputText("");
                this.dropoffTextEdit.setInputText("");
            } else {
                this.dropoffSelection = selection;
                this.dropoffPlaceEdit.setInputText(selectionText);
            }
        }

        // The label depends only on startStore, so this call re-applies the same outcome after the
        // fields change.
        updateNaritaHanedaHint();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before the layout is set; missing ones leave the selections null, which
        // the equals and isEmpty checks below accept.
        this.pickupSelection = getIntent().getStringExtra("SELECTION_PICKUP");
        this.dropoffSelection = getIntent().getStringExtra("SELECTION_DROPOFF");
        this.startStore = (Stores) getIntent().getSerializableExtra("INTENT_EXTRA_START_STORE_DATA");

        setContentView(R.layout.activity_g2953_transporation);

        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_title)).setText(R.string.g2953_title);
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_left_button)).setText(R.string.header_cancel);
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_right_button)).setText(R.string.header_complete);

        findViewById(R.id.view_header).findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Complete: hides the keyboard, validates, then either returns the values or shows the
        // error dialog.
        findViewById(R.id.view_header).findViewById(R.id.header_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // キーボードを非表示
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                boolean hasError = false;
                String pickupPlace = pickupPlaceEdit.getInputText();
                String pickupText = pickupTextEdit.getInputText();
                // A section is checked only when either of its fields has text; a fully empty
                // section passes and is returned as empty strings.
                if (pickupPlace.length() > 0 || pickupText.length() > 0) {
                    pickupPlaceEdit.setRequired(true);
                    // codes 302 and 301 need no detail text
                    if ("302".equals(pickupSelection)
                            || "301".equals(pickupSelection)) {
                        pickupTextEdit.setRequired(false);
                    } else {
                        pickupTextEdit.setRequired(true);
                    }
                    // Each validate result is OR-ed into hasError, so a true return counts as an
                    // error; |= does not short-circuit, so both validate calls always run.
                    hasError |= pickupPlaceEdit.validate(true);
                    hasError |= pickupTextEdit.validate(true);
                }

                String dropoffPlace = dropoffPlaceEdit.getInputText();
                String dropoffText = dropoffTextEdit.getInputText();
                if (dropoffPlace.length() > 0 || dropoffText.length() > 0) {
                    dropoffPlaceEdit.setRequired(true);
                    if ("302".equals(dropoffSelection)
                            || "301".equals(dropoffSelection)) {
                        dropoffTextEdit.setRequired(false);
                    } else {
                        dropoffTextEdit.setRequired(true);
                    }
                    hasError |= dropoffPlaceEdit.validate(true);
                    hasError |= dropoffTextEdit.validate(true);
                }

                if (!hasError) {
                    Intent intent = new Intent();
                    intent.putExtra("SELECTION_PICKUP", pickupSelection);
                    // Line breaks in the place name become spaces before it is returned, e.g.
                    // "A\nB" gives "A B"; the detail text is returned unchanged.
                    intent.putExtra("SELECTION_NAME_PICKUP", pickupPlace.replace("\n", " "));
                    intent.putExtra("SELECTION_TEXT_PICKUP", pickupText);

                    intent.putExtra("SELECTION_DROPOFF", dropoffSelection);
                    intent.putExtra("SELECTION_NAME_DROPOFF", dropoffPlace.replace("\n", " "));
                    intent.putExtra("SELECTION_TEXT_DROPOFF", dropoffText);

                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // The result stays unset and the screen stays open; the dialog's own button
                    // hides it again.
                    findViewById(R.id.g2953_input_error_dialog).setVisibility(View.VISIBLE);
                }
            }
        });

        // Tapping the background closes the soft keyboard.
        findViewById(R.id.g2953_view_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // キーボードを非表示
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        // error dialog
        ((TextView) findViewById(R.id.g2953_input_error_dialog).findViewById(R.id.dialog_title)).setText(R.string.input_error_dialog_title);
        ((TextView) findViewById(R.id.g2953_input_error_dialog).findViewById(R.id.dialog_message)).setText(R.string.input_error_dialog_message);

        // The fields must be bound before the setup and pre-fill calls below; the header listeners
        // read them only when clicked, so registering those listeners earlier is fine.
        pickupPlaceEdit = (ItemListCellEditFake) findViewById(R.id.g2953_item_1_1);
        pickupTextEdit = (ItemListCellEdit) findViewById(R.id.g2953_item_1_2);
        dropoffPlaceEdit = (ItemListCellEditFake) findViewById(R.id.g2953_item_2_1);
        dropoffTextEdit = (ItemListCellEdit) findViewById(R.id.g2953_item_2_2);

        pickupPlaceEdit.setupCellWithVisibility(R.string.select_hint, false, R.string.g2953_item_1_1, -1);
        pickupTextEdit.setupCellWithoutHint(ItemListCellEdit.InputType.NumericAndAlphabet, false, R.string.g2953_item_1_2);
        // Detail text is limited to 6 characters of the NumericAndAlphabet input type; the dropoff
        // cell gets the same limit.
        pickupTextEdit.setMaxLength(6);

        dropoffPlaceEdit.setupCellWithVisibility(R.string.select_hint, false, R.string.g2953_item_2_1, -1);
        dropoffTextEdit.setupCellWithoutHint(ItemListCellEdit.InputType.NumericAndAlphabet, false, R.string.g2953_item_2_2);
        dropoffTextEdit.setMaxLength(6);
        // Pre-fill happens only for a non-empty code: the place name comes from
        // ReserveDatas.getTransitionName and the detail text from the matching extra.
        if (!TextUtils.isEmpty(pickupSelection)) {
            pickupPlaceEdit.setInputText(ReserveDatas.getTransitionName(pickupSelection));
            pickupTextEdit.setInputText(getIntent().getStringExtra("SELECTION_TEXT_PICKUP"));
        }
        if (!TextUtils.isEmpty(dropoffSelection)) {
            dropoffPlaceEdit.setInputText(ReserveDatas.getTransitionName(dropoffSelection));
            dropoffTextEdit.setInputText(getIntent().getStringExtra("SELECTION_TEXT_DROPOFF"));
        }
        pickupPlaceEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 遷移先への引き継ぎ情報を設定
                Intent intent = new Intent();
                // The current code, possibly null or empty, is passed as SELECTION to the picker.
                intent.putExtra("SELECTION", pickupSelection);
                intent.setClass(v.getContext(), G2953_Transporation1Activity.class);
                // Request code 100 routes the result to the pickup branch of onActivityResult.
                startActivityForResult(intent, 100); // 遷移先が G2953_Transporation1Activity、戻り先が自身のActivityに対応するRequestCodeとして任意の100を設定
            }
        });

        dropoffPlaceEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 遷移先への引き継ぎ情報を設定
                Intent intent = new Intent();
                intent.putExtra("SELECTION", dropoffSelection);
                intent.setClass(v.getContext(), G2953_Transporation1Activity.class);
                // Request code 101 routes the result to the dropoff branch.
                startActivityForResult(intent, 101); // 遷移先が G2953_Transporation1Activity、戻り先が自身のActivityに対応するRequestCodeとして任意の101を設定
            }
        });

        findViewById(R.id.g2953_input_error_dialog).findViewById(R.id.dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.g2953_input_error_dialog).setVisibility(View.GONE);
            }
        });

        // Sets the hint label once for the start store when the screen is built.
        updateNaritaHanedaHint();

    }
}
