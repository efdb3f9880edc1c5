/*
 * Lists the vehicle classes of one car type and shows notes on mileage and payment. loadCarClasses
 * filters the master data by the CAR_TYPE_ID extra and by the shared reservation's 4WD and
 * transmission conditions. onCreate orders the online-reservable classes first, then adds one
 * ClassDetailFragment per class to one of two containers in a single transaction. A mileage
 * request is sent through classDataListener; when it returns a positive count, the mileage card
 * shows a styled message. If no class matches, a message panel is shown and its close button ends
 * the screen.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.mileage.MileageResponse;

import app.net.ApiErrorHandler;

import app.util.AppUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.base.ResultForwardActivity;

import java.util.ArrayList;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.CarInfoBusiness;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2150_206X_BarView;
import jp.co.melneren.rent.app.android.views.ClassDetailFragment;

public class G2520_CarClassActivity extends ResultForwardActivity {
  protected List<Classes> carClasses;
  protected String carTypeName;
  protected boolean useAlternateLayout = false;
  /**
   * The handler is built in the field initializer and takes this activity. Its response is cast to
   * MileageResponse and passed on to showCountMessage.
   */
  private ApiErrorHandler classDataListener =
    new ApiErrorHandler(this) {
      @Override
      public void onResponse2(
        int requestCode, Object response
      ) {
        MileageResponse res = (MileageResponse) response;

        showCountMessage(requestCode, res);
      }

      public void showCountMessage(
        int requestCode, MileageResponse res
      ) {
        // The count arrives as a string; a non-numeric value makes parseInt throw
        // NumberFormatException. Mileage is 50 per count, so a count of 3 gives 150, and both
        // numbers are formatted into the message.
        int count = Integer.parseInt(res.data.count);

        // A count of zero or less leaves the card hidden, as onCreate set it.
        if (count > 0) {
          SpannableStringBuilder b = new SpannableStringBuilder();
          int mileage = count * 50;
          String c =
            G2520_CarClassActivity.this.
              getString(R.string.app_reservation_mileage_count, count, mileage);

          // The badge text is found inside the full message, and the span runs from there for the
          // length of the badge's AppUtils.normalize form.
          int start =
            c.indexOf(
              G2520_CarClassActivity.this.
                getString(R.string.app_reservation_mileage_badge, count)
            );

          int end =
            start + AppUtils.normalize(
              G2520_CarClassActivity.this.
                getString(R.string.app_reservation_mileage_badge, count)
            ).length();

          b.append(c);
          b = AppUtils.applySpanStyle(
            G2520_CarClassActivity.this, b, start, end,
            R.style.TextMediumDarkGray
          );

          // A second span styles the "plus" text that is formatted with the mileage value, found
          // in the full message the same way.
          int start2 =
            c.indexOf(
              G2520_CarClassActivity.this.
                getString(R.string.app_reservation_mileage_badge_plus, mileage)
            );

          int end2 =
            start2 + G2520_CarClassActivity.this.
              getString(R.string.app_reservation_mileage_badge_plus, mileage).
              length();

          b = AppUtils.applySpanStyle(
            G2520_CarClassActivity.this, b, start2,
            end2, R.style.TextMediumDarkGray
          );

          ((TextView) G2520_CarClassActivity.this.findViewById(R.id.mileages_card).
            findViewById(R.id.tv_item_name)).setText(b);

          G2520_CarClassActivity.this.findViewById(R.id.mileages_card).
            setVisibility(View.VISIBLE);
        }
      }
    }.suppressProgress();

  private String getCarTypeId() {
    return getIntent().getStringExtra("CAR_TYPE_ID");
  }

  /**
   * The notice is built from payment text 1 (with the credit card message), a link from text 3,
   * then texts 4 to 7. Only the text 3 part can be clicked, and it opens g2510_text_payment4_url
   * in a browser dialog. append adds to any text the TextView already has. LinkMovementMethod is
   * what lets the ClickableSpan receive taps.
   */
  protected void setupPaymentNotice() {
    SpannableStringBuilder ssb = new SpannableStringBuilder();

    String creditCardPayMsg =
      getString(
        R.string.g2510_text_payment1, Classes.getCreditCardPayMsg()
      );

    String textPayment3 = getString(R.string.g2510_text_payment3);
    String textPayment4 = getString(R.string.g2510_text_payment4);
    String textPayment5 = getString(R.string.g2510_text_payment5);
    String textPayment6 = getString(R.string.g2510_text_payment6);
    String textPayment7 = getString(R.string.g2510_text_payment7);

    ssb.append(creditCardPayMsg);

    SpannableStringBuilder ssbLink = new SpannableStringBuilder();
    ssbLink.append(textPayment3);
    ssbLink.setSpan(
      new ClickableSpan() {
        @Override
        public void onClick(View widget) {
          Uri uri = Uri.parse(getString(R.string.g2510_text_payment4_url));
          AppUtils.showBrowserDialog(G2520_CarClassActivity.this, uri);
        }
      }, 0, textPayment3.length(),
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    );

    ssb.append(ssbLink);
    ssb.append(textPayment4);
    ssb.append(textPayment5);
    ssb.append(textPayment6);
    ssb.append(textPayment7);

    TextView tvPaymentNotice =
      (TextView) findViewById(R.id.tv_payment_notice);

    tvPaymentNotice.append(ssb);
    tvPaymentNotice.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * Loads the classes for CAR_TYPE_ID filtered by drive and transmission. is4wd is true only for
   * "1", isMt only for "2".
   */
  protected void loadCarClasses() {
    String carTypeId = getCarTypeId();

    // carTypeName is stored here for setupHeader, so loadCarClasses must run before it.
    carTypeName = getIntent().getStringExtra("CAR_TYPE_NAME");

    ReserveDatas reserveDatas =
      ToyoRentaApplication.getInstance().getReserveDatas();

    boolean is4wd =
      reserveDatas.getConditionFourwdString().equals("1");

    boolean isMt =
      reserveDatas.getConditionAtString().equals("2");

    // CAR_TYPE_ID is parsed as an int. The ids sent by G2510 are all numeric strings.
    carClasses =
      MasterDataSync.
      queryClassesByFilter(
        Integer.parseInt(carTypeId), is4wd, isMt
      );
  }

  protected void setupHeader() {
    ((TextView) findViewById(R.id.layout_header).
      findViewById(R.id.tv_app_title)).setText(carTypeName);

    findViewById(R.id.layout_header).
      findViewById(R.id.btn_back).setVisibility(View.VISIBLE);

    findViewById(R.id.layout_header).
      findViewById(R.id.btn_back).setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Back sets RESULT_OK, which makes the calling G2510 redraw its header bar when this
          // screen closes.
          setResult(RESULT_OK);
          finish();
        }
      }
    );

    findViewById(R.id.layout_header).
      findViewById(R.id.btn_done).setVisibility(View.INVISIBLE);
  }

  @Override
  protected void onActivityResult(
    int requestCode, int resultCode, Intent data
  ) {
    super.onActivityResult(requestCode, resultCode, data);

    // Any result other than RESULT_OK leaves the bar unchanged. RESULT_OK redraws both the car and
    // the class from sessionHelper.
    if (resultCode != Activity.RESULT_OK) {
      return;
    }

    ((G2150_206X_BarView) findViewById(R.id.layout_parts_with_bar)).
      setSelectStore(
        ToyoRentaApplication.getInstance().sessionHelper.car
      );

    ((G2150_206X_BarView) findViewById(R.id.layout_parts_with_bar)).setClasses(
      ToyoRentaApplication.getInstance().sessionHelper.carClass
    );
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_g2520_car_class);

    // This sets carClasses and carTypeName, which the rest of onCreate and setupHeader read.
    loadCarClasses();

    ReserveDatas reserveData =
      ToyoRentaApplication.getInstance().getReserveDatas();

    ((G2150_206X_BarView) findViewById(R.id.layout_parts_with_bar)).
      setSelectStore(
        ToyoRentaApplication.getInstance().sessionHelper.car
      );
    ((G2150_206X_BarView) findViewById(R.id.layout_parts_with_bar)).
      setClasses(
        reserveData.getClasses()
      );

    ((G2150_206X_BarView) findViewById(R.id.layout_parts_with_bar)).
      bindStoreOkFromStoreSelect(
        this, findViewById(R.id.layout_store_density_button)
      );

    findViewById(R.id.layout_note_for_welcab).
      setVisibility(View.GONE);

    ((TextView) findViewById(R.id.tv_permission)).
      setText(getString(R.string.g2520_welcab_text_button1));

    ((TextView) findViewById(R.id.tv_onsite_payment)).
      setText(getString(R.string.g2520_welcab_text_button2));

    findViewById(R.id.layout_copyright_mark_welcab).
      setVisibility(View.GONE);

    setupHeader();

    // The card stays hidden unless classDataListener later receives a positive count.
    findViewById(R.id.mileages_card).setVisibility(View.GONE);

    CarInfoBusiness.fetchMileInfo(this, classDataListener);

    ((TextView) findViewById(R.id.layout_notice_unable_stud_less_vehicles).
      findViewById(R.id.tv_item_name)
    ).setText(R.string.g2520_notification_bullet_point6);

    findViewById(R.id.layout_notice_unable_stud_less_vehicles).
      findViewById(R.id.layout_attention_point).setVisibility(View.VISIBLE);

    // Classes are split by onlineReserveFlg, keeping their order within each group, and the same
    // list object is then refilled with online classes first.
    List<Classes> onlineClasses = new ArrayList<>();
    List<Classes> offlineClasses = new ArrayList<>();

    for (Classes carClass : carClasses) {
      if (!carClass.onlineReserveFlg) {
        offlineClasses.add(carClass);
      } else {
        onlineClasses.add(carClass);
      }
    }

    carClasses.clear();

    carClasses.addAll(onlineClasses);
    carClasses.addAll(offlineClasses);

    // Without offline classes, the on-site payment label and both offline-list views are hidden.
    if (offlineClasses.size() == 0) {
      findViewById(R.id.tv_onsite_payment).setVisibility(View.GONE);
      findViewById(R.id.layout_list_of_real_time_cars).setVisibility(View.GONE);
      findViewById(R.id.list_of_real_time_cars).
        setVisibility(View.GONE);
    }

    // All fragments are added in one transaction and committed once after the loop.
    FragmentTransaction t = getSupportFragmentManager().beginTransaction();

    for (Classes carClass : carClasses) {
      ClassDetailFragment f =
        ClassDetailFragment.
          newInstance(carClass, useAlternateLayout);

      View dividerView = new View(this);

      dividerView.setLayoutParams(
        new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, 1
        )
      );

      dividerView.setBackgroundColor(
        ContextCompat.
          getColor(ToyoRentaApplication.getContext(), R.color.darkGray)
      );

      // Offline classes go into list_of_real_time_cars and online classes go into list_of_cars.
      if (!carClass.onlineReserveFlg) {
        t.add(R.id.list_of_real_time_cars, f);
      } else {
        t.add(R.id.list_of_cars, f);
      }
    }

    t.commit();

    setupPaymentNotice();

    // With no classes, the message panel is shown with an empty title. Its close button hides the
    // panel and finishes the activity.
    if (carClasses == null || carClasses.size() == 0) {
      final View noClassView = findViewById(R.id.layout_green_message);

      ((TextView) noClassView.findViewById(R.id.tv_modal_title)).setText("");

      ((TextView) noClassView.findViewById(R.id.tv_modal_description)).
        setText(R.string.app_no_car_class);

      noClassView.findViewById(R.id.btn_close).
        setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          noClassView.setVisibility(View.GONE);

          finish();
        }
      });

      noClassView.setVisibility(View.VISIBLE);
    }
  }
}
