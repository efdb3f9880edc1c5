/*
 * Shows the first level of an airport picker: every top-rank RankedRecord becomes a tappable
 * region row, and a tap opens G2651_AirPort_DataList with that region plus the selection context
 * copied from this screen's Intent. A G2020_206X_BarView holds the currently chosen store. When a
 * child returns RESULT_OK for request 263, the bar takes the returned store, so both bottom texts
 * hand the latest store back to the caller. The right text finishes with RESULT_OK; the left
 * finishes with result code 3 and TO_FINISH_CLASS set to G2020_SelectStore.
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

import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.ReserveQueries;
import jp.co.melneren.rent.app.android.db.models.RankedRecord;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_206X_BarView;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;

/**
 * G2650_AirPort_RegionList class
 */
public class G2650_AirPort_RegionList extends ResultForwardActivity {

    /**
     * Origin of the selection, read from SELECTION_FLAG; it is forwarded unchanged to the next
     * screen and decides whether the bar is shown.
     */
    private G2020_SelectStore.SelectionFlag selectFlag;

    /**
     * Holds the selected store; its getStores() value is what every forward and exit intent
     * carries, so it must be set in onCreate before any handler can run.
     */
    private G2020_206X_BarView barView;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 店舗選択でのアクティビティからの呼び出し且つ結果がOkの場合
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Only the low 16 bits are compared, so a 263 whose upper bits were set by a
        // fragment-started request still matches; any other request leaves the bar untouched.
        if ((requestCode & 0xffff) != 263) {
            return;
        }
        // Replacing the bar's store here means a later button press returns the store the child
        // chose, not the one this screen opened with.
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

        // 遷移元Activityからの値を取得
        selectFlag = (G2020_SelectStore.SelectionFlag) this.getIntent().getSerializableExtra("SELECTION_FLAG");

        // バーと画像表示
        View v = findViewById(R.id.g2020_asp_b_layout);
        v.setVisibility(View.VISIBLE);
        final G2020_SelectStore.StoreSelectType storeSelectType =
                (G2020_SelectStore.StoreSelectType) this.getIntent().getSerializableExtra(
                        "SELECTION_STORE_TYPE");

        barView = (G2020_206X_BarView) findViewById(R.id.g2020_asp_barLayout);
        // The bar is filled before the visibility check, so it still holds the store when hidden,
        // and the click handlers read it either way.
        barView.setSelectStore((Stores) this.getIntent().getSerializableExtra("SELECTION_STORE"));
        barView.setStoreSelectState(storeSelectType);
        barView.setTargetDate((ReserveDatas) this.getIntent()
                .getSerializableExtra("RESERVE_DATA"));

        // 予約からのみ、バーが表示される。
        if (!selectFlag.equals(G2020_SelectStore.SelectionFlag.Reserve)) {
            barView.setVisibility(View.GONE);
        }
        // ここまでバーと画像表示

        // タブ
        TextView tabText = (TextView) findViewById(R.id.g2020_asp_savedStore);
        tabText.setText(R.string.g2650_air_port);
        TextView tabTextRight = (TextView) findViewById(R.id.g2020_asp_rightText);
        tabTextRight.setText(R.string.g0700_cancel);
        TextView v3 = (TextView) findViewById(R.id.g2020_asp_leftText);
        v3.setText(R.string.g0700_ok);

        // Each top-rank record becomes one region row, in the order the query returns them.
        List<RankedRecord> airportRegionRegord =
                ReserveQueries.listById(RankedRecord.RANK_TOP);

        // 地域のリスト表示領域を取得
        LinearLayout l = (LinearLayout) findViewById(R.id.g2020_asp_arealist_layout);

        for (int i = 0; i < airportRegionRegord.size(); i++) {
            final RankedRecord a = airportRegionRegord.get(i);

            // The row is inflated without a parent and added by hand so its reference stays
            // available for setId and the listener; the divider below is attached straight to l by
            // passing l to inflate.
            RelativeLayout language = (RelativeLayout) getLayoutInflater()
                    .inflate(R.layout.g2020_listrow, null);
            TextView t = (TextView) language.findViewById(R.id.g2020_asp_storelist_row1);
            t.setText(a.description);

            l.addView(language);

            //仕切り線が付いてる項目を追加
            getLayoutInflater()
                    .inflate(R.layout.g2020_listrow2, l);

            // 項目にＩＤを設定する
            language.setId(i);

            // Each handler captures its own final record a, so every row forwards its own region.
            language.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View vc) {

                    Intent intent = new Intent();
                    intent.putExtra("SELECTION_FLAG", selectFlag);
                    intent.putExtra("SELECTION_STORE", barView.getStores());
                    intent.putExtra("SELECTION_AIRPORT_REGION", a);
                    intent.putExtra("SELECTION_STORE_TYPE", storeSelectType);
                    // Reserve data is read again from this screen's Intent at click time and
                    // passed through unchanged.
                    intent.putExtra("RESERVE_DATA", (ReserveDatas) getIntent()
                            .getSerializableExtra("RESERVE_DATA"));
                    Class<?> c = G2651_AirPort_DataList.class;
                    intent.setClass(vc.getContext(), c);

                    // This is the same request code that onActivityResult filters on, which is how
                    // the chosen store comes back.
                    startActivityForResult(intent, 263);
                }
            });
        }

        // 「選択」ボタン押下（空港選択）
        TextView touchButton = (TextView) findViewById(R.id.g2020_asp_rightText);
        touchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {

                Intent intent = new Intent();
                // 戻り値「店舗」
                intent.putExtra("SELECTION_STORE", barView.getStores());
                // Returns whatever store the bar holds now, possibly one set by a child screen.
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
                // Code 3 is neither RESULT_OK nor RESULT_CANCELED; the receiving activity
                // interprets it together with TO_FINISH_CLASS.
                setResult(3, intent);
                finish();
            }
        });
    }
}
