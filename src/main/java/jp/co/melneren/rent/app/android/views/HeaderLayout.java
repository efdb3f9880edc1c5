/*
 * Header bar with a title and left and right side texts that swallows all input reaching it.
 * setHeaderTexts fills the three texts, resets the title to full width, the sides to 85 dp and the
 * title to its default size, then calls fitTitleText. fitTitleText registers a one-shot global
 * layout listener that shrinks the title font until the text fits. If room is left over, the
 * listener narrows the title to its text and hands the spare width to both sides. A fit is also
 * scheduled on attach, and each new fitTitleText call replaces any listener still pending.
 */
package jp.co.melneren.rent.app.android.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.melneren.rent.app.android.R;

public class HeaderLayout extends RelativeLayout {

    /**
     * Holds the fit listener waiting for the next layout, so a later fitTitleText can unregister
     * it before adding a fresh one; otherwise two pending passes could both widen the side texts.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mFitListener;

	public HeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
        setupListeners();
    }

    private void setupListeners() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    	setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
            	return true;
			}
    	});

    	setOnDragListener(new OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				return true;
			}
    	});

    }

    private void setTextResource(int textViewId, int stringResId) {
        // A resource id of 0 clears the text rather than being passed to setText, which would
        // throw for id 0.
        if(stringResId == 0) {
            ((TextView) findViewById(textViewId)).setText("");
        }
        else {
            ((TextView) findViewById(textViewId)).setText(stringResId);
        }
    }

    private void fitTitleText() {
        TextView t = (TextView) findViewById(R.id.text_header_title);
        if (mFitListener != null) {
            t.getViewTreeObserver().removeOnGlobalLayoutListener(mFitListener);
        }
        mFitListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                TextView t = (TextView) findViewById(R.id.text_header_title);

                // Forcing a single line makes the width from measureText comparable to the view
                // width.
                t.setSingleLine(true);
                t.setMaxLines(1);

                float desiredWidth = t.getWidth();
                float textSize = t.getTextSize();
                Paint paint = new Paint();
                paint.setTextSize(textSize);
                float textWidth = paint.measureText(t.getText().toString());

                // Example: a title needing 320 px at size 48 in a 300 px view drops 1 px per step
                // until it fits or reaches the floor of 2.
                while (textWidth > desiredWidth) {
                    // Don't set it to be less than 2
                    if (2 >= textSize) {
                        textSize = 2;
                        break;
                    }

                    textSize = textSize - 1;
                    paint.setTextSize(textSize);
                    textWidth = paint.measureText(t.getText().toString());
                }

                // COMPLEX_UNIT_PX matches the pixel value that getTextSize returned.
                t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                float width = t.getWidth();
                paint.setTextSize(t.getTextSize());
                float neededWidth = paint.measureText(t.getText().toString());
                // If the text still fills the view even at its final size, the widths are left
                // unchanged and the listener removes itself.
                if(neededWidth >= width) {
                    t.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }

                // Shrink the title to its text and give the spare space to the side texts
                int diff = (((int) (width - textWidth)) / 2);

                ViewGroup.LayoutParams lp = t.getLayoutParams();
                lp.width = (int) (textWidth);
                t.setLayoutParams(lp);

                TextView t2 = (TextView) findViewById(R.id.text_header_left1);
                lp = t2.getLayoutParams();
                lp.width += diff;
                t2.setLayoutParams(lp);

                t2 = (TextView) findViewById(R.id.text_header_right);
                lp = t2.getLayoutParams();
                lp.width += diff;
                t2.setLayoutParams(lp);
                
                // Removing itself makes the fit one-shot per call; otherwise the layout caused by
                // the new widths would run it again and keep growing the sides.
                t.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
        t.getViewTreeObserver().addOnGlobalLayoutListener(mFitListener);
    }

    public void setHeaderTexts(int titleResId, int txtLeftResId, int txtRightResId) {
        setTextResource(R.id.text_header_title, titleResId);
        setTextResource(R.id.text_header_left1, txtLeftResId);
        setTextResource(R.id.text_header_right, txtRightResId);

        // Widths are reset before fitting, because an earlier fit narrowed the title and widened
        // the sides.
        TextView tl = ((TextView) findViewById(R.id.text_header_title));
        ViewGroup.LayoutParams ll = tl.getLayoutParams();
        ll.width = ViewGroup.LayoutParams.MATCH_PARENT;
        tl.setLayoutParams(ll);

        tl = ((TextView) findViewById(R.id.text_header_left1));
        ll = tl.getLayoutParams();
        // 85 dp converted to pixels by the display density, e.g. 255 px at density 3.0.
        ll.width = (int) (85 * getResources( ).getDisplayMetrics( ).density);
        tl.setLayoutParams(ll);

        tl = ((TextView) findViewById(R.id.text_header_right));
        ll = tl.getLayoutParams();
        ll.width = (int) (85 * getResources( ).getDisplayMetrics( ).density);
        tl.setLayoutParams(ll);

        tl = ((TextView) findViewById(R.id.text_header_title));
        // Restores the default header text size before fitting, so a title shrunk by an earlier
        // fit can grow back.
        tl.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_header));
        fitTitleText();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Also schedules a fit on attach, which covers titles never passed through setHeaderTexts.
        fitTitleText();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

}
