/*
 * Edit text that keeps its hint within the field width and rejects certain characters on input.
 * After every layout pass the hint is measured with a Paint at the current text size. If it is too
 * wide, the size is shrunk one pixel at a time down to a floor of 10 and applied through an
 * AbsoluteSizeSpan; if it already fits, any earlier span is removed. An input filter appended at
 * construction classifies each inserted character with Character.getType and drops the whole
 * insertion when the character's category and code point match one of the lookup maps.
 */
package jp.co.melneren.rent.app.android.views;

import android.content.Context;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.Arrays;
import java.util.HashMap;

public class EditTextAutoResizeHint extends AppCompatEditText {
    /**
     * Each map is keyed by int code point and used only as a set: every value is true, and the
     * filter tests get(...) != null. There is one map per Unicode general category, so a code
     * point is rejected only when its category matches as well.
     */
    private HashMap dashPunctuationEmoji = new HashMap(){{
        put(12336, true);
    }};
    private HashMap lowercaseEmoji = new HashMap(){{
        put(8505, true);
    }};
    private HashMap enclosingMarkEmoji = new HashMap(){{
        put(8419, true);
    }};
    private HashMap formatEmoji = new HashMap(){{
        put(8205, true);
    }};
    private HashMap mathSymbolEmoji = new HashMap(){{
        put(8596, true);
        put(9723, true);
        put(9724, true);
        put(9725, true);
        put(9726, true);
        put(10548, true);
        put(10549, true);
    }};
    /**
     * The largest table; its entries are consulted only for characters whose category is
     * OTHER_SYMBOL.
     */
    private HashMap otherSymbolEmoji = new HashMap(){{
        put(169, true);
        put(174, true);
        put(8482, true);
        put(8597, true);
        put(8598, true);
        put(8599, true);
        put(8600, true);
        put(8601, true);
        put(8617, true);
        put(8618, true);
        put(8986, true);
        put(8987, true);
        put(9000, true);
        put(9167, true);
        put(9193, true);
        put(9194, true);
        put(9195, true);
        put(9196, true);
        put(9197, true);
        put(9198, true);
        put(9199, true);
        put(9200, true);
        put(9201, true);
        put(9202, true);
        put(9203, true);
        put(9208, true);
        put(9209, true);
        put(9210, true);
        put(9410, true);
        put(9642, true);
        put(9643, true);
        put(9654, true);
        put(9664, true);
        put(9728, true);
        put(9729, true);
        put(9730, true);
        put(9731, true);
        put(9732, true);
        put(9742, true);
        put(9745, true);
        put(9748, true);
        put(9749, true);
        put(9752, true);
        put(9757, true);
        put(9760, true);
        put(9762, true);
        put(9763, true);
        put(9766, true);
        put(9770, true);
        put(9774, true);
        put(9775, true);
        put(9784, true);
        put(9785, true);
        put(9786, true);
        put(9787, true);
        put(9792, true);
        put(9794, true);
        put(9800, true);
        put(9801, true);
        put(9802, true);
        put(9803, true);
        put(9804, true);
        put(9805, true);
        put(9806, true);
        put(9807, true);
        put(9808, true);
        put(9809, true);
        put(9810, true);
        put(9811, true);
        put(9823, true);
        put(9824, true);
        put(9827, true);
        put(9829, true);
        put(9830, true);
        put(9832, true);
        put(9851, true);
        put(9854, true);
        put(9855, true);
        put(9856, true);
        put(9857, true);
        put(9858, true);
        put(9859, true);
        put(9860, true);
        put(9861, true);
        put(9874, true);
        put(9875, true);
        put(9876, true);
        put(9877, true);
        put(9878, true);
        put(9879, true);
        put(9880, true);
        put(9881, true);
        put(9883, true);
        put(9884, true);
        put(9888, true);
        put(9889, true);
        put(9895, true);
        put(9898, true);
        put(9899, true);
        put(9904, true);
        put(9905, true);
        put(9917, true);
        put(9918, true);
        put(9924, true);
        put(9925, true);
        put(9928, true);
        put(9934, true);
        put(9935, true);
        put(9986, true);
        put(9937, true);
        put(9939, true);
        put(9940, true);
        put(9951, true);
        put(9961, true);
        put(9962, true);
        put(9968, true);
        put(9969, true);
        put(9970, true);
        put(9971, true);
        put(9972, true);
        put(9973, true);
        put(9975, true);
        put(9976, true);
        put(9977, true);
        put(9978, true);
        put(9980, true);
        put(9981, true);
        put(9982, true);
        put(9989, true);
        put(9992, true);
        put(9993, true);
        put(9994, true);
        put(9995, true);
        put(9996, true);
        put(9997, true);
        put(9999, true);
        put(10002, true);
        put(10004, true);
        put(10006, true);
        put(10013, true);
        put(10017, true);
        put(10024, true);
        put(10035, true);
        put(10036, true);
        put(10052, true);
        put(10055, true);
        put(10060, true);
        put(10062, true);
        put(10067, true);
        put(10068, true);
        put(10069, true);
        put(10071, true);
        put(10083, true);
        put(10084, true);
        put(10133, true);
        put(10134, true);
        put(10135, true);
        put(10145, true);
        put(10160, true);
        put(10175, true);
        put(11013, true);
        put(11014, true);
        put(11015, true);
        put(11035, true);
        put(11036, true);
        put(11088, true);
        put(11093, true);
        put(12953, true);
        put(12951, true);
    }};
    /**
     * Consulted only for characters whose category is OTHER_PUNCTUATION.
     */
    private HashMap otherPunctuationEmoji = new HashMap(){{
        put(8252, true);
        put(8265, true);
        put(12349, true);
    }};

