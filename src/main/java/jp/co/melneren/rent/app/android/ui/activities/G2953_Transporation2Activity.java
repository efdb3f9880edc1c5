/*
 * Lists the sub-options of one transport group and returns the picked key and label. onCreate
 * reads SELECTION_CATEGORY, looks the group up by index in CarRepository.getTransportGroups and,
 * when the index is valid, sets the header title and calls populateList. Each option's click sends
 * back SELECTION and SELECTION_TEXT with RESULT_OK, which the first transport screen forwards to
 * its own caller.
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
import java.util.Map;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.db.models.TransportGroup;

import app.base.BaseActivity;
import reserve.list.RadioOptionAdapter;
import model.RadioOption;
import repository.CarRepository;

/**
 * Activity名: G2953_Transporation2Activity
 * 機能概要: 交通手段選択画面 2
 */
public class G2953_Transporation2Activity extends BaseActivity {
    /**
     * Options follow the order of getKeys, with each label looked up in getLabels; a key missing
     * from the label map gives a null label.
     */
    private void populateList(TransportGroup transportGroup) {
        Map<String, String> mapping = transportGroup.getLabels();
        List<String> categoryKeys = transportGroup.getKeys();
        List<RadioOption> items = new ArrayList<>();
        String selection = getIntent().getStringExtra("SELECTION");
        ListView list = findViewById(R.id.g2953_data_list);

        for (int i = 0; i < categoryKeys.size(); i++) {
            final String categoryKey = categoryKeys.get(i);
            final String categoryLabel = mapping.get(categoryKey);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 選択結果

                    Intent i = new Intent();
                    i.putExtra("SELECTION", categoryKey);
                    i.putExtra("SELECTION_TEXT", categoryLabel);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                }
            };

            // The option whose key equals the incoming SELECTION starts checked; a null SELECTION
            // checks none.
            RadioOption item = new RadioOption(i, categoryKey.equals(selection), categoryLabel, listener);
            item.setSelectable(true);
            items.add(item);
        }

        RadioOptionAdapter adapter = new RadioOptionAdapter(this, items);
        list.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_g2953_transporation2);

        View header = findViewById(R.id.view_header);
        header.findViewById(R.id.header_right_button).setVisibility(View.INVISIBLE);
        header.findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 選択カテゴリの取得
        int selectionCategory = getIntent().getIntExtra("SELECTION_CATEGORY", 1);
        List<TransportGroup> transportGroups = CarRepository.getTransportGroups();
        TransportGroup transportGroup = null;
        if (0 <= selectionCategory && selectionCategory < transportGroups.size()) {
            transportGroup = transportGroups.get(selectionCategory);
        }

        if (transportGroup != null) {
            ((TextView) header.findViewById(R.id.header_title)).setText(transportGroup.getTitle());
            populateList(transportGroup);
        }
    }
}
