/*
 * Builds a labelled text-entry row whose accepted characters, keyboard type and validity rules all
 * come from one InputType value. configure binds the child views, installs a per-keystroke
 * InputFilter for that type, sets the label and hint, and records whether the field is required.
 * It must run before validate, showError or the text accessors, which use the views it binds.
 * validate then rechecks the whole text against the type's rule and the optional minLength and
 * maxLength, and either shows the error state through showError or clears it. The hint colours
 * saved at the end of configure are what validate restores when the field is clean.
 */
package jp.co.melneren.rent.app.android.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;

public class ItemListCellEdit extends RelativeLayout {
    /**
     * Set by configure or setRequired; an empty field fails validate only when this is true.
     */
    protected boolean required;

    protected EditText editText;
    /**
     * Read at the end of configure, after any required colour is applied, so restoring these keeps
     * that colour.
     */
    private ColorStateList hintColors;
    protected TextView errorView;

    protected InputType inputType;

    public enum InputType {
        All,
        Katakana,
        Numeric,
        Alphabet,
        AlphabetWithSymbol,
        NumericAndAlphabet,
        NumericAndAlphabetWithSymbol,
        PhoneNumber,
        PostNumber,
        Password,
        CreditNumber,
        Email,
        ReserveNumber,
        LoginName,
    }

    /**
     * Null means no bound; validate checks these only after the type rule passes.
     */
    protected Integer maxLength = null;
    protected Integer minLength = null;

