/*
 * A header text button that removes its compound drawables whenever its text becomes empty or one
 * of the save or add titles; other titles keep their drawables.
 */
package jp.co.melneren.rent.app.android.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import jp.co.melneren.rent.app.android.R;

public class TextViewHeaderLeftButton extends AppCompatTextView {
    public TextViewHeaderLeftButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onTextChanged(CharSequence charSequence, int start, int before, int lengthAfter) {
        super.onTextChanged(charSequence, start, before, lengthAfter);

        if ("".equals(charSequence) || getContext().getString(R.string.button_title_save).equals(charSequence) || getContext().getString(R.string.button_title_add).equals(charSequence)) {
            // Clears all four drawable slots, not just the left one.
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
}
