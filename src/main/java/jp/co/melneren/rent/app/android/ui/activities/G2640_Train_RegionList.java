/*
 * Shows the bullet-train regions from SeasonPeriodRow.getShinkansenAreas as rows, one per region,
 * above a footer with back and next buttons. Tapping a region opens the route list for it, passing
 * on the selection mode, the bar's current store, the store type and the reservation data from
 * this screen's own intent. A store returned with RESULT_OK from that chain replaces the store
 * shown in the bar. Back returns the bar's store with RESULT_OK, and next returns it with result
 * code 3.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.ResultForwardActivity;

import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.db.models.RankedRecord;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.SeasonPeriodRow;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_206X_BarView;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;

public class G2640_Train_RegionList extends ResultForwardActivity {
  private G2020_206X_BarView barView;
  private G2020_SelectStore.SelectionFlag selectionFlag;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_g2640_train_region_list);

    selectionFlag = (G2020_SelectStore.SelectionFlag) getIntent().getSerializableExtra(
        "SELECTION_FLAG");

    // Unlike the prefecture screen, the footer is shown in every mode here.
    findViewById(R.id.layout_reserve_next).setVisibility(View.VISIBLE);

    final G2020_SelectStore.StoreSelectType storeType =
        (G2020_SelectStore.StoreSelectType) getIntent().getSerializableExtra(
            "SELECTION_STORE_TYPE");

    barView = (G2020_206X_BarView) findViewById(R.id.libe_bar_view);
    barView.setSelectStore((Stores) getIntent().getSerializableExtra("SELECTION_STORE"));
    barView.setStoreSelectState(storeType);
    barView.setTargetDate(
        (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA"));

    // The bar is shown only in Reserve mode.
    if (!selectionFlag.equals(G2020_SelectStore.SelectionFlag.Reserve)) {
      barView.setVisibility(View.GONE);
    }

    ((TextView) findViewById(R.id.prefecture_title)).setText(R.string.bullet_train_region);
    ((TextView) findViewById(R.id.back)).setText(R.string.back_button);
    ((TextView) findViewById(R.id.next)).setText(R.string.decision_button);

    List<RankedRecord> regions = SeasonPeriodRow.getShinkansenAreas();
    ViewGroup insertPoint = findViewById(R.id.bar_list);

    // Each region adds one row and then a 1dp gap, and the row's view id is set to its list index.
    for (int i = 0; i < regions.size(); i++) {
      final RankedRecord region = regions.get(i);
      RelativeLayout innerBar =
          (RelativeLayout) getLayoutInflater().inflate(R.layout.list_row_transition, null);

      ((TextView) innerBar.findViewById(R.id.transition_text))
          .setText(region.description);

      insertPoint.addView(innerBar);

      getLayoutInflater().inflate(R.layout.list_vertical_gap_1dp, insertPoint);

      innerBar.setId(i);
      // Each click reads the bar's store at that moment, so a store picked further down the chain
      // and returned here is the one passed on.
      innerBar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent();
          intent.putExtra("SELECTION_FLAG", getSelectionFlag());

          intent.putExtra("SELECTION_STORE", getBarView().getStores());

          intent.putExtra("SELECTION_TRAIN_REGION", region);

          intent.putExtra("SELECTION_STORE_TYPE", storeType);

          intent.putExtra("RESERVE_DATA",
              (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA")
          );

          intent.setClass(v.getContext(), G2641_Train_RouteList.class);

          // The route list's result returns here under request code 263.
          startActivityForResult(intent, 263);
        }
      });
    }

    // Back returns RESULT_OK with the bar's current store.
    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("SELECTION_STORE",
            barView.getStores());

        setResult(RESULT_OK, intent);
        finish();
      }
    });

    // Next returns result code 3, not RESULT_OK, with the G2020_SelectStore class under
    // TO_FINISH_CLASS.
    findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent();
        intent.putExtra("SELECTION_STORE", barView.getStores());

        intent.putExtra("TO_FINISH_CLASS",
            G2020_SelectStore.class);
        setResult(3, intent);

        finish();
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only the low 16 bits of the request code are compared with 263; any other result is ignored.
    if (resultCode == RESULT_OK &&
        (requestCode & 0xffff) == 263) {
      barView.setSelectStore(
          (Stores) data.getSerializableExtra("SELECTION_STORE"));
    }
  }

  private G2020_SelectStore.SelectionFlag getSelectionFlag() {
    return selectionFlag;
  }

  private G2020_206X_BarView getBarView() {
    return barView;
  }
}
