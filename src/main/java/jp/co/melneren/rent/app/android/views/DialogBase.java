/*
 * Base for full-screen dialog layouts. The constructor installs click, touch and drag listeners
 * that consume every event. Each setVisibility call also shows or hides the optional title and
 * content text views, depending on whether they hold text. Subclasses get all of this just by
 * calling the superclass constructor.
 */
package jp.co.melneren.rent.app.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.melneren.rent.app.android.R;

public class DialogBase extends RelativeLayout {

    public DialogBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }

    // Swallow all input so touches don't reach the views behind the dialog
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

        // Makes the dialog focusable even while the device is in touch mode.
        setFocusableInTouchMode(true);
    }
    
    @Override
    public void setVisibility(int visibility) {
        // The text checks run on every visibility change, hiding included. A text view whose text
        // is "" becomes GONE so it takes no space, and it turns VISIBLE again once it has text.
        super.setVisibility(visibility);

        // Both text views are optional: a layout without that id skips its check.
        if(findViewById(R.id.text_title) != null) {
            if (((TextView) findViewById(R.id.text_title)).getText().length() == 0) {
                findViewById(R.id.text_title).setVisibility(View.GONE);
            } else {
                findViewById(R.id.text_title).setVisibility(View.VISIBLE);
            }
        }

        if(findViewById(R.id.text_content) != null) {
            if (((TextView) findViewById(R.id.text_content)).getText().length() == 0) {
                findViewById(R.id.text_content).setVisibility(View.GONE);
            } else {
                findViewById(R.id.text_content).setVisibility(View.VISIBLE);
            }
        }
    }
}
