/*
 * Shows the reservation search form for a reservation handed in through the "RESERVE_DATA" intent
 * extra, and applies the results that child screens send back. onCreate clears the reservation
 * number and reloads the vehicle class from master data. It then publishes the reservation on the
 * application singleton and binds a ReserveFormPart to it. onActivityResult and the
 * "REQUEST_CODE_G2050_CHANGE" fragment-result listener pass each returned value to that form part.
 * The static dialog helpers can be called from other activities; showReserveDialog is the one that
 * opens this screen, and it passes the extra that onCreate reads.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentResultListener;

import app.base.BaseActivity;

import java.util.Calendar;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.parts.ReserveFormPart;

public class G2500_SearchActivity extends BaseActivity {
  private ReserveFormPart carSearchParts;
  private ReserveDatas reserveDatas;

  /**
   * Builds a two-button modal on the caller's activity. Cancel only closes it. Complete closes it
   * and starts this activity with reserveData under "RESERVE_DATA", the same key onCreate reads.
   */
  public static void showReserveDialog(
    final Activity activity, final ReserveDatas reserveData
  ) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    // With cancel disabled, the back key and taps outside do not close the modal, so only the two
    // buttons below can close it.
    builder.setCancelable(false);

    final View view =
      activity.getLayoutInflater().
          inflate(R.layout.layout_modal_light_with_two_actions, null);
    builder.setView(view);
    final AlertDialog dialog = builder.create();
    // The listeners are attached after show(), which works because the buttons are looked up on
    // the view that was already inflated and is held in this method.
    dialog.show();

    view.findViewById(R.id.btn_modal_cancel).
      setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dialog.dismiss();
      }
    });

    view.findViewById(R.id.btn_modal_complete).
      setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          dialog.dismiss();
          Intent i = new Intent(activity, G2500_SearchActivity.class);
          i.putExtra("RESERVE_DATA", reserveData);
          activity.startActivity(i);
        }
      });
  }

  /**
   * One-action modal with its title hidden and the welcab message as its text. The action button
   * opens the welcab page in the browser and closes the modal; btn_cancel only closes it.
   */
  public static void showWelcabDialog(
    final Activity activity
  ) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    builder.setCancelable(false);

    final View view =
      activity.getLayoutInflater().
        inflate(R.layout.layout_modal_light_with_one_action, null);

    builder.setView(view);

    ((TextView) view.findViewById(R.id.tv_modal_title)).
      setVisibility(View.GONE);

    ((TextView)view.findViewById(R.id.tv_modal_description)).
      setText(R.string.g2520_welcab_btn_message);

    final AlertDialog dialog = builder.create();

    dialog.show();

    view.findViewById(R.id.btn_action).
      setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // The path segment comes from the app_user_agent string resource and a fixed padid query
          // is appended, so the URL follows that resource.
          Uri uri =
            Uri.parse(
              "https://carhire.example/" + activity.getString(
                R.string.app_user_agent
              ) + "?padid=ag270_reserve_WelcabDialogue"
            );
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);

          activity.startActivity(intent);

          dialog.dismiss();
        }
      });

    view.findViewById(R.id.btn_cancel).
      setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          dialog.dismiss();
        }
      });
  }

  @Override protected void onActivityResult(
    int requestCode, int resultCode, Intent data
  ) {
    super.onActivityResult(requestCode, resultCode, data);

    // Cancelled results and result code 3 end here without touching the form. Every case below
    // reads its extras from data.
    if (resultCode == Activity.RESULT_CANCELED || resultCode == 3) {
      return;
    }

    // Each request code is tied to one child screen and its extra keys. R.id.layout_parts_search
    // is passed each time as the root view the form part updates.
    switch (requestCode) {
      case 201:
        carSearchParts.applyStores(
          findViewById(R.id.layout_parts_search), this,
          (Stores) data.getSerializableExtra("SELECTION_STORE")
        );

        // After the stores are applied, the condition views are redrawn so they match the updated
        // form.
        carSearchParts.updateConditionViews(
          findViewById(R.id.layout_parts_search)
        );
        break;
      case 200:
        Calendar pickUpCalendar = (Calendar) data.getSerializableExtra(
          "PICKUP_DATE"
        );
        Calendar returnCalendar = (Calendar) data.getSerializableExtra(
          "RETURN_DATE"
        );

        carSearchParts.updateDateViews(
          findViewById(R.id.layout_parts_search), pickUpCalendar, returnCalendar
        );
        break;
      case 202:
        carSearchParts.onCarSelected(
          this, findViewById(R.id.layout_parts_search),
          (Cars) data.getSerializableExtra("SELECTED_CAR_DATA"),
          (Classes) data.getSerializableExtra("SELECTION_CLASSES")
        );
        break;
      case 203:
        // 条件再設定
        carSearchParts.setConditionsFromStrings(
          findViewById(R.id.layout_parts_search),
          data.getStringExtra("SELECTION_SMOKE"),
          data.getStringExtra("SELECTION_DRIVE"),
          data.getStringExtra("SELECTION_TRANSMISSION"),
          data.getStringExtra("SELECTION_STUD_LESS")
        );

        // Only result code 220002 clears the class, the car and the welcab type, redraws the car
        // info and reopens the car type picker. Other results for request 203 only apply the four
        // conditions.
        if (resultCode == 220002) {
          reserveDatas.setClasses(null);
          reserveDatas.setCars(null);
          reserveDatas.welcabType = Cars.COLUMN_WELCAB_TYPES_NONE;

          // The car info is rebound before the picker starts, so the form already shows the
          // cleared car when the user returns.
          carSearchParts.bindCarInfo(findViewById(R.id.layout_parts_search));

          carSearchParts.startCarTypeActivity(this);
        }
        break;
      case 204:
        // If the extra is missing, the car count falls back to 1.
        carSearchParts.setCarCount(
          findViewById(R.id.layout_parts_search),
          data.getIntExtra("SELECTION_CAR_NUM", 1)
        );
        break;
      case 301:
        // Request 301 always opens the reserve web view with false. Request 302 opens it with true
        // unless the result code is 203, which goes to login instead.
        carSearchParts.startReserveWebView(this, false);
        break;
      case 302:
        if (resultCode == 203) {
          carSearchParts.startLoginActivity(this);
        } else {
          carSearchParts.startReserveWebView(this, true);
        }
        break;
      default:
        break;
    }
  }

  /**
   * onActivityResult and the fragment-result listener use reserveDatas and carSearchParts, so both
   * must be set here first.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    reserveDatas = (ReserveDatas) getIntent().getSerializableExtra(
      "RESERVE_DATA"
    );
    // 予約番号は破棄する
    reserveDatas.reservationNo = null;
    setContentView(R.layout.activity_g2500_search);

    ((TextView) findViewById(R.id.layout_header).findViewById(R.id.tv_app_title)).
      setText(R.string.g2500_reserve_btn_text);

    findViewById(R.id.layout_header).findViewById(R.id.btn_done).
      setVisibility(View.INVISIBLE);

    findViewById(R.id.layout_header).findViewById(R.id.btn_back).
      setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          finish();
        }
      });

    // The class is looked up again by classCode, which replaces the class carried in the
    // serialized extra.
    reserveDatas.setClasses(
      MasterDataSync.findClassByCode(reserveDatas.classCode)
    );

    if (reserveDatas.getClasses() == null) {
      // 車両クラスが見つからない場合、車両情報は持たない。
      reserveDatas.setCars(null);
    }

    // The same object is stored on the application singleton. G2510 reads its cars back through
    // getReserveDatas(), and G2520 reads its classes and conditions the same way.
    ToyoRentaApplication.getInstance().setReserveDatas(reserveDatas);

    carSearchParts = new ReserveFormPart();
    carSearchParts.bindViews(
      findViewById(R.id.layout_parts_search), this, reserveDatas, 0, 0
    );

    findViewById(R.id.layout_without_medal_notice).setVisibility(View.GONE);

    ((TextView) findViewById(R.id.layout_total_payment).
      findViewById(R.id.tv_item_name)).setText(R.string.g2500_welcab_name_chargedesc);

    ((TextView) findViewById(R.id.layout_total_payment).
      findViewById(R.id.tv_value_amount)).setText(R.string.g2500_welcab_carprice);

    ((TextView) findViewById(R.id.layout_shop_info_bill_preiod).
      findViewById(R.id.tv_value_amount)
    ).setGravity(Gravity.RIGHT);

    findViewById(R.id.btn_shop_info_rating).setVisibility(View.GONE);

    // The listener is tied to this activity's lifecycle. It reads the start and return times and
    // the start and return stores, and passes all four to updateReserveData in one call.
    getSupportFragmentManager().setFragmentResultListener(
      "REQUEST_CODE_G2050_CHANGE", this, new FragmentResultListener() {
        @Override public void onFragmentResult(
          String requestKey, Bundle result
        ) {
          Calendar pickUpCalendar =
            (Calendar) result.getSerializable("startDataTime");

          Calendar returnCalendar = (Calendar) result.getSerializable("returnDateTime");

          Stores pickupStores = (Stores) result.getSerializable("startStore");
          Stores returnStores = (Stores) result.getSerializable("returnStore");

          carSearchParts.updateReserveData(
            findViewById(R.id.layout_parts_search), pickUpCalendar, returnCalendar,
            pickupStores, returnStores,
            G2500_SearchActivity.this
          );
        }
      }
    );
  }
}
