/*
 * Popup list of string choices laid over the screen. Touching or clicking outside the list area,
 * or releasing the back key, hides the popup, while the inner list area consumes its own input so
 * taps there never reach the outer dismiss handlers. Callers fill it with setItems, may pick the
 * row layout beforehand with setLayoutResource, and may recolour the chosen row with setSelection.
 * The ListView is looked up lazily from several entry points and cached, so whichever runs first
 * after inflation finds it.
 */
package jp.co.melneren.rent.app.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;

public class DialogSelection extends RelativeLayout {

    /**
     * -1 means no custom row layout, and setItems then falls back to adapter_dialog_item. It only
     * takes effect if set before setItems.
     */
    private int layoutResource = -1;
    private ListView listView;

    public DialogSelection(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }

    private void setupListeners() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });

    	setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
                // Only the finger-up of a gesture hides the popup; down and move events are still
                // consumed by returning true.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    v.setVisibility(View.GONE);
                }
            	return true;
			}
    	});

    	setOnDragListener(new OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				return true;
			}
    	});

        setFocusableInTouchMode(true);
        setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int key, KeyEvent keyEvent) {
                boolean consumed = false;
                if (key == KeyEvent.KEYCODE_BACK) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        // The key counts as handled only if the popup was showing, so a back press
                        // on an already hidden popup is left for other handlers.
                        consumed = (view.getVisibility() == View.VISIBLE);
                        view.setVisibility(View.GONE);
                    }
                }
                return consumed;
            }
        });
    }

    public void setItems(String[] items, AdapterView.OnItemClickListener onItemClickListener) {
        if(listView == null)
            listView = (ListView) findViewById(R.id.list_types);

        if(layoutResource != -1)
            listView.setAdapter(new ArrayAdapter<String>(getContext(), layoutResource, items));
        else
            listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.adapter_dialog_item, items));

        listView.setOnItemClickListener(onItemClickListener);
        // INVISIBLE rather than GONE keeps the filled list taking part in layout while it is not
        // yet shown.
        setVisibility(View.INVISIBLE);
    }

    public void refreshListWidth() {
        // Needs the list to have been found first, by onFinishInflate or setItems; it passes the
        // list's current width to AppUtils.
        AppUtils.setListViewHeightBasedOnChildren(listView, listView.getWidth());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if(listView == null)
            listView = (ListView) findViewById(R.id.list_types);

        // Consume input on the list area so it doesn't close the dialog
        View layout_list = findViewById(R.id.layout_list);
        layout_list.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        layout_list.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        layout_list.setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return true;
            }
        });
    }

    public void setLayoutResource(int layoutResource) {
        this.layoutResource = layoutResource;
    }

    public void setSelection(int selected) {
        if(listView == null)
            listView = (ListView) findViewById(R.id.list_types);

        if(listView != null) {
            // Only the child views currently laid out are walked, so selected is matched against
            // the child index. For example, selected 2 gives the third child the highlight colour,
            // gives every other child the small-text colour, and centres every child.
            for(int i = 0; i < listView.getChildCount(); i++) {
                if(i == selected) {
                    ((TextView)listView.getChildAt(i)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.appcolor_bg_start));
                }
                else {
                    ((TextView)listView.getChildAt(i)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.appcolor_small_text));
                }
                ((TextView)listView.getChildAt(i)).setGravity(Gravity.CENTER);
            }
        }
    }
}
