/*
 * Shows the welcab car-type picker: bindCarTypes fills the header, one cell per entry of a fixed
 * type-id-to-view map, and a notice dialog, then binds the shared bar view. Tapping a cell records
 * the type id in the session helper and opens G2525_CarClassWelcabActivity for result with that id
 * and its label. The header's left button ends the screen with the bar view's current cars as its
 * result. setContentView always inflates this screen's own layout, whatever id the caller passes.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2150_206X_BarView;

import app.util.AppUtils;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;

public class G2515_CarTypeWelcabActivity extends G2510_CarTypeActivity {
    /**
     * Maps type ids to cell view ids. LinkedHashMap keeps insertion order, so cells are bound in
     * the order written here, and the wrapper makes the map read-only once built.
     */
    private static final Map<String, Integer> carTypeViewIds = Collections
            .unmodifiableMap(new LinkedHashMap<String, Integer>() {
                {
                    put("1", R.id.g2515_item_1_1);
                    put("2", R.id.g2515_item_1_2);
                    // Key "5" goes to cell item_1_4 and key "4" to item_1_5, so cell placement
                    // does not follow numeric key order.
                    put("5", R.id.g2515_item_1_4);
                    put("4", R.id.g2515_item_1_5);
                    put("6", R.id.g2515_item_1_6);
                }
            });

    @Override
    protected void bindCarTypes() {
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_title)).setText(R.string.g2515_title);
        findViewById(R.id.view_header).findViewById(R.id.header_right_button).setVisibility(View.INVISIBLE);
        // Back returns RESULT_OK with the bar view's getCars() under SELECTION_CAR, so the caller
        // gets the current selection even when the user leaves by the header button.
        findViewById(R.id.view_header).findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent();
                intent.putExtra("SELECTION_CAR", ((G2150_206X_BarView)findViewById(R.id.g2150_206x_bar_layout)).getCars());
                G2515_CarTypeWelcabActivity.this.setResult(RESULT_OK, intent);
                G2515_CarTypeWelcabActivity.this.finish();
            }
        });

        final Map<String, String> carTypeImgMap2 = MasterDataSync.loadCarImageUrls();
        for (final Map.Entry<String, Integer> entry : carTypeViewIds.entrySet()) {
            final String carTypeId = entry.getKey();
            final int carTypeViewId = entry.getValue();
            // The label is looked up with the same string key, and this name is later passed to
            // the class screen as CAR_TYPE_NAME.
            final String carTypeName = (String) ToyoRentaApplication.getInstance().getTypeLabels().get(carTypeId);
            final View clickArea = findViewById(carTypeViewId);
            ((TextView) clickArea.findViewById(R.id.cell_title)).setText(carTypeName);

            final ImageView icon = clickArea.findViewById(R.id.cell_icon);
            // The icon is made visible only in onSuccess. On error nothing is done, so the icon
            // keeps whatever visibility the layout gave it.
            AppUtils.loadImageWithCallback(carTypeImgMap2.get(carTypeId), icon, new Callback() {
                @Override
                public void onSuccess() {
                    icon.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception e) {

                }
            });

            clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(v.getContext(), G2525_CarClassWelcabActivity.class);
                    // welcabType must be stored before launching, because G2525 filters its
                    // classes by this session value, not by the extras. The id string is converted
                    // with AppUtils.toInteger.
                    ToyoRentaApplication.getInstance().sessionHelper.welcabType = AppUtils.toInteger(carTypeId);
                    intent.putExtra("CAR_TYPE_ID", carTypeId);
                    intent.putExtra("CAR_TYPE_NAME", carTypeName);

                    startActivityForResult(intent, 100);
                }
            });
        }

        ((TextView) findViewById(R.id.g2515_welcab_dialog).findViewById(R.id.dialog_message))
                .setText(R.string.g2515_welcab_dialog_message);
        findViewById(R.id.g2515_welcab_dialog).findViewById(R.id.dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.g2515_welcab_dialog).setVisibility(View.GONE);
            }
        });
        // The notice dialog is shown every time bindCarTypes runs and stays until its button hides
        // it with GONE.
        findViewById(R.id.g2515_welcab_dialog).setVisibility(View.VISIBLE);
        ((G2150_206X_BarView) findViewById(R.id.g2150_206x_bar_layout)).bindStoreOkFromStoreSelect(this, findViewById(R.id.g2515_tel_dialog));

    }

    @Override
    public void setContentView(int layoutResID) {
        // The layoutResID argument is ignored, so the parent's setContentView call inflates the
        // welcab layout instead.
        super.setContentView(R.layout.activity_g2515_car_type_welcab);
    }
}
