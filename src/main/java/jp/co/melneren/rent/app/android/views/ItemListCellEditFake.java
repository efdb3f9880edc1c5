/*
 * Shows a value in a labelled TextView laid out like ItemListCellEdit, with the text set through
 * setInputText, and checks only that a required value is present. setupCellFull binds the view,
 * sets the label and hint, remembers the hint resource and the required flag, and colours the
 * hint. validate later compares the text against that hint plus the required mark, then either
 * recolours the hint to flag the error or restores the colours saved at setup.
 */
package jp.co.melneren.rent.app.android.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;

public class ItemListCellEditFake extends RelativeLayout {
    private boolean required;
    private TextView inputView;
    private ColorStateList hintColors;
    /**
     * Hint resource used in validate's comparison; replaced when setupCellFull gets a hint other
     * than -1.
     */
    private int defaultTextResId = R.string.basic_info_collect_name_kanji;

    public ItemListCellEditFake(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    private void bindViews() {
        inputView = findViewById(R.id.editText);
    }

    public boolean validate(boolean markErrors) {
        // An optional cell never reports an error; a required one does when its text is empty or
        // equals the marked hint.
        boolean hasError;
        // Text equal to the hint plus the required mark counts as empty.
        if (!required || (!(getInputText().length() == 0) && !getInputText().equals(getResources().getString(defaultTextResId) + getContext().getString(R.string.input_require)))) {
            hasError = false;
        } else {
            hasError = true;
        }
        Logger.debug("hasError=" + hasError + ", isRequired=" + required + ", getInputText=" + getInputText() + ", resourcesText=" + getResources().getString(this.defaultTextResId) + getContext().getString(R.string.input_require));

        // This cell has no error text, so the error state is only the required hint colour.
        if (markErrors && hasError) {
            ((TextView) this.findViewById(R.id.editText)).setHintTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.input_require));
        } else {
            findViewById(R.id.item_base).setBackgroundColor(Color.TRANSPARENT);
            inputView.setHintTextColor(hintColors);
        }
        return hasError;
    }

    public void setupCell(final int hint, final boolean isRequired, final int labelResId) {
        // The top divider stays hidden unless a visibility is passed.
        setupCellWithVisibility(hint, isRequired, labelResId, View.GONE);
    }

    public void setupCellWithVisibility(final int hint, final boolean isRequired, final int labelResId, final int visible) {
        setupCellFull(hint, isRequired, labelResId, visible, true);
    }

    public void setupCellFull(final int hint, final boolean isRequired, final int labelResId, final int visible, final boolean isRequiredClear) {
        bindViews();
        findViewById(R.id.top_line).setVisibility(visible);

        required = isRequired;

        ((TextView) this.findViewById(R.id.label)).setText(labelResId);

        if (hint != -1) {
            defaultTextResId = hint;
            inputView.setHint(hint);
        }

        // Only a required cell with isRequiredClear gets the required mark; every other case uses
        // the mypage hint colour.
        if (isRequired) {
            if (isRequiredClear) {
                inputView.setHintTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.input_require_hint));
                inputView.setHint(inputView.getHint() + getContext().getString(R.string.input_require));
            } else {
                inputView.setHintTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.input_require_hint_mypage));
            }
        } else {
            inputView.setHintTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.input_require_hint_mypage));
        }
        // Saved after the colour choice above, so validate restores that colour.
        hintColors = inputView.getHintTextColors();
    }

    public void setupCellDefault(final boolean isRequired, final int labelResId) {
        setupCell(-1, isRequired, labelResId);
    }

    public String getInputText() {
        // A null text reads as "", which validate treats as empty.
        return inputView.getText() == null ? "" : inputView.getText().toString();
    }

    public void addTextWatcher(android.text.TextWatcher watcher) {
        inputView.addTextChangedListener(watcher);
    }

    public void setInputText(String text) {
        // Null leaves the current text and colour unchanged; any text that is set switches to the
        // guide-text colour.
        if (text != null) {
            inputView.setText(text);
            inputView.setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.input_guide_text));
        }
    }

    public void setRequired(boolean isRequired) {
        required = isRequired;
    }

    public void setTextColor(int color) {
        // Takes a colour resource id, not a colour value.
        inputView.setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), color));
    }
}
