/*
 * Shows the strings passed in the launching Intent as radio rows under a given title, and returns
 * the tapped row's index and the caller's type string as an OK result. onCreate reads the extras,
 * builds one RadioOption per item, and sizes the list to fit the screen width. Each option carries
 * a click listener that finishes the screen. onResume scrolls the enclosing ScrollView back to the
 * top.
 */
package jp.co.melneren.rent.app.android.ui.activities.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.base.ResultForwardActivity;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import jp.co.melneren.rent.app.android.R;

import reserve.list.RadioOptionAdapter;

import model.RadioOption;

/**
 * 共通部品-選択リストアクティビティ
 */
public class SelectItemListActivity extends ResultForwardActivity  {
	/**
	 * Each key is prefixed with this class's name so it stays distinct from other extras in the
	 * same Intent. TYPE_EXTRA and POSITION_EXTRA are read on launch and also written back into the
	 * result.
	 */
	public static final String TITLE_EXTRA = SelectItemListActivity.class.getName() + "_SELECTION_TITLE";
	public static final String TYPE_EXTRA = SelectItemListActivity.class.getName() + "_SELECTION_TYPE";
	public static final String POSITION_EXTRA = SelectItemListActivity.class.getName() + "_SELECTION_POSITION";
	public static final String ITEM_LIST_EXTRA = SelectItemListActivity.class.getName() + "_SELECTION_ITEM_LIST";

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_common_selection);

		String title = getIntent().getStringExtra(TITLE_EXTRA);


		String type = getIntent().getStringExtra(TYPE_EXTRA);
		List<String> items = (List<String>)getIntent().getSerializableExtra(ITEM_LIST_EXTRA);


		((TextView)findViewById(R.id.top_bar).findViewById(R.id.top_text)).setText(title);
		// The close button finishes without setting a result here, unlike a row tap, which sets
		// RESULT_OK.
		findViewById(R.id.top_bar).findViewById(R.id.top_back_button).setVisibility(View.INVISIBLE);
		findViewById(R.id.top_bar).findViewById(R.id.top_close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		listView = (ListView) findViewById(R.id.selection_list);

		// A null or empty item list leaves options empty, so the adapter gets no rows instead of
		// failing.
		List<RadioOption> options = new ArrayList<RadioOption>();
		//配列設定
		if (items != null && !items.isEmpty()) {
			int size = items.size();
            for (int index = 0; index < size; index++) {
            	String item = items.get(index);
            	// Final copy of the loop index for the listener, returned under POSITION_EXTRA;
            	// for example, tapping the third row returns 2.
            	final int position = index;
            	// Only the row whose index equals POSITION_EXTRA starts checked, and that is row 0
            	// when the extra is absent.
            	RadioOption ro = new RadioOption(index, index == getIntent().getIntExtra(POSITION_EXTRA, 0), item, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						//選択
						RadioOptionAdapter adapter = (RadioOptionAdapter)listView.getAdapter();
						adapter.selectItem(position);


						Intent data = new Intent();
						data.putExtra(POSITION_EXTRA, position);
						data.putExtra(TYPE_EXTRA, type);
						SelectItemListActivity.this.setResult(RESULT_OK, data);
						SelectItemListActivity.this.finish();
					}
				});
            	ro.setSelectable(true);
            	options.add(ro);
            }
        }

        RadioOptionAdapter adapter = new RadioOptionAdapter(this, options);
        listView.setAdapter(adapter);


        //画面幅に合わせてリストの高さを設定
        int width = AppUtils.getScreenSize(this).getWidth();
        AppUtils.setListViewHeightBasedOnChildren(listView, width);




	}

	@Override
	protected void onResume() {
		super.onResume();

		//一覧の先頭へスクロール
		final ScrollView sv = (ScrollView)findViewById(R.id.scrollView);
    	// Posting to the main looper defers the scroll until the message now running onResume has
    	// finished.
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sv.scrollTo(0, 0);
			}
		});

	}

}
