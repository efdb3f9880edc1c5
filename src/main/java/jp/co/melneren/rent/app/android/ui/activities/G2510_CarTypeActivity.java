/*
 * Lets the user pick a car type, then opens G2520 for the chosen type. A static, ordered map links
 * each car type code to the view id of its row. bindCarTypes fills each row's label from the
 * application's code labels and loads its image, and a row click opens G2520 for result. onCreate
 * sets sessionHelper.car from the shared reservation before the header bar reads it.
 * onActivityResult redraws the bar after each successful return.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;

import app.base.ResultForwardActivity;

import app.dialog.TwoButtonDialog;

import app.util.AppUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2150_206X_BarView;

public class G2510_CarTypeActivity extends ResultForwardActivity {
  /**
   * Rows are set up in the map's insertion order. Each row's click sends CAR_TYPE_ID and
   * CAR_TYPE_NAME to G2520.
   */
  protected void bindCarTypes() {
    Map<String, String> carImageUrls = MasterDataSync.loadCarImageUrls();

    for (Map.Entry<String, Integer> entry :
      (Set<Map.Entry<String, Integer>>) carTypeViewIds.entrySet()) {
      String itemCarTypeId = entry.getKey();
      int itemViewId = entry.getValue();

      // The label comes from the application's code labels, looked up by the car type code that is
      // the map key.
      String itemCarTypeName =
        (String) ToyoRentaApplication.getInstance().getCodeLabels().get(itemCarTypeId);

      View view = findViewById(itemViewId);

      ((TextView) view.findViewById(R.id.tv_item_name)).
        setText(itemCarTypeName);

      final ImageView carImage = view.findViewById(R.id.iv_item_icon);

      // The icon becomes visible only when its image loads. onError does nothing, so after a
      // failure the icon keeps the visibility its layout gave it.
      Callback listener = new Callback() {
        @Override
        public void onError(Exception e) {

        }

        @Override
        public void onSuccess() {
          carImage.setVisibility(View.VISIBLE);
        }
      };

      String url = carImageUrls.get(itemCarTypeId);
      AppUtils.loadImageWithCallback(url, carImage, listener);

      // These final copies let the anonymous listener keep this row's values instead of the loop
      // variables.
      final String carTypeId = itemCarTypeId;
      final String carTypeName = itemCarTypeName;

      view.setOnClickListener(
        new View.OnClickListener() {
          public void onClick(View v) {
            Intent intent =
              new Intent(v.getContext(), G2520_CarClassActivity.class);

            // 車タイプ指定時はwelcab指定はなしとする
            ToyoRentaApplication.getInstance().sessionHelper.welcabType = Cars.COLUMN_WELCAB_TYPES_NONE;
            intent.putExtra("CAR_TYPE_ID", carTypeId);
            intent.putExtra("CAR_TYPE_NAME", carTypeName);

            // Request code 100. onActivityResult here does not check the request code, only
            // whether the result is RESULT_OK.
            startActivityForResult(intent, 100);
          }
        }
      );
    }

    // This runs after the loop, which already put a click listener on this same view for key "99".
    // It replaces that listener, so the welcab row opens this dialog instead of G2520.
    findViewById(R.id.layout_welcab_item_link).
      setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          final TwoButtonDialog dialog = new TwoButtonDialog();
          dialog.message = getString(R.string.g2520_welcab_btn_message);

          // Only the first button is given a listener here. It opens the same welcab URL as
          // G2500.showWelcabDialog and then closes the dialog.
          dialog.firstButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Uri uri =
                Uri.parse(
                  "https://carhire.example/" + getString(
                    R.string.app_user_agent
                  ) + "?padid=ag270_reserve_WelcabDialogue"
                );
              Intent intent = new Intent(Intent.ACTION_VIEW, uri);

              startActivity(intent);

              dialog.dismiss();
            }
          };

          dialog.
            show(getSupportFragmentManager(), "showWelcabWebReserveDialog");
        }
      });
  }

  /**
   * The map is a raw type whose entries keep insertion order. Keys are car type codes and values
   * are row view ids; "99" is the welcab row and "0" comes last.
   */
  private static final Map carTypeViewIds = Collections.unmodifiableMap(
    new LinkedHashMap() { {
      put("2", R.id.layout_car_type_commercial);
      put("3", R.id.layout_car_type_light);
      put("4", R.id.layout_car_type_oneboxs);
      put("5", R.id.layout_car_type_truck);
      put("6", R.id.layout_car_type_van);
      put("7", R.id.layout_car_type_minivan);
      put("8", R.id.to_g_2510_camper_car_01);
      put("99", R.id.layout_welcab_item_link);
      put("0", R.id.layout_car_type_other);
    } }
  );

  @Override
  protected void onActivityResult(
    int requestCode, int resultCode, Intent data
  ) {
    super.onActivityResult(requestCode, resultCode, data);

    // Any result other than RESULT_OK leaves the header bar as it is.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }

    // ヘッダーの設定店をセット
    ((G2150_206X_BarView) findViewById(R.id.layout_parts_with_bar)).
        setSelectStore(
          ToyoRentaApplication.getInstance().sessionHelper.car
        );
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_g2510_car_type);
    // Callers pass IS_FROM_G1210 as true to hide the bottom entry; it defaults to false.
    if (getIntent().getBooleanExtra(
      "IS_FROM_G1210", false
    )) {
      // from G1210, Not display bottom select button.
      findViewById(R.id.layout_next_page_entry).setVisibility(View.GONE);
    }

    // Seeded from the reservation before the header below reads sessionHelper.car.
    ToyoRentaApplication.getInstance().sessionHelper.car =
      ToyoRentaApplication.getInstance().getReserveDatas().getCars();

    // ヘッダーの設定を行う
    ((G2150_206X_BarView) findViewById(R.id.layout_parts_with_bar)).
      setSelectStore(
        ToyoRentaApplication.getInstance().sessionHelper.car
      );
    ((G2150_206X_BarView) findViewById(R.id.layout_parts_with_bar)).
      setClasses(
        ToyoRentaApplication.getInstance().sessionHelper.carClass
      );
    ((G2150_206X_BarView) findViewById(R.id.layout_parts_with_bar)).
      bindStoreOkFromStoreSelect(
        this, findViewById(R.id.layout_store_narrow_button)
      );

    ((TextView)findViewById(R.id.layout_header).findViewById(R.id.tv_app_title)).
      setText(R.string.g2510_header_btn_changecar);

    findViewById(R.id.layout_header).findViewById(R.id.btn_done).
      setVisibility(View.INVISIBLE);

    findViewById(R.id.layout_header).findViewById(R.id.btn_back).
      setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });

    // bindCarTypes runs last, once the content view and the header exist.
    bindCarTypes();
  }
}
