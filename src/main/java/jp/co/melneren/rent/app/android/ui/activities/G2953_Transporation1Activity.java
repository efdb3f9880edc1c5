/*
 * Shows the transport groups from CarRepository as radio options and returns the chosen category
 * to the caller. A group whose value is empty has sub-options, so tapping it opens
 * G2953_Transporation2Activity with the group's index and the incoming selection; any other group
 * returns its value and title at once. The second screen's result comes back through
 * onActivityResult and is passed straight up, so the caller gets one answer from whichever level
 * it came. A separate fixed item returns empty values with result code 1001.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.db.models.TransportGroup;

import org.apache.commons.lang3.StringUtils;

import app.base.BaseActivity;
import reserve.list.RadioOptionAdapter;
import model.RadioOption;
import repository.CarRepository;

/**
 * Activity名: G2953_Transporation1Activity
 * 機能概要: 交通手段選択画面 1
 */
public class G2953_Transporation1Activity extends BaseActivity {
    /**
     * Created after the loop that builds the click listeners; the listeners read this field at
     * click time, and the null check covers a click before it is set.
     */
    private RadioOptionAdapter selectionAdapter = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // Any non-cancelled result from the sub-screen, with its SELECTION and SELECTION_TEXT, is
        // forwarded unchanged, and this screen closes as well.
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_g2953_transporation1);

        // ＜ヘッダ＞
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_title)).setText(R.string.g2953_1_title);
        findViewById(R.id.view_header).findViewById(R.id.header_right_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.view_header).findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        List<TransportGroup> transportGroups = CarRepository.getTransportGroups();
        ListView list = findViewById(R.id.g2953_data_list);
        String selection = getIntent().getStringExtra("SELECTION");
        List<RadioOption> items = new ArrayList<>();
        // Stays -1 when no group's keys contain the incoming SELECTION, leaving nothing
        // pre-selected; if several groups contain it, the last one wins.
        int defaultSelectedItemPosition = -1;

        for (int i = 0; i < transportGroups.size(); i++) {
            final int position = i;
            final TransportGroup transportGroup = transportGroups.get(position);
            final String title = transportGroup.getTitle();
            final String category = transportGroup.value;
            // An empty value marks a group that only holds sub-options; such rows are made
            // non-selectable below and lead to the second screen.
            final boolean hasSubList = StringUtils.isEmpty(category);
            final String finalSelection = selection;

            // デフォルト選択状態設定
            if (transportGroup.getKeys().contains(selection)) {
                defaultSelectedItemPosition = i;
            }

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectionAdapter != null) {
                        // 選択更新
                        selectionAdapter.selectItem(position);

                        Intent i = new Intent();
                        // The list position is sent as SELECTION_CATEGORY, and the second screen
                        // uses it to index the same getTransportGroups list, so both screens
                        // depend on that list keeping the same order.
                        i.putExtra("SELECTION_CATEGORY", position);

                        if (hasSubList) {
                            i.putExtra("SELECTION", finalSelection);
                            i.setClass(v.getContext(), G2953_Transporation2Activity.class);
                            // Whatever the sub-screen returns under request 100 is handled by
                            // onActivityResult, which forwards it to this screen's caller.
                            startActivityForResult(i, 100);
                        } else {
                            // 選択結果を返す
                            i.putExtra("SELECTION", category);
                            i.putExtra("SELECTION_TEXT", title);
                            setResult(Activity.RESULT_OK, i);
                            finish();
                        }
                    }
                }
            };

            RadioOption item = new RadioOption(position, false, title, listener);
            item.setSelectable(!hasSubList);
            items.add(item);
        }

        selectionAdapter = new RadioOptionAdapter(this, items);
        list.setAdapter(selectionAdapter);

        if (defaultSelectedItemPosition >= 0) {
            selectionAdapter.selectItem(defaultSelectedItemPosition);
        }

        View customItemView = findViewById(R.id.g2953_1_item_2_1);
        ((TextView) customItemView.findViewById(R.id.cell_radio)).setText(R.string.g2953_1_item_2_1);
        // ｱｸｾｻﾘ非表示
        customItemView.findViewById(R.id.cell_accessory).setVisibility(View.GONE);
        customItemView.findViewById(R.id.cell_radio).setClickable(false);
        customItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 選択結果を返す
                Intent i = new Intent();
                // キャンセル用パラメータ
                i.putExtra("SELECTION", "");
                i.putExtra("SELECTION_TEXT", "");
                // 1001 is a custom result code rather than RESULT_OK, so the caller can tell this
                // choice apart from a normal selection.
                setResult(1001, i);
                finish();
            }
        });
    }
}