    public EditTextAutoResizeHint(Context context, AttributeSet attrs) {
        super(context, attrs);

        addEmojiFilter();
    }

    private void addEmojiFilter() {
        InputFilter[] filters = getFilters();
        // Keeps every filter already set and appends the character filter last, so earlier filters
        // stay in force.
        InputFilter[] newFilters = Arrays.copyOf(filters, filters.length + 1);
        newFilters[filters.length] = new EmojiInputFilter();
        setFilters(newFilters);
    }

    private void shrinkHintToFit() {
        // Assumes a hint is set. toString also strips any size span from an earlier pass, so the
        // plain string is always measured from the base text size.
        String text = getHint().toString();
        Paint paint = new Paint();
        // The hint is fitted against the full view width.
        float desiredWidth = getWidth();
        float textSize = getTextSize();
        paint.setTextSize(textSize);
        float textWidth = paint.measureText(text);

        float currentSize = textSize;
        // Example: text size 40 and a hint needing 300 px in a 250 px field. The size steps to 39,
        // 38, and so on until measureText fits; if it reaches 10 first, the loop stops there even
        // though the hint is still too wide.
        while (textWidth > desiredWidth) {

            // Don't set it to be less than 10
            if (currentSize <= 10) {
                currentSize = 10;
                break;
            }

            currentSize = currentSize - 1;
            paint.setTextSize(currentSize);
            textWidth = paint.measureText(text);
        }

        // if the size of the text is the same, we don't have to make the spannable.
        // Drop a size span left from an earlier pass, if any. We're done
        if (textSize == currentSize) {
            // The plain text is set back only when a span is present, so an unchanged plain hint
            // is not reset on every layout.
            if (getHint() instanceof Spanned)
                setHint(text);
            return;
        }

        // if the text size is now smaller, make it a spannable
        SpannableStringBuilder hint = new SpannableStringBuilder(text);
        // An AbsoluteSizeSpan built from an int is in pixels, the same unit getTextSize returns.
        AbsoluteSizeSpan span = new AbsoluteSizeSpan((int) currentSize);
        // The span covers the whole hint, so all of it takes the reduced size; typed text is
        // unaffected.
        hint.setSpan(span, 0, hint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setHint(hint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refits after every layout pass, so width changes are picked up.
        shrinkHintToFit();
    }


    private class EmojiInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning "" drops the entire inserted range from start to end, not just the
            // matching character. Returning null keeps the input as typed.
            for (int i = start; i < end; ++i) {
                int type = Character.getType(source.charAt(i));
                int unicode = Character.codePointAt(source, i);
                // Any surrogate half rejects the insertion. Every character outside the Basic
                // Multilingual Plane is therefore blocked, whatever the maps contain.
                if (type == Character.SURROGATE) {
                    return "";
                }
                // The remaining checks need both the category and map membership. For example, a
                // code point in otherSymbolEmoji is rejected only when getType reports
                // OTHER_SYMBOL.
                if (type == Character.OTHER_SYMBOL && otherSymbolEmoji.get(unicode) != null) {
                    return "";
                }
                if (type == Character.ENCLOSING_MARK && enclosingMarkEmoji.get(unicode) != null) {
                    return "";
                }
                if (type == Character.OTHER_PUNCTUATION && otherPunctuationEmoji.get(unicode) != null) {
                    return "";
                }
                if (type == Character.MATH_SYMBOL && mathSymbolEmoji.get(unicode) != null) {
                    return "";
                }
                if (type == Character.LOWERCASE_LETTER && lowercaseEmoji.get(unicode) != null) {
                    return "";
                }
                if (type == Character.FORMAT && formatEmoji.get(unicode) != null) {
                    return "";
                }
                if (type == Character.DASH_PUNCTUATION && dashPunctuationEmoji.get(unicode) != null) {
                    return "";
                }
            }
            return null;
        }
    }
}
