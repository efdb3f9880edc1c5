/*
 * Lists RANK_LOW region records from ReserveQueries as tappable rows inside a store-selection
 * flow. The selection flag, store, store-select type and reserve data arrive in the Intent, set up
 * the bar view, and are forwarded together with the tapped record. The Hokkaido record opens
 * G2630_PrefectureListHokkaido; every other record opens G2630_PrefectureMap. A RESULT_OK for
 * request 263 updates the bar's store. Back returns RESULT_OK and close returns 3, both carrying
 * the bar's current store.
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
 * 都道府県選択
 */
public class G2630_PrefectureList extends ResultForwardActivity {

    /**
     * Only Reserve keeps the bar view visible; the flag is also forwarded unchanged to the next
     * screen.
     */
    private G2020_SelectStore.SelectionFlag selectFlag;
    /**
     * Holds the current store selection; both the forwarded and the returned store are read from
     * it.
     */
    private G2020_206X_BarView barView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g2630_store_map);

        // The flag must be present, because it is dereferenced a few lines below.
        selectFlag = (G2020_SelectStore.SelectionFlag) getIntent().getSerializableExtra("SELECTION_FLAG");
        findViewById(R.id.barViewLayout).setVisibility(View.VISIBLE);

        G2020_SelectStore.StoreSelectType storeSelectType = (G2020_SelectStore.StoreSelectType) getIntent().getSerializableExtra("SELECTION_STORE_TYPE");
        barView = (G2020_206X_BarView) findViewById(R.id.barView);
        barView.setSelectStore((Stores) getIntent().getSerializableExtra("SELECTION_STORE"));
        barView.setStoreSelectState(storeSelectType);
        barView.setTargetDate((ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA"));
        // For any flag other than Reserve, the bar is hidden but still holds and forwards the
        // store.
        if (!selectFlag.equals(G2020_SelectStore.SelectionFlag.Reserve)) {
            barView.setVisibility(View.GONE);
        }

        // タイトル
        ((TextView) findViewById(R.id.topTitle)).setText(R.string.v4_title_dropoff_station);
        // 戻る
        ((TextView) findViewById(R.id.btnLeft)).setText(R.string.v4_btn_back);
        // 閉じる
        ((TextView) findViewById(R.id.btnRight)).setText(R.string.v4_btn_close);

        // 地域一覧を取得して1行ずつ表示
        List<RankedRecord> dbList = ReserveQueries.listById(RankedRecord.RANK_LOW);
        LinearLayout mNav = (LinearLayout) findViewById(R.id.nav_store);

        // Each record adds a title row, then a divider inflated directly into mNav, so rows and
        // lines alternate.
        for (int i = 0; i < dbList.size(); i++) {
            final RankedRecord record = (RankedRecord) dbList.get(i);
            RelativeLayout child = (RelativeLayout) getLayoutInflater().inflate(R.layout.com_list_title_value, null);

            // 地域のタイトル
            ((TextView) child.findViewById(R.id.title)).setText(record.description);
            mNav.addView(child);

            // 区切り線
            getLayoutInflater().inflate(R.layout.com_list_line, mNav);

            // The row's id is its list index.
            child.setId(i);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Intent is built at tap time, so barView.getStores() reflects any store
                    // set by a child screen that returned earlier.
                    Intent intent = new Intent();
                    intent.putExtra("SELECTION_FLAG", selectFlag);
                    intent.putExtra("SELECTION_STORE", barView.getStores());
                    intent.putExtra("SELECTION_STORE_TYPE", storeSelectType);
                    intent.putExtra("RESERVE_DATA", (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA"));
                    // 北海道はさらに地域を選ばせる
                    if (getString(R.string.hokkaido).equals(record.description)) {
                        intent.putExtra("SELECTION_PREFECTURE", record);
                        intent.setClass(v.getContext(), G2630_PrefectureListHokkaido.class);
                    } else {
                        intent.putExtra("SELECTION_PREFECTURE", record);
                        intent.setClass(v.getContext(), G2630_PrefectureMap.class);
                    }
                    // Request code 263 is the one matched in onActivityResult.
                    startActivityForResult(intent, 263);
                }
            });
        }

        // Back returns RESULT_OK with the bar's current store, which the caller can take over.
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("SELECTION_STORE", barView.getStores());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        // Close returns result code 3, with TO_FINISH_CLASS naming G2020_SelectStore next to the
        // current store.
        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("SELECTION_STORE", barView.getStores());
                intent.putExtra("TO_FINISH_CLASS", G2020_SelectStore.class);
                setResult(3, intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is used here. Other codes, such as 3 from a child's close button, reach
        // only the superclass call above.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Masking keeps the low 16 bits, so 263 still matches when higher bits of the request code
        // are set.
        switch (requestCode & 0xFFFF) {
            case 263:
                // The child's store replaces the bar's, so a later back or close returns it.
                barView.setSelectStore((Stores) data.getSerializableExtra("SELECTION_STORE"));
                break;
        }
    }

}
