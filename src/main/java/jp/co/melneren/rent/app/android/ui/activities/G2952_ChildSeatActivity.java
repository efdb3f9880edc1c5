/*
 * Edits the counts of three seat kinds for a reservation and returns them to the calling screen as
 * the "CHILDSEAT" extra. onCreate takes the counts from the intent, fills any count marked -1 from
 * stored defaults, and shows each count in a tappable cell. Tapping a cell opens a list picker
 * under request code 100; onActivityResult writes the picked count back into the shared childSeat
 * object and the cell. The OK button checks the combined limit and then either shows a warning or
 * the panel that returns the counts, with or without storing them as defaults.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.base.ResultForwardActivity;

import java.util.ArrayList;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.MessageMaster;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.ui.activities.common.SelectItemListActivity;
import jp.co.melneren.rent.app.android.views.ItemListCellEditFake;

import selection.SelectionTypeMaps;

public class G2952_ChildSeatActivity extends ResultForwardActivity {
    // 予約データ
    private ReserveDatas reserveData;
    // チャイルドシート
    private ReserveDatas.ChildSeat childSeat;
    private ItemListCellEditFake babyInput;
    private ItemListCellEditFake childInput;
    private ItemListCellEditFake juniorInput;

    /**
     * Shared by all three cells; the tapped view's id picks the seat key and the current count to
     * preselect.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String seatType = "";
            int preselected = 0;

            switch (v.getId()) {
                case R.id.babyseat_box:
                    seatType = "SELECTION_TYPE_VALUE_BABY";
                    preselected = childSeat.babySeatNum;
                    break;
                case R.id.childseat_box:
                    seatType = "SELECTION_TYPE_VALUE_CHILD";
                    preselected = childSeat.childSeatNum;
                    break;
                case R.id.juniorseat_box:
                    seatType = "SELECTION_TYPE_VALUE_JUNIOR";
                    preselected = childSeat.juniorSeatNum;
                    break;
            }

            final String finalSeatType = seatType;
            ArrayList<String> listdata = new ArrayList<>();
            // Builds one entry per count from 0 up to the key's maximum, so the list position
            // equals the count. For example, a maximum of 2 gives three entries, for 0, 1 and 2.
            for (int i = 0; i < (((Integer) SelectionTypeMaps.maxCounts.get(finalSeatType)) + 1); i++) {
                listdata.add(getString(R.string.amount_between, i));
            }
            Intent itemIntent = new Intent();

            itemIntent.putExtra(SelectItemListActivity.TITLE_EXTRA,
                    getString((Integer) SelectionTypeMaps.labelResIds.get(finalSeatType)));
            itemIntent.putExtra(SelectItemListActivity.TYPE_EXTRA, finalSeatType);
            itemIntent.putExtra(SelectItemListActivity.POSITION_EXTRA, preselected);
            itemIntent.putExtra(SelectItemListActivity.ITEM_LIST_EXTRA, listdata);

            itemIntent.setClass(v.getContext(), SelectItemListActivity.class);
            // Request code 100 is the only code onActivityResult handles; the seat key sent as
            // TYPE_EXTRA comes back to tell it which count to update.
            startActivityForResult(itemIntent, 100);
        }
    };

    private void returnChildSeatResult() {
        Intent returnIntent = new Intent(); // 選択したチャイルドシートを親に返す
        returnIntent.putExtra("CHILDSEAT", childSeat);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void hideWarning() {
        findViewById(R.id.panel_warning).setVisibility(View.GONE);
    }

    private void hideChildSeatPanel() {
        findViewById(R.id.panel_childseat).setVisibility(View.GONE);
    }

    private void showChildSeatPanel() {
        findViewById(R.id.panel_childseat).setVisibility(View.VISIBLE);
    }

    /**
     * Stores all three counts as the defaults that later fill -1 values in onCreate, then returns
     * the counts.
     */
    protected void saveChildSeat() {
        ToyoRentaApplication.getPreference().setChildSeat1Setting(childSeat.babySeatNum);
        ToyoRentaApplication.getPreference().setChildSeat2Setting(childSeat.childSeatNum);
        ToyoRentaApplication.getPreference().setChildSeat3Setting(childSeat.juniorSeatNum);
        returnChildSeatResult();
    }

    /**
     * Empty here; it is called once in onCreate after the footer buttons are wired and before the
     * seat cells are set up, so a subclass can add setup at that point.
     */
    protected void onLoadHook() {
    }

    protected void showWarning() {
        ((TextView) findViewById(R.id.panel_warning).findViewById(R.id.option_title)).setTextColor(
                ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.Red));
        ((TextView) findViewById(R.id.panel_warning).findViewById(R.id.option_desc)).setText(
                R.string.warn_over_chair);
        findViewById(R.id.panel_warning).setVisibility(View.VISIBLE);
    }

    /**
     * The total of all three counts must be 4 or less. For example, 2+1+1=4 passes, while 2+2+1=5
     * fails and the OK button shows the warning.
     */
    protected boolean isWithinLimit() {
        return 4
                >= (childSeat.babySeatNum + childSeat.childSeatNum + childSeat.juniorSeatNum);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves the counts and the cells unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // Because the list begins at 0, the returned position is used directly as the seat count.
        int selected = data.getIntExtra(SelectItemListActivity.POSITION_EXTRA, 0);
        String seatType = data.getStringExtra(SelectItemListActivity.TYPE_EXTRA);
        switch (requestCode) {
            case 100:
                if ("SELECTION_TYPE_VALUE_BABY".equals(seatType)) {
                    childSeat.babySeatNum = selected;
                    babyInput.setInputText(getString(R.string.amount_between, selected));
                } else if ("SELECTION_TYPE_VALUE_CHILD".equals(seatType)) {
                    childSeat.childSeatNum = selected;
                    childInput.setInputText(getString(R.string.amount_between, selected));
                } else if ("SELECTION_TYPE_VALUE_JUNIOR".equals(seatType)) {
                    childSeat.juniorSeatNum = selected;
                    juniorInput.setInputText(getString(R.string.amount_between, selected));
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        childSeat = (ReserveDatas.ChildSeat) getIntent().getSerializableExtra("CHILDSEAT");
        reserveData = (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA");
        // A missing extra gets a fresh object; its counts are then checked for -1 below, the
        // marker that means "use the stored default".
        if (childSeat == null) {
            childSeat = new ReserveDatas.ChildSeat();
        }
        if (childSeat.babySeatNum == -1) {
            childSeat.babySeatNum = ToyoRentaApplication.getPreference().getChildSeat1Setting();
        }
        if (childSeat.childSeatNum == -1) {
            childSeat.childSeatNum = ToyoRentaApplication.getPreference().getChildSeat2Setting();
        }
        if (childSeat.juniorSeatNum == -1) {
            childSeat.juniorSeatNum = ToyoRentaApplication.getPreference().getChildSeat3Setting();
        }

        // Counts are resolved before the layout is inflated and the cells are filled, so the cells
        // never show -1 unless the stored default is -1.
        setContentView(R.layout.activity_g2952__child_seat);

        ((TextView) findViewById(R.id.footer_btns).findViewById(R.id.btn_neutral_text))
                .setText(R.string.title_next_childseat);
        ((TextView) findViewById(R.id.footer_btns).findViewById(R.id.btn_negative_text))
                .setText(R.string.back);

        ((TextView) findViewById(R.id.footer_btns).findViewById(R.id.btn_positive_text))
                .setText(R.string.ok);

        findViewById(R.id.footer_btns).findViewById(R.id.btn_negative_text)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });
        // The limit is checked only here; picking counts that exceed it is still allowed until OK
        // is pressed.
        findViewById(R.id.footer_btns).findViewById(R.id.btn_positive_text)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!isWithinLimit()) {
                            showWarning();
                        } else {
                            showChildSeatPanel();
                        }
                    }
                });

        onLoadHook();

        ((TextView) findViewById(R.id.child_seat_label).findViewById(R.id.item_title))
                .setText(MessageMaster.getChildSeatSettingMessage());

        babyInput = (ItemListCellEditFake) findViewById(R.id.babyseat_box);
        childInput = (ItemListCellEditFake) findViewById(R.id.childseat_box);
        juniorInput = (ItemListCellEditFake) findViewById(R.id.juniorseat_box);
        babyInput.setupCellDefault(false, R.string.baby_seat);
        childInput.setupCellDefault(false, R.string.child_seat);
        juniorInput.setupCellDefault(false, R.string.junior_seat);

        // Each cell shows its count through the same string the picker list uses, so the text
        // matches the picked entry.
        babyInput.setInputText(getString(R.string.amount_between, childSeat.babySeatNum));
        childInput.setInputText(getString(R.string.amount_between, childSeat.childSeatNum));
        juniorInput.setInputText(getString(R.string.amount_between, childSeat.juniorSeatNum));

        ((TextView) findViewById(R.id.panel_childseat).findViewById(R.id.option_title))
                .setText(R.string.childseat_confirm);
        ((TextView) findViewById(R.id.panel_childseat).findViewById(R.id.option_desc))
                .setText(R.string.childseat_need_save);
        ((TextView) findViewById(R.id.panel_childseat).findViewById(R.id.option_save))
                .setText(R.string.childseat_save);
        ((TextView) findViewById(R.id.panel_childseat).findViewById(R.id.option_always_save))
                .setText(R.string.childseat_always_save);

        babyInput.setOnClickListener(itemClickListener);
        childInput.setOnClickListener(itemClickListener);
        juniorInput.setOnClickListener(itemClickListener);

        findViewById(R.id.panel_childseat).findViewById(R.id.option_save)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveChildSeat();
                    }
                });

        // Returns the counts without storing them as defaults, unlike the option_save button
        // above.
        findViewById(R.id.panel_childseat).findViewById(R.id.option_always_save)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideChildSeatPanel();
                        returnChildSeatResult();
                    }
                });

        // Closing the warning only hides it, so the counts can be changed and OK pressed again.
        findViewById(R.id.panel_warning).findViewById(R.id.warn_close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideWarning();
                    }
                });
    }
}
