/*
 * Shows one past reservation as a read-only screen. onCreate takes the ReserveDatas passed in the
 * intent, swaps it for the stored record with the same reservation number when one exists, and
 * loads user data if it is missing. bindViews then writes every section into the layout: dates and
 * stores, car and its options, equipment, fees, discount, payment, miles and user. The reserveData
 * field is the only state shared between onCreate, bindViews and buildChildSeatText. It must be
 * resolved before bindViews runs. The header's left button, which closes the screen, is the only
 * action.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.entity.PaymentData;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.MessageMaster;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;

import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;

import org.apache.commons.lang3.BooleanUtils;

import app.base.BaseActivity;

import app.util.AppUtils;

import jp.co.melneren.rent.app.android.logic.MasterDataSync;


/**
 * 過去予約確認画面（予約履歴の予約）
 */
public class G1250_ReserveConfrimDetailPastActivity extends BaseActivity {

    /**
     * Reservation being shown; set in onCreate, then read by bindViews and buildChildSeatText, and
     * bindViews also replaces its paymentData with one built from preferences.
     */
    private ReserveDatas reserveData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because every view it fills is found with
        // findViewById on this layout.
        setContentView(R.layout.activity_g1250_reserve_confrim_past);
        // The intent has to carry a ReserveDatas under "RESERVE_DATA", since its reservationNo is
        // read on the next line without a check.
        reserveData = (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA");
        // 画面の値
        ReserveDatas persisted = ReserveDatas.getReserveDatas(reserveData.reservationNo);
        // A stored record for the same reservation number takes priority over the intent copy;
        // when none is found, the intent copy is shown as passed.
        if (persisted != null) {
            reserveData = persisted;
        }
        // User data is loaded only when absent; if this lookup also yields null, bindViews leaves
        // the user subtitles unfilled but still sets their titles.
        if (reserveData.userData == null) {
            reserveData.userData = ReserveDatas.getUserData(getApplicationContext(), reserveData.reservationNo);
        }
        // 画面の表示値にデータをセット
        bindViews();
    }

