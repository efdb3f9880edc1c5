/*
 * Shows the full details of one rental reservation and offers the follow-up actions on it: change
 * or cancel, saving it as a favorite, adding it to a calendar, sharing its text, and calling or
 * mapping the stores. onCreate reads the reservation passed in the intent. Each onResume asks the
 * server for fresh details through loadReserveDetails, whose callback stores the server copy (or
 * falls back to the intent copy) in reserveDatas and then calls updateScreen. updateScreen sets
 * the header and annotations, runs the bind methods that fill each section from reserveDatas, and
 * wires the click listeners. The bind methods read reserveDatas directly, so none of them may run
 * before that callback has set it.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.MessageMaster;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.views.DialogSelection;

import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.common.Logger;

import org.apache.commons.lang3.BooleanUtils;
import org.json.JSONObject;

import app.base.BaseActivity;

import app.dialog.TwoButtonDialog;
import app.dialog.SingleButtonDialog;

import app.util.AppUtils;


import app.api.ReserveApi;
import app.net.ApiErrorHandler;
import app.net.JsonResponseHandler;
import app.net.ResponseHandler;

import app.store2.StoreDetail;
import app.store2.StoreResponse;

import jp.co.melneren.rent.app.android.logic.StoreComponent;

import jp.co.melneren.rent.app.android.logic.MasterDataSync;

public class G1200_ReserveConfrimDetailActivity extends BaseActivity {
    /**
     * Value of the RESERVE_USE_ROOT extra read in onCreate. It is handed on unchanged to the
     * delete and change screens started from the header button.
     */
    private boolean useRoot;
    /**
     * True when the current time is earlier than the reservation's start; set in the detail
     * callback and forced to false when the server returns no reservation. It decides whether the
     * header button and the save-as-favorite row are offered.
     */
    protected boolean isBeforeStart;
    /**
     * Reservation passed in the RESERVE_DATA extra. It supplies the keys for the detail request
     * and the reservation route, and it is shown when the server returns nothing. onActivityResult
     * may replace its reservation number.
     */
    private ReserveDatas intentReserveData;

    /**
     * Reservation currently shown. It stays null until the first detail callback, and every bind
     * method and most click listeners read it.
     */
    protected ReserveDatas reserveDatas;

    /**
     * Fills the car header row and the fee rows below it (base, option, one-way and attached
     * fees). The thumbnail is loaded only when car data is present; otherwise the icon keeps the
     * visibility the layout gives it. Each option icon in the header reflects one rental condition
     * of the reservation.
     */
    private void bindCarSection() {
        View carHeader = findViewById(R.id.g1200_item_3_1);

        ImageView imageView = carHeader.findViewById(R.id.cell_icon);
        if (reserveDatas.getCars() != null) {
            AppUtils.loadImageWithPlaceholder(reserveDatas.getCars().thumbnailUrl, imageView, R.drawable.car_shadow);
            carHeader.findViewById(R.id.cell_icon).setVisibility(View.VISIBLE);
        }
        TextView cellTitle = carHeader.findViewById(R.id.cell_title);

        // WelcabMark付与
        String carName = reserveDatas.getCarTitleLabel(true);
        // For a Welcab reservation the title is a prefix built from the Welcab type text, followed
        // by the car label; for any other reservation only the car label is shown.
        String carTitleName = reserveDatas.isWelcab() ? getResources().getString(R.string.car_name_welcab_prefix,
                Cars.getWelcabTypeText(reserveDatas.welcabType)) + carName : carName;

        cellTitle.setText(carTitleName);
        // BooleanUtils.isFalse is true only for Boolean.FALSE, so a null carNameAssign keeps the
        // subtitle visible.
        if (BooleanUtils.isFalse(reserveDatas.carNameAssign)) {
            carHeader.findViewById(R.id.cell_subtitle).setVisibility(View.GONE);
        } else {
            carHeader.findViewById(R.id.cell_subtitle).setVisibility(View.VISIBLE);
        }

        // スモーク
        ToggleButton smokeFlag = carHeader.findViewById(R.id.cell_car_option_3);
        smokeFlag.setVisibility(View.VISIBLE);
        // The toggle's checked state is the opposite of conditionSmokeFlg: true gives unchecked,
        // while false or null gives checked.
        if (reserveDatas.conditionSmokeFlg != null && reserveDatas.conditionSmokeFlg) {
            smokeFlag.setChecked(false);
        } else {
            smokeFlag.setChecked(true);
        }
        // 4WD
        ImageView fourwdFlg = carHeader.findViewById(R.id.cell_car_option_4);
        // BooleanUtils.toBoolean treats null as false, so a missing four-wheel-drive flag hides
        // the icon.
        if (!BooleanUtils.toBoolean(reserveDatas.conditionFourwdFlg)) {
            fourwdFlg.setVisibility(View.GONE);
        } else {
            fourwdFlg.setVisibility(View.VISIBLE);
        }

        // AT/MT
        ToggleButton atFlg = carHeader.findViewById(R.id.cell_car_option_5);
        // A null transmission condition hides the toggle; otherwise checked stands for AT and
        // unchecked for MT.
        if (reserveDatas.conditionAtFlg == null) {
            atFlg.setVisibility(View.GONE);
        } else {
            atFlg.setVisibility(View.VISIBLE);
            if (reserveDatas.conditionAtFlg) {
                //At
                atFlg.setChecked(true);
            } else {
                //Mt
                atFlg.setChecked(false);
            }
        }

        // stud有り無し
        ToggleButton studTire = carHeader.findViewById(R.id.cell_car_option_6);
        // Three outcomes: a studless condition shows the toggle checked; otherwise a neoCore car
        // in winter shows it unchecked; in every other case it is hidden. Boolean.TRUE.equals lets
        // null flags fall through without unboxing.
        if (Boolean.TRUE.equals(reserveDatas.carConditionStudLess)) {
            //スタッドレス有り
            studTire.setVisibility(View.VISIBLE);
            studTire.setChecked(true);
        } else if (Boolean.TRUE.equals(reserveDatas.neoCoreFlg) && reserveDatas.isWinter()) {
            //冬タイヤ有り
            studTire.setVisibility(View.VISIBLE);
            studTire.setChecked(false);
        } else {
            studTire.setVisibility(View.GONE);
        }

        // 料金
        View countFee = findViewById(R.id.g1200_item_3_2);
        ((TextView) countFee.findViewById(R.id.cell_title)).setText(R.string.g1200_item_3_2);
        ((TextView) countFee.findViewById(R.id.cell_subtitle1)).setText(reserveDatas.getCarTitleLabel(true));
        ((TextView) countFee.findViewById(R.id.cell_subtitle2)).setText(getString(R.string.g1200_item_price, reserveDatas.baseFee));
        // Right-aligns the amount; each fee row below does the same with its own amount cell.
        countFee.<TextView>findViewById(R.id.cell_subtitle2).setGravity(Gravity.END);

        // オプション
        View carOptionFee = findViewById(R.id.g1200_item_3_3);
        ((TextView) carOptionFee.findViewById(R.id.cell_title)).setText(R.string.g1200_item_3_3);
        ((TextView) carOptionFee.findViewById(R.id.cell_subtitle2)).setText(getString(R.string.g1200_item_price, AppUtils.toIntegerOrDefault(reserveDatas.optionFee, 0)));
        carOptionFee.<TextView>findViewById(R.id.cell_subtitle2).setGravity(Gravity.END);

        // 乗捨料金
        View onewayFee = findViewById(R.id.g1200_item_3_4);
        ((TextView) onewayFee.findViewById(R.id.cell_title)).setText(R.string.g1200_item_3_4);
        ((TextView) onewayFee.findViewById(R.id.cell_subtitle2)).setText(getString(R.string.g1200_item_price, reserveDatas.onewayFee));
        onewayFee.<TextView>findViewById(R.id.cell_subtitle2).setGravity(Gravity.END);

        // 付帯料金
        View attachedFee = findViewById(R.id.g1200_item_3_5);
        ((TextView) attachedFee.findViewById(R.id.cell_title)).setText(R.string.g2950_item_3_5);
        // This row is made visible whatever it holds. Its first subtitle is the newline-separated
        // list from buildOptionsSummary, which is empty when no attached item applies; the amount
        // uses the same 0 fallback as the option fee.
        attachedFee.setVisibility(View.VISIBLE);
        String attachedOption = buildOptionsSummary();
        ((TextView) attachedFee.findViewById(R.id.cell_subtitle1)).setText(attachedOption);
        String attachedFeele = getString(R.string.g2950_item_value, AppUtils.toIntegerOrDefault(reserveDatas.attachedFee, 0));
        ((TextView) attachedFee.findViewById(R.id.cell_subtitle2)).setText(attachedFeele);
        attachedFee.<TextView>findViewById(R.id.cell_subtitle2).setGravity(Gravity.END);

    }

    /**
     * Shows the number of cars through a format string; carCount is passed as it is.
     */
    private void bindCarCountSection() {
        View carCountFee = findViewById(R.id.g1200_item_4_1);
        ((TextView) carCountFee.findViewById(R.id.cell_title)).setText(R.string.g1200_item_4_1);
        ((TextView) carCountFee.findViewById(R.id.cell_subtitle)).setText(getString(R.string.cell_content_carnum_value, reserveDatas.carCount));
    }

    /**
     * Shows one row for each seat kind (baby, child, junior) whose count is above zero and hides
     * the rest; a single "none" row appears only when all three counts are zero or below. Example:
     * baby 0, child 2, junior 0 shows only the child row, formatted with 2.
     */
    private void bindChildSeatSection() {
        if (reserveDatas.cloneChildSeat().babySeatNum > 0) {
            View childSeatFee1 = findViewById(R.id.g1200_item_6_1);
            findViewById(R.id.g1200_item_6_1_parent).setVisibility(View.VISIBLE);
            ((TextView) childSeatFee1.findViewById(R.id.cell_title)).setText(getString(R.string.g1200_item_6_1_title));
            ((TextView) childSeatFee1.findViewById(R.id.cell_subtitle)).setText(getString(R.string.g1200_item_6_1_value, reserveDatas.cloneChildSeat().babySeatNum));
        } else {
            findViewById(R.id.g1200_item_6_1_parent).setVisibility(View.GONE);
        }
        if (reserveDatas.cloneChildSeat().childSeatNum > 0) {
            findViewById(R.id.g1200_item_6_2_parent).setVisibility(View.VISIBLE);
            View childSeatFee2 = findViewById(R.id.g1200_item_6_2);
            ((TextView) childSeatFee2.findViewById(R.id.cell_title)).setText(getString(R.string.g1200_item_6_2_title));
            ((TextView) childSeatFee2.findViewById(R.id.cell_subtitle)).setText(getString(R.string.g1200_item_6_2_value, reserveDatas.cloneChildSeat().childSeatNum));
        } else {
            findViewById(R.id.g1200_item_6_2_parent).setVisibility(View.GONE);
        }
        if (reserveDatas.cloneChildSeat().juniorSeatNum > 0) {
            findViewById(R.id.g1200_item_6_3_parent).setVisibility(View.VISIBLE);
            View childSeatFee3 = findViewById(R.id.g1200_item_6_3);
            ((TextView) childSeatFee3.findViewById(R.id.cell_title)).setText(getString(R.string.g1200_item_6_3_title));
            ((TextView) childSeatFee3.findViewById(R.id.cell_subtitle)).setText(getString(R.string.g1200_item_6_3_value, reserveDatas.cloneChildSeat().juniorSeatNum));
        } else {
            findViewById(R.id.g1200_item_6_3_parent).setVisibility(View.GONE);
        }
        // True exactly when none of the three checks above made a row visible, so the "none" row
        // and the seat rows never show together.
        if (reserveDatas.cloneChildSeat().babySeatNum <= 0 &&
                reserveDatas.cloneChildSeat().childSeatNum <= 0 &&
                reserveDatas.cloneChildSeat().juniorSeatNum <= 0) {
            findViewById(R.id.g1200_item_6_0_parent).setVisibility(View.VISIBLE);
            View childSeatFee0 = findViewById(R.id.g1200_item_6_0);
            childSeatFee0.setVisibility(View.VISIBLE);
            ((TextView) childSeatFee0.findViewById(R.id.cell_subtitle)).setText(getString(R.string.g1250_item_1_2_val_0));
        } else {
            findViewById(R.id.g1200_item_6_0_parent).setVisibility(View.GONE);
        }
    }

    /**
     * Writes the start and return date-times as month, day, weekday text, hour and minute.
     * Calendar.MONTH is zero-based, so one is added: a start in March has MONTH 2 and prints as 3.
     */
    private void bindRentalPeriod() {
        ((TextView) findViewById(R.id.g1200_item_1_1).findViewById(R.id.cell_title)).setText(R.string.start_date);
        ((TextView) findViewById(R.id.g1200_item_1_1).findViewById(R.id.cell_subtitle)).setText(
                getString(R.string.g1200_item_1_1_value,
                        reserveDatas.startDateTime.get(Calendar.MONTH) + 1,
                        reserveDatas.startDateTime.get(Calendar.DATE),
                        AppUtils.getDayOfWeekText(this, reserveDatas.startDateTime.get(Calendar.DAY_OF_WEEK)),
                        reserveDatas.startDateTime.get(Calendar.HOUR_OF_DAY),
                        reserveDatas.startDateTime.get(Calendar.MINUTE)
                ));
        //Display return date
        ((TextView) findViewById(R.id.g1200_item_1_2).findViewById(R.id.cell_title)).setText(R.string.return_date);
        ((TextView) findViewById(R.id.g1200_item_1_2).findViewById(R.id.cell_subtitle)).setText(
                getString(R.string.g1200_item_1_2_value,
                        reserveDatas.returnDateTime.get(Calendar.MONTH) + 1,
                        reserveDatas.returnDateTime.get(Calendar.DATE),
                        AppUtils.getDayOfWeekText(this, reserveDatas.returnDateTime.get(Calendar.DAY_OF_WEEK)),
                        reserveDatas.returnDateTime.get(Calendar.HOUR_OF_DAY),
                        reserveDatas.returnDateTime.get(Calendar.MINUTE)
                ));
    }

    /**
     * Picks one discount text by priority: three specific other-discount codes first, then dynamic
     * pricing, then the discount condition, and otherwise the no-discount text. The amount cell at
     * the end is hidden first and shown again only for dynamic pricing.
     */
    private void bindDiscount() {
        ((TextView) findViewById(R.id.g1200_discount).findViewById(R.id.cell_title)).setText(getString(R.string.g2950_item_9_1));
        String discountText = getString(R.string.g2955_no_discount);
        findViewById(R.id.g1200_discount).findViewById(R.id.cell_subtitle_end).setVisibility(View.GONE);
        //その他クーポン優先
        if ("84".equals(reserveDatas.discountOtherCode) || "83".equals(reserveDatas.discountOtherCode)
                || "85".equals(reserveDatas.discountOtherCode)) {
            discountText = ReserveDatas.getDiscountOtherKind(reserveDatas.discountOtherCode);
        } else {
            if (reserveDatas.isDynamicPricingCode()) {
                // Dynamic pricing puts the rate in the main cell and the discounted amount in the
                // end cell.
                discountText = getString(R.string.dp_discount_title, reserveDatas.otherDiscountRate);
                ((TextView) findViewById(R.id.g1200_discount).findViewById(R.id.cell_subtitle_end)).setText(getString(R.string.dp_discount_money, reserveDatas.otherDiscountFee));
                findViewById(R.id.g1200_discount).findViewById(R.id.cell_subtitle_end).setVisibility(View.VISIBLE);
            } else if (reserveDatas.discountCondition != null && !"0".equals(reserveDatas.discountCondition)) {
                discountText = reserveDatas.getDiscountKind(reserveDatas.discountCondition);
            }
        }
        ((TextView) findViewById(R.id.g1200_discount).findViewById(R.id.cell_subtitle)).setText(discountText);
    }


    /**
     * Lists the items bundled with the car (ETC card, JAF card, rope, trunk carrier, blue sheet)
     * in a block of their own. The whole block is hidden unless neoCoreFlg is true or
     * isOperationalNeoEquipmentReserve is true; these are the same reservations for which
     * bindEquipmentSection leaves rope, blue sheet and trunk carrier out, so each of those items
     * is listed in one place only.
     */
    private void bindEquipmentOptions() {
        if (!Boolean.TRUE.equals(reserveDatas.neoCoreFlg) &&
                !reserveDatas.isOperationalNeoEquipmentReserve()) {
            findViewById(R.id.g1200_item_7under_parent).setVisibility(View.GONE);
            return;
        }

        // Stays true only while no item row has been shown; at the end it drives the placeholder
        // cell and, for reservations without neoCoreFlg, the whole block.
        boolean cellIsGone = true;

        // ETCカード
        if (Boolean.TRUE.equals(reserveDatas.etcCard)) {
            findViewById(R.id.g1200_item_7under_1_parent).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.g1200_item_7under_1).findViewById(R.id.cell_title)).setText(getString(R.string.equipment_etc));
            cellIsGone = false;
        } else {
            findViewById(R.id.g1200_item_7under_1_parent).setVisibility(View.GONE);
        }

        // JAFカード
        if (Boolean.TRUE.equals(reserveDatas.jafCard)) {
            findViewById(R.id.g1200_item_7under_2_parent).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.g1200_item_7under_2).findViewById(R.id.cell_title)).setText(getString(R.string.equipment_jaf));
            cellIsGone = false;
        } else {
            findViewById(R.id.g1200_item_7under_2_parent).setVisibility(View.GONE);
        }


        // naviCore運用車の標準装備
        ReserveDatas.EquipmentOptions equipmentOptions = reserveDatas.cloneEquipment();
        // The three standard items are read from the equipment options rather than from fields of
        // the reservation itself.
        if (Boolean.TRUE.equals(reserveDatas.neoCoreFlg) || reserveDatas.isOperationalNeoEquipmentReserve()) {
            // ロープ類
            if (Boolean.TRUE.equals(equipmentOptions.rope)) {
                findViewById(R.id.g1200_item_7under_3_parent).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.g1200_item_7under_3).findViewById(R.id.cell_title)).setText(getString(R.string.equipment_rope));
                cellIsGone = false;
            } else {
                findViewById(R.id.g1200_item_7under_3_parent).setVisibility(View.GONE);
            }
            // トランクキャリア
            if (Boolean.TRUE.equals(equipmentOptions.carrier)) {
                findViewById(R.id.g1200_item_7under_4_parent).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.g1200_item_7under_4).findViewById(R.id.cell_title)).setText(getString(R.string.equipment_carrier));
                cellIsGone = false;
            } else {
                findViewById(R.id.g1200_item_7under_4_parent).setVisibility(View.GONE);
            }
            // ブルーシート
            if (Boolean.TRUE.equals(equipmentOptions.blueSheet)) {
                findViewById(R.id.g1200_item_7under_5_parent).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.g1200_item_7under_5).findViewById(R.id.cell_title)).setText(getString(R.string.equipment_blue_sheet));
                cellIsGone = false;
            } else {
                findViewById(R.id.g1200_item_7under_5_parent).setVisibility(View.GONE);
            }

            //naviCORE以外は項目がなければ非表示
            if (!Boolean.TRUE.equals(reserveDatas.neoCoreFlg) && cellIsGone) {
                findViewById(R.id.g1200_item_7under_parent).setVisibility(View.GONE);
            } else {
                //表示
                findViewById(R.id.g1200_item_7under_cell_content).setVisibility(cellIsGone ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Shows the coverage choice and its fee. The choice text comes from the reserve_responsibility
     * array indexed by the responsibility value, so that value has to lie within the array. Either
     * part is skipped when its field is null, which leaves the layout's own text.
     */
    private void bindResponsibility() {
        View responsibilityView = findViewById(R.id.g1200_item_5_1);
        if (reserveDatas.responsibility != null) {
            String[] textValues = getResources().getStringArray(R.array.reserve_responsibility);
            ((TextView) responsibilityView.findViewById(R.id.cell_title)).setText(textValues[reserveDatas.responsibility]);
        }
        if (reserveDatas.responsibilityFee != null) {
            TextView text = responsibilityView.findViewById(R.id.cell_subtitle);
            // The fee goes through toIntegerOrDefault with 0 and is aligned right and centred
            // vertically, unlike the other fee rows, which only set END.
            text.setText(getString(R.string.g2950_item_value, AppUtils.toIntegerOrDefault(reserveDatas.responsibilityFee, 0)));
            text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Fills the payment method and payment status rows. For an external route (taken from the
     * intent copy) or a non-operational reservation, only the not-card case keeps the section, and
     * even then the status row and its baseline are hidden.
     */
    private void bindPaymentSection() {
        if (ReserveDatas.ReserveRoute.fromCode(intentReserveData.reserveRoute).isExternal() || !reserveDatas.isOperational()) {
            // 決済・支払いの情報は非表示
            if (!ReserveDatas.PAYMENT_METHOD_NOT_CARD.equals(reserveDatas.paymentMethod)) {
                findViewById(R.id.g1200_section_10_layout).setVisibility(View.GONE);
                // reserveDatas is the same object later passed to the delete and change screens,
                // so they receive payment method 0 after this line runs.
                reserveDatas.paymentMethod = 0;
                return;
            }
            findViewById(R.id.g1200_section_10_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.g1200_item_10_2).setVisibility(View.GONE);
            findViewById(R.id.g1200_item_10_2_baseline).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.g1200_item_10_1).findViewById(R.id.cell_title)).setText(R.string.g1200_item_10_1);
        if (reserveDatas.paymentMethod != null) {
            String[] paymentMethodTextes = getResources().getStringArray(R.array.g1200_item_10_1_value);

            SpannableStringBuilder sb = null;
            // A non-empty gmoErrorMessage overrides the stored method: the row shows the not-card
            // text, a blank line and a red generic error label.
            if (!TextUtils.isEmpty(reserveDatas.gmoErrorMessage)) {
                String spm2 = paymentMethodTextes[ReserveDatas.PAYMENT_METHOD_NOT_CARD];
                sb = new SpannableStringBuilder(spm2);
                String gmoText = getString(R.string.g1200_item_10_1_error_message);
                SpannableStringBuilder ssb0 = new SpannableStringBuilder(gmoText);
                ssb0 = AppUtils.applySpanStyle(this, ssb0, 0, ssb0.length(), R.style.TextOptionStyleAsterRed);

                sb.append(System.lineSeparator() + System.lineSeparator());
                sb.append(ssb0);
            } else {
                // For the not-card method the class decides the text: if the class (from the
                // reservation, else looked up by classCode) needs the credit-card-only comment,
                // that resource text is used through getText, which keeps any styling in the
                // resource; otherwise the plain not-card text from the array.
                if (ReserveDatas.PAYMENT_METHOD_NOT_CARD.equals(reserveDatas.paymentMethod)) {
                    Classes classes = reserveDatas.getClasses();
                    if (classes == null) {
                        // 予約データにクラス情報が無い場合はクラスコードから取得
                        classes = MasterDataSync.findClassByCode(reserveDatas.classCode);
                    }
                    if (classes != null && classes.needsCreditCardOnlyComments()) {
                        sb = new SpannableStringBuilder(getText(R.string.credit_card_only));
                    } else {
                        String pmt1 = paymentMethodTextes[ReserveDatas.PAYMENT_METHOD_NOT_CARD];
                        sb = new SpannableStringBuilder(pmt1);
                    }
                } else {
                    // Card payments show the card company's short name and the masked card number
                    // from paymentData.
                    String pmt2 = getString(R.string.g2950_item_10_1_value_2,
                            reserveDatas.paymentData.cardCompanyShortName,
                            reserveDatas.paymentData.getMaskedNumber());
                    sb = new SpannableStringBuilder(pmt2);
                }
            }

            ((TextView) findViewById(R.id.g1200_item_10_1).findViewById(R.id.cell_subtitle)).setText(sb);
        }

        // A null status is treated as not-yet, and the status value is then used directly as the
        // index into the status text array.
        Integer rsvStatus = reserveDatas.reservationStatus;
        if (rsvStatus == null) {
            rsvStatus = ReserveDatas.RESERVATION_STATUS_NOTYET;
        }
        ((TextView) findViewById(R.id.g1200_item_10_2).findViewById(R.id.cell_title)).setText(R.string.g1200_item_10_2);
        String resultTextes[] = getResources().getStringArray(R.array.g1200_item_10_2_value);

        SpannableStringBuilder sb = new SpannableStringBuilder(resultTextes[rsvStatus]);
        // Here the error message itself, not the generic label used for the method row, is
        // appended in red after a blank line.
        if (!TextUtils.isEmpty(reserveDatas.gmoErrorMessage)) {

            SpannableStringBuilder ssb0 = new SpannableStringBuilder(reserveDatas.gmoErrorMessage);
            ssb0 = AppUtils.applySpanStyle(this, ssb0, 0, ssb0.length(), R.style.TextOptionStyleAsterRed);

            sb.append(System.lineSeparator() + System.lineSeparator());
            sb.append(ssb0);
        }
        ((TextView) findViewById(R.id.g1200_item_10_2).findViewById(R.id.cell_subtitle)).setText(sb);
    }

    /**
     * Shows the pickup and return stores, each as name and kana reading through one format string;
     * the rows' click listeners are set later in updateScreen.
     */
    private void bindStoreSection() {
        ((TextView) findViewById(R.id.g1200_item_2_1).findViewById(R.id.cell_title)).setText(R.string.g1200_item_2_1);
        ((TextView) findViewById(R.id.g1200_item_2_1).findViewById(R.id.cell_subtitle)).setText(
                getString(R.string.g1200_item_2_1_value,
                        reserveDatas.getStartStoresData().storeName,
                        reserveDatas.getStartStoresData().storeNameKana
                ));

        ((TextView) findViewById(R.id.g1200_item_2_2).findViewById(R.id.cell_title)).setText(R.string.g1200_item_2_2);
        ((TextView) findViewById(R.id.g1200_item_2_2).findViewById(R.id.cell_subtitle)).setText(
                getString(R.string.g1200_item_2_2_value,
                        reserveDatas.getReturnStoresData().storeName,
                        reserveDatas.getReturnStoresData().storeNameKana
                ));
    }

    /**
     * Shows arrival and departure transport as the name derived from the code, a newline, and then
     * the transport number when present. Example: a code with number 123 gives the name, a line
     * break and 123; with a null number the text ends after the newline. An empty or null code
     * clears the cell.
     */
    private void bindTransitSection() {
        ((TextView) findViewById(R.id.g1200_item_7_1).findViewById(R.id.cell_title)).setText(R.string.g2950_item_7_1);
        TextView arrivalTrans = findViewById(R.id.g1200_item_7_1).findViewById(R.id.cell_subtitle);
        if (!TextUtils.isEmpty(reserveDatas.arrivalTransCode)) {
            String arrivalText = ReserveDatas.getTransitionName(reserveDatas.arrivalTransCode) + "\n";
            if (reserveDatas.arrivalTransNo != null) {
                arrivalTrans.setText(arrivalText + reserveDatas.arrivalTransNo);
            } else {
                arrivalTrans.setText(arrivalText);
            }
        } else {
            arrivalTrans.setText("");
        }

        ((TextView) findViewById(R.id.g1200_item_7_2).findViewById(R.id.cell_title)).setText(R.string.g2950_item_7_2);
        TextView deptTrains = findViewById(R.id.g1200_item_7_2).findViewById(R.id.cell_subtitle);
        if (!TextUtils.isEmpty(reserveDatas.deptTransCode)) {
            String deptText = ReserveDatas.getTransitionName(reserveDatas.deptTransCode) + "\n";

            if (reserveDatas.deptTransNo != null) {
                deptTrains.setText(deptText + reserveDatas.deptTransNo);
            } else {
                deptTrains.setText(deptText);
            }
        } else {
            deptTrains.setText("");
        }
    }

    /**
     * Fills the Welcab boarding section; a null welcabType or the NONE type hides the whole
     * section.
     */
    private void bindWelcabSection() {
        Integer welcabType = reserveDatas.welcabType;
        if (welcabType == null || Cars.COLUMN_WELCAB_TYPES_NONE.equals(welcabType)) {
            findViewById(R.id.g2950_section_11_welcab_layout).setVisibility(View.GONE);
            return;
        }

        ((TextView) findViewById(R.id.g1200_item_11_1).findViewById(R.id.cell_title)).setText(R.string.g1200_item_11_1);
        ((TextView) findViewById(R.id.g1200_item_11_2).findViewById(R.id.cell_title)).setText(R.string.g1200_item_11_2);

        // Counts below zero are treated as 0. The first row is written only when either count is
        // non-zero: passengers 2 and wheelCount 0 format as 2 and 0, while 0 and 0 leave the
        // layout text. The size row needs both length and width above zero. A null
        // boardingConditions leaves both rows untouched.
        ReserveDatas.BoardingConditions boardingConditions = reserveDatas.cloneBoardingConditions();
        if (boardingConditions != null) {
            int w4 = boardingConditions.passengers > 0 ? reserveDatas.cloneBoardingConditions().passengers : 0;
            int w45 = boardingConditions.wheelCount > 0 ? boardingConditions.wheelCount : 0;
            if (w4 != 0 || w45 != 0) {
                ((TextView) findViewById(R.id.g1200_item_11_1).findViewById(R.id.cell_subtitle)).setText(
                        getString(R.string.g1200_item_11_1_value, w4, w45));
            }
            int ts = boardingConditions.wheelLong;
            int wa = boardingConditions.wheelWidth;
            if (ts > 0 && wa > 0) {
                String wch = getString(R.string.g1200_item_11_2_value, ts, wa);
                ((TextView) findViewById(R.id.g1200_item_11_2).findViewById(R.id.cell_subtitle)).setText(wch);
            }
        }

    }

    /**
     * Static forwarders that take the activity as a parameter; the anonymous listeners and
     * response handlers in this class call them to read fields or run the private actions.
     */
    static boolean isReserveUseRoot(G1200_ReserveConfrimDetailActivity thiz) {
        return thiz.useRoot;
    }

    static ReserveDatas getReserveData(G1200_ReserveConfrimDetailActivity thiz) {
        return thiz.intentReserveData;
    }

    static void onStoreActionSelected(G1200_ReserveConfrimDetailActivity thiz, int position, Stores storeData, String pickOrDrop) {
        thiz.launchStoreAction(position, storeData, pickOrDrop);
    }

    static void openAddFavoriteDialog(G1200_ReserveConfrimDetailActivity thiz) {
        thiz.showAddFavoriteDialog();
    }

    static void onAddFavoriteResponse(G1200_ReserveConfrimDetailActivity thiz, JSONObject obj) {
        thiz.showAddFavoriteResult(obj);
    }

    static void copyReserveText(G1200_ReserveConfrimDetailActivity thiz) {
        thiz.copyReserveTextToClipboard();
    }

    /**
     * Acts on the store selection list: position 1 opens the dialer with the store's phone number,
     * position 2 opens a map view built from latitude, longitude and pickOrDrop ("r" for pickup,
     * "d" for return, as passed by the callers). Position 0, the item carrying the store name, and
     * position 3, cancel, do nothing.
     */
    private void launchStoreAction(int position, Stores storeData, String pickOrDrop) {
        switch (position) {
            case 1:
                Uri telNumber = Uri.parse(getResources().getString(R.string.g2690_tel_number, storeData.tel));
                Intent telIntent = new Intent(Intent.ACTION_DIAL, telNumber);
                startActivity(telIntent);
                break;
            case 2:
                final Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);//アクションを設定
                intent.setData(Uri.parse(getResources().getString(R.string.g3000_map_root, storeData.latitude, storeData.longitude, pickOrDrop)));//URIを設定
                startActivity(intent);
                break;
        }

    }

    /**
     * Asks for confirmation before saving the reservation's conditions as a favorite. On OK the
     * dialog is dismissed first, then the request sends the login ID, reservation number, start
     * store code and seq, and the JSON reply is passed to showAddFavoriteResult.
     */
    private void showAddFavoriteDialog() {
        final TwoButtonDialog dialog = TwoButtonDialog.newInstance();
        dialog.message = "この予約条件を「いつもの予約」に保存しますか？";

        dialog.onOkClickListener = view -> {
            dialog.dismiss();
            ReserveApi.FavoriteConditionApi request = new ReserveApi.FavoriteConditionApi();
            request.addFavoriteCondition(
                    ToyoRentaPreference.getInstance(G1200_ReserveConfrimDetailActivity.this).getLoginId(),
                    reserveDatas.reservationNo,
                    reserveDatas.startRStore,
                    reserveDatas.seq,
                    new JsonResponseHandler(G1200_ReserveConfrimDetailActivity.this) {
                        @Override
                        public void onResponse(int statusCode, JSONObject json) {
                            G1200_ReserveConfrimDetailActivity.onAddFavoriteResponse(G1200_ReserveConfrimDetailActivity.this, json);
                        }
                    });
        };
        dialog.show(getSupportFragmentManager(), "addFavorite");
    }

    /**
     * optString returns an empty string when "status" is absent, so every status except "100"
     * shows the completion message; "100" shows the over-limit message formatted with 10.
     */
    private void showAddFavoriteResult(JSONObject json) {
        String statusCode = json.optString("status");
        String message = getString(R.string.g2965_dialog_1);

        if (TextUtils.equals(statusCode, "100")) { // 登録数の上限超過
            message = getString(R.string.dialog_message_favorite_over, 10);
        }

        SingleButtonDialog dialog = SingleButtonDialog.newInstance();
        dialog.message = message;
        dialog.show(getSupportFragmentManager(), "completeAddFavorite");
    }

    /**
     * Replaces the clipboard's primary clip with the reservation text from createReserveText,
     * declared as plain text; share position 0 ends here.
     */
    private void copyReserveTextToClipboard() {
        String reserveText = reserveDatas.createReserveText();
        ClipData.Item item = new ClipData.Item(reserveText);
        String[] types = { "text/plain" };
        ClipData data = new ClipData(new ClipDescription("text_data", types), item);
        ClipboardManager clipMan = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipMan.setPrimaryClip(data);
    }

    /**
     * These helpers format each seat count with its own label; buildOptionsSummary calls them only
     * when the matching count is above zero.
     */
    private String getSeatCount1Text() {
        return getString(R.string.g2950_item_6_1, getSeatCount1());
    }

    private String getSeatCount2Text() {
        return getString(R.string.g2950_item_6_2, getSeatCount2());
    }

    private String getSeatCount3Text() {
        return getString(R.string.g2950_item_6_3, getSeatCount3());
    }

    /**
     * The counts are read through cloneChildSeat, the same source bindChildSeatSection uses, so
     * the summary and the seat rows agree.
     */
    private int getSeatCount1() {
        return reserveDatas.cloneChildSeat().babySeatNum;
    }

    private int getSeatCount2() {
        return reserveDatas.cloneChildSeat().childSeatNum;
    }

    private int getSeatCount3() {
        return reserveDatas.cloneChildSeat().juniorSeatNum;
    }

    // 料金詳細に付帯料金
    private String buildOptionsSummary() {
        // Builds the attached-items list, each item being its label plus "\n", in fixed order:
        // NOC, three seat kinds, car assignment, then neoCore equipment. Responsibility 1 or 4
        // adds the NOC line. Example: responsibility 4, baby 1, junior 2, nothing else, no neoCore
        // gives the NOC label, the baby seat text and the junior seat text, each followed by a
        // newline. Nothing applicable gives an empty string.
        String noc = reserveDatas.responsibility != null && (1 == reserveDatas.responsibility || 4 == reserveDatas.responsibility) ? getString(R.string.g2950_item_6_noc) + "\n" : "";
        String seat1 = getSeatCount1() > 0 ? getSeatCount1Text() + "\n" : "";
        String seat2 = getSeatCount2() > 0 ? getSeatCount2Text() + "\n" : "";
        String seat3 = getSeatCount3() > 0 ? getSeatCount3Text() + "\n" : "";
        String carassgin = reserveDatas.carAssignFreeOption ? getString(R.string.g2950_item_6_car_assign) + "\n" : "";

        // 付帯料金： naviCore運用時のみ表示
        String naviCoreEtc = "";
        String naviCoreJafCard = "";
        String naviCoreOption0 = "";
        String naviCoreOption1 = "";
        String naviCoreOption2 = "";
        String naviCoreStr = "";
        // Equipment lines join only under the same condition that makes bindEquipmentOptions show
        // its block, so the fee summary and that block list the same items.
        if (Boolean.TRUE.equals(reserveDatas.neoCoreFlg) || reserveDatas.isOperationalNeoEquipmentReserve()) {
            naviCoreEtc = Boolean.TRUE.equals(reserveDatas.etcCard) ? getString(R.string.equipment_etc) + "\n" : "";
            naviCoreJafCard = Boolean.TRUE.equals(reserveDatas.jafCard) ? getString(R.string.equipment_jaf) + "\n" : "";
            // naviCore運用車の標準装備
            ReserveDatas.EquipmentOptions equipmentOptions = reserveDatas.cloneEquipment();
            naviCoreOption0 = Boolean.TRUE.equals(equipmentOptions.rope) ? getString(R.string.equipment_rope) + "\n" : "";
            naviCoreOption1 = Boolean.TRUE.equals(equipmentOptions.carrier) ? getString(R.string.equipment_carrier) + "\n" : "";
            naviCoreOption2 = Boolean.TRUE.equals(equipmentOptions.blueSheet) ? getString(R.string.equipment_blue_sheet) + "\n" : "";

            naviCoreStr = naviCoreEtc + naviCoreJafCard + naviCoreOption0
                    + naviCoreOption1 + naviCoreOption2;

        }

        return noc + seat1 + seat2 + seat3 + carassgin + naviCoreStr;
    }

    /**
     * Fills the rental equipment section: carriers, studless tires, chains, rope, blue sheet,
     * sheet, trunk carrier, the row 9 code text and the arrangement message. The section is hidden
     * when hasEquipmentFromNeoCoreFlg is false. When reception is closed all nine rows and the
     * placeholder are hidden, though the arrangement message below can still appear.
     */
    public void bindEquipmentSection() {

        if (!reserveDatas.hasEquipmentFromNeoCoreFlg()) {
            findViewById(R.id.g1200_section_12_parent).setVisibility(View.GONE);
            return;
        }
        boolean neoCore = Boolean.TRUE.equals(reserveDatas.neoCoreFlg);
        if (ReserveDatas.REQUEST_RESERVE_CLOSE_FLG_OK.equals(reserveDatas.requestReserveCloseFlg)) {
            findViewById(R.id.g1200_item_12_1_parent).setVisibility(View.GONE);
            findViewById(R.id.g1200_item_12_2_parent).setVisibility(View.GONE);
            findViewById(R.id.g1200_item_12_3_parent).setVisibility(View.GONE);
            findViewById(R.id.g1200_item_12_4_parent).setVisibility(View.GONE);
            findViewById(R.id.g1200_item_12_5_parent).setVisibility(View.GONE);
            findViewById(R.id.g1200_item_12_6_parent).setVisibility(View.GONE);
            findViewById(R.id.g1200_item_12_7_parent).setVisibility(View.GONE);
            findViewById(R.id.g1200_item_12_8_parent).setVisibility(View.GONE);
            findViewById(R.id.g1200_item_12_9_parent).setVisibility(View.GONE);
            findViewById(R.id.g1200_section_12_cell_content).setVisibility(View.GONE);
        } else {

            boolean cellIsGone = true;

            reserveDatas.cloneEquipment().skiCarrierCount = 1;

            // 量設定オプション
            if (reserveDatas.cloneEquipment().skiCarrierCount > 0) {
                findViewById(R.id.g1200_item_12_1_parent).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.g1200_item_12_1).findViewById(R.id.cell_title)).setText(getString(R.string.g2950_item_8_1));
                String option1 = getString(R.string.cell_content_peoplenum2_value, reserveDatas.cloneEquipment().skiCarrierCount);
                ((TextView) findViewById(R.id.g1200_item_12_1).findViewById(R.id.cell_subtitle)).setText(option1);
                cellIsGone = false;
            } else {
                findViewById(R.id.g1200_item_12_1_parent).setVisibility(View.GONE);
            }
            // Carrier rows show their count through a number format; the yes/no options further
            // down print a fixed "1" as their quantity.
            if (reserveDatas.cloneEquipment().snowboardCarrierCount > 0) {
                findViewById(R.id.g1200_item_12_2_parent).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.g1200_item_12_2).findViewById(R.id.cell_title)).setText(getString(R.string.g2950_item_8_2));
                String option2 = getString(R.string.cell_content_peoplenum2_value, reserveDatas.cloneEquipment().snowboardCarrierCount);
                ((TextView) findViewById(R.id.g1200_item_12_2).findViewById(R.id.cell_subtitle)).setText(option2);
                cellIsGone = false;
            } else {
                findViewById(R.id.g1200_item_12_2_parent).setVisibility(View.GONE);
            }


            // Studless tires are listed here only without neoCoreFlg; for a neoCore car in winter
            // the car header's tire toggle shows them instead.
            if (reserveDatas.cloneEquipment().studless && !neoCore) {
                findViewById(R.id.g1200_item_12_3_parent).setVisibility(View.VISIBLE);
                String title3 = getString(R.string.g2950_item_8_3);
                ((TextView) findViewById(R.id.g1200_item_12_3).findViewById(R.id.cell_title)).setText(title3);
                String option3 = "1";
                ((TextView) findViewById(R.id.g1200_item_12_3).findViewById(R.id.cell_subtitle)).setText(option3);
                cellIsGone = false;
            } else {
                findViewById(R.id.g1200_item_12_3_parent).setVisibility(View.GONE);
            }
            if (reserveDatas.cloneEquipment().tireChain) {
                findViewById(R.id.g1200_item_12_4_parent).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.g1200_item_12_4).findViewById(R.id.cell_title)).setText(getString(R.string.g2950_item_8_4));
                ((TextView) findViewById(R.id.g1200_item_12_4).findViewById(R.id.cell_subtitle)).setText("1");
                cellIsGone = false;
            } else {
                findViewById(R.id.g1200_item_12_4_parent).setVisibility(View.GONE);
            }

            // ロープ類
            if (reserveDatas.cloneEquipment().rope && !neoCore && !reserveDatas.isOperationalNeoEquipmentReserve()) {
                // Rope, blue sheet and trunk carrier rows are reached only when neither neoCoreFlg
                // nor isOperationalNeoEquipmentReserve applies, because in those cases
                // bindEquipmentOptions lists them in its own block.
                findViewById(R.id.g1200_item_12_5_parent).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.g1200_item_12_5).findViewById(R.id.cell_title)).setText(getString(R.string.g2950_item_8_5));
                ((TextView) findViewById(R.id.g1200_item_12_5).findViewById(R.id.cell_subtitle)).setText("1");
                cellIsGone = false;
            } else {
                findViewById(R.id.g1200_item_12_5_parent).setVisibility(View.GONE);
            }
            // ブルーシート
            if (reserveDatas.cloneEquipment().blueSheet && !neoCore && !reserveDatas.isOperationalNeoEquipmentReserve()) {
                findViewById(R.id.g1200_item_12_6_parent).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.g1200_item_12_6).findViewById(R.id.cell_title)).setText(getString(R.string.g2950_item_8_6));
                ((TextView) findViewById(R.id.g1200_item_12_6).findViewById(R.id.cell_subtitle)).setText("1");
                cellIsGone = false;
            } else {
                findViewById(R.id.g1200_item_12_6_parent).setVisibility(View.GONE);
            }

            if (reserveDatas.cloneEquipment().sheet) {
                findViewById(R.id.g1200_item_12_7_parent).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.g1200_item_12_7).findViewById(R.id.cell_title)).setText(getString(R.string.g2950_item_8_7));
                ((TextView) findViewById(R.id.g1200_item_12_7).findViewById(R.id.cell_subtitle)).setText("1");
                cellIsGone = false;
            } else {
                findViewById(R.id.g1200_item_12_7_parent).setVisibility(View.GONE);
            }
            // トランクキャリア
            if (reserveDatas.cloneEquipment().carrier && !neoCore && !reserveDatas.isOperationalNeoEquipmentReserve()) {
                findViewById(R.id.g1200_item_12_8_parent).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.g1200_item_12_8).findViewById(R.id.cell_title)).setText(getString(R.string.g2950_item_8_8));
                ((TextView) findViewById(R.id.g1200_item_12_8).findViewById(R.id.cell_subtitle)).setText("1");
                cellIsGone = false;
            } else {
                findViewById(R.id.g1200_item_12_8_parent).setVisibility(View.GONE);
            }

            // The placeholder shows only when none of the rows above was shown.
            findViewById(R.id.g1200_section_12_cell_content).setVisibility(cellIsGone ? View.VISIBLE : View.GONE);

            // 区分コードに対応する文言をリソース名から引く
            findViewById(R.id.g1200_item_12_9_parent).setVisibility(View.VISIBLE);
            // The row 9 title is looked up by resource name built from option9Code: a code of 3
            // looks for the string "g2950_item_8_9_3". getIdentifier returns 0 when no such string
            // exists, and then the title and accessory keep what the layout gives them.
            int internalCode = reserveDatas.cloneEquipment().option9Code;
            int ustText = getResources().getIdentifier("g2950_item_8_9_" + internalCode, "string", getPackageName());
            if (ustText != 0) {
                ((TextView) findViewById(R.id.g1200_item_12_9).findViewById(R.id.cell_title)).setText(ustText);
                View accessory = findViewById(R.id.g1200_item_12_9).findViewById(R.id.cell_accessory);
                accessory.setVisibility(View.GONE);
            }

        }

        // When needsArrangeMessage is true and equipArrngMsg is not empty, the message row and its
        // separators are shown in red. When needsArrangeMessage is false, row 9 is hidden again,
        // overriding the VISIBLE set above.
        if (reserveDatas.cloneEquipment().needsArrangeMessage(neoCore)) {
            if (!TextUtils.isEmpty(reserveDatas.equipArrngMsg)) {
                findViewById(R.id.g1200_item_12_10_space).setVisibility(View.VISIBLE);
                findViewById(R.id.g1200_item_12_10_line).setVisibility(View.VISIBLE);
                findViewById(R.id.g1200_item_12_10).setVisibility(View.VISIBLE);
                findViewById(R.id.g1200_item_12_11_line).setVisibility(View.VISIBLE);

                TextView titleText = findViewById(R.id.g1200_item_12_10).findViewById(R.id.cell_title);
                titleText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.kColorMainRed));
                titleText.setText(getString(R.string.g1200_item_12_1));
                TextView subTitleText = findViewById(R.id.g1200_item_12_10).findViewById(R.id.cell_subtitle);
                subTitleText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.kColorMainRed));
                subTitleText.setText(reserveDatas.equipArrngMsg);
                // 受付終了の場合は区切りを表示しない
                if (ReserveDatas.REQUEST_RESERVE_CLOSE_FLG_OK.equals(reserveDatas.requestReserveCloseFlg)) {
                    findViewById(R.id.g1200_item_12_10_space).setVisibility(View.GONE);
                    findViewById(R.id.g1200_item_12_10_line).setVisibility(View.GONE);
                }

            }
        } else {
            findViewById(R.id.g1200_item_12_9_parent).setVisibility(View.GONE);
        }
    }


    /**
     * Shows totalAmount and consumptionTaxIncMile through a single format, right-aligned.
     */
    protected void bindTotalPrice() {
        ((TextView) findViewById(R.id.g1200_item_total).findViewById(R.id.cell_title)).setText(R.string.g1250_item_3_5);
        TextView priceText = findViewById(R.id.g1200_item_total).findViewById(R.id.cell_subtitle);
        priceText.setText(getString(R.string.g1200_total_price, reserveDatas.totalAmount, reserveDatas.consumptionTaxIncMile));
        priceText.setGravity(Gravity.END);
    }

    /**
     * The mile row appears only for a logged-in user, and a null or zero mile shows the no-mile
     * text; logged out, the title, the two surrounding views and the row are all hidden.
     */
    protected void bindMileRow() {
        if (ToyoRentaApplication.getInstance().hasLoginId()) {
            ((TextView) findViewById(R.id.g1200_mile).findViewById(R.id.cell_title)).setText(R.string.g2950_item_11_1);
            if (reserveDatas.mile == null || reserveDatas.mile == 0) {
                ((TextView) findViewById(R.id.g1200_mile).findViewById(R.id.cell_subtitle)).setText(R.string.g2950_item_11_1_value_1);
            } else {
                ((TextView) findViewById(R.id.g1200_mile).findViewById(R.id.cell_subtitle)).setText(getString(R.string.g2950_item_11_1_value_2, reserveDatas.mile));
            }
        } else {
            findViewById(R.id.mile_title).setVisibility(View.GONE);
            findViewById(R.id.mile_start).setVisibility(View.GONE);
            findViewById(R.id.g1200_mile).setVisibility(View.GONE);
            findViewById(R.id.mile_end).setVisibility(View.GONE);
        }
    }

    /**
     * Titles are set in every case; the values are filled only when userData is present, otherwise
     * the cells keep the layout's text.
     */
    protected void bindUserInfo() {
        ((TextView) findViewById(R.id.g1200_user_name_1).findViewById(R.id.cell_title)).setText(R.string.g2950_item_12_1);
        ((TextView) findViewById(R.id.g1200_user_name_2).findViewById(R.id.cell_title)).setText(R.string.g2950_item_12_2);
        ((TextView) findViewById(R.id.g1200_user_tel).findViewById(R.id.cell_title)).setText(R.string.g2950_item_12_3);
        ((TextView) findViewById(R.id.g1200_user_mail).findViewById(R.id.cell_title)).setText(R.string.g2950_item_12_4);

        if (reserveDatas.userData != null) {

            ((TextView) findViewById(R.id.g1200_user_name_1).findViewById(R.id.cell_subtitle)).setText(reserveDatas.userData.userName1);
            ((TextView) findViewById(R.id.g1200_user_name_2).findViewById(R.id.cell_subtitle)).setText(reserveDatas.userData.userName2);
            ((TextView) findViewById(R.id.g1200_user_tel).findViewById(R.id.cell_subtitle)).setText(reserveDatas.userData.telMobile);
            ((TextView) findViewById(R.id.g1200_user_mail).findViewById(R.id.cell_subtitle)).setText(reserveDatas.userData.mail);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the low 16 bits of the request code are compared, so a code with extra upper bits
        // set still matches 200, the code used when starting the delete and change screens.
        int request = 0xffff & requestCode;
        // A cancelled return from those screens may carry a different reservation number, which
        // replaces the one in intentReserveData; onResume follows, so loadReserveDetails then
        // fetches under the new number. Any other result with Reserve_Delete true closes this
        // screen.
        if (resultCode == RESULT_CANCELED) {
            if (request == 200 && data != null) {
                String resultNum = data.getStringExtra("RESERVE_NUMBER");
                if (resultNum != null && !resultNum.equals(intentReserveData.reservationNo)) {
                    intentReserveData.reservationNo = resultNum;
                }
            }
        } else if (request == 200 && data.getBooleanExtra("Reserve_Delete", false)) {
            //キャンセルが終わっていたら一旦終了
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g1200_reserve_detail);
        // The annotations need the views, so they come after setContentView; they append to the
        // TextViews' existing text and run once per activity instance.
        setupStudlessAnnotation1();
        setupStudlessAnnotation2();
        // Only the extras are read here; the server request waits for onResume.
        this.useRoot = getIntent().getBooleanExtra("RESERVE_USE_ROOT", false);
        this.intentReserveData = (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the change or delete screen reloads the
        // reservation and updateScreen replaces the listeners it set before.
        loadReserveDetails(intentReserveData);
    }

    /**
     * Builds text1, a tappable text2 and text3 into one annotation; tapping text2 opens the
     * studless information page in the browser dialog. SPAN_EXCLUSIVE_EXCLUSIVE limits the span to
     * text2, so text appended after it stays plain.
     */
    protected void setupStudlessAnnotation1() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableStringBuilder anchor = new SpannableStringBuilder();
        String text1 = getString(R.string.g1200_studless_annotation_1_1);
        String text2 = getString(R.string.g1200_studless_annotation_1_2);
        String text3 = getString(R.string.g1200_studless_annotation_1_3);
        anchor.append(text2);
        anchor.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://reservation.example/static/service/option/studless.html");
                AppUtils.showBrowserDialog(G1200_ReserveConfrimDetailActivity.this, uri);
            }
        }, 0, text2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(text1);
        ssb.append(anchor);
        ssb.append(text3);

        TextView tv = (TextView) findViewById(R.id.g1200_studless_annotation_1);
        tv.append(ssb);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the text shows
        // but does not react.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Builds a second annotation in which all of text1 is tappable and opens the same studless
     * page, followed by plain text2.
     */
    protected void setupStudlessAnnotation2() {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableStringBuilder ssb1 = new SpannableStringBuilder();

        String text1 = getString(R.string.g1200_studless_annotation_2_1);
        String text2 = getString(R.string.g1200_studless_annotation_2_2);
        ssb1.append(text1);
        ssb1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("https://reservation.example/static/service/option/studless.html");
                AppUtils.showBrowserDialog(G1200_ReserveConfrimDetailActivity.this, uri);
            }
        }, 0, text1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The red colour covers a fixed range of 15 characters from the start of ssb1, set
        // independently of text1's length.
        ssb1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.kColorMainRed, getTheme())), 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append(ssb1);
        ssb.append(text2);

        TextView tv = (TextView) findViewById(R.id.g1200_studless_annotation_2);
        tv.append(ssb);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    protected void loadReserveDetails(final ReserveDatas reserveData) {
        // Without a member ID the request is identified by the mail address saved for this
        // reservation number by an earlier load; with a member ID the mail stays null.
        String mail = null;
        if (TextUtils.isEmpty(reserveData.memberId)) {
            mail = ReserveDatas.getUserData(getApplicationContext(), reserveData.reservationNo).mail;
        }

        // The request sends member ID or mail, reservation number, start store code, the accept
        // flag code and false; everything that changes the screen happens in the callback.
        new ReserveApi().fetchReservationDetail(this,
                reserveData.memberId,
                mail,
                reserveData.reservationNo,
                reserveData.startRStore,
                ReserveApi.AcceptFlag.WEB_RESERVE_INFO_ACCEPT_OK.getCode(),
                false,
                new ApiErrorHandler<ReserveDatas>(this) {
                    @Override
                    public void onResponse2(int statusCode, ReserveDatas response) {
                        // 予約データの存在確認をする
                        if (response == null &&
                                getReserveData(G1200_ReserveConfrimDetailActivity.this).isBeforePreviousDay()) { // 取得失敗時のみ

                            //見つからない
                            SingleButtonDialog dialog = new SingleButtonDialog();
                            // Reached only when the server returned nothing and the intent copy
                            // isBeforePreviousDay. updateScreen is skipped, and closing the dialog
                            // finishes the activity.
                            dialog.message = getString(R.string.g1200_no_reserve);
                            dialog.onCloseListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            };
                            dialog.show(G1200_ReserveConfrimDetailActivity.this.getSupportFragmentManager(), getPackageName());
                            return;
                        }

                        if (response != null) {
                            // compareTo is negative while now is earlier than the start, so now
                            // 10:00 with a start at 13:00 the same day gives true.
                            isBeforeStart = Calendar.getInstance().compareTo(response.startDateTime) < 0;
                            reserveDatas = response;
                            // A missing reserveState is defaulted before anything reads it; the
                            // fallback branch below does the same.
                            if (reserveDatas.reserveState == null) {
                                reserveDatas.reserveState = ReserveDatas.RESERVE_STATE_OTHER_HISTORY;
                            }

                            // The response and its user data are saved locally; the user data
                            // saved here under the reservation number is what a later load without
                            // a member ID reads its mail from.
                            response.saveResponse();
                            ReserveDatas.saveUserData(getApplicationContext(), reserveDatas.userData, reserveDatas.reservationNo);
                            // For any method other than not-card, card number and company short
                            // name are kept in preferences under keys prefixed with the
                            // reservation number: number R1 gives "R1cardNo" and
                            // "R1cardCompanyShortName".
                            if (!ReserveDatas.PAYMENT_METHOD_NOT_CARD.equals(reserveDatas.paymentMethod)) {
                                // クレカ情報ローカル保存
                                ToyoRentaPreference ap = ToyoRentaPreference.getInstance(G1200_ReserveConfrimDetailActivity.this);
                                ap.setConfigValue(reserveDatas.paymentData.cardNo, reserveDatas.reservationNo + "cardNo");
                                ap.setConfigValue(reserveDatas.paymentData.cardCompanyShortName, reserveDatas.reservationNo + "cardCompanyShortName");
                            }
                        } else {
                            // No server copy, but the reservation is not before the previous day:
                            // the intent copy is shown, and isBeforeStart false hides the header
                            // button and the save-as-favorite row.
                            isBeforeStart = false;
                            reserveDatas = getReserveData(G1200_ReserveConfrimDetailActivity.this);
                            if (reserveDatas.reserveState == null) {
                                reserveDatas.reserveState = ReserveDatas.RESERVE_STATE_OTHER_HISTORY;
                            }
                        }
                        // Both the server-copy and the fallback branch end here, so the screen is
                        // built only once reserveDatas is set.
                        updateScreen();
                    }
                });
    }

    protected void updateScreen() {

        // ヘッダー予約番号
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_title)).setText(getResources().getString(R.string.g1200_header_title, reserveDatas.reservationNo));
        TextView btn = findViewById(R.id.view_header).findViewById(R.id.header_right_button);

        // 予約経路を判定
        ReserveDatas.ReserveRoute route = ReserveDatas.ReserveRoute.fromCode(intentReserveData.reserveRoute);

        // WEB予約メッセージ
        TextView reserveMessage = null;
        // The web reservation message appears only for a non-operational reservation that has one;
        // otherwise the view keeps its layout visibility.
        if (reserveDatas.webReserveMessage != null && !reserveDatas.isOperational()) {
            reserveMessage = findViewById(R.id.g1200_request_web);
            reserveMessage.setVisibility(View.VISIBLE);
            reserveMessage.setText(reserveDatas.webReserveMessage);
        }

        if (route.isExternal()) {
            findViewById(R.id.g1200_info_comment).setVisibility(View.GONE);
        } else {
            findViewById(R.id.g1200_info_comment).setVisibility(View.VISIBLE);
        }
        Boolean requestReserveFlg = reserveDatas.requestReserveFlg;
        // For a request reservation the annotation is the closed or the open request view, chosen
        // by the close flag; for any other reservation it is the first studless annotation. Only
        // the chosen view is made visible here; the others keep their layout visibility.
        int annotation;

        // 注釈コメントの表示切替
        if (requestReserveFlg != null && requestReserveFlg) {
            if (ReserveDatas.REQUEST_RESERVE_CLOSE_FLG_OK.equals(reserveDatas.requestReserveCloseFlg)) {
                annotation = R.id.g1200_request_close;
            } else {
                annotation = R.id.g1200_request;
            }
        } else {
            annotation = R.id.g1200_studless_annotation_1;
        }

        findViewById(annotation).setVisibility(View.VISIBLE);
        View itemWelcabAdnotatin = findViewById(R.id.g1200_item_welcab_annotation);
        if (reserveDatas.isWelcab()) {
            itemWelcabAdnotatin.setVisibility(View.VISIBLE);
        } else {
            itemWelcabAdnotatin.setVisibility(View.GONE);
        }

        // 割引期限の注釈
        String limitOverDate = MessageMaster.getDiscountLimitMessage();
        // A null message hides the discount limit annotation; otherwise the returned text is
        // placed into the annotation format.
        if (limitOverDate == null) {
            findViewById(R.id.g1200_discount_limit_annotation).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.g1200_discount_limit_annotation)).setText(getString(R.string.discount_limit_annotation, limitOverDate));
        }

        // Header button, first match wins: after start or local class hides it; non-operational
        // shows a website button; modAllowflg false hides it; a request reservation, a logged-in
        // user viewing one without member ID, or operational neo equipment shows cancel; anything
        // else shows change. Example: before start, operational, modAllowflg true, no request
        // flag, member ID set, no neo equipment gives the change button.
        if (!isBeforeStart || reserveDatas.isLocalClass()) { // 隠す
            findViewById(R.id.view_header).findViewById(R.id.header_right_button).setVisibility(View.INVISIBLE);
        } else if (!reserveDatas.isOperational()) { // ウェブ予約案内
            findViewById(R.id.view_header).findViewById(R.id.header_right_button).setVisibility(View.VISIBLE);
            btn.setText(getResources().getString(R.string.g1200_header_right_website));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The member login address is built from a fixed format filled with the start
                    // store code and the reservation number, then opened in the browser dialog.
                    Uri uri = Uri.parse(
                            String.format("https://reservation.example/sp/member/kain_login.aspx?rCode=%s&rsvNo=%s",
                                    reserveDatas.startRStore,
                                    reserveDatas.reservationNo));
                    AppUtils.showBrowserDialog(G1200_ReserveConfrimDetailActivity.this, uri);
                }
            });
        } else if (!reserveDatas.modAllowflg) { // 変更キャンセルボタンを隠す
            findViewById(R.id.view_header).findViewById(R.id.header_right_button).setVisibility(View.INVISIBLE);
        } else if (Boolean.TRUE.equals(reserveDatas.requestReserveFlg) ||
                ToyoRentaApplication.getInstance().hasLoginId() && TextUtils.isEmpty(reserveDatas.memberId) ||
                reserveDatas.isOperationalNeoEquipmentReserve()
        ) {
            // The middle condition groups as logged in AND member ID empty, because && binds
            // tighter than ||.
            findViewById(R.id.view_header).findViewById(R.id.header_right_button).setVisibility(View.VISIBLE);
            btn.setText(getResources().getString(R.string.g1200_header_right_delete));
            btn.setOnClickListener(new View.OnClickListener() { // 予約取消
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("RESERVE_USE_ROOT", isReserveUseRoot(G1200_ReserveConfrimDetailActivity.this));
                    // The delete screen receives the data both as an extra and through
                    // setReserveDatas, as does the change screen below.
                    intent.putExtra("RESERVE_DATA", reserveDatas);
                    ToyoRentaApplication.getInstance().setReserveDatas(reserveDatas);
                    intent.setClass(v.getContext(), G1206_ReserveConfrimDetailDeleteActivity.class);
                    // Request code 200 is the one onActivityResult checks for a new number or a
                    // deletion.
                    startActivityForResult(intent, 200);
                }
            });
        } else {
            findViewById(R.id.view_header).findViewById(R.id.header_right_button).setVisibility(View.VISIBLE);
            btn.setText(getResources().getString(R.string.g1200_header_right_change));
            btn.setOnClickListener(new View.OnClickListener() { // 予約変更
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("RESERVE_USE_ROOT", isReserveUseRoot(G1200_ReserveConfrimDetailActivity.this));
                    intent.putExtra("RESERVE_DATA", reserveDatas);
                    ToyoRentaApplication.getInstance().setReserveDatas(reserveDatas);
                    // IS_FROM_G1110 is passed through from this screen's intent to the change
                    // screen only.
                    intent.putExtra("IS_FROM_G1110", getIntent().getBooleanExtra("IS_FROM_G1110", false));
                    intent.setClass(v.getContext(), G1210_ReserveConfirmPrimaryChangeActivity.class);
                    startActivityForResult(intent, 200);
                }
            });
        }

        // 左ボタン
        findViewById(R.id.view_header).findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sections are filled after the header and annotations; bindPaymentSection may set
        // paymentMethod to 0 on reserveDatas, which the header buttons hand on later when tapped.
        bindRentalPeriod();
        bindStoreSection();
        // The car row's accessory is hidden here, before bindCarSection fills the row.
        findViewById(R.id.g1200_item_3_1).findViewById(R.id.cell_accessory).setVisibility(View.GONE);
        bindCarSection();

        bindCarCountSection();
        bindWelcabSection();//Welcab予約Section
        bindResponsibility();

        bindChildSeatSection();
        bindTransitSection();

        bindEquipmentOptions();
        bindEquipmentSection();
        bindDiscount();
        bindPaymentSection();
        bindMileRow();

        bindTotalPrice();

        bindUserInfo();


        // 電話でのお問い合わせ
        ((TextView) findViewById(R.id.g1200_item_8_1).findViewById(R.id.cell_title)).setText(R.string.g1200_item_8_1);
        ((TextView) findViewById(R.id.g1200_item_8_1).findViewById(R.id.cell_subtitle)).setText(R.string.g1200_item_8_1_value);
        findViewById(R.id.g1200_item_8_1).findViewById(R.id.cell_accessory).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.g1200_item_8_2).findViewById(R.id.cell_title)).setText(R.string.g1200_item_8_2);
        ((ImageView) findViewById(R.id.g1200_item_8_2).findViewById(R.id.cell_accessory)).setImageResource(R.drawable.icn_link_external);

        // Saving as a favorite is offered only to a logged-in user, for an operational
        // reservation, before it starts.
        if (((ToyoRentaApplication) getApplication()).hasLoginId() && reserveDatas.isOperational()
                && isBeforeStart
        ) {
            findViewById(R.id.g1200_item_9_2_sel).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.g1200_item_9_2).findViewById(R.id.cell_title)).setText(R.string.g1200_item_9_2);
        } else {
            findViewById(R.id.g1200_item_9_2_sel).setVisibility(View.GONE);
        }

        // While waiting for cancellation the calendar and share rows are hidden.
        if (reserveDatas.isWaitCancel()) {
            findViewById(R.id.g1200_item_9_1).setVisibility(View.GONE);
            findViewById(R.id.g1200_item_9_3).setVisibility(View.GONE);
        } else {
            findViewById(R.id.g1200_item_9_1).setVisibility(View.VISIBLE);
            findViewById(R.id.g1200_item_9_3).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.g1200_item_9_1).findViewById(R.id.cell_title)).setText(R.string.g1200_item_9_1);

            ((TextView) findViewById(R.id.g1200_item_9_3).findViewById(R.id.cell_title)).setText(R.string.g1200_item_9_3);
        }

        // 全て非表示の場合は枠線・タイトルも隠す
        if (findViewById(R.id.g1200_item_9_2_sel).getVisibility() == View.GONE &&
                findViewById(R.id.g1200_item_9_1).getVisibility() == View.GONE &&
                findViewById(R.id.g1200_item_9_3).getVisibility() == View.GONE) {

            // The frame and title go only when all three rows are gone, so while waiting for
            // cancellation the save-as-favorite row alone decides.
            findViewById(R.id.g1200_other_functions).setVisibility(View.GONE);
        } else {
            findViewById(R.id.g1200_other_functions).setVisibility(View.VISIBLE);
        }

        //店舗ピックアップ選択
        String[] pickItems = {
                getResources().getString(R.string.g1200_store_action_item_1, reserveDatas.getStartStoresData().storeName),
                getResources().getString(R.string.g1200_store_action_item_2),
                getResources().getString(R.string.g1200_store_action_item_3),
                getResources().getString(R.string.g1200_store_action_cancel)
        };
        ((DialogSelection) findViewById(R.id.g1200_dialog_store_selection_pick)).setItems(
                pickItems, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The chosen position goes to launchStoreAction with the pickup store and
                        // "r"; the list is hidden after any choice, cancel included.
                        G1200_ReserveConfrimDetailActivity.onStoreActionSelected(G1200_ReserveConfrimDetailActivity.this, position,
                                G1200_ReserveConfrimDetailActivity.this.reserveDatas.getStartStoresData(), "r");
                        findViewById(R.id.g1200_dialog_store_selection_pick).setVisibility(View.GONE);
                    }
                });
        //店舗リターン選択
        String[] dropItems = {
                getResources().getString(R.string.g1200_store_action_item_1, reserveDatas.getReturnStoresData().storeName),
                getResources().getString(R.string.g1200_store_action_item_2),
                getResources().getString(R.string.g1200_store_action_item_3),
                getResources().getString(R.string.g1200_store_action_cancel)
        };
        ((DialogSelection) findViewById(R.id.g1200_dialog_store_selection_drop)).setItems(
                dropItems, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Same as the pickup list, but with the return store and "d".
                        G1200_ReserveConfrimDetailActivity.onStoreActionSelected(G1200_ReserveConfrimDetailActivity.this, position,
                                G1200_ReserveConfrimDetailActivity.this.reserveDatas.getReturnStoresData(), "d");
                        findViewById(R.id.g1200_dialog_store_selection_drop).setVisibility(View.GONE);
                    }
                });

        //Listener
        findViewById(R.id.g1200_item_2_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DialogSelection) findViewById(R.id.g1200_dialog_store_selection_pick)).setSelection(0);
                // Each opening resets the list's selection to the first item before showing it.
                findViewById(R.id.g1200_dialog_store_selection_pick).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.g1200_item_2_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DialogSelection) findViewById(R.id.g1200_dialog_store_selection_drop)).setSelection(0);
                findViewById(R.id.g1200_dialog_store_selection_drop).setVisibility(View.VISIBLE);
            }
        });
        // 不明車は詳細へ遷移しない
        if (reserveDatas.getCars() != null && !"-1".equals(reserveDatas.getCars().carCode)) {
            // Only a known car opens the car detail screen; with no car, or carCode "-1", this
            // method sets no listener on the row.
            findViewById(R.id.g1200_item_3_1).setOnClickListener((v) -> {
                Intent intent = new Intent();
                intent.putExtra("CAR_DATA", reserveDatas.getCars());
                intent.putExtra("WELCAB_TYPE", reserveDatas.welcabType);
                intent.setClass(v.getContext(), G1300_CarDetailActivity.class);
                startActivity(intent);
            });
        }

        findViewById(R.id.g1200_item_3_1).findViewById(R.id.cell_click_filter).setVisibility(View.VISIBLE);
        TextView textView = findViewById(R.id.g1200_item_3_1).findViewById(R.id.cell_click_filter);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter forwards its tap to the car row; callOnClick does nothing when the
                // row has no listener.
                findViewById(R.id.g1200_item_3_1).callOnClick();
            }
        });
        findViewById(R.id.g1200_item_8_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tellNumber = getString(R.string.g1200_item_8_1_value);
                // ACTION_DIAL opens the dialer with the inquiry number filled in and leaves
                // placing the call to the user.
                Uri telNumber = Uri.parse(v.getResources().getString(R.string.g2690_tel_number, tellNumber));
                Intent telIntent = new Intent(Intent.ACTION_DIAL, telNumber);
                startActivity(telIntent);
            }
        });
        findViewById(R.id.g1200_item_8_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(v.getResources().getString(R.string.url_toyo_renta_web_q2_1));
                AppUtils.showBrowserDialog(G1200_ReserveConfrimDetailActivity.this, uri);
            }
        });

        findViewById(R.id.g1200_item_9_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BaseActivity baseActivity = G1200_ReserveConfrimDetailActivity.this;
                Stores store = reserveDatas.getStartStoresData();
                // Loads the pickup store's details with its codes, "1" and the start date as
                // yyyyMMdd, then offers a calendar event; the store is taken when the row is
                // tapped.
                StoreComponent.loadStoreDetail(
                        store.storeCode,
                        store.storeRCode,
                        "1",
                        AppUtils.formatDate(reserveDatas.startDateTime.getTime(), "yyyyMMdd"),
                        G1200_ReserveConfrimDetailActivity.this,
                        new ResponseHandler<StoreResponse>() {
                            @Override
                            public void onResponse2(int statusCode, StoreResponse response) {
                                Logger.debug("店舗情報詳細：店舗情報取得詳細処理完了。");

                                // With no response or no data the event location falls back to the
                                // prefecture name alone.
                                StoreDetail address = response == null ? null : response.data;

                                // The event gets the store in title and description, begin and end
                                // from the rental times in milliseconds; without an app for the
                                // insert action the error is logged and a toast shown.
                                Intent intent = new Intent(Intent.ACTION_INSERT, Events.CONTENT_URI);
                                try {
                                    intent.putExtra(Events.TITLE, baseActivity.getString(R.string.schedule_title, store.storeName));
                                    String location = address == null ? store.prefName
                                            : store.prefName + address.address1 + address.address2;
                                    intent.putExtra(Events.EVENT_LOCATION, location);
                                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, reserveDatas.startDateTime.getTimeInMillis());
                                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, reserveDatas.returnDateTime.getTimeInMillis());
                                    intent.putExtra(Events.DESCRIPTION, baseActivity.getString(R.string.schedule_description,
                                            store.storeName, store.tel));

                                    baseActivity.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Logger.errorWithThrowable("", e);
                                    Toast.makeText(v.getContext(), R.string.calendar_app_not_found, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });

        // 合計
        if (reserveDatas.hasEquipmentFromNeoCoreFlg()
                && !ReserveDatas.REQUEST_RESERVE_CLOSE_FLG_OK.equals(reserveDatas.requestReserveCloseFlg)) {
            // The total block is made visible when equipment exists and reception is not closed;
            // this method never hides it again.
            findViewById(R.id.g1200_total).setVisibility(View.VISIBLE);

        }

        // The apply comment shows only for dynamic pricing, matching the discount row's dynamic
        // pricing case.
        if (reserveDatas.isDynamicPricingCode()) {
            findViewById(R.id.g1200_apply_comment).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.g1200_apply_comment).setVisibility(View.GONE);
        }

        // いつもの予約に保存
        findViewById(R.id.g1200_item_9_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G1200_ReserveConfrimDetailActivity.openAddFavoriteDialog(G1200_ReserveConfrimDetailActivity.this);
            }
        });
        // 共有
        findViewById(R.id.g1200_item_9_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.g1200_dialog_share_selection).setVisibility(View.VISIBLE);
            }
        });
        // Share list: position 0 copies the text, 1 opens a mail app, 2 calls shareViaLine, and 3
        // cancels; every choice hides the list afterwards.
        String[] shareItems = {
                getResources().getString(R.string.g1200_share_action_item_1),
                getResources().getString(R.string.g1200_share_action_item_2),
                getResources().getString(R.string.g1200_share_action_connect_line),
                getResources().getString(R.string.g1200_store_action_cancel)
        };
        ((DialogSelection) findViewById(R.id.g1200_dialog_share_selection)).setItems(
                shareItems, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                G1200_ReserveConfrimDetailActivity.copyReserveText(G1200_ReserveConfrimDetailActivity.this);
                                break;
                            case 1:
                                // ACTION_SENDTO with a bare "mailto:" offers only mail apps, with
                                // the reservation text as the body; if none is installed the error
                                // is only logged.
                                Uri uri = Uri.parse("mailto:");
                                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                                intent.putExtra(Intent.EXTRA_SUBJECT, "サンプル予約サービス");
                                intent.putExtra(Intent.EXTRA_TEXT, reserveDatas.createReserveText());
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Logger.debug("e=" + e.getMessage());
                                }
                                break;
                            case 2:
                                AppUtils.shareViaLine(G1200_ReserveConfrimDetailActivity.this, reserveDatas.createReserveText());
                                break;
                        }
                        findViewById(R.id.g1200_dialog_share_selection).setVisibility(View.GONE);
                    }
                });
    }
}
