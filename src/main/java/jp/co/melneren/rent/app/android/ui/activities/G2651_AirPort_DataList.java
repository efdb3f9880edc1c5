/*
 * Shows the second level of the airport picker for the region passed in SELECTION_AIRPORT_REGION.
 * It loads the region's airports as LocalArea rows, then fetches the low-rank records whose ids
 * match those airports' prefecture codes. These are laid out as a grouped list: one header per
 * prefecture, followed by its airports. Tapping an airport opens G2655_AirPortSelectStore with the
 * region, prefecture name, airport and the carried selection context. The store bar, the 263
 * result path and the two exit texts behave as on the region screen.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.ResultForwardActivity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.ReserveQueries;
import jp.co.melneren.rent.app.android.db.models.LocalArea;
import jp.co.melneren.rent.app.android.db.models.RankedRecord;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_206X_BarView;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;

/**
 * G2651_AirPort_DataList Class
 */
public class G2651_AirPort_DataList extends ResultForwardActivity {

    /**
     * Origin of the selection, read from SELECTION_FLAG; it is forwarded to the store screen and
     * decides the bar's visibility.
     */
    private G2020_SelectStore.SelectionFlag selectFlag;

    /**
     * Holds the selected store that every forward and exit intent carries; onCreate sets it before
     * any handler can fire.
     */
    private G2020_206X_BarView barView;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 店舗選択でのアクティビティからの呼び出し且つ結果がOkの場合
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Masks to the low 16 bits so a fragment-tagged 263 still matches; other requests and
        // non-OK results leave the bar unchanged.
        if ((requestCode & 0xffff) != 263) {
            return;
        }
        // The store chosen on the store screen replaces the bar's store, so the exit buttons
        // return it.
        barView.setSelectStore((Stores) data.getSerializableExtra("SELECTION_STORE"));
    }

    /*
     * (非 Javadoc)
     * 
     * @see app.base.ResultForwardActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g2020_selectstore);

        // Must be present, because the equals call below dereferences it.
        selectFlag = (G2020_SelectStore.SelectionFlag) this.getIntent().getSerializableExtra("SELECTION_FLAG");

        // バーと画像表示
        View v = findViewById(R.id.g2020_asp_b_layout);
        v.setVisibility(View.VISIBLE);
        final G2020_SelectStore.StoreSelectType storeSelectType =
                (G2020_SelectStore.StoreSelectType) this.getIntent().getSerializableExtra(
                        "SELECTION_STORE_TYPE");

        barView = (G2020_206X_BarView) findViewById(R.id.g2020_asp_barLayout);
        barView.setSelectStore((Stores) this.getIntent().getSerializableExtra("SELECTION_STORE"));
        barView.setStoreSelectState(storeSelectType);
        barView.setTargetDate((ReserveDatas) this.getIntent()
                .getSerializableExtra("RESERVE_DATA"));
        // 予約からのみ、バーが表示される。
        if (!selectFlag.equals(G2020_SelectStore.SelectionFlag.Reserve)) {
            // Only the Reserve flow shows the bar; it stays populated when hidden.
            barView.setVisibility(View.GONE);
        }
        // ここまでバーと画像表示

        final RankedRecord airportRegord =
                (RankedRecord) getIntent().getSerializableExtra("SELECTION_AIRPORT_REGION");

        // The region record must be present, since its label and rank feed this query; the
        // returned order fixes the order of airports under each prefecture header.
        List<LocalArea> airportDataRecord =
                ReserveQueries.listOrderedByStore(
                        airportRegord.label, airportRegord.rank);

        List<String> searchId = new ArrayList<String>();
        List<String> searchId2 = new ArrayList<String>(new LinkedHashSet<String>(searchId));

        // 地域内の空港の都道府県コード
        for (int t = 0; t < airportDataRecord.size(); t++) {
            // One code is added per airport, so two airports in one prefecture add that code
            // twice, e.g. codes A, A, B give [A, A, B].
            searchId2.add(airportDataRecord.get(t).airportPrefCode);
        }

        // These low-rank records become the prefecture headers; a prefecture with no airport in
        // this region is never requested.
        List<RankedRecord> airportRegionRegord =
                ReserveQueries.listByIdsIn(
                        RankedRecord.RANK_LOW, searchId2);

        // タブ
        TextView tabText = (TextView) findViewById(R.id.g2020_asp_savedStore);
        // The tab shows the region's own description instead of a fixed string.
        tabText.setText(airportRegord.description);
        TextView tabTextRight = (TextView) findViewById(R.id.g2020_asp_rightText);
        tabTextRight.setText(R.string.g0700_cancel);
        TextView v3 = (TextView) findViewById(R.id.g2020_asp_leftText);
        v3.setText(R.string.g0700_ok);

        // 地域のリスト表示領域を取得
        LinearLayout l = (LinearLayout) findViewById(R.id.g2020_asp_arealist_layout);

        List<String> cityList = new ArrayList<String>();
        cityList.clear();
        // d numbers airport rows across the whole list and does not restart per prefecture, so
        // with two prefectures of 2 and 1 airports the ids are 0, 1, 2; headers get no id.
        int d = 0;
        // 都道府県単位
        for (int i = 0; i < airportRegionRegord.size(); i++) {

            final RankedRecord a = airportRegionRegord.get(i);

            RelativeLayout language = (RelativeLayout) getLayoutInflater()
                    .inflate(R.layout.g2020_listrow4, null);

            TextView t = (TextView) language.findViewById(R.id.g2020_asp_storelist_row2);
            t.setText(a.description);

            // The header row has no listener, so only airport rows are tappable.
            l.addView(language);

            // 地域内の空港情報
            for (int k = 0; k < airportDataRecord.size(); k++) {

                final LocalArea b = airportDataRecord.get(k);
                // 一致した都道府県コードのときに空港名を表示
                if (a.label.equals(b.airportPrefCode)) {
                    // The header was already added to l, so the variable can be reused for the
                    // airport row.
                    language = (RelativeLayout) getLayoutInflater()
                            .inflate(R.layout.g2020_listrow, null);

                    t = (TextView) language.findViewById(R.id.g2020_asp_storelist_row1);
                    t.setText(b.name);
                    cityList.add(b.name);

                    l.addView(language);
                    getLayoutInflater()
                            .inflate(R.layout.g2020_listrow2, l);

                    // 項目にＩＤを設定する
                    language.setId(d);
                    d++;

                    // Each listener captures this pair's final a and b, so a tap forwards its own
                    // prefecture and airport.
                    language.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(final View vc) {

                            Intent intent = new Intent();
                            // 戻り値「区分」
                            intent.putExtra("SELECTION_FLAG", selectFlag);
                            // 戻り値「選択店舗」
                            intent.putExtra("SELECTION_STORE", barView.getStores());
                            // 戻り値「空港地域」
                            intent.putExtra("SELECTION_AIRPORT_REGION", a);
                            // 戻り値「都道府県」
                            intent.putExtra("SELECTION_AIRPORT_CITY", a.description);
                            // 戻り値「空港」
                            intent.putExtra("SELECTION_AIRPORT_NAME", b);
                            intent.putExtra("SELECTION_STORE_TYPE", storeSelectType);
                            intent.putExtra("RESERVE_DATA", (ReserveDatas) getIntent()
                                    .getSerializableExtra("RESERVE_DATA"));
                            Class<?> c = G2655_AirPortSelectStore.class;

                            intent.setClass(vc.getContext(), c);

                            // The same code onActivityResult filters on, so the store chosen
                            // downstream updates this screen's bar.
                            startActivityForResult(intent, 263);
                        }

                    });
                }
            }
        }

        // 「選択」ボタン押下（空港選択）
        TextView touchButton = (TextView) findViewById(R.id.g2020_asp_rightText);
        touchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent();
                // 戻り値「店舗」
                intent.putExtra("SELECTION_STORE", barView.getStores());
                // Returns the bar's current store, which may have been updated by the store
                // screen.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // 「戻る」ボタン押下（エリア選択）
        TextView leftText = (TextView) findViewById(R.id.g2020_asp_leftText);
        leftText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent();
                // 戻り値「店舗」
                intent.putExtra("SELECTION_STORE", barView.getStores());
                intent.putExtra("TO_FINISH_CLASS", G2020_SelectStore.class);
                // Code 3 is neither RESULT_OK nor RESULT_CANCELED; the receiver interprets it
                // together with TO_FINISH_CLASS.
                setResult(3, intent);
                finish();
            }
        });
    }
}
