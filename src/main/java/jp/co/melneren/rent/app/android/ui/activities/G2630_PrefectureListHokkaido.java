/*
 * Second level of the region picker, opened from G2630_PrefectureList for Hokkaido. It titles the
 * screen with the record chosen there and lists RANK_MID records from ReserveQueries. A tap opens
 * G2630_PrefectureMap with both records, plus the forwarded reserve data, flag, store and
 * store-select type. Results for request 263 update the bar view's store. Back and close behave as
 * in the first-level list: RESULT_OK or 3, each with the current store.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.ResultForwardActivity;

import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.ReserveQueries;
import jp.co.melneren.rent.app.android.db.models.RankedRecord;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_206X_BarView;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;

/**
 * 北海道の地域選択
 */
public class G2630_PrefectureListHokkaido extends ResultForwardActivity {

    /**
     * Forwarded on each tap; only Reserve keeps the bar view visible.
     */
    private G2020_SelectStore.SelectionFlag selectFlag;
    /**
     * Keeps the store chosen so far; both taps and the back and close buttons read it.
     */
    private G2020_206X_BarView barView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g2630_store_map);

        // The flag must be present, since the visibility check below dereferences it.
        selectFlag = (G2020_SelectStore.SelectionFlag) getIntent().getSerializableExtra("SELECTION_FLAG");
        findViewById(R.id.barViewLayout).setVisibility(View.VISIBLE);

        G2020_SelectStore.StoreSelectType storeSelectType = (G2020_SelectStore.StoreSelectType) getIntent().getSerializableExtra("SELECTION_STORE_TYPE");
        barView = (G2020_206X_BarView) findViewById(R.id.barView);
        barView.setSelectStore((Stores) getIntent().getSerializableExtra("SELECTION_STORE"));
        barView.setStoreSelectState(storeSelectType);
        barView.setTargetDate((ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA"));
        // The bar is hidden outside the Reserve flow but still carries the store onward.
        if (!selectFlag.equals(G2020_SelectStore.SelectionFlag.Reserve)) {
            barView.setVisibility(View.GONE);
        }

        // 前の画面で選ばれた地域をタイトルにする
        RankedRecord prefecture = (RankedRecord) getIntent().getSerializableExtra(
                "SELECTION_PREFECTURE");
        ((TextView) findViewById(R.id.topTitle)).setText(prefecture.description);

        // 戻る
        ((TextView) findViewById(R.id.btnLeft)).setText(R.string.v4_btn_back);
        // 閉じる
        ((TextView) findViewById(R.id.btnRight)).setText(R.string.v4_btn_close);

        // 北海道内の地域一覧
        List<RankedRecord> dbList = ReserveQueries.listById(RankedRecord.RANK_MID);
        // Container that receives the rows and dividers in order.
        LinearLayout mNav = (LinearLayout) findViewById(R.id.nav_store);

        // Each RANK_MID record becomes one tappable row followed by a divider.
        for (int i = 0; i < dbList.size(); i++) {
            final RankedRecord record = (RankedRecord) dbList.get(i);
            RelativeLayout child = (RelativeLayout) getLayoutInflater().inflate(
                    R.layout.com_list_title_value, null);
            ((TextView) child.findViewById(R.id.title)).setText(record.description);
            mNav.addView(child);
            // The divider is inflated directly into mNav, so it sits after the row just added.
            getLayoutInflater().inflate(R.layout.com_list_line, mNav);

            // The row's id is its index in dbList.
            child.setId(i);
            child.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The store comes from barView at tap time, so a store set by an earlier
                    // returning map screen is forwarded.
                    Intent intent = new Intent();
                    intent.putExtra("RESERVE_DATA",
                            (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA"));
                    intent.putExtra("SELECTION_FLAG", selectFlag);
                    intent.putExtra("SELECTION_STORE", barView.getStores());
                    intent.putExtra("SELECTION_STORE_TYPE", storeSelectType);

                    // 選択された北海道内の地域
                    intent.putExtra("SELECTION_HOKKAIDO_PREFECTURE", record);

                    // 前の画面で選ばれた地域
                    intent.putExtra("SELECTION_PREFECTURE", prefecture);

                    // Every row leads to the map screen; there is no further sub-list at this
                    // level.
                    intent.setClass(v.getContext(), G2630_PrefectureMap.class);
                    // The same request code 263 as the first-level list, matched below.
                    startActivityForResult(intent, 263);
                }
            });
        }

        // Back hands the current store to the first-level list as RESULT_OK, and that list copies
        // it into its own bar.
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(
                        "SELECTION_STORE",
                        barView.getStores());
                // RESULT_OK is the only code the caller's onActivityResult acts on.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Close returns code 3, which the caller's own handler ignores, passing it only to its
        // superclass.
        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(
                        "SELECTION_STORE",
                        barView.getStores());
                // Names G2020_SelectStore as TO_FINISH_CLASS alongside the store.
                intent.putExtra("TO_FINISH_CLASS", G2020_SelectStore.class);
                setResult(3, intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK is left to the superclass call above.
        if (resultCode != RESULT_OK) {
            return;
        }

        // The mask drops any bits above the low 16 before comparing with 263.
        switch (requestCode & 0xFFFF) {
            case 263:
                // The map screen's returned store replaces the bar's, ready for back or close.
                barView.setSelectStore((Stores) data.getSerializableExtra("SELECTION_STORE"));
                break;
        }
    }
}
