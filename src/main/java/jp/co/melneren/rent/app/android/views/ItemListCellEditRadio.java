/*
 * Puts an ItemListCellEdit field behind a radio button that also carries the label. validate
 * counts the field only when the button is checked: an unchecked cell is always valid, a checked
 * one with text uses the parent's rules, and a checked empty one is an error whatever its required
 * flag.
 */
package jp.co.melneren.rent.app.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.core.content.ContextCompat;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;

public class ItemListCellEditRadio extends ItemListCellEdit {
    public ItemListCellEditRadio(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean validate(boolean markErrors) {
        if (!((RadioButton) findViewById(R.id.radioButton)).isChecked()) {
            // When the button is unchecked, the text is ignored.
            return false;
        }
        if (getInputText().length() != 0) {
            return super.validate(markErrors);
        }
        // Marks only the hint colour; the parent's error text is not shown.
        if (markErrors) {
            ((EditText) this.findViewById(R.id.editText)).setHintTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.input_require));
        }
        return true;
    }

    public void setChecked(boolean checked) {
        ((RadioButton) findViewById(R.id.radioButton)).setChecked(checked);
    }

    public boolean isEditChecked() {
        return ((RadioButton) findViewById(R.id.radioButton)).isChecked();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        ((RadioButton) findViewById(R.id.radioButton)).setOnCheckedChangeListener(listener);
    }

    /**
     * configure calls setText, so the label lands on the radio button rather than on a separate
     * label view.
     */
    @Override
    protected void setText(int labelResId) {
        ((RadioButton) findViewById(R.id.radioButton)).setText(labelResId);
    }
}