    public ItemListCellEdit(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    protected void bindViews() {
        editText = findViewById(R.id.editText);
        errorView = findViewById(R.id.error);
    }

    /**
     * Note the argument order: max first, then min.
     */
    public void setLengthRange(final int max, final int min) {
        this.maxLength = max;
        this.minLength = min;
    }

    public void setupCell(final InputType inputType, final int hint, final boolean isRequired, final int labelResId) {
        // An error message of -1 keeps whatever error text the layout already has.
        setupCellWithError(inputType, hint, isRequired, labelResId, -1);
    }

    public void setupCellWithError(final InputType inputType, final int hint, final boolean isRequired, final int labelResId, final int errorMessage) {
        // Always asks configure to mark required fields in the hint.
        configure(inputType, hint, isRequired, true, labelResId, errorMessage);
    }

    public void configure(final InputType inputType, final int hint, final boolean isRequired, final boolean isRequiredClear, final int labelResId, final int errorMessage) {
        bindViews();
        this.inputType = inputType;

        // Each filter sees only the inserted text (source) and returns "" to reject the whole
        // insert. A deletion arrives as an empty source, fails every pattern and returns "", which
        // leaves the deletion as it was. Where a case calls setFilters, it replaces the field's
        // earlier filters, so a max length set in the layout no longer applies. All and Password
        // install no filter.
        switch (this.inputType) {
            case All:
                editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
                break;
            case Katakana:
                editText.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
                        // Accepts katakana from ア to ン, the prolonged sound mark, and half-width
                        // and full-width spaces.
                        return source.toString().matches("^[ア-ン\u30FC 　]+$") ? source : "";
                    }
                }});
                editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
                break;
            case Numeric:
                editText.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
                        return source.toString().matches("^[0-9]+$") ? source : "";
                    }
                }});
                editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                break;
            case CreditNumber:
                editText.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
                        // The cap counts current text, minus any selected text it replaces, plus
                        // the insert. '*' passes this filter but fails validate.
                        return source.toString().matches("^[0-9\\*]+$") && (dest.length() - (dend - dstart) + source.toString().length()) <= 16 ? source : "";
                    }
                }});
                editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                break;
            case Alphabet:
                editText.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
                        return source.toString().matches("^[a-zA-Z ]+$") ? source : "";
                    }
                }});
                // Alphabet-only fields still get the email keyboard variation.
                editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case AlphabetWithSymbol:
                editText.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
                        return source.toString().matches("^[a-zA-Z\\-\\._@\\+,]+$") ? source : "";
                    }
                }});
                editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case NumericAndAlphabet:
                editText.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
                        return source.toString().matches("^[0-9a-zA-Z]+$") ? source : "";
                    }
                }});
                editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case Password:
                editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                break;
            case NumericAndAlphabetWithSymbol:
                editText.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
                        return source.toString().matches("^[0-9a-zA-Z\\-\\._@\\+, ]+$") ? source : "";
                    }
                }});
                editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case PhoneNumber:
                editText.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
                        // Hyphens count toward the 11-character cap: with "090123456" (9 chars)
                        // and no selection, inserting "78" gives 9 - 0 + 2 = 11 and is kept, while
                        // one more digit would make 12 and be rejected.
                        return source.toString().matches("^[0-9\\-]+$") && (dest.length() - (dend - dstart) + source.toString().length()) <= 11 ? source : "";
                    }
                }});
                editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                break;
            case PostNumber:
                editText.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
                        // Caps at 7 digits with no hyphen, the exact length validate demands of a
                        // required field.
                        return source.toString().matches("^[0-9]+$") && (dest.length() - (dend - dstart) + source.toString().length()) <= 7 ? source : "";
                    }
                }});
                editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                break;
            case Email:
                editText.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
                        return source.toString().matches("^[0-9a-zA-Z\\-\\._\\+,@]+$") ? source : "";
                    }
                }});
                editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case ReserveNumber:
                editText.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
                        return source.toString().matches("^[0-9]+$") && (dest.length() - (dend - dstart) + source.toString().length()) <= 11 ? source : "";
                    }
                }});
                editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                break;
            case LoginName:
                editText.setFilters(new InputFilter[]{new InputFilter() {
                    @Override
                    public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
                        // The insert position is passed so that a leading '@' is refused only when
                        // inserted at the start of the text. The 1 to 40 range in that check
                        // applies to the inserted chunk, not the full text.
                        String check = source.toString();
                        return ItemListCellEdit.isValidLoginName(ItemListCellEdit.this, check, dstart) ? source : "";
                    }
                }});
                editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
        }

        // Overridable, so a subclass can place the label elsewhere.
        setText(labelResId);
        // -1 keeps the layout's hint; errorMessage below uses the same sentinel.
        if (hint != -1) {
            editText.setHint(hint);
        }

        if (errorMessage != -1) {
            errorView.setText(errorMessage);
        }

        required = isRequired;

        // Appends the required mark to whatever hint is now set, including a layout hint when hint
        // was -1, and switches to the required-hint colour.
        if (required && isRequiredClear) {
            ((EditText) this.findViewById(R.id.editText)).setHintTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.input_require_hint));
            CharSequence hint2 = ((EditText) this.findViewById(R.id.editText)).getHint();
            ((EditText) this.findViewById(R.id.editText)).setHint(hint2.toString() + getContext().getString(R.string.input_require));
        }
        hintColors = editText.getHintTextColors();
    }

    /**
     * Static bridge used by the LoginName filter, which passes its enclosing cell explicitly.
     */
    static boolean isValidLoginName(ItemListCellEdit cell, String text, int position) {
        return cell.matchesLoginName(text, position);
    }

    // A login name may not start with '@'.
    private boolean matchesLoginName(String str, int i) {
        if (str == null || !str.matches("^[0-9a-zA-Z\\-\\._@]{1,40}$")) {
            return false;
        } else if (i == 0 && str.charAt(0) == '@') {
            return false;
        } else {
            return true;
        }
    }

    public void setupCellWithoutHint(final InputType inputType, final boolean isRequired, final int labelResId) {
        setupCellWithError(inputType, -1, isRequired, labelResId, -1);
    }

    /**
     * Returns true on error. An empty optional field returns false at once, restoring the hint's
     * colour and leaving the error text unchanged. An empty required field is an error. Checks run in order (type rule,
     * minLength, maxLength), and each runs only if the earlier ones passed. All has no type rule.
     */
    public boolean validate(boolean markErrors) {
        boolean hasError;
        // Goes through getInputText, so configure must already have bound editText.
        String inputText = getInputText();
        int length = inputText.length();
        if (length == 0) {
            if (!required) {
                editText.setHintTextColor(hintColors);
                return false;
            }
        }
        // A required empty field lands here, skips the type switch and both length checks, and
        // returns true.
        if (length == 0) {
            hasError = true;
        } else {
            hasError = false;
        }
        if (!hasError) {
            switch (inputType) {
                case Katakana:
                    hasError = !inputText.matches("^[ア-ン\u30FC 　]+$");
                    break;
                case Numeric:
                    hasError = !inputText.matches("^[0-9]+$");
                    break;
                case Alphabet:
                    hasError = !inputText.matches("^[a-zA-Z ]+$");
                    break;
                case AlphabetWithSymbol:
                    hasError = !inputText.matches("^[a-zA-Z\\-\\._@\\+,]+$");
                    break;
                case NumericAndAlphabet:
                    hasError = !inputText.matches("^[0-9a-zA-Z]+$");
                    break;
                case Password:
                    if (length >= 1) {
                        hasError = false;
                        break;
                    } else {
                        hasError = true;
                        break;
                    }
                case NumericAndAlphabetWithSymbol:
                    hasError = !inputText.matches("^[0-9a-zA-Z\\-\\._@\\+, ]+$");
                    break;
                case PhoneNumber:
                    // Length includes hyphens, so "090-1234-5678" (13 chars) fails while
                    // "09012345678" (11) passes.
                    hasError = !inputText.matches("^[0-9\\-]+$") || length < 10 || length > 11;
                    break;
                case PostNumber:
                    // Digits only and at most 7, and a required field needs exactly 7. For
                    // example, "123" passes when the field is optional but fails when it is
                    // required.
                    if (!inputText.matches("^[0-9]+$") || length > 7 || !(!required || length == 7)) {
                        hasError = true;
                        break;
                    }
                    hasError = false;
                    break;
                case Email:
                    hasError = !inputText.matches("^[0-9a-zA-Z\\-\\._\\+,]+@([0-9a-zA-Z\\-\\._\\+,]+\\.)+[A-Za-z]+$");
                    break;
                case CreditNumber:
                    // Accepts 14 to 16 digits.
                    hasError = !inputText.matches("^[0-9]+$") || length < 14 || length > 16;
                    break;
                case ReserveNumber:
                    // Accepts exactly 11 digits.
                    hasError = !inputText.matches("^[0-9]+$") || length != 11;
                    break;
                case LoginName:
                    // Position 0 makes a leading '@' fail; together with the pattern's 1 to 40
                    // range, this limits the whole name to 6 to 40 characters.
                    hasError = !matchesLoginName(inputText, 0) || length < 6;
                    break;
            }
        }
        if (!hasError) {
            // For example, minLength 4 and the text "abc" (length 3) set the error.
            if (this.minLength != null) {
                if (this.minLength > length) {
                    hasError = true;
                } else {
                    hasError = false;
                }
            }
        }
        if (!hasError) {
            if (this.maxLength != null) {
                if (this.maxLength < length) {
                    hasError = true;
                } else {
                    hasError = false;
                }
            }
        }
        // This is the only place the error state is shown, and the method returns before clearing
        // it. With markErrors false, an invalid field still has its error state cleared below
        // while true is returned.
        if (markErrors && hasError) {
            showError();
            return hasError;
        }
        findViewById(R.id.item_base).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.error).setVisibility(View.GONE);
        editText.setHintTextColor(hintColors);
        return hasError;
    }

    public void showError() {
        // An empty field shows the error by recolouring its hint; a non-empty one shows the error
        // text view instead.
        if (getInputText().length() == 0) {
            ((EditText) this.findViewById(R.id.editText)).setHintTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.input_require));
        } else {
            findViewById(R.id.error).setVisibility(View.VISIBLE);
        }
    }

    public String getInputText() {
        // editText stays null until configure runs.
        return editText.getText().toString();
    }

    public void setInputText(String text) {
        editText.setText(text);
    }

    public void addTextWatcher(android.text.TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setMaxLength(int maxLength) {
        // Same effect as the matching half of setLengthRange.
        this.maxLength = Integer.valueOf(maxLength);
    }

    public void setMinLength(int minLength) {
        this.minLength = Integer.valueOf(minLength);
    }

    public void setRequired(boolean isRequired) {
        this.required = isRequired;
    }

    protected void setText(int labelResId) {
        ((TextView) findViewById(R.id.label)).setText(labelResId);
    }
}
