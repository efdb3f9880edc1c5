/*
 * Shows a single-choice list of discount options and returns the tapped one to the caller.
 * onCreate reads the current code, the current condition and a JSON array of grouped cards from
 * the launching Intent. It builds one flat list of DiscountItem rows: a fixed no-discount row, an
 * optional card row, then a header row and card rows for each group. DiscountItemAdapter draws
 * headers as grey plain cells and the other rows as radio cells. Tapping a radio cell makes it the
 * only selection and finishes with RESULT_OK, carrying its code, name, rate and condition.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.base.BaseActivity;

public class G2955_Discount1Activity extends BaseActivity {
    /**
     * The caller's current selection, used only to pre-check the matching row.
     */
    private String discountCode;
    private String discountCondition;
    /**
     * Condition values of the two fixed rows; group entries whose labelId equals either one are
     * skipped so these rows are not repeated.
     */
    private final String cardDiscountCondition = "27";
    private final String noDiscountCondition = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g2955_discount1);
        /*
         * header setup
         */
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_title)).setText(R.string.g2955_1_title);
        // The back button finishes without a result, so the caller receives RESULT_CANCELED and
        // keeps its selection.
        findViewById(R.id.view_header).findViewById(R.id.header_right_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.view_header).findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 既存の状態を取得
        String s = getIntent().getStringExtra("SELECTION");
        // Insertion order is display order: no-discount row, card row when present, then each
        // group's header followed by its cards.
        final ArrayList<DiscountItem> items = new ArrayList<>();

        discountCode = getIntent().getStringExtra("DISCOUNT_CODE");
        discountCondition = getIntent().getStringExtra("DISCOUNT_CONDITION");
        DiscountItem discountItem = new DiscountItem();
        discountItem.name = getString(R.string.g2955_1_item_1_1);
        // Checked only when no code was passed and the condition is "0" or absent; for example, no
        // code with condition "27" leaves it unchecked.
        discountItem.selected = TextUtils.isEmpty(discountCode) && (noDiscountCondition.equals(discountCondition) || (null == discountCondition));
        discountItem.condition = noDiscountCondition;
        items.add(discountItem);


        // The card row with the fixed code "999" is added only when the application reports no
        // login id, and it starts checked when the incoming condition is "27".
        if(!ToyoRentaApplication.getInstance().hasLoginId()) {
            DiscountItem discountItem2 = new DiscountItem();
            discountItem2.name = getString(R.string.g2955_1_item_1_2);
            discountItem2.code = "999";
            discountItem2.condition = cardDiscountCondition;
            if (TextUtils.equals(cardDiscountCondition, discountCondition)) {
                discountItem2.selected = true;
            }
            items.add(discountItem2);
        }

        JSONArray list = null;
        try {
            list = new JSONArray(s);
            for (int i = 0; i < list.length(); i++) {
                JSONObject data = list.getJSONObject(i);
                // The group's labelId becomes the condition of every card row built from that
                // group.
                String condition = data.optString("labelId");
                if (TextUtils.equals(condition, noDiscountCondition)
                        || TextUtils.equals(condition, cardDiscountCondition))
                    continue;
                String labelName = data.optString("labelName");
                // A non-empty labelName yields a header row with no name or code; getView keys on
                // labelName to draw it with no radio and no click handler.
                if (!TextUtils.isEmpty(labelName)) {
                    DiscountItem item = new DiscountItem();
                    item.labelName = labelName;
                    items.add(item);
                }
                JSONArray cardList = data.optJSONArray("cards");
                for (int j = 0; cardList != null && j < cardList.length(); j++) {
                    DiscountItem item = new DiscountItem();
                    JSONObject object = cardList.optJSONObject(j);
                    item.name = object.optString("name");
                    item.code = object.optString("code");
                    item.discountRate = object.optString("discountRate");
                    // Pre-checked when its code equals the incoming code; the condition is not
                    // compared.
                    item.selected = TextUtils.equals(item.code, discountCode);
                    item.condition = condition;
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error the method returns before an adapter is set, so the list shows no
            // rows.
            return;
        }
        ListView list_view = findViewById(R.id.card_list);
        list_view.setAdapter(new DiscountItemAdapter(this,items));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    class DiscountItem{
        public String name;
        public String code;
        public String discountRate;
        public String labelName;
        public boolean selected = false;
        public String condition;
    }
    /**
     * Adapts the shared items list; the click handler in getView changes the selected flags on
     * this same list.
     */
    public class DiscountItemAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater = null;
        ArrayList<DiscountItem> items;

        public DiscountItemAdapter(Context context,
                     ArrayList<DiscountItem> items) {

            this.context = context;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = items;
        }

        @Override
        public DiscountItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int arg0) {
            // The position doubles as the id.
            return arg0;
        }

        @Override
        public View getView(int position, View cv, ViewGroup parent) {
            final DiscountItem item = getItem(position);
            View v;
            // cv is not reused; each call inflates a fresh header or radio row, so the layout
            // always matches the item type.
            if(!TextUtils.isEmpty(item.labelName)) {
                v = inflater.inflate(R.layout.item_listcell,
                        parent, false);
                v.findViewById(R.id.cell_accessory).setVisibility(View.GONE);

                ((TextView)v.findViewById(R.id.cell_title)).setText(item.labelName);

                v.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.kColorGrayLight));
            }else{
                v = inflater.inflate(R.layout.item_listcell_radio,
                        parent, false);

                v.findViewById(R.id.cell_accessory).setVisibility(View.GONE);
                RadioButton checkbox = v.findViewById(R.id.cell_radio);
                checkbox.setText(item.name);

                if (item.selected) {
                    checkbox.setChecked(true);
                } else {
                    checkbox.setChecked(false);
                }
                // The radio ignores taps so that the row's click listener below receives them.
                checkbox.setClickable(false);

                v.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing every item first leaves exactly this row selected when the list
                        // redraws.
                        for(DiscountItem i : items) {
                            i.selected = false;
                        }
                        item.selected = true;
                        notifyDataSetChanged();

                        // 戻す
                        Intent intent = new Intent();
                        // These keys match the ones G2955_DiscountActivity reads in
                        // onActivityResult.
                        intent.putExtra("DISCOUNT_CODE", item.code);
                        intent.putExtra("DISCOUNT_NAME", item.name);
                        intent.putExtra("DISCOUNT_RATE", item.discountRate);
                        intent.putExtra("DISCOUNT_CONDITION", item.condition);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
            return v;
        }

    }
}