    /**
     * バインドする
     */
    private void bindViews() {
        // ヘッダ
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_title)).setText(getString(R.string.g1200_header_title, reserveData.reservationNo));
        // The right header button is hidden but keeps its space, and the left one closes this
        // screen without returning a result.
        findViewById(R.id.view_header).findViewById(R.id.header_right_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.view_header).findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 日時
        {
            // Calendar.MONTH is zero-based, so one is added for display; for example MONTH 0 with
            // DAY_OF_MONTH 15 shows as month 1, day 15, and the weekday text comes from
            // DAY_OF_WEEK.
            Calendar cal = reserveData.startDateTime;
            findViewById(R.id.g1250_item_0).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.g1250_item_0).findViewById(R.id.g1250_l_item_0_1)).setText(
                    getString(R.string.g1250_item_0_1, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)));
            ((TextView) findViewById(R.id.g1250_item_0).findViewById(R.id.g1250_l_item_0_2)).setText(
                    getString(R.string.g1250_item_0_2, AppUtils.getDayOfWeekText(this, cal.get(Calendar.DAY_OF_WEEK)), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
            ((TextView) findViewById(R.id.g1250_item_0).findViewById(R.id.g1250_l_item_0_3)).setText(
                    getString(R.string.g1250_item_0_3, reserveData.getStartStoresData().storeName));
            // The same three formats are reused for the return side, written into the right-hand
            // (r) views instead of the left-hand (l) ones.
            cal = reserveData.returnDateTime;
            ((TextView) findViewById(R.id.g1250_item_0).findViewById(R.id.g1250_r_item_0_1)).setText(
                    getString(R.string.g1250_item_0_1, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH)));
            ((TextView) findViewById(R.id.g1250_item_0).findViewById(R.id.g1250_r_item_0_2)).setText(
                    getString(R.string.g1250_item_0_2, AppUtils.getDayOfWeekText(this, cal.get(Calendar.DAY_OF_WEEK)), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
            ((TextView) findViewById(R.id.g1250_item_0).findViewById(R.id.g1250_r_item_0_3)).setText(
                    getString(R.string.g1250_item_0_3, reserveData.getReturnStoresData().storeName));
        }

        // 車 - ImageViewを表示させる
        {
            View carCell = findViewById(R.id.g1250_item_0_car);
            // The accessory is hidden and the icon shown, so the cell shows a thumbnail instead of
            // a navigation mark.
            carCell.findViewById(R.id.cell_accessory).setVisibility(View.GONE);
            ImageView cellIcon = (ImageView) carCell.findViewById(R.id.cell_icon);
            cellIcon.setVisibility(View.VISIBLE);

            Cars car = reserveData.getCars();
            // The thumbnail is loaded only when a car is found, using car_shadow as the
            // placeholder; otherwise the icon stays visible with whatever the layout gives it.
            if (car != null) {
                AppUtils.loadImageWithPlaceholderAndCallback(car.thumbnailUrl, cellIcon, R.drawable.car_shadow, null);
            }

            // 車種名
            String carTitle = reserveData.getCarTitleLabel(true);
            // For welcab reservations the welcab type text, wrapped in the prefix string, is put
            // before the car title.
            if (reserveData.isWelcab()) {
                carTitle = getResources().getString(R.string.car_name_welcab_prefix, Cars.getWelcabTypeText(reserveData.welcabType)) + carTitle;
            }
            ((TextView) carCell.findViewById(R.id.cell_title)).setText(carTitle);

            // 車詳細
            if (BooleanUtils.isFalse(reserveData.carNameAssign)) {
                // The subtitle is hidden only when carNameAssign is explicitly false; a null value
                // leaves it visible, because BooleanUtils.isFalse returns false for null.
                carCell.findViewById(R.id.cell_subtitle).setVisibility(View.GONE);
            }

            // 禁煙車
            ToggleButton flgSmoking = (ToggleButton) carCell.findViewById(R.id.cell_car_option_3);
            flgSmoking.setVisibility(View.VISIBLE);
            // The checked state is the inverse of conditionSmokeFlg: true shows the toggle
            // unchecked, false shows it checked, and the toggle is always visible.
            if (reserveData.conditionSmokeFlg) {
                flgSmoking.setChecked(false);
            } else {
                flgSmoking.setChecked(true);
            }

            // 4WD
            ImageView flg4Wd = (ImageView) carCell.findViewById(R.id.cell_car_option_4);
            // BooleanUtils.toBoolean treats null as false, so the 4WD icon stays only when the
            // flag is TRUE.
            if (!BooleanUtils.toBoolean(reserveData.conditionFourwdFlg)) {
                flg4Wd.setVisibility(View.GONE);
            }

            // AT
            ToggleButton flgAt = (ToggleButton) carCell.findViewById(R.id.cell_car_option_5);
            // AT has three states: null hides the toggle, false shows it unchecked, and true shows
            // it checked.
            if (reserveData.conditionAtFlg == null) {
                flgAt.setVisibility(View.GONE);
            } else {
                flgAt.setVisibility(View.VISIBLE);
                if (!reserveData.conditionAtFlg) {
                    flgAt.setChecked(false);
                } else {
                    flgAt.setChecked(true);
                }
            }

            // スタッドレス
            ToggleButton studless = (ToggleButton) carCell.findViewById(R.id.cell_car_option_6);
            // TRUE shows studless as checked. Otherwise a NeoCore car in winter shows it
            // unchecked, and any other case hides it. A null flag counts as not TRUE in both
            // checks.
            if (Boolean.TRUE.equals(reserveData.carConditionStudLess)) {
                studless.setVisibility(View.VISIBLE);
                studless.setChecked(true);
            } else if (Boolean.TRUE.equals(reserveData.neoCoreFlg) && reserveData.isWinter()) {
                // NeoCore車で冬シーズンの場合は、スタッドレス無として表示する
                studless.setVisibility(View.VISIBLE);
                studless.setChecked(false);
            } else {
                studless.setVisibility(View.GONE);
            }
        }

        // 2-1
        View parentCell = findViewById(R.id.g1250_item_1_1);
        TextView titleView = (TextView) parentCell.findViewById(R.id.cell_title);
        TextView subtitleView = (TextView) parentCell.findViewById(R.id.cell_subtitle);
        titleView.setText(getString(R.string.g1250_item_1_1));
        // Number of cars, passed straight into the format string.
        subtitleView.setText(getString(R.string.g1250_item_1_1_val, reserveData.carCount));

        // 2-2
        parentCell = findViewById(R.id.g1250_item_1_2);
        titleView = (TextView) parentCell.findViewById(R.id.cell_title);
        subtitleView = (TextView) parentCell.findViewById(R.id.cell_subtitle);
        titleView.setText(getString(R.string.g1250_item_1_2));
        // The child seat text comes from buildChildSeatText, which returns either three count
        // lines or a single default line.
        subtitleView.setText(buildChildSeatText());

        // 2-3 （免責）
        parentCell = findViewById(R.id.g1250_item_1_3);
        titleView = (TextView) parentCell.findViewById(R.id.cell_title);
        subtitleView = (TextView) parentCell.findViewById(R.id.cell_subtitle);
        titleView.setText(getString(R.string.g1250_item_1_3));
        String[] responsibilityArray = getResources().getStringArray(R.array.g1250_reserve_responsibility);
        // responsibility is used as an index into the string array, so it has to fall within the
        // array's length; null falls back to entry 0.
        if (reserveData.responsibility != null) {
            subtitleView.setText(responsibilityArray[reserveData.responsibility]);
        } else {
            subtitleView.setText(responsibilityArray[0]);
        }

        // 2-1以下
        boolean isHide = true;
        // Equipment rows are considered only for NeoCore or operational neo equipment
        // reservations. isHide turns false as soon as any row gets a title. For example, if only
        // etcCard is TRUE, the ETC row shows, the other four rows' parents are gone, and the block
        // stays visible.
        if (Boolean.TRUE.equals(reserveData.neoCoreFlg) || reserveData.isOperationalNeoEquipmentReserve()) {
            if (Boolean.TRUE.equals(reserveData.etcCard)) {
                parentCell = findViewById(R.id.g1250_item_1under_1);
                titleView = (TextView) parentCell.findViewById(R.id.cell_title);
                titleView.setText(getString(R.string.equipment_etc));
                isHide = false;
            } else {
                findViewById(R.id.g1250_item_1under_1_parent).setVisibility(View.GONE);
            }
            if (Boolean.TRUE.equals(reserveData.jafCard)) {
                parentCell = findViewById(R.id.g1250_item_1under_2);
                titleView = (TextView) parentCell.findViewById(R.id.cell_title);
                titleView.setText(getString(R.string.equipment_jaf));
                isHide = false;
            } else {
                findViewById(R.id.g1250_item_1under_2_parent).setVisibility(View.GONE);
            }
            // Rope, carrier and blue sheet come from cloneEquipment, while ETC and JAF are read
            // directly from reserveData.
            ReserveDatas.EquipmentOptions equipment = reserveData.cloneEquipment();
            if (Boolean.TRUE.equals(equipment.rope)) {
                parentCell = findViewById(R.id.g1250_item_1under_3);
                titleView = (TextView) parentCell.findViewById(R.id.cell_title);
                titleView.setText(getString(R.string.equipment_rope));
                isHide = false;
            } else {
                findViewById(R.id.g1250_item_1under_3_parent).setVisibility(View.GONE);
            }
            if (Boolean.TRUE.equals(equipment.carrier)) {
                parentCell = findViewById(R.id.g1250_item_1under_4);
                titleView = (TextView) parentCell.findViewById(R.id.cell_title);
                titleView.setText(getString(R.string.equipment_carrier));
                isHide = false;
            } else {
                findViewById(R.id.g1250_item_1under_4_parent).setVisibility(View.GONE);
            }
            if (Boolean.TRUE.equals(equipment.blueSheet)) {
                parentCell = findViewById(R.id.g1250_item_1under_5);
                titleView = (TextView) parentCell.findViewById(R.id.cell_title);
                titleView.setText(getString(R.string.equipment_blue_sheet));
                isHide = false;
            } else {
                findViewById(R.id.g1250_item_1under_5_parent).setVisibility(View.GONE);
            }
        }
        // The whole equipment block is hidden when no row was shown, which includes every
        // reservation that skips the check above.
        if (isHide) {
            findViewById(R.id.g1250_item_1under_parent).setVisibility(View.GONE);
        }

        // 合計金額
        parentCell = findViewById(R.id.g1250_item_2_1);
        subtitleView = (TextView) parentCell.findViewById(R.id.cell_subtitle);
        parentCell.findViewById(R.id.cell_separate_line).setVisibility(View.GONE);
        subtitleView.setGravity(Gravity.END);
        // The header total converts totalAmount to an integer with 0 as the default before number
        // formatting, whereas the breakdown row later passes totalAmount to its format string
        // unconverted.
        subtitleView.setText(getString(R.string.g1250_item_val, AppUtils.formatNumber(AppUtils.toIntegerOrDefault(reserveData.totalAmount, 0))));

        // 3-1
        parentCell = findViewById(R.id.g1250_item_3_1);
        titleView = (TextView) parentCell.findViewById(R.id.cell_title);
        subtitleView = (TextView) parentCell.findViewById(R.id.cell_subtitle);
        titleView.setText(getString(R.string.g1250_item_3_1));
        subtitleView.setText(getString(R.string.g1250_item_val, reserveData.baseFee));

        // 3-2
        parentCell = findViewById(R.id.g1250_item_3_2);
        titleView = (TextView) parentCell.findViewById(R.id.cell_title);
        subtitleView = (TextView) parentCell.findViewById(R.id.cell_subtitle);
        // The optional fee, one-way fee and attached fee rows take their titles from the g2950
        // string set rather than from g1250.
        titleView.setText(getString(R.string.g2950_item_3_5));
        subtitleView.setText(getString(R.string.g1250_item_val, reserveData.attachedFee));

        // 3-7
        parentCell = findViewById(R.id.g1250_item_3_7);
        titleView = (TextView) parentCell.findViewById(R.id.cell_title);
        subtitleView = (TextView) parentCell.findViewById(R.id.cell_subtitle);
        titleView.setText(getString(R.string.g2950_item_3_3));
        subtitleView.setText(getString(R.string.g1250_item_val, reserveData.optionFee));

        // 3-8
        parentCell = findViewById(R.id.g1250_item_3_8);
        titleView = (TextView) parentCell.findViewById(R.id.cell_title);
        subtitleView = (TextView) parentCell.findViewById(R.id.cell_subtitle);
        titleView.setText(getString(R.string.g2950_item_3_4));
        subtitleView.setText(getString(R.string.g1250_item_val, reserveData.onewayFee));

        // 3-3
        parentCell = findViewById(R.id.g1250_item_3_3);
        titleView = (TextView) parentCell.findViewById(R.id.cell_title);
        subtitleView = (TextView) parentCell.findViewById(R.id.cell_subtitle);
        titleView.setText(getString(R.string.g1250_item_3_3));
        subtitleView.setText(getString(R.string.g1250_item_val, reserveData.responsibilityFee));

        // 3-4
        parentCell = findViewById(R.id.g1250_item_3_4);
        titleView = (TextView) parentCell.findViewById(R.id.cell_title);
        subtitleView = (TextView) parentCell.findViewById(R.id.cell_subtitle);
        titleView.setText(getString(R.string.g1250_item_3_4));
        // The return mile fee is drawn in red and uses its own format string, unlike the other fee
        // rows.
        subtitleView.setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorRed));
        subtitleView.setText(getString(R.string.g1250_item_3_4val, reserveData.returnMileFee));

        // 3-5
        parentCell = findViewById(R.id.g1250_item_3_5);
        titleView = (TextView) parentCell.findViewById(R.id.cell_title);
        subtitleView = (TextView) parentCell.findViewById(R.id.cell_subtitle);
        titleView.setText(getString(R.string.g1250_item_3_5));
        subtitleView.setText(getString(R.string.g1250_item_val, reserveData.totalAmount));

        // 3-6
        parentCell = findViewById(R.id.g1250_item_3_6);
        titleView = (TextView) parentCell.findViewById(R.id.cell_title);
        subtitleView = (TextView) parentCell.findViewById(R.id.cell_subtitle);
        titleView.setText(getString(R.string.g1250_item_3_6));
        subtitleView.setText(getString(R.string.g1250_item_3_6_val, reserveData.consumptionTaxIncMile));

        // 4-1
        String discountText = getString(R.string.g2955_no_discount);
        TextView subtitleEndView = (TextView) findViewById(R.id.g1250_item_4_1).findViewById(R.id.cell_subtitle_end);
        // Discount codes 83, 84 and 85 use the other-kind text and hide the end view. Otherwise
        // dynamic pricing shows its rate as the title and its fee in the end view. Otherwise any
        // discountCondition other than "0", null included, uses getDiscountKind. When none of
        // these match, the no-discount text stays and the end view keeps its layout visibility.
        if ("84".equals(reserveData.discountOtherCode) ||
            "83".equals(reserveData.discountOtherCode) ||
            "85".equals(reserveData.discountOtherCode)
        ) {
            discountText = ReserveDatas.getDiscountOtherKind(reserveData.discountOtherCode);
            subtitleEndView.setVisibility(View.GONE);
        } else if (reserveData.isDynamicPricingCode()) {
            // ダイナミック・プライシング割引
            discountText = getString(R.string.dp_discount_title, reserveData.otherDiscountRate);
            subtitleEndView.setText(getString(R.string.dp_discount_money, reserveData.otherDiscountFee));
            subtitleEndView.setVisibility(View.VISIBLE);
        } else if (!"0".equals(reserveData.discountCondition)) {
            discountText = reserveData.getDiscountKind(reserveData.discountCondition);
            subtitleEndView.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.g1250_item_4_1).findViewById(R.id.cell_subtitle)).setText(discountText);

        // 割引上限の注記
        String discountLimit = MessageMaster.getDiscountLimitMessage();
        // The annotation is hidden when no discount limit message is available; otherwise the
        // message is inserted into the annotation string.
        if (discountLimit == null) {
            findViewById(R.id.g1250_discount_limit_annotation).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.g1250_discount_limit_annotation)).setText(getString(R.string.discount_limit_annotation, discountLimit));
        }

        // 5-1
        if (reserveData.paymentMethod != null) {
            // This block runs only when paymentMethod is set; otherwise the payment cell keeps the
            // text from the layout.
            String[] methodArray = getResources().getStringArray(R.array.g1200_item_10_1_value);
            SpannableStringBuilder val;
            // PAYMENT_METHOD_NOT_CARD is both the value compared here and the index into
            // methodArray used below.
            if (ReserveDatas.PAYMENT_METHOD_NOT_CARD.equals(reserveData.paymentMethod)) {
                // 現地決済
                Classes reserveClass = reserveData.getClasses();
                // When the reservation gives no class, it is looked up by classCode in master
                // data; if that also fails, the plain on-site payment label is used.
                if (reserveClass == null) {
                    // 予約データから取得できなかった場合はクラスコードから取得する
                    reserveClass = MasterDataSync.findClassByCode(reserveData.classCode);
                }
                // Classes that need the credit-card-only comment show that text instead of the
                // on-site payment label.
                if (reserveClass != null && reserveClass.needsCreditCardOnlyComments()) {
                    val = new SpannableStringBuilder(getString(R.string.credit_card_only));
                } else {
                    val = new SpannableStringBuilder(methodArray[ReserveDatas.PAYMENT_METHOD_NOT_CARD]);
                }
            } else {
                // Card number and company are read from the preferences under the reservation
                // number joined with the field name. For example, reservation "A123" uses keys
                // "A123cardNo" and "A123cardCompanyShortName". The new PaymentData overwrites any
                // paymentData already on reserveData.
                String key = "cardNo";
                ToyoRentaPreference client = ToyoRentaPreference.getInstance(this);
                String cardNo = client.getConfigValue(reserveData.reservationNo + key);
                key = "cardCompanyShortName";
                String cardCompanyShortName = client.getConfigValue(reserveData.reservationNo + key);
                PaymentData paymentDataTmp = new PaymentData();
                paymentDataTmp.cardNo = cardNo;
                paymentDataTmp.cardCompanyShortName = cardCompanyShortName;
                reserveData.paymentData = paymentDataTmp;
                // The label combines the card company short name with the masked number that
                // PaymentData produces from the cardNo read above.
                val = new SpannableStringBuilder(getString(R.string.g2950_item_10_1_value_2, reserveData.paymentData.cardCompanyShortName, reserveData.paymentData.getMaskedNumber()));
            }
            ((TextView) findViewById(R.id.g1250_item_5_1).findViewById(R.id.cell_subtitle)).setText(val);
        }
        // 6-1
        parentCell = findViewById(R.id.g1250_item_6_1);
        titleView = (TextView) parentCell.findViewById(R.id.cell_title);
        subtitleView = (TextView) parentCell.findViewById(R.id.cell_subtitle);
        titleView.setText(getString(R.string.g1250_item_6_1));
        // Mileage value for the reservation, passed into its format string.
        subtitleView.setText(getString(R.string.g1250_item_6_1_val, reserveData.mile));

        // 7
        titleView = (TextView) findViewById(R.id.g1250_item_7_1).findViewById(R.id.cell_title);
        titleView.setText(getString(R.string.g1250_item_7_1));
        titleView = (TextView) findViewById(R.id.g1250_item_7_2).findViewById(R.id.cell_title);
        titleView.setText(getString(R.string.g1250_item_7_2));
        titleView = (TextView) findViewById(R.id.g1250_item_7_3).findViewById(R.id.cell_title);
        titleView.setText(getString(R.string.g1250_item_7_3));
        titleView = (TextView) findViewById(R.id.g1250_item_7_4).findViewById(R.id.cell_title);
        titleView.setText(getString(R.string.g1250_item_7_4));
        // The four user titles are always set, but their values are filled only when userData was
        // found in onCreate.
        if (reserveData.userData != null) {
            subtitleView = (TextView) findViewById(R.id.g1250_item_7_1).findViewById(R.id.cell_subtitle);
            subtitleView.setText(reserveData.userData.userName1);
            subtitleView = (TextView) findViewById(R.id.g1250_item_7_2).findViewById(R.id.cell_subtitle);
            subtitleView.setText(reserveData.userData.userName2);
            subtitleView = (TextView) findViewById(R.id.g1250_item_7_3).findViewById(R.id.cell_subtitle);
            subtitleView.setText(reserveData.userData.mail);
            subtitleView = (TextView) findViewById(R.id.g1250_item_7_4).findViewById(R.id.cell_subtitle);
            subtitleView.setText(reserveData.userData.telMobile);
        }
        // 分割線非表示
        findViewById(R.id.g1250_item_1_1).findViewById(R.id.cell_separate_line).setVisibility(View.INVISIBLE);
        // INVISIBLE hides the separator lines but keeps their space, so the row heights do not
        // change.
        findViewById(R.id.g1250_item_1_2).findViewById(R.id.cell_separate_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.g1250_item_1_3).findViewById(R.id.cell_separate_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.g1250_item_3_1).findViewById(R.id.cell_separate_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.g1250_item_3_2).findViewById(R.id.cell_separate_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.g1250_item_3_3).findViewById(R.id.cell_separate_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.g1250_item_3_4).findViewById(R.id.cell_separate_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.g1250_item_3_5).findViewById(R.id.cell_separate_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.g1250_item_3_6).findViewById(R.id.cell_separate_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.g1250_item_3_7).findViewById(R.id.cell_separate_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.g1250_item_3_8).findViewById(R.id.cell_separate_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.g1250_item_6_1).findViewById(R.id.cell_separate_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.g1250_item_7_1).findViewById(R.id.cell_separate_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.g1250_item_7_2).findViewById(R.id.cell_separate_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.g1250_item_7_3).findViewById(R.id.cell_separate_line).setVisibility(View.INVISIBLE);
        findViewById(R.id.g1250_item_7_4).findViewById(R.id.cell_separate_line).setVisibility(View.INVISIBLE);
        // 右寄せ調整
        ((TextView) findViewById(R.id.g1250_item_3_1).findViewById(R.id.cell_subtitle)).setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        ((TextView) findViewById(R.id.g1250_item_3_2).findViewById(R.id.cell_subtitle)).setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        ((TextView) findViewById(R.id.g1250_item_3_3).findViewById(R.id.cell_subtitle)).setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        ((TextView) findViewById(R.id.g1250_item_3_4).findViewById(R.id.cell_subtitle)).setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        ((TextView) findViewById(R.id.g1250_item_3_5).findViewById(R.id.cell_subtitle)).setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        ((TextView) findViewById(R.id.g1250_item_3_6).findViewById(R.id.cell_subtitle)).setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        ((TextView) findViewById(R.id.g1250_item_3_7).findViewById(R.id.cell_subtitle)).setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        ((TextView) findViewById(R.id.g1250_item_3_8).findViewById(R.id.cell_subtitle)).setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
    }

    /**
     * Child seats are read from a copy made by cloneChildSeat. If any of the three counts is
     * positive, all three lines are written, zeros included. For example, 1 baby, 0 child and 0
     * junior seats give three lines showing 1, 0 and 0. Otherwise the single val_0 text is
     * returned.
     */
    private String buildChildSeatText() {
        StringBuilder builder = new StringBuilder();

        ReserveDatas.ChildSeat childSeat = reserveData.cloneChildSeat();

        if (childSeat.babySeatNum > 0 || childSeat.childSeatNum > 0 || childSeat.juniorSeatNum > 0) {
            builder.append(getString(R.string.g1250_item_1_2_val_1, childSeat.babySeatNum));
            builder.append("\n");
            builder.append(getString(R.string.g1250_item_1_2_val_2, childSeat.childSeatNum));
            builder.append("\n");
            builder.append(getString(R.string.g1250_item_1_2_val_3, childSeat.juniorSeatNum));
        }

        // The builder is empty only when no count is above zero, which covers zero and negative
        // counts alike.
        if (builder.length() == 0) {
            builder.append(getString(R.string.g1250_item_1_2_val_0));
        }

        return builder.toString();
    }

}
