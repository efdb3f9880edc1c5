/*
 * Runs the final booking confirmation screen. It takes the reservation held by the application
 * singleton, fills every section of the layout from it, and on each resume sends it to the
 * price-estimate API. The estimate response rewrites fees, discounts, suspension state and stock
 * results into both the reservation and the screen. Each section's change button opens a
 * sub-screen with its own request code, and onActivityResult copies the returned values back into
 * reserveData so the next resume re-estimates them. Confirming goes through an optional
 * security-code overlay to the next screen, while backing out first restores option defaults.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.MessageMaster;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.entity.UserData;


import jp.co.melneren.rent.app.android.common.Logger;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.base.BaseActivity;
import q1.CustomDialogFragment;
import r1.DialogFactory;
import app.dialog.ApiErrorDialog;
import app.dialog.SingleButtonDialog;
import app.dialog.UrlDialog;
import app.util.AppUtils;
import app.api.ReserveApi;
import api.ApiTask;
import app.net.JsonResponseHandler;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;

/**
 * Subclasses reuse this screen. Several branches compare getClass() to this exact class, so the
 * new-reservation-only behaviour is off in subclasses: suspension handling, the welcab and
 * discount-limit annotations, and a true IS_NEW_RESERVE extra.
 */
public class G2950_ReserveConfrimFinalActivity extends BaseActivity {

    /**
     * Fully qualified name of this class. getClassName returns it, and the single-button dialogs
     * shown from the estimate callback use it as their fragment tag.
     */
    private static final String className =
            G2950_ReserveConfrimFinalActivity.class.getName();

    /**
     * Security-code field inside the in-layout secure-code overlay. setupViews binds it, the
     * overlay's confirm button reads it, and onSecureCodeConfirmed empties it after a successful
     * confirmation.
     */
    protected EditText secureCodeEdit;

    /**
     * Reservation being confirmed and the main state every draw method reads. onCreate loads it
     * from the application singleton, and request code 110 replaces it wholesale. It is published
     * back to the singleton before opening the discount screen or the next step. It stays null
     * only when onCreate returned early.
     */
    protected ReserveDatas reserveData;

    /**
     * Created enabled and registered in onCreate, so system back takes the same reset-then-finish
     * path as the header's left button instead of the default finish.
     */
    private OnBackPressedCallback backPressedCallback =
            new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // 入力された情報をリセット
                    resetReserveOptions();
                    // Options are reset before finishing, so the reservation object this activity
                    // holds leaves with default responsibility, seats and equipment.
                    G2950_ReserveConfrimFinalActivity.this.finish();
                }
            };

    /**
     * Shows one row per seat kind whose count is above zero and hides the others. The counts come
     * from the seat-count getters below. With refresh true it also redraws the fee rows, because
     * the attached-fee option list repeats the seat lines. applyPriceResponse passes false because
     * it calls updateFeeItems itself later.
     */
    private void updateChildSeatItems(boolean refresh) {
        // Visibility value for the section's placeholder content row, where 0 is View.VISIBLE and
        // 8 is View.GONE. The row shows only when no seat row does. Example: baby 0, child 1,
        // junior 0 leaves the value at 8 and hides the row.
        int shownSeats = 0;
        if (0 < getBabySeatCount()) {
            SpannableStringBuilder text = AppUtils.buildColoredMessage(this, getBabySeatText());
            findViewById(R.id.g2950_item_6_1_parent).setVisibility(View.VISIBLE);

            View cellView = findViewById(R.id.g2950_item_6_1);
            ((TextView) cellView.findViewById(R.id.cell_title)).setText(text);
            // The separator and subtitle start hidden here. showStockResult makes them visible
            // again when a stock check writes into this cell, so this draw has to run before that
            // check.
            cellView.findViewById(R.id.cell_separate_line).setVisibility(View.GONE);
            cellView.findViewById(R.id.cell_subtitle).setVisibility(View.GONE);
            shownSeats = 8;
        } else {
            findViewById(R.id.g2950_item_6_1_parent).setVisibility(View.GONE);
        }

        if (0 < getChildSeatCount()) {
            SpannableStringBuilder text = AppUtils.buildColoredMessage(this, getChildSeatText());
            findViewById(R.id.g2950_item_6_2_parent).setVisibility(View.VISIBLE);

            View cellView = findViewById(R.id.g2950_item_6_2);
            ((TextView) cellView.findViewById(R.id.cell_title)).setText(text);
            cellView.findViewById(R.id.cell_separate_line).setVisibility(View.GONE);
            cellView.findViewById(R.id.cell_subtitle).setVisibility(View.GONE);
            shownSeats = 8;
        } else {
            findViewById(R.id.g2950_item_6_2_parent).setVisibility(View.GONE);
        }

        if (0 < getJuniorSeatCount()) {
            SpannableStringBuilder text = AppUtils.buildColoredMessage(this, getJuniorSeatText());
            findViewById(R.id.g2950_item_6_3_parent).setVisibility(View.VISIBLE);

            View cellView = findViewById(R.id.g2950_item_6_3);
            ((TextView) cellView.findViewById(R.id.cell_title)).setText(text);
            cellView.findViewById(R.id.cell_separate_line).setVisibility(View.GONE);
            cellView.findViewById(R.id.cell_subtitle).setVisibility(View.GONE);
            shownSeats = 8;
        } else {
            findViewById(R.id.g2950_item_6_3_parent).setVisibility(View.GONE);
        }

        findViewById(R.id.g2950_section_6_cell_content).setVisibility(shownSeats);

        if (refresh) {
            updateFeeItems();
        }
    }

    /**
     * Fills the discount row. For a dynamic-pricing code, the subtitle shows
     * reserveData.otherDiscountRate and the end subtitle shows otherFee. For any other code, the
     * subtitle shows the kind text from getDiscountKind and the end subtitle is hidden.
     * applyPriceResponse passes the raw appliedDiscount value, not the stored discountCondition.
     */
    private void showDiscountItem(String discountCondition, Integer otherFee) {
        TextView textView;

        textView = findViewById(R.id.g2950_item_9_1).findViewById(R.id.cell_title);
        textView.setText(R.string.g2950_item_9_1);

        TextView textSubTitleView =
                findViewById(R.id.g2950_item_9_1).findViewById(R.id.cell_subtitle);
        if (ReserveDatas.isDynamicPricingCode(discountCondition)) {
            textSubTitleView.setText(
                    getString(R.string.dp_discount_title, reserveData.otherDiscountRate));

            TextView textSubTitleEndView =
                    findViewById(R.id.g2950_item_9_1).findViewById(R.id.cell_subtitle_end);
            textSubTitleEndView.setText(getString(R.string.dp_discount_money, otherFee));
            textSubTitleEndView.setVisibility(View.VISIBLE);
        } else {
            textSubTitleView.setText(reserveData.getDiscountKind(discountCondition));
            findViewById(R.id.g2950_item_9_1)
                    .findViewById(R.id.cell_subtitle_end)
                    .setVisibility(View.GONE);
        }
    }

    /**
     * Draws the equipment rows kept in their own block for core stores: ETC card, JAF card, rope,
     * carrier and blue sheet. For a non-core start store the whole block is hidden and nothing
     * else changes. Each selected item gets an italic title, with its separator and subtitle
     * hidden until a stock check reveals them.
     */
    private void updateEquipmentSection() {
        TextView etc_name = null, jaf_name = null, rope_name = null, blueSheet_name = null, carriers_name = null;
        // Ends as View.VISIBLE only when no row is shown, because the ETC branch sets it either
        // way and every later shown row forces View.GONE. Example: ETC off gives VISIBLE, then
        // rope on turns it to GONE and hides the placeholder content.
        int hidenTarget = View.GONE;

        // コア店舗の場合のみ表示
        if (!reserveData.getStartStoresData().isCoreStore()) {
            findViewById(R.id.g2950_section_7under_parent).setVisibility(hidenTarget);
            return;
        }

        Typeface italicFont = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);

        // Boolean.TRUE.equals treats a null flag as false, so an unset card or option hides its
        // row.
        if (Boolean.TRUE.equals(reserveData.etcCard)) {
            etc_name = findViewById(R.id.g2950_item_7under_1).findViewById(R.id.cell_title);
            etc_name.setText(getString(R.string.equipment_etc));
            etc_name.setTypeface(italicFont); // 斜体
            findViewById(R.id.g2950_item_7under_1)
                    .findViewById(R.id.cell_separate_line)
                    .setVisibility(View.GONE);
            findViewById(R.id.g2950_item_7under_1)
                    .findViewById(R.id.cell_subtitle)
                    .setVisibility(View.GONE);
            findViewById(R.id.g2950_item_7under_1_parent).setVisibility(View.VISIBLE);
            hidenTarget = View.GONE;
        } else {
            findViewById(R.id.g2950_item_7under_1_parent).setVisibility(View.GONE);
            hidenTarget = View.VISIBLE;
        }
        if (Boolean.TRUE.equals(reserveData.jafCard)) {
            jaf_name = findViewById(R.id.g2950_item_7under_2).findViewById(R.id.cell_title);
            jaf_name.setText(getString(R.string.equipment_jaf));
            jaf_name.setTypeface(italicFont); // 斜体
            findViewById(R.id.g2950_item_7under_2)
                    .findViewById(R.id.cell_separate_line)
                    .setVisibility(View.GONE);
            findViewById(R.id.g2950_item_7under_2)
                    .findViewById(R.id.cell_subtitle)
                    .setVisibility(View.GONE);
            findViewById(R.id.g2950_item_7under_2_parent).setVisibility(View.VISIBLE);
            hidenTarget = View.GONE;
        } else {
            findViewById(R.id.g2950_item_7under_2_parent).setVisibility(View.GONE);
        }

        // Rope, carrier and blue sheet come from the equipment options, while the two card flags
        // live directly on reserveData.
        ReserveDatas.EquipmentOptions equipmentData = reserveData.cloneEquipment();
        if (Boolean.TRUE.equals(equipmentData.rope)) {
            rope_name = findViewById(R.id.g2950_item_7under_3).findViewById(R.id.cell_title);
            rope_name.setText(getString(R.string.equipment_rope));
            rope_name.setTypeface(italicFont); // 斜体
            findViewById(R.id.g2950_item_7under_3)
                    .findViewById(R.id.cell_separate_line)
                    .setVisibility(View.GONE);
            findViewById(R.id.g2950_item_7under_3)
                    .findViewById(R.id.cell_subtitle)
                    .setVisibility(View.GONE);
            findViewById(R.id.g2950_item_7under_3_parent).setVisibility(View.VISIBLE);
            hidenTarget = View.GONE;
        } else {
            findViewById(R.id.g2950_item_7under_3_parent).setVisibility(View.GONE);
        }
        if (Boolean.TRUE.equals(equipmentData.carrier)) {
            carriers_name = findViewById(R.id.g2950_item_7under_4).findViewById(R.id.cell_title);
            carriers_name.setText(getString(R.string.equipment_carrier));
            carriers_name.setTypeface(italicFont); // 斜体
            findViewById(R.id.g2950_item_7under_4)
                    .findViewById(R.id.cell_separate_line)
                    .setVisibility(View.GONE);
            findViewById(R.id.g2950_item_7under_4)
                    .findViewById(R.id.cell_subtitle)
                    .setVisibility(View.GONE);
            findViewById(R.id.g2950_item_7under_4_parent).setVisibility(View.VISIBLE);
            hidenTarget = View.GONE;
        } else {
            findViewById(R.id.g2950_item_7under_4_parent).setVisibility(View.GONE);
        }
        if (Boolean.TRUE.equals(equipmentData.blueSheet)) {
            blueSheet_name = findViewById(R.id.g2950_item_7under_5).findViewById(R.id.cell_title);
            blueSheet_name.setText(getString(R.string.equipment_blue_sheet));
            blueSheet_name.setTypeface(italicFont); // 斜体
            findViewById(R.id.g2950_item_7under_5)
                    .findViewById(R.id.cell_separate_line)
                    .setVisibility(View.GONE);
            findViewById(R.id.g2950_item_7under_5)
                    .findViewById(R.id.cell_subtitle)
                    .setVisibility(View.GONE);
            findViewById(R.id.g2950_item_7under_5_parent).setVisibility(View.VISIBLE);
            hidenTarget = View.GONE;
        } else {
            findViewById(R.id.g2950_item_7under_5_parent).setVisibility(View.GONE);
        }

        findViewById(R.id.g2950_section_7under_cell_content).setVisibility(hidenTarget);
    }

    /**
     * Draws the general equipment section for a given suspension state. With ON, the suspension
     * message is shown, the change button is disabled and every item row is hidden. With OFF, each
     * selected item gets its own row. Studless, rope, blue sheet and carrier rows appear here only
     * for non-core stores.
     */
    private void showSuspendSection(SuspendFlag suspendFlag) {
        TextView textView;

        // 当日と翌日の予約は表示しない
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        Date date = reserveData.startDateTime.getTime();
        // isSameDay compares only the calendar date on the device clock. A start at any hour today
        // or tomorrow hides the whole section, while a start on the day after shows it.
        if (DateUtils.isSameDay(today.getTime(), date)
                || DateUtils.isSameDay(tomorrow.getTime(), date)) {
            findViewById(R.id.g2950_section_8_parent).setVisibility(View.GONE);
            return;
        }

        // Visibility of the base content row. It is GONE throughout when suspended; otherwise it
        // starts VISIBLE and turns GONE as soon as any item row is shown.
        int hideBase;
        boolean storeIsCoreStore = reserveData.getStartStoresData().isCoreStore();
        if (suspendFlag == SuspendFlag.RSTORE_REQ_RESERVE_SUSPEND_ON) {
            String message = suspendFlag.getMessage();
            findViewById(R.id.g2950_section_8_cell_content_suspend).setVisibility(View.VISIBLE);
            textView =
                    findViewById(R.id.g2950_section_8_cell_content_suspend)
                            .findViewById(R.id.g2950_item_8_0);
            textView.setText(message);

            findViewById(R.id.g2950_section_8_change).setEnabled(false);
            hideBase = View.GONE;
        } else {
            hideBase = View.VISIBLE;
            findViewById(R.id.g2950_section_8_cell_content_suspend).setVisibility(View.GONE);
            findViewById(R.id.g2950_section_8_change).setEnabled(true);
        }

        // The section label is replaced only outside winter, with core or summer wording chosen by
        // store type. In winter the layout's own label stays.
        if (!reserveData.isWinter()) {
            textView = (TextView) findViewById(R.id.g2950_section_8_cell_label);
            textView.setText(
                    getString(
                            storeIsCoreStore
                                    ? R.string.g2950_section_8_core
                                    : R.string.g2950_section_8_summer));
        }

        Typeface italicFont = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
        reserveData.cloneEquipment().skiCarrierCount = 1;
        // Ski and snowboard carrier rows show their count through the people-number format
        // followed by the shared note text, and only while not suspended.
        if (0 < reserveData.cloneEquipment().skiCarrierCount
                && suspendFlag == SuspendFlag.RSTORE_REQ_RESERVE_SUSPEND_OFF) {
            findViewById(R.id.g2950_item_8_1_parent).setVisibility(View.VISIBLE);
            textView = findViewById(R.id.g2950_item_8_1).findViewById(R.id.cell_title);
            textView.setText(getString(R.string.g2950_item_8_1));
            textView =
                    findViewById(R.id.g2950_item_8_1)
                            .findViewById(R.id.cell_subtitle); // 個数や警告コメント追記
            textView.setText(
                    getString(
                                    R.string.cell_content_peoplenum2_value,
                                    reserveData.cloneEquipment().skiCarrierCount)
                            + getString(R.string.g2950_item_8_note));
            ((TextView) findViewById(R.id.g2950_item_8_1).findViewById(R.id.cell_title))
                    .setTypeface(italicFont); // 斜体
            ((TextView) findViewById(R.id.g2950_item_8_1).findViewById(R.id.cell_subtitle))
                    .setTypeface(italicFont); // 斜体
            hideBase = View.GONE;
        } else {
            findViewById(R.id.g2950_item_8_1_parent).setVisibility(View.GONE);
        }

        if ((0 < reserveData.cloneEquipment().snowboardCarrierCount)
                && suspendFlag == SuspendFlag.RSTORE_REQ_RESERVE_SUSPEND_OFF) {
            findViewById(R.id.g2950_item_8_2_parent).setVisibility(View.VISIBLE);
            textView = findViewById(R.id.g2950_item_8_2).findViewById(R.id.cell_title);
            textView.setText(getString(R.string.g2950_item_8_2));
            textView =
                    findViewById(R.id.g2950_item_8_2)
                            .findViewById(R.id.cell_subtitle); // 個数や警告コメント追記
            textView.setText(
                    getString(
                                    R.string.cell_content_peoplenum2_value,
                                    reserveData.cloneEquipment().snowboardCarrierCount)
                            + getString(R.string.g2950_item_8_note));
            ((TextView) findViewById(R.id.g2950_item_8_2).findViewById(R.id.cell_title))
                    .setTypeface(italicFont); // 斜体
            ((TextView) findViewById(R.id.g2950_item_8_2).findViewById(R.id.cell_subtitle))
                    .setTypeface(italicFont); // 斜体
            hideBase = View.GONE;
        } else {
            findViewById(R.id.g2950_item_8_2_parent).setVisibility(View.GONE);
        }
        // The non-core condition keeps core-store rope, blue sheet and carrier out of this
        // section, since updateEquipmentSection shows those. onCreate also clears studless for
        // core stores, so that row cannot appear for them.
        if (reserveData.cloneEquipment().studless
                && suspendFlag == SuspendFlag.RSTORE_REQ_RESERVE_SUSPEND_OFF
                && !storeIsCoreStore) {
            findViewById(R.id.g2950_item_8_3_parent).setVisibility(View.VISIBLE);
            textView = findViewById(R.id.g2950_item_8_3).findViewById(R.id.cell_title);
            textView.setText(getString(R.string.g2950_item_8_3));
            textView = findViewById(R.id.g2950_item_8_3).findViewById(R.id.cell_subtitle);
            // Single-item options always show a fixed quantity of one ahead of the note text.
            textView.setText("1" + getString(R.string.g2950_item_8_note));
            ((TextView) findViewById(R.id.g2950_item_8_3).findViewById(R.id.cell_title))
                    .setTypeface(italicFont); // 斜体
            ((TextView) findViewById(R.id.g2950_item_8_3).findViewById(R.id.cell_subtitle))
                    .setTypeface(italicFont); // 斜体
            hideBase = View.GONE;
        } else {
            findViewById(R.id.g2950_item_8_3_parent).setVisibility(View.GONE);
        }
        // Tire chain and sheet rows ignore store type and depend only on the option and the
        // suspension state.
        if (reserveData.cloneEquipment().tireChain
                && suspendFlag == SuspendFlag.RSTORE_REQ_RESERVE_SUSPEND_OFF) {
            findViewById(R.id.g2950_item_8_4_parent).setVisibility(View.VISIBLE);
            textView = findViewById(R.id.g2950_item_8_4).findViewById(R.id.cell_title);
            textView.setText(getString(R.string.g2950_item_8_4));
            textView = findViewById(R.id.g2950_item_8_4).findViewById(R.id.cell_subtitle);
            textView.setText("1" + getString(R.string.g2950_item_8_note));
            ((TextView) findViewById(R.id.g2950_item_8_4).findViewById(R.id.cell_title))
                    .setTypeface(italicFont); // 斜体
            ((TextView) findViewById(R.id.g2950_item_8_4).findViewById(R.id.cell_subtitle))
                    .setTypeface(italicFont); // 斜体
            hideBase = View.GONE;
        } else {
            findViewById(R.id.g2950_item_8_4_parent).setVisibility(View.GONE);
        }
        if (reserveData.cloneEquipment().rope
                && suspendFlag == SuspendFlag.RSTORE_REQ_RESERVE_SUSPEND_OFF
                && !storeIsCoreStore) {
            findViewById(R.id.g2950_item_8_5_parent).setVisibility(View.VISIBLE);
            textView = findViewById(R.id.g2950_item_8_5).findViewById(R.id.cell_title);
            textView.setText(getString(R.string.g2950_item_8_5));
            textView = findViewById(R.id.g2950_item_8_5).findViewById(R.id.cell_subtitle);
            textView.setText("1" + getString(R.string.g2950_item_8_note));
            ((TextView) findViewById(R.id.g2950_item_8_5).findViewById(R.id.cell_title))
                    .setTypeface(italicFont); // 斜体
            ((TextView) findViewById(R.id.g2950_item_8_5).findViewById(R.id.cell_subtitle))
                    .setTypeface(italicFont); // 斜体
            hideBase = View.GONE;
        } else {
            findViewById(R.id.g2950_item_8_5_parent).setVisibility(View.GONE);
        }
        if (reserveData.cloneEquipment().blueSheet
                && suspendFlag == SuspendFlag.RSTORE_REQ_RESERVE_SUSPEND_OFF
                && !storeIsCoreStore) {
            findViewById(R.id.g2950_item_8_6_parent).setVisibility(View.VISIBLE);
            textView = findViewById(R.id.g2950_item_8_6).findViewById(R.id.cell_title);
            textView.setText(getString(R.string.g2950_item_8_6));
            textView = findViewById(R.id.g2950_item_8_6).findViewById(R.id.cell_subtitle);
            textView.setText("1" + getString(R.string.g2950_item_8_note));
            ((TextView) findViewById(R.id.g2950_item_8_6).findViewById(R.id.cell_title))
                    .setTypeface(italicFont); // 斜体
            ((TextView) findViewById(R.id.g2950_item_8_6).findViewById(R.id.cell_subtitle))
                    .setTypeface(italicFont); // 斜体
            hideBase = View.GONE;
        } else {
            findViewById(R.id.g2950_item_8_6_parent).setVisibility(View.GONE);
        }
        if (reserveData.cloneEquipment().sheet
                && suspendFlag == SuspendFlag.RSTORE_REQ_RESERVE_SUSPEND_OFF) {
            findViewById(R.id.g2950_item_8_7_parent).setVisibility(View.VISIBLE);
            textView = findViewById(R.id.g2950_item_8_7).findViewById(R.id.cell_title);
            textView.setText(getString(R.string.g2950_item_8_7));
            textView = findViewById(R.id.g2950_item_8_7).findViewById(R.id.cell_subtitle);
            textView.setText("1" + getString(R.string.g2950_item_8_note));
            ((TextView) findViewById(R.id.g2950_item_8_7).findViewById(R.id.cell_title))
                    .setTypeface(italicFont); // 斜体
            ((TextView) findViewById(R.id.g2950_item_8_7).findViewById(R.id.cell_subtitle))
                    .setTypeface(italicFont); // 斜体
            hideBase = View.GONE;
        } else {
            findViewById(R.id.g2950_item_8_7_parent).setVisibility(View.GONE);
        }
        if (reserveData.cloneEquipment().carrier
                && suspendFlag == SuspendFlag.RSTORE_REQ_RESERVE_SUSPEND_OFF
                && !storeIsCoreStore) {
            findViewById(R.id.g2950_item_8_8_parent).setVisibility(View.VISIBLE);
            textView = findViewById(R.id.g2950_item_8_8).findViewById(R.id.cell_title);
            textView.setText(getString(R.string.g2950_item_8_8));
            textView = findViewById(R.id.g2950_item_8_8).findViewById(R.id.cell_subtitle);
            textView.setText("1" + getString(R.string.g2950_item_8_note));
            ((TextView) findViewById(R.id.g2950_item_8_8).findViewById(R.id.cell_title))
                    .setTypeface(italicFont); // 斜体
            ((TextView) findViewById(R.id.g2950_item_8_8).findViewById(R.id.cell_subtitle))
                    .setTypeface(italicFont); // 斜体
            hideBase = View.GONE;
        } else {
            findViewById(R.id.g2950_item_8_8_parent).setVisibility(View.GONE);
        }

        findViewById(R.id.g2950_section_8_cell_content).setVisibility(hideBase);

        // Item 9 takes its title from a string resource looked up by name. For option9Code 2 the
        // name is g2950_item_8_9_2. getIdentifier returns 0 when no such resource exists, and the
        // title then keeps its previous text.
        if ((reserveData.cloneEquipment().isAvailable(storeIsCoreStore))
                && suspendFlag != SuspendFlag.RSTORE_REQ_RESERVE_SUSPEND_ON) {
            findViewById(R.id.g2950_item_8_9_parent).setVisibility(View.VISIBLE);
            int option9Code = reserveData.cloneEquipment().option9Code;
            int resId =
                    getResources()
                            .getIdentifier(
                                    "g2950_item_8_9_" + option9Code,
                                    "string",
                                    getPackageName());
            if (resId != 0) {
                textView = findViewById(R.id.g2950_item_8_9).findViewById(R.id.cell_title);
                textView.setText(resId);
            }
        } else {
            findViewById(R.id.g2950_item_8_9_parent).setVisibility(View.GONE);
        }
    }

    /**
     * Suspension state parsed from rstoreReqReserveSuspendFlg. Each constant carries a mutable
     * message, and enum constants are shared, so a message set on ON stays on it until setMessage
     * is called again.
     */
    private enum SuspendFlag {
        RSTORE_REQ_RESERVE_SUSPEND_OFF("0"),
        RSTORE_REQ_RESERVE_SUSPEND_ON("1");
        private String code;
        private String message;

        SuspendFlag(String code) {
            this.code = code;
        }

        /**
         * Maps a code to its constant and falls back to OFF for null or any unknown code, since
         * getCode().equals(null) is false for both constants. Example: "1" gives ON, while "2" or
         * null gives OFF.
         */
        public static SuspendFlag fromCode(String code) {
            for (SuspendFlag rs : SuspendFlag.values()) {
                if (rs.getCode().equals(code)) {
                    return rs;
                }
            }
            return RSTORE_REQ_RESERVE_SUSPEND_OFF;
        }

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    /**
     * Shows the note under the total. Flag "1" gives the three-hours note, clickable to open the
     * modal dialog for "3H". Otherwise a dynamic-pricing discount gives the dynamic-pricing note,
     * and any other case hides the note. The method returns early when the layout has no such
     * view.
     */
    protected void updateApplyComment() {
        TextView textView = findViewById(R.id.g2950_apply_comment);
        if (textView == null) {
            return;
        }
        // 3時間適用の場合
        if ("1".equals(reserveData.threeHoursRentCarFlg)) {
            textView.setText(AppUtils.fromHtml(getString(R.string.reserve_3h_comment)));
            textView.setVisibility(View.VISIBLE);
            textView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.showModalDialog(
                                    (BaseActivity) view.getContext(), "3H", null, null);
                        }
                    });
        } else if (reserveData.isDynamicPricingCode()) { // 適用割引がDynPri
            textView.setText(getString(R.string.reserve_dp_comment));
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Draws the car row: thumbnail, name with a welcab prefix when applicable, the assignment
     * subtitle and the condition toggles. It ends by redrawing the fee rows, whose first row
     * repeats the car title, so a car change from request code 103 shows in both places.
     */
    protected void updateCarSection() {
        View detailsView = findViewById(R.id.g2950_item_3_1);
        ImageView thumbnailImageView = (ImageView) detailsView.findViewById(R.id.cell_icon);
        // With no car loaded, no image is requested and the icon's visibility is left as it was.
        if (reserveData.getCars() != null) {
            AppUtils.loadImageWithPlaceholder(
                    reserveData.getCars().thumbnailUrl, thumbnailImageView, R.drawable.car_shadow);
            thumbnailImageView.setVisibility(View.VISIBLE);
        }

        String carName =
                (reserveData.isWelcab()
                                ? getResources()
                                        .getString(
                                                R.string.car_name_welcab_prefix,
                                                Cars.getWelcabTypeText(reserveData.welcabType))
                                : "")
                        + reserveData.getCarTitleLabel(false);
        TextView textView = detailsView.findViewById(R.id.cell_title);
        textView.setText(carName);

        if (BooleanUtils.isTrue(reserveData.carNameAssign)) {
            detailsView.findViewById(R.id.cell_subtitle).setVisibility(View.VISIBLE);
        } else {
            detailsView.findViewById(R.id.cell_subtitle).setVisibility(View.GONE);
        }

        ToggleButton toggle = detailsView.findViewById(R.id.cell_car_option_3);
        toggle.setVisibility(View.VISIBLE);
        // A null smoking flag counts as false. The toggle is therefore checked when the flag is
        // false or unset, and unchecked when it is true.
        Boolean conditionSmokeFlg =
                (null == reserveData.conditionSmokeFlg) ? Boolean.FALSE : reserveData.conditionSmokeFlg;
        if (conditionSmokeFlg == null || conditionSmokeFlg == true) {
            toggle.setChecked(false);
        } else {
            toggle.setChecked(true);
        }

        ImageView imageView = (ImageView) detailsView.findViewById(R.id.cell_car_option_4);
        // The four-wheel-drive icon shows only when the flag is true; a null flag counts as false
        // and hides it.
        Boolean conditionFourwdFlg =
                (null == reserveData.conditionFourwdFlg) ? Boolean.FALSE : reserveData.conditionFourwdFlg;
        if (!BooleanUtils.toBoolean(conditionFourwdFlg)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        toggle = detailsView.findViewById(R.id.cell_car_option_5);
        // An unset transmission flag hides this toggle altogether. A set flag shows it, checked
        // when true.
        if (reserveData.conditionAtFlg == null) {
            toggle.setVisibility(View.GONE);
        } else {
            toggle.setVisibility(View.VISIBLE);
            if (reserveData.conditionAtFlg == false) {
                toggle.setChecked(false);
            } else {
                toggle.setChecked(true);
            }
        }

        // スタッドレスタイヤ(コア店舗かつ冬季の場合に表示)
        toggle = detailsView.findViewById(R.id.cell_car_option_6);
        // The studless toggle needs start store data that is both core and winter. It is checked
        // only for a true carConditionStudLess, so null leaves it unchecked.
        if (reserveData.getStartStoresData() != null
                && reserveData.getStartStoresData().isCoreAndWinter()) {
            toggle.setVisibility(View.VISIBLE);
            toggle.setChecked(Boolean.TRUE.equals(reserveData.carConditionStudLess));
        } else {
            toggle.setVisibility(View.GONE);
        }

        updateFeeItems();
    }

    protected void updateCarCountItem() {
        TextView textView;

        // Title and car count; the count goes through the carnum value format.
        textView = findViewById(R.id.g2950_item_4_1).findViewById(R.id.cell_title);
        textView.setText(R.string.g2950_item_4_1);
        textView = findViewById(R.id.g2950_item_4_1).findViewById(R.id.cell_subtitle);
        textView.setText(getString(R.string.cell_content_carnum_value, reserveData.carCount));
    }

    /**
     * Used at setup and after the seat screen returns. The true flag also redraws fees, so the
     * attached-option list matches the new seat counts.
     */
    protected void refreshChildSeatItems() {
        updateChildSeatItems(true);
    }

    protected void updateDateItems() {
        TextView textView;

        textView = findViewById(R.id.g2950_item_1_1).findViewById(R.id.cell_title);
        textView.setText(R.string.start_date);
        textView = findViewById(R.id.g2950_item_1_1).findViewById(R.id.cell_subtitle);
        // Calendar.MONTH is zero-based, hence the +1: a March start has MONTH 2 and is shown as 3.
        // HOUR_OF_DAY is the 24-hour value, and AppUtils turns the weekday number into text.
        textView.setText(
                getString(
                        R.string.g2950_item_1_1_value,
                        reserveData.startDateTime.get(Calendar.MONTH) + 1,
                        reserveData.startDateTime.get(Calendar.DATE),
                        AppUtils.getDayOfWeekText(this, reserveData.startDateTime.get(Calendar.DAY_OF_WEEK)),
                        reserveData.startDateTime.get(Calendar.HOUR_OF_DAY),
                        reserveData.startDateTime.get(Calendar.MINUTE)));

        textView = findViewById(R.id.g2950_item_1_2).findViewById(R.id.cell_title);
        textView.setText(R.string.return_date);
        textView = findViewById(R.id.g2950_item_1_2).findViewById(R.id.cell_subtitle);
        textView.setText(
                getString(
                        R.string.g2950_item_1_2_value,
                        reserveData.returnDateTime.get(Calendar.MONTH) + 1,
                        reserveData.returnDateTime.get(Calendar.DATE),
                        AppUtils.getDayOfWeekText(this, reserveData.returnDateTime.get(Calendar.DAY_OF_WEEK)),
                        reserveData.returnDateTime.get(Calendar.HOUR_OF_DAY),
                        reserveData.returnDateTime.get(Calendar.MINUTE)));
    }

    /**
     * Fills the four fee rows from the fee fields that applyPriceResponse stores. The base fee
     * always uses the plain value format. Option, one-way and attached fees use formatPrice only
     * when above zero, so null (read as 0), zero or negative amounts use the plain format. The
     * attached row also lists the options from getAppliedOptionsText.
     */
    protected void updateFeeItems() {
        View detailsView;

        detailsView = findViewById(R.id.g2950_item_3_2);
        ((TextView) detailsView.findViewById(R.id.cell_title)).setText(R.string.g2950_item_3_2);
        TextView subtitle1 = detailsView.findViewById(R.id.cell_subtitle1);
        subtitle1.setText(reserveData.getCarTitleLabel(false));
        // The three-hour line is shown only for flag "1" and hidden in every other case, so a
        // later estimate without the flag removes it.
        if ("1".equals(reserveData.threeHoursRentCarFlg)) {
            subtitle1 = detailsView.findViewById(R.id.cell_subtitle12);
            subtitle1.setText(R.string.apply_3h_comment);
            subtitle1.setVisibility(View.VISIBLE);
        } else {
            detailsView.findViewById(R.id.cell_subtitle12).setVisibility(View.GONE);
        }
        TextView subtitle2 = detailsView.findViewById(R.id.cell_subtitle2);
        subtitle2.setText(
                getString(R.string.g2950_item_value, AppUtils.toIntegerOrDefault(reserveData.baseFee, 0)));
        subtitle2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        detailsView = findViewById(R.id.g2950_item_3_3);
        ((TextView) detailsView.findViewById(R.id.cell_title)).setText(R.string.g2950_item_3_3);
        Integer option = AppUtils.toIntegerOrDefault(reserveData.optionFee, 0);
        CharSequence s;
        if (0 < option) {
            s = AppUtils.formatPrice(this, option);
        } else {
            s = getString(R.string.g2950_item_value, option);
        }
        subtitle2 = detailsView.findViewById(R.id.cell_subtitle2);
        subtitle2.setText(s);
        subtitle2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        detailsView = findViewById(R.id.g2950_item_3_4);
        ((TextView) detailsView.findViewById(R.id.cell_title)).setText(R.string.g2950_item_3_4);
        option = AppUtils.toIntegerOrDefault(reserveData.onewayFee, 0);
        if (0 < option) {
            s = AppUtils.formatPrice(this, option);
        } else {
            s = getString(R.string.g2950_item_value, option);
        }
        subtitle2 = detailsView.findViewById(R.id.cell_subtitle2);
        subtitle2.setText(s);
        subtitle2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        detailsView = findViewById(R.id.g2950_item_3_5);
        ((TextView) detailsView.findViewById(R.id.cell_title)).setText(R.string.g2950_item_3_5);
        String appliedOptions = getAppliedOptionsText();
        // With no applied options the subtitle is set to empty text instead of passing an empty
        // string to formatWithNote.
        if (appliedOptions.isEmpty()) {
            ((TextView) detailsView.findViewById(R.id.cell_subtitle1)).setText("");
        } else {
            ((TextView) detailsView.findViewById(R.id.cell_subtitle1))
                    .setText(AppUtils.formatWithNote(this, appliedOptions));
        }
        option = AppUtils.toIntegerOrDefault(reserveData.attachedFee, 0);
        if (0 < option) {
            s = AppUtils.formatPrice(this, option);
        } else {
            s = getString(R.string.g2950_item_value, option);
        }
        subtitle2 = detailsView.findViewById(R.id.cell_subtitle2);
        subtitle2.setText(s);
        subtitle2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    }

    /**
     * Fills the insurance row. The amount is rewritten only when responsibilityFee is set, so a
     * null fee leaves the previous text. The title is the string-array entry indexed by
     * responsibility, which must be a valid index into reserve_responsibility. A positive fee
     * wraps the title with formatWithNote; zero or null shows it plain.
     */
    protected void updateResponsibilityItem() {
        View detailsView = findViewById(R.id.g2950_item_5_1);
        TextView textView = detailsView.findViewById(R.id.cell_subtitle);

        Integer responsibilityFee = AppUtils.toIntegerOrDefault(reserveData.responsibilityFee, 0);
        if (reserveData.responsibilityFee != null) {
            CharSequence s;
            if (0 < responsibilityFee) {
                s = AppUtils.formatPrice(this, responsibilityFee);
            } else {
                s = getString(R.string.g2950_item_value, responsibilityFee);
            }
            textView.setText(s);
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        if (reserveData.responsibility != null) {
            String[] responsibility_text =
                    getResources().getStringArray(R.array.reserve_responsibility);
            textView = detailsView.findViewById(R.id.cell_title);
            if (0 < responsibilityFee) {
                textView.setText(
                        AppUtils.formatWithNote(
                                this, responsibility_text[reserveData.responsibility]));
            } else {
                textView.setText(responsibility_text[reserveData.responsibility]);
            }
        }
    }

    /**
     * Picks the payment text. The class comes from the reservation or, failing that, from master
     * data by classCode. A class needing credit-card-only comments hides the cash-payment
     * description. A missing class or any other class shows that description and makes it open a
     * web dialog when tapped.
     */
    protected void updatePaymentItem() {
        TextView textView;

        textView = findViewById(R.id.g2950_item_10_1).findViewById(R.id.cell_title);
        textView.setText(R.string.g2950_item_10_1);
        Classes clazz = reserveData.getClasses();
        if (clazz == null) {
            clazz = MasterDataSync.findClassByCode(reserveData.classCode);
        }
        int textId;
        if (clazz != null && clazz.needsCreditCardOnlyComments()) {
            // 現金払いの説明を非表示
            findViewById(R.id.payment_description_about_cash_pay).setVisibility(View.GONE);
            textId = R.string.credit_card_only;
        } else {
            findViewById(R.id.payment_description_about_cash_pay).setVisibility(View.VISIBLE);
            findViewById(R.id.payment_description_about_cash_pay)
                    .setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    UrlDialog.newInstance(
                                                    "https://reservations.example"
                                                            + getString(
                                                                    R.string
                                                                            .url_webview_about_cash_pay))
                                            .show(getSupportFragmentManager(), "webViewFragment");
                                }
                            });
            textId = R.string.g2950_item_10_1_value_1;
        }
        textView = findViewById(R.id.g2950_item_10_1).findViewById(R.id.cell_subtitle);
        textView.setText(textId);
    }

    /**
     * Redraws the general equipment section as not suspended. It is used at setup, after the
     * equipment screen returns, and when an estimate reports no suspension.
     */
    public void refreshSuspendSection() {
        showSuspendSection(SuspendFlag.RSTORE_REQ_RESERVE_SUSPEND_OFF);
    }

    protected void updateStoreItems() {
        TextView textView;

        textView = findViewById(R.id.g2950_item_2_1).findViewById(R.id.cell_title);
        textView.setText(R.string.g2950_item_2_1);
        // Each store subtitle is set only when its store data exists; otherwise it keeps its
        // previous text.
        if (reserveData.getStartStoresData() != null) {
            textView = findViewById(R.id.g2950_item_2_1).findViewById(R.id.cell_subtitle);
            textView.setText(
                    getString(
                            R.string.g2950_item_2_1_value,
                            reserveData.getStartStoresData().storeName,
                            reserveData.getStartStoresData().storeNameKana));
        }

        textView = findViewById(R.id.g2950_item_2_2).findViewById(R.id.cell_title);
        textView.setText(R.string.g2950_item_2_2);
        if (reserveData.getReturnStoresData() != null) {
            textView = findViewById(R.id.g2950_item_2_2).findViewById(R.id.cell_subtitle);
            textView.setText(
                    getString(
                            R.string.g2950_item_2_2_value,
                            reserveData.getReturnStoresData().storeName,
                            reserveData.getReturnStoresData().storeNameKana));
        }
    }

    protected void updateTransportItems() {
        TextView textView;

        textView = findViewById(R.id.g2950_item_7_1).findViewById(R.id.cell_title);
        textView.setText(R.string.g2950_item_7_1);

        textView = findViewById(R.id.g2950_item_7_1).findViewById(R.id.cell_subtitle);
        // Each transport line combines a code and a number. Both present gives the formatted pair,
        // only the code gives the transport name, only the number gives the number alone, and
        // neither gives empty text. Example: a code with an empty number shows only
        // getTransitionName's result.
        if (!TextUtils.isEmpty(reserveData.arrivalTransCode)
                && !TextUtils.isEmpty(reserveData.arrivalTransNo)) {
            String name = ReserveDatas.getTransitionName(reserveData.arrivalTransCode);
            textView.setText(getString(R.string.g2950_item_7_value, name, reserveData.arrivalTransNo));
        } else if (!TextUtils.isEmpty(reserveData.arrivalTransCode)) {
            String name = ReserveDatas.getTransitionName(reserveData.arrivalTransCode);
            textView.setText(name);
        } else if (!TextUtils.isEmpty(reserveData.arrivalTransNo)) {
            textView.setText(reserveData.arrivalTransNo);
        } else {
            textView.setText("");
        }

        textView = findViewById(R.id.g2950_item_7_2).findViewById(R.id.cell_title);
        textView.setText(R.string.g2950_item_7_2);
        textView = findViewById(R.id.g2950_item_7_2).findViewById(R.id.cell_subtitle);
        if (!TextUtils.isEmpty(reserveData.deptTransCode)
                && !TextUtils.isEmpty(reserveData.deptTransNo)) {
            String name = ReserveDatas.getTransitionName(reserveData.deptTransCode);
            textView.setText(getString(R.string.g2950_item_7_value, name, reserveData.deptTransNo));
        } else if (!TextUtils.isEmpty(reserveData.deptTransCode)) {
            String name = ReserveDatas.getTransitionName(reserveData.deptTransCode);
            textView.setText(name);
        } else if (!TextUtils.isEmpty(reserveData.deptTransNo)) {
            textView.setText(reserveData.deptTransNo);
        } else {
            textView.setText("");
        }
    }

    protected void updateMileItem() {
        // Miles apply only to logged-in users. Without a login, the title, the row and the markers
        // around it are hidden and no text is set.
        if (ToyoRentaApplication.getInstance().hasLoginId()) {
            TextView textView;

            textView = findViewById(R.id.g2950_item_11_1).findViewById(R.id.cell_title);
            textView.setText(R.string.g2950_item_11_1);

            // A null or zero mile amount shows the value_1 string, and any other amount fills the
            // value_2 format.
            if (reserveData.mile == null || reserveData.mile == 0) {
                textView =
                        findViewById(R.id.g2950_item_11_1).findViewById(R.id.cell_subtitle);
                textView.setText(R.string.g2950_item_11_1_value_1);
            } else {
                textView =
                        findViewById(R.id.g2950_item_11_1).findViewById(R.id.cell_subtitle);
                textView.setText(getString(R.string.g2950_item_11_1_value_2, reserveData.mile));
            }
        } else {
            findViewById(R.id.mile_title).setVisibility(View.GONE);
            findViewById(R.id.mile_start).setVisibility(View.GONE);
            findViewById(R.id.g2950_item_11_1).setVisibility(View.GONE);
            findViewById(R.id.mile_end).setVisibility(View.GONE);
        }
    }

    protected void updateUserDataItems() {
        TextView textView;

        textView = findViewById(R.id.g2950_item_12_1).findViewById(R.id.cell_title);
        textView.setText(R.string.g2950_item_12_1);
        textView = findViewById(R.id.g2950_item_12_2).findViewById(R.id.cell_title);
        textView.setText(R.string.g2950_item_12_2);
        textView = findViewById(R.id.g2950_item_12_3).findViewById(R.id.cell_title);
        textView.setText(R.string.g2950_item_12_3);
        textView = findViewById(R.id.g2950_item_12_4).findViewById(R.id.cell_title);
        textView.setText(R.string.g2950_item_12_4);

        // Titles are always set, but subtitles only when userData exists, so a null userData
        // leaves earlier subtitles in place.
        if (reserveData.userData != null) {
            textView = findViewById(R.id.g2950_item_12_1).findViewById(R.id.cell_subtitle);
            textView.setText(reserveData.userData.userName1);
            textView = findViewById(R.id.g2950_item_12_2).findViewById(R.id.cell_subtitle);
            textView.setText(reserveData.userData.userName2);
            textView = findViewById(R.id.g2950_item_12_3).findViewById(R.id.cell_subtitle);
            textView.setText(reserveData.userData.telMobile);
            textView = findViewById(R.id.g2950_item_12_4).findViewById(R.id.cell_subtitle);
            textView.setText(reserveData.userData.mail);
        }
    }

    /**
     * Shows the welcab block only when welcabType is set and not COLUMN_WELCAB_TYPES_NONE. It also
     * redraws the payment row when payment data exists, then fills passenger and wheelchair
     * details from the boarding conditions.
     */
    protected void updateWelcabItems() {
        TextView textView;

        if (reserveData.welcabType != null && !Cars.COLUMN_WELCAB_TYPES_NONE.equals(reserveData.welcabType)) {
            if (reserveData.paymentData != null) {
                updatePaymentItem();
            }

            findViewById(R.id.g2950_section_13_welcab_layout).setVisibility(View.VISIBLE);

            textView = findViewById(R.id.g2950_item_13_1).findViewById(R.id.cell_title);
            textView.setText(R.string.g2950_item_13_1);
            textView = findViewById(R.id.g2950_item_13_2).findViewById(R.id.cell_title);
            textView.setText(R.string.g2950_item_13_2);

            ReserveDatas.BoardingConditions boardingConditions =
                    reserveData.cloneBoardingConditions();
            if (boardingConditions != null) {
                // Counts are read only when positive, so a negative stored value is treated as 0.
                int peopleCount = 0;
                if (0 < boardingConditions.passengers) {
                    peopleCount = reserveData.cloneBoardingConditions().passengers;
                }
                int wheelchairCount = 0;
                if (0 < boardingConditions.wheelCount) {
                    wheelchairCount = reserveData.cloneBoardingConditions().wheelCount;
                }
                if (peopleCount != 0 || wheelchairCount != 0) {
                    textView = findViewById(R.id.g2950_item_13_1).findViewById(R.id.cell_subtitle);
                    textView.setText(
                            getString(R.string.g2950_item_13_1_value, peopleCount, wheelchairCount));
                }

                // 0人で登録されているなら1人を表示し、予約データにも保存
                if (peopleCount == 0) {
                    // Example: passengers 0 and wheelCount 2 first write (0, 2) above. This branch
                    // then overwrites it with (1, 2) and stores the corrected conditions on the
                    // reservation.
                    boardingConditions.passengers = 1;
                    textView = findViewById(R.id.g2950_item_13_1).findViewById(R.id.cell_subtitle);
                    textView.setText(
                            getString(
                                    R.string.g2950_item_13_1_value,
                                    boardingConditions.passengers,
                                    wheelchairCount));

                    reserveData.setBoardingConditions(boardingConditions);
                }

                // The wheelchair size line appears only when both length and width are positive;
                // otherwise the subtitle keeps its previous text.
                if (0 < boardingConditions.wheelLong && 0 < boardingConditions.wheelWidth) {
                    String text =
                            getString(
                                    R.string.g2950_item_13_2_value,
                                    boardingConditions.wheelLong,
                                    boardingConditions.wheelWidth);

                    textView = findViewById(R.id.g2950_item_13_2).findViewById(R.id.cell_subtitle);
                    textView.setText(text);
                }
            }
        } else {
            findViewById(R.id.g2950_item_welcab).setVisibility(View.GONE);
            findViewById(R.id.g2950_section_13_welcab_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Applies a sub-screen's result by request code; each code matches the button that started
     * that screen in setupViews. Cancelled results are ignored, and codes that read extras need a
     * non-null data Intent. onActivityResult runs before onResume, so every accepted change also
     * goes into the estimate that onResume starts next.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case 103:
                updateCarSection();
                break;
            case 105:
                // A missing extra falls back to responsibility 1.
                reserveData.responsibility = data.getIntExtra("HOKEN", 1);
                updateResponsibilityItem();
                break;
            case 106:
                reserveData.setChildSeat(
                        (ReserveDatas.ChildSeatOptions) data.getSerializableExtra("CHILDSEAT"));
                refreshChildSeatItems();
                break;
            case 107:
                reserveData.arrivalTransCode = data.getStringExtra("SELECTION_PICKUP");
                reserveData.arrivalTransNo = data.getStringExtra("SELECTION_TEXT_PICKUP");
                reserveData.deptTransCode = data.getStringExtra("SELECTION_DROPOFF");
                reserveData.deptTransNo = data.getStringExtra("SELECTION_TEXT_DROPOFF");
                updateTransportItems();
                break;
            case 108:
                reserveData.setEquipment(
                        (ReserveDatas.EquipmentOptions) data.getSerializableExtra("EQUIPMENT"));
                refreshSuspendSection();
                if (reserveData.hasEquipment()) {
                    updatePaymentItem();
                }
                break;
            case 109:
                // Only the fields are stored here, with no redraw. The estimate from the following
                // onResume is given this reservation, and its response rewrites the discount
                // fields and redraws the discount row.
                reserveData.discountCardCode = data.getStringExtra("DISCOUNT_CODE");
                reserveData.discountCardName = data.getStringExtra("DISCOUNT_NAME");
                reserveData.cardDiscountRate = data.getStringExtra("DISCOUNT_RATE");
                reserveData.discountCondition = data.getStringExtra("DISCOUNT_CONDITION");
                break;
            case 110:
                // Replaces the whole reservation object with the one the payment screen returned
                // and republishes it to the application singleton, so later reads through either
                // path see this instance.
                reserveData = (ReserveDatas) data.getSerializableExtra("RESERVE_DATA");
                ToyoRentaApplication.getInstance().setReserveDatas(reserveData);
                updatePaymentItem();
                break;
            case 111:
                reserveData.mile = data.getIntExtra("USE_MILE", 0);
                updateMileItem();
                break;
            case 112:
                reserveData.userData =
                        (UserData) data.getSerializableExtra("USER_DATA");
                updateUserDataItems();
                break;
            case 113:
                reserveData.setBoardingConditions(
                        (ReserveDatas.BoardingConditions) data.getSerializableExtra("BOARDING_CONDITIONS"));
                updateWelcabItems();
                break;
            case 114:
                reserveData.setEquipment(
                        (ReserveDatas.EquipmentOptions) data.getSerializableExtra("EQUIPMENT"));
                ReserveDatas equipmentReserveDatas =
                        (ReserveDatas) data.getSerializableExtra("RESERVE_DATA");
                // The returned reservation is used only for its two card flags; its other fields
                // are not copied.
                reserveData.etcCard = equipmentReserveDatas.etcCard;
                reserveData.jafCard = equipmentReserveDatas.jafCard;
                updateEquipmentSection();
                break;
        }
    }

    /**
     * Loads the shared reservation, adjusts its defaults, then builds the screen. With no
     * reservation it returns before setContentView, and the estimate on resume also returns on
     * null. beforeMile records the mile amount on entry, which the mile screen receives alongside
     * the current amount.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        reserveData = ToyoRentaApplication.getInstance().getReserveDatas();
        if (reserveData == null) {
            return;
        }
        reserveData.beforeMile = reserveData.mile;

        ReserveDatas.EquipmentOptions equipmentData = reserveData.cloneEquipment();

        // For core stores studless is cleared before any section is drawn. This matches
        // showSuspendSection, which never offers studless for core stores.
        if (reserveData.getStartStoresData().isCoreStore()) {
            equipmentData.studless = false;
        }

        reserveData.setEquipment(equipmentData);

        // Classes whose topGroupNo is "3" get all seat counts zeroed. Their seat change button
        // shows a message dialog instead of the seat screen, and resetReserveOptions leaves their
        // seats alone.
        if ("3"
                .equals(
                        reserveData.getClasses().topGroupNo)) {
            ReserveDatas.ChildSeatOptions childSeat = new ReserveDatas.ChildSeatOptions();
            childSeat.babySeatNum = 0;
            childSeat.childSeatNum = 0;
            childSeat.juniorSeatNum = 0;
            reserveData.setChildSeat(childSeat);
        }

        setContentView(R.layout.activity_g2950_reserve_confrim_final);
        // The flag is true only when the running class is exactly this one, not a subclass.
        setupViews(G2950_ReserveConfrimFinalActivity.class.getName().equals(getClass().getName()));

        // Passing this as owner ties the callback to the activity's lifecycle.
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume starts a fresh estimate, including returns from sub-screens, so fees,
        // discounts, suspension and stock follow the latest reserveData.
        sendReserveRequest();
    }

    /**
     * Builds the newline-terminated list of chargeable options under the attached-fee row, in this
     * order: responsibility line for 1 or 4, one line per seat kind with a positive count, car
     * assignment when carAssignFee is positive, then the selected card and equipment names for
     * core stores. Returns an empty string when none apply. Example: responsibility 4, one baby
     * seat and ETC at a core store give three lines.
     */
    protected String getAppliedOptionsText() {
        String s9270Response = "";
        String s9271Seat1 = "";
        String s9271Seat2 = "";
        String s9271Seat3 = "";
        String s9271CarAssign = "";
        String s9270CoreOption = "";

        if (reserveData.responsibility != null
                && (1 == reserveData.responsibility || 4 == reserveData.responsibility)) {
            s9270Response = getString(R.string.g2950_item_6_noc) + "\n";
        }
        if (0 < getBabySeatCount()) {
            s9271Seat1 = getBabySeatText() + "\n";
        }
        if (0 < getChildSeatCount()) {
            s9271Seat2 = getChildSeatText() + "\n";
        }
        if (0 < getJuniorSeatCount()) {
            s9271Seat3 = getJuniorSeatText() + "\n";
        }
        if (reserveData.carAssignFee != null && 0 < reserveData.carAssignFee) {
            s9271CarAssign = getString(R.string.g2950_item_6_car_assign) + "\n";
        }
        if (reserveData.getStartStoresData().isCoreStore()) {
            String etc = "";
            String jaf = "";
            String rope = "";
            String career = "";
            String blueSheet = "";
            if (Boolean.TRUE.equals(reserveData.etcCard)) {
                etc = getString(R.string.equipment_etc) + "\n";
            }
            if (Boolean.TRUE.equals(reserveData.jafCard)) {
                jaf = getString(R.string.equipment_jaf) + "\n";
            }
            ReserveDatas.EquipmentOptions equipmentData = reserveData.cloneEquipment();
            if (Boolean.TRUE.equals(equipmentData.rope)) {
                rope = getString(R.string.equipment_rope) + "\n";
            }
            if (Boolean.TRUE.equals(equipmentData.carrier)) {
                career = getString(R.string.equipment_carrier) + "\n";
            }
            if (Boolean.TRUE.equals(equipmentData.blueSheet)) {
                blueSheet = getString(R.string.equipment_blue_sheet) + "\n";
            }
            s9270CoreOption = etc + jaf + rope + career + blueSheet;
        }

        return s9270Response + s9271Seat1 + s9271Seat2 + s9271Seat3 + s9271CarAssign + s9270CoreOption;
    }

    protected String getDisConditionFlag() {
        // Copied into keepDisConditionFlag before each estimate; subclasses can override it, and
        // this class always returns "0".
        return "0";
    }

    /**
     * 在庫不足かどうかのチェック
     */
    private boolean checkChildSeatStock(View v, int seatCount, int stockAmount) {
        // Returns true when seats were requested and stock is below the count: 2 requested with
        // stock 1 is short, 2 with stock 2 is not. A count of 0 skips the check and leaves the
        // cell untouched.
        boolean blndStock = false;;
        if (0 < seatCount) {
            if (stockAmount < seatCount) {
                blndStock = true;
            }
            showStockResult(v.findViewById(R.id.cell_subtitle),
            v.findViewById(R.id.cell_separate_line), blndStock);
        }
        return blndStock;
    }

    private boolean checkEquipmentStock(View v, Boolean isSelected, int stockAmount) {
        // An item is short when it is selected and its stock is 0 or less. An unselected or null
        // flag returns false without touching the cell.
        boolean blndStock = false;;
        if (Boolean.TRUE.equals(isSelected)) {
            blndStock = stockAmount <= 0;
            showStockResult(v.findViewById(R.id.cell_subtitle),
            v.findViewById(R.id.cell_separate_line), blndStock);
        }
        return blndStock;
    }

    /**
     * Writes the OK or NG text into the cell subtitle, in the normal or red color, italic and
     * centred. It then shows the subtitle and separator that the section draw methods had hidden.
     */
    private void showStockResult(TextView textView, View v1, boolean stockErr) {
        int id;
        if (stockErr) {
            textView.setText(R.string.equipment_stock_check_ng);
            id = R.color.kColorMainRed;
        } else {
            textView.setText(R.string.equipment_stock_check_ok);
            id = R.color.kColorText;
        }
        textView.setTextColor(ContextCompat.getColor(this, id));
        textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
        textView.setGravity(Gravity.CENTER);
        textView.setVisibility(View.VISIBLE);
        v1.setVisibility(View.VISIBLE);
    }

    // 試算結果を予約データと画面に反映する
    protected void applyPriceResponse(JSONObject json) {
        TextView textView;

        // Everything below runs only when the response has a data object. Without one, neither
        // reserveData nor the screen changes and no draft is saved.
        JSONObject dataJson = json.optJSONObject("data");
        if (dataJson != null) {
            // optInt yields 0 for a missing key, so the total line is always rewritten and shows 0
            // when the response lacks a total.
            reserveData.totalAmount = dataJson.optInt("totalAmount");
            if (reserveData.totalAmount != null) {
                textView = findViewById(R.id.g2950_item_0_2);
                textView.setText(
                        getString(
                                R.string.g2950_item_0_2,
                                AppUtils.toIntegerOrDefault(reserveData.totalAmount, 0)));
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }

            String aString = AppUtils.toStringOrNull(dataJson.opt("consumptionTaxMile"));
            if (!TextUtils.isEmpty(aString)) {
                textView = findViewById(R.id.g2950_item_0_3);
                textView.setText(getString(R.string.g2950_item_0_3, AppUtils.toIntegerOrDefault(aString, 0)));
                textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }

            // Each fee is stored only when the response carries a non-empty value, so absent keys
            // keep the previous amount. Non-numeric text becomes 0 through toIntegerOrDefault.
            aString = AppUtils.toStringOrNull(dataJson.opt("baseFee"));
            if (!TextUtils.isEmpty(aString)) {
                reserveData.baseFee = AppUtils.toIntegerOrDefault(aString, 0);
            }

            aString = AppUtils.toStringOrNull(dataJson.opt("originalFee"));
            if (!TextUtils.isEmpty(aString)) {
                reserveData.originalFee = AppUtils.toIntegerOrDefault(aString, 0);
            }

            aString = AppUtils.toStringOrNull(dataJson.opt("optionFee"));
            if (!TextUtils.isEmpty(aString)) {
                reserveData.optionFee = AppUtils.toIntegerOrDefault(aString, 0);
            }

            aString = AppUtils.toStringOrNull(dataJson.opt("responsibilityFee"));
            if (!TextUtils.isEmpty(aString)) {
                reserveData.responsibilityFee = AppUtils.toIntegerOrDefault(aString, 0);
            }

            aString = AppUtils.toStringOrNull(dataJson.opt("onewayFee"));
            if (!TextUtils.isEmpty(aString)) {
                reserveData.onewayFee = AppUtils.toIntegerOrDefault(aString, 0);
            }

            aString = AppUtils.toStringOrNull(dataJson.opt("attachedFee"));
            if (!TextUtils.isEmpty(aString)) {
                reserveData.attachedFee = AppUtils.toIntegerOrDefault(aString, 0);
            }

            String aStringMonthlyFlg = AppUtils.toStringOrNull(dataJson.opt("monthlyFlg"));
            // Only the exact string "1" sets the monthly flag; anything else, including a missing
            // key, clears it.
            reserveData.monthlyFlg = "1".equals(aStringMonthlyFlg);

            String discountSelection = AppUtils.toStringOrNull(dataJson.opt("appliedDiscount"));

            // Discount fields are reset before classification so that a discount from an earlier
            // estimate cannot survive a response that no longer applies it.
            reserveData.discountCondition = "0";
            reserveData.discountOtherCode = null;
            reserveData.otherDiscountFee = AppUtils.toIntegerOrDefault(dataJson.opt("otherDiscountFee"), 0);
            reserveData.otherDiscountRate = AppUtils.toStringOrNull(dataJson.opt("otherDiscountRate"));
            reserveData.discountCardName = "";

            if (!TextUtils.isEmpty(discountSelection)) {
                // Classifies appliedDiscount. "83", "84", "85" and dynamic-pricing codes go to
                // discountOtherCode. "999" and "0" leave both fields at their reset values, and
                // any other non-empty code becomes discountCondition. Example: "84" sets
                // discountOtherCode and keeps discountCondition at "0".
                if (TextUtils.equals(discountSelection, "83")
                        || TextUtils.equals(discountSelection, "84")
                        || TextUtils.equals(discountSelection, "85")
                        || ReserveDatas.isDynamicPricingCode(discountSelection)) {
                    reserveData.discountOtherCode = discountSelection;
                } else if (!TextUtils.equals(discountSelection, "999")
                        && !TextUtils.equals(discountSelection, "0")) {
                    reserveData.discountCondition = discountSelection;
                }
            }

            reserveData.discountCardCode =
                    AppUtils.toStringOrNull(dataJson.opt("discountCardCode"));
            if (!TextUtils.isEmpty(reserveData.discountCardCode)) {
                reserveData.discountCardName =
                        ReserveDatas.getDiscountOtherKind(reserveData.discountCardCode);
            }
            // optString returns an empty string for a missing key, unlike the toStringOrNull reads
            // around it that give null.
            reserveData.cardDiscountRate = dataJson.optString("cardDiscountRate");
            aString = AppUtils.toStringOrNull(dataJson.opt("carAssignFee"));
            if (!TextUtils.isEmpty(aString)) {
                reserveData.carAssignFee = AppUtils.toIntegerOrDefault(aString, 0);
            }
            aString = AppUtils.toStringOrNull(dataJson.opt("totalFee"));
            if (!TextUtils.isEmpty(aString)) {
                reserveData.totalFee = AppUtils.toIntegerOrDefault(aString, 0);
            }

            // Stored before updateApplyComment so the note under the total reflects this estimate
            // and not the previous one.
            reserveData.threeHoursRentCarFlg =
                    AppUtils.toStringOrNull(dataJson.opt("threeHoursRentCarFlg"));
            updateApplyComment();

            aString = AppUtils.toStringOrNull(dataJson.opt("rstoreReqReserveSuspendFlg"));

            // Suspension applies only in this exact class, so subclasses always take the OFF path.
            // The message read for ON is kept on the shared enum constant that showSuspendSection
            // then reads.
            SuspendFlag suspendFlag = SuspendFlag.fromCode(aString);
            if (suspendFlag == SuspendFlag.RSTORE_REQ_RESERVE_SUSPEND_ON
                    && G2950_ReserveConfrimFinalActivity.class
                            .getName()
                            .equals(getClass().getName())) {
                aString = AppUtils.toStringOrNull(dataJson.opt("rstoreReqReserveSuspendMsg"));
                suspendFlag.setMessage(aString);
                // On suspension a core store keeps rope, carrier and blue sheet, which
                // updateEquipmentSection shows separately. It clears the ski and snowboard carrier
                // counts, studless, tire chain, sheet and option9Code. A non-core store gets
                // default equipment options instead.
                if (reserveData.getStartStoresData().isCoreStore()) {
                    ReserveDatas.EquipmentOptions equipmentData = reserveData.cloneEquipment();
                    equipmentData.skiCarrierCount = 0;
                    equipmentData.snowboardCarrierCount = 0;
                    equipmentData.studless = false;
                    equipmentData.tireChain = false;
                    equipmentData.sheet = false;
                    equipmentData.option9Code = 0;
                    reserveData.setEquipment(equipmentData);
                } else {
                    ReserveDatas.EquipmentOptions equipmentData = new ReserveDatas.EquipmentOptions();
                    reserveData.setEquipment(equipmentData);
                }
                showSuspendSection(suspendFlag);
            } else {
                refreshSuspendSection();
            }

            // コア地点/NEO地点ラベル判定
            updateEquipmentSection();

            // Seat rows are drawn before the stock checks because drawing hides each cell's
            // subtitle and separator, which the checks then reveal. false skips the fee redraw,
            // which happens once further down.
            updateChildSeatItems(false);
            if (!reserveData.getStartStoresData().isCoreStore()) {
                // NEO地点は処理不要
            } else {
                // Stock checks run only for core stores. A short seat kind is set to 0 on the
                // object from cloneChildSeat, and setChildSeat stores it only when at least one
                // kind was short. The row text drawn earlier is not redrawn, so it still shows the
                // requested count beside the NG mark.
                ReserveDatas.ChildSeatOptions childseat = reserveData.cloneChildSeat();

                // ベビーシート
                boolean babySeat =
                        checkChildSeatStock(
                                findViewById(R.id.g2950_item_6_1),
                                childseat.babySeatNum,
                                AppUtils.toIntegerOrDefault(dataJson.opt("babySeatStock"), 0));
                if (babySeat) {
                    childseat.babySeatNum = 0;
                }
                // チャイルドシート
                boolean chilSeat =
                        checkChildSeatStock(
                                findViewById(R.id.g2950_item_6_2),
                                childseat.childSeatNum,
                                AppUtils.toIntegerOrDefault(dataJson.opt("childSeatStock"), 0));
                if (chilSeat) {
                    childseat.childSeatNum = 0;
                }
                // ジュニアシート
                boolean juniorSeat =
                        checkChildSeatStock(
                                findViewById(R.id.g2950_item_6_3),
                                childseat.juniorSeatNum,
                                AppUtils.toIntegerOrDefault(dataJson.opt("juniorSeatStock"), 0));
                if (juniorSeat) {
                    childseat.juniorSeatNum = 0;
                }
                // reserveData更新
                if (babySeat == true || chilSeat == true || juniorSeat == true) {
                    reserveData.setChildSeat(childseat);
                }

                // ETCカード
                boolean etcCard =
                        checkEquipmentStock(
                                findViewById(R.id.g2950_item_7under_1),
                                reserveData.etcCard,
                                AppUtils.toIntegerOrDefault(dataJson.opt("etcCardStock"), 0));
                // Card flags sit directly on reserveData, so a shortage clears them immediately
                // without a separate store call.
                if (etcCard) {
                    reserveData.etcCard = false;
                }
                // JAFカード
                boolean jafCard =
                        checkEquipmentStock(
                                findViewById(R.id.g2950_item_7under_2),
                                reserveData.jafCard,
                                AppUtils.toIntegerOrDefault(dataJson.opt("jafCardStock"), 0));
                if (jafCard) {
                    reserveData.jafCard = false;
                }

                ReserveDatas.EquipmentOptions options = reserveData.cloneEquipment();
                // ロープ
                boolean ropeFlg =
                        checkEquipmentStock(
                                findViewById(R.id.g2950_item_7under_3),
                                options.rope,
                                AppUtils.toIntegerOrDefault(dataJson.opt("ropeStock"), 0));
                if (ropeFlg) {
                    options.rope = false;
                }
                // キャリア
                boolean carrierFlag =
                        checkEquipmentStock(
                                findViewById(R.id.g2950_item_7under_4),
                                options.carrier,
                                AppUtils.toIntegerOrDefault(dataJson.opt("carrierStock"), 0));

                if (carrierFlag) {
                    options.carrier = false;
                }
                // ブルーシート
                boolean blueSheetFlg =
                        checkEquipmentStock(
                                findViewById(R.id.g2950_item_7under_5),
                                options.blueSheet,
                                AppUtils.toIntegerOrDefault(dataJson.opt("blueSheetStock"), 0));
                if (blueSheetFlg) {
                    options.blueSheet = false;
                }
                // setEquipment runs only when rope, carrier or blue sheet was short, mirroring the
                // seat handling above.
                if (ropeFlg || carrierFlag || blueSheetFlg) {
                    reserveData.setEquipment(options);
                }

                // One dialog covers every shortage, whichever and however many items were short.
                if (babySeat
                        || chilSeat
                        || juniorSeat
                        || etcCard
                        || jafCard
                        || ropeFlg
                        || carrierFlag
                        || blueSheetFlg) {
                    CustomDialogFragment dialog = DialogFactory.create();
                    dialog.setViewInitializer(
                            new CustomDialogFragment.DialogViewInitializer() {
                                @Override
                                public void initView(View dialogView) {
                                    dialogView.findViewById(R.id.dialog_title).setVisibility(View.GONE);
                                    ((TextView) dialogView.findViewById(R.id.dialog_message))
                                            .setText(R.string.equipment_no_stock_error);
                                }
                            });
                    dialog.show(getSupportFragmentManager(), "equipment_no_stock_error");
                }
            }

            // Fee, insurance, discount and payment rows are redrawn last so they reflect every
            // field set above, including options just cleared for lack of stock.
            updateFeeItems();
            updateResponsibilityItem();
            showDiscountItem(discountSelection, reserveData.otherDiscountFee);
            updatePaymentItem();

            // Each estimate that carries a data object ends by saving the resulting reservation as
            // a draft.
            saveReserveDataToPrefs();
        }
    }

    // ReserveDatas を Gson で JSON テキストにシリアライズして保存する。
    protected void saveReserveDataToPrefs() {
        Gson gson = new Gson();
        // The whole reservation is stored as JSON under makingReserveData, and
        // makingReserveDataActivity is set to true. The cancel dialog's leave button writes null
        // to the same key.
        String json = gson.toJson(reserveData);

        ToyoRentaPreference apiClient = ToyoRentaPreference.getInstance(this);
        apiClient.setConfigValue(json, "makingReserveData");
        apiClient.putBooleanValue("makingReserveDataActivity", true);
    }

    /**
     * Binds static texts, draws every section once from reserveData, and attaches all click
     * handlers. useDiscountLimit is true only in this exact class. It controls the welcab and
     * discount-limit annotations and is sent to the mile screen as IS_NEW_RESERVE.
     */
    protected void setupViews(boolean useDiscountLimit) {
        TextView textView;

        updateHeaderIndicator();

        textView = findViewById(R.id.view_header).findViewById(R.id.header_title);
        textView.setText(R.string.g2950_title);
        // The left header button follows the same path as system back: reset options, then finish.
        findViewById(R.id.view_header)
                .findViewById(R.id.header_left_button)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                resetReserveOptions();
                                finish();
                            }
                        });

        findViewById(R.id.view_header)
                .findViewById(R.id.header_right_button)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                setResult(3);
                                finish();
                            }
                        });

        // A view keeps only one click listener, so this one, set last, is what the right header
        // button uses: it shows the cancel-confirmation overlay.
        findViewById(R.id.view_header)
                .findViewById(R.id.header_right_button)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                findViewById(R.id.g2900_confrim_cancel_dialog)
                                        .setVisibility(View.VISIBLE);
                            }
                        });

        findViewById(R.id.g2950_item_3_1).findViewById(R.id.cell_accessory).setVisibility(View.GONE);
        findViewById(R.id.g2950_item_8_9).findViewById(R.id.cell_accessory).setVisibility(View.GONE);

        textView =
                findViewById(R.id.g2950_input_secure_code_dialog)
                        .findViewById(R.id.dialog_message);
        textView.setText(R.string.g2950_dialog_secure_code_title);

        secureCodeEdit =
                ((EditText) findViewById(R.id.g2950_input_secure_code_dialog)
                        .findViewById(R.id.dialog_edit));
        // Numeric input type brings up a digit keyboard; the length rule is checked only when the
        // confirm button is pressed.
        secureCodeEdit.setHint(R.string.g2950_dialog_secure_code_edit_hint);
        secureCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        textView =
                findViewById(R.id.g2950_secure_code_error_dialog)
                        .findViewById(R.id.dialog_title);
        textView.setText(R.string.g2950_dialog_secure_code_error_title);

        textView =
                findViewById(R.id.g2950_secure_code_error_dialog)
                        .findViewById(R.id.dialog_message);
        textView.setText(R.string.g2950_dialog_secure_code_error_message);

        textView = findViewById(R.id.g2950_item_0_2);
        // Both totals start at 0 until the first estimate response replaces them.
        textView.setText(getString(R.string.g2950_item_0_2, 0));
        textView = findViewById(R.id.g2950_item_0_3);
        textView.setText(getString(R.string.g2950_item_0_3, 0));

        textView =
                findViewById(R.id.g2900_confrim_cancel_dialog)
                        .findViewById(R.id.dialog_message);
        textView.setText(R.string.g2950_confrim_cancel_dialog_message);
        textView =
                findViewById(R.id.g2900_confrim_cancel_dialog).findViewById(R.id.dialog_title);
        textView.setText(getString(R.string.g2950_confrim_cancel_dialog_title));

        // Each section is drawn once from the loaded reservation before any estimate returns. The
        // estimate response later redraws fees, insurance, discount, payment, seats, equipment and
        // suspension.
        updateDateItems();
        updateStoreItems();
        updateCarSection();
        updateCarCountItem();
        updateResponsibilityItem();
        refreshChildSeatItems();
        updateTransportItems();
        refreshSuspendSection();
        updateMileItem();
        updateUserDataItems();
        updateWelcabItems();
        updatePaymentItem();
        updateEquipmentSection();

        findViewById(R.id.g2950_section_3_change)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent =
                                        new Intent(
                                                view.getContext(),
                                                G2540_CarSearchAvailableActivity.class);
                                // No extras are sent or read for request code 103; on return the
                                // car section is redrawn from reserveData.
                                startActivityForResult(intent, 103);
                            }
                        });

        findViewById(R.id.g2950_section_5_change)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent =
                                        new Intent(
                                                view.getContext(),
                                                G2951_HokenActivity.class);
                                intent.putExtra("RESERVE_DATA", reserveData);
                                startActivityForResult(intent, 105);
                            }
                        });

        findViewById(R.id.g2950_section_6_change)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // For topGroupNo "3" classes, a message dialog replaces the seat
                                // screen. It is tagged with the ApiErrorDialog class name.
                                if ("3"
                                        .equals(
                                                reserveData.getClasses()
                                                        .topGroupNo)) {
                                    CustomDialogFragment dialog =
                                            DialogFactory.create();
                                    dialog.setViewInitializer(
                                            new CustomDialogFragment.DialogViewInitializer() {
                                                @Override
                                                public void initView(View dialogView) {
                                                    ((TextView) dialogView.findViewById(R.id.dialog_title))
                                                            .setVisibility(View.GONE);
                                                    ((TextView)
                                                                    dialogView.findViewById(
                                                                            R.id.dialog_message))
                                                            .setText(
                                                                    R.string
                                                                            .g2950_child_seat_dialog_message);
                                                }
                                            });
                                    dialog.show(getSupportFragmentManager(), ApiErrorDialog.class.getName());
                                } else {
                                    Intent intent =
                                            new Intent(
                                                    view.getContext(),
                                                    G2952_ChildSeatActivity.class);
                                    // Seats go both as CHILDSEAT and inside the full reservation;
                                    // only the CHILDSEAT extra is read back on 106.
                                    intent.putExtra("CHILDSEAT", reserveData.cloneChildSeat());
                                    intent.putExtra("RESERVE_DATA", reserveData);
                                    startActivityForResult(intent, 106);
                                }
                            }
                        });

        findViewById(R.id.g2950_section_7_change)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent =
                                        new Intent(
                                                view.getContext(),
                                                G2953_TransporationActivity.class);
                                intent.putExtra("SELECTION_PICKUP", reserveData.arrivalTransCode);
                                intent.putExtra(
                                        "SELECTION_TEXT_PICKUP", reserveData.arrivalTransNo);
                                intent.putExtra("SELECTION_DROPOFF", reserveData.deptTransCode);
                                intent.putExtra("SELECTION_TEXT_DROPOFF", reserveData.deptTransNo);
                                intent.putExtra(
                                        "INTENT_EXTRA_START_STORE_DATA",
                                        reserveData.getStartStoresData());
                                startActivityForResult(intent, 107);
                            }
                        });
        // Core-store equipment opens its own screen with request code 114, separate from the
        // general equipment screen on 108 below.
        findViewById(R.id.g2950_section_7under_change)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent =
                                        new Intent(
                                                view.getContext(), G2954_Equipment2Activity.class);
                                intent.putExtra("EQUIPMENT", reserveData.cloneEquipment());
                                intent.putExtra("RESERVE_DATA", reserveData);
                                startActivityForResult(intent, 114);
                            }
                        });
        findViewById(R.id.g2950_section_8_change)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent =
                                        new Intent(
                                                view.getContext(),
                                                G2954_EquipmentActivity.class);
                                intent.putExtra("EQUIPMENT", reserveData.cloneEquipment());
                                intent.putExtra("RESERVE_DATA", reserveData);
                                // The result on 108 replaces the equipment options and redraws the
                                // general section as not suspended.
                                startActivityForResult(intent, 108);
                            }
                        });

        findViewById(R.id.g2950_section_9_change)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // reserveData を一時保存
                                ToyoRentaApplication.getInstance().setReserveDatas(reserveData);

                                Intent intent =
                                        new Intent(
                                                view.getContext(), G2955_DiscountActivity.class);
                                // The selection sent is discountOtherCode, not discountCondition.
                                // The result comes back on 109.
                                intent.putExtra("SELECTION", reserveData.discountOtherCode);
                                startActivityForResult(intent, 109);
                            }
                        });

        findViewById(R.id.g2950_section_10_change)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent =
                                        new Intent(view.getContext(), G2956_PaymentActivity.class);
                                intent.putExtra("RESERVE_DATA", reserveData);
                                startActivityForResult(intent, 110);
                            }
                        });

        findViewById(R.id.g2950_section_11_change)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent =
                                        new Intent(view.getContext(), G2957_MileActivity.class);
                                // The mile screen gets the current amount and beforeMile, the
                                // amount recorded when this screen was created.
                                intent.putExtra("USE_MILE", reserveData.mile);
                                intent.putExtra("BEFORE_MILE", reserveData.beforeMile);
                                intent.putExtra("IS_NEW_RESERVE", useDiscountLimit);
                                startActivityForResult(intent, 111);
                            }
                        });

        findViewById(R.id.g2950_section_12_change)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent =
                                        new Intent(view.getContext(), G2959_InputUserDataActivity.class);
                                intent.putExtra("do_finish", true);
                                intent.putExtra("USER_DATA", reserveData.userData);
                                startActivityForResult(intent, 112);
                            }
                        });

        findViewById(R.id.g2950_section_13_change)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent =
                                        new Intent(
                                                view.getContext(),
                                                G2958_BoardingConditionsActivity.class);
                                // No extras are sent; the boarding conditions come back on 113 and
                                // the welcab section is redrawn.
                                startActivityForResult(intent, 113);
                            }
                        });

        findViewById(R.id.g2950_input_secure_code_dialog)
                .findViewById(R.id.dialog_button_1)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancel button of the code overlay: it hides the keyboard, then
                                // the overlay, and leaves the typed code in the field.
                                InputMethodManager imm =
                                        (InputMethodManager)
                                                getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(
                                        view.getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);

                                findViewById(R.id.g2950_input_secure_code_dialog)
                                        .setVisibility(View.GONE);
                            }
                        });

        findViewById(R.id.g2950_input_secure_code_dialog)
                .findViewById(R.id.dialog_button_2)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // セキュリティコードは3桁または4桁
                                if (3 != secureCodeEdit.getText().length()
                                        && 4 != secureCodeEdit.getText().length()) {
                                    // Length is the only check. Example: "12" or "12345" opens the
                                    // error overlay, while "123" is stored on paymentData, which
                                    // must be non-null here, and confirmation continues.
                                    findViewById(R.id.g2950_secure_code_error_dialog)
                                            .setVisibility(View.VISIBLE);
                                } else {
                                    reserveData.paymentData.securityCode =
                                            secureCodeEdit.getText().toString();
                                    onSecureCodeConfirmed(view);
                                }
                            }
                        });

        findViewById(R.id.g2950_secure_code_error_dialog)
                .findViewById(R.id.dialog_button)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Closing the error overlay leaves the code overlay open for
                                // another try.
                                findViewById(R.id.g2950_secure_code_error_dialog)
                                        .setVisibility(View.GONE);
                            }
                        });

        findViewById(R.id.g2950_floating_item_1)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Confirm button: a null payment method or PAYMENT_METHOD_NOT_CARD
                                // goes straight on, while any other method first asks for the
                                // security code.
                                Integer paymentMethod = reserveData.paymentMethod;
                                if (paymentMethod == null
                                        || ReserveDatas.PAYMENT_METHOD_NOT_CARD.equals(
                                                paymentMethod)) {
                                    onSecureCodeConfirmed(view);
                                } else {
                                    findViewById(R.id.g2950_input_secure_code_dialog)
                                            .setVisibility(View.VISIBLE);
                                }
                            }
                        });

        findViewById(R.id.g2900_confrim_cancel_dialog)
                .findViewById(R.id.dialog_button_1)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ToyoRentaPreference apiClient = ToyoRentaPreference.getInstance(G2950_ReserveConfrimFinalActivity.this);
                                // Leaving for good clears the saved draft, then returns result 3
                                // to the caller and finishes.
                                apiClient.setConfigValue(null, "makingReserveData");

                                setResult(3);
                                finish();
                            }
                        });

        findViewById(R.id.g2900_confrim_cancel_dialog)
                .findViewById(R.id.dialog_button_2)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Keeps the reservation and the saved draft unchanged and simply
                                // closes the overlay.
                                findViewById(R.id.g2900_confrim_cancel_dialog).setVisibility(View.GONE);
                            }
                        });

        // SpannableString生成
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        // The style is applied to the range 0 to 1, so only the first character of the option
        // caption is affected.
        spannableString.append(getString(R.string.g2950_section_1_option));
        // TextViewにSpannableStringを設定
        TextView tx = findViewById(R.id.g2950_option_text);
        // 文字列の「*」の部分に対してスタイルを適用
        tx.setText(AppUtils.applySpanStyle(this, spannableString, 0, 1, R.style.TextOptionStyleAsterRed));

        // 成田・羽田の店舗の場合に表示
        if (reserveData.getStartStoresData().isNaritaOrHaneda()) {
            findViewById(R.id.g2950_item_7_3).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.g2950_item_7_3).setVisibility(View.GONE);
        }

        TextView annotation =
                findViewById(R.id.g2950_item_4under_annotation);
        // The annotation view is optional in the layout. When present, its text depends on whether
        // the start store is core.
        if (annotation != null) {
            boolean isCore = reserveData.getStartStoresData().isCoreStore();
            annotation.setText(
                    isCore
                            ? R.string.equipment_option_annotation_core
                            : R.string.equipment_option_annotation_neo);
        }

        if (useDiscountLimit) {
            // ウェルキャブ注釈
            if (reserveData.isWelcab()) {
                findViewById(R.id.g2950_item_welcab_annotation).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.g2950_item_welcab_annotation).setVisibility(View.GONE);
            }

            // 割引上限の注釈
            String nextLimitYm = MessageMaster.getDiscountLimitMessage();
            // A null message hides the annotation; otherwise only the text is set and the layout's
            // visibility is kept.
            if (nextLimitYm == null) {
                findViewById(R.id.g2950_discount_limit_annotation).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.g2950_discount_limit_annotation))
                        .setText(getString(R.string.discount_limit_annotation, nextLimitYm));
            }
        }
    }

    protected void updateHeaderIndicator() {
        ImageView imageView;

        // The header step image depends on login state, since logged-in users see a different step
        // image.
        if (((ToyoRentaApplication) getApplication()).hasLoginId()) {
            imageView = findViewById(R.id.view_header).findViewById(R.id.header_indicator);
            imageView.setImageResource(R.drawable.img_reserve_page_3_2);
        } else {
            imageView = findViewById(R.id.view_header).findViewById(R.id.header_indicator);
            imageView.setImageResource(R.drawable.img_reserve_page_4_3);
        }
    }

    private void onSecureCodeConfirmed(View view) {
        // Final gate before the next step. If transport is not set, an error dialog is shown and
        // the method stops with the overlay left as it is.
        if (reserveData.notSetUpTransport()) {
            // 交通手段が未設定の場合はダイアログを表示して終了
            DialogFactory.create().showError();
            return;
        }

        // キーボードを隠して次の画面へ遷移
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        findViewById(R.id.g2950_input_secure_code_dialog).setVisibility(View.GONE);
        // The code field is emptied so it is not shown again if the overlay reopens.
        secureCodeEdit.setText("");

        // 予約データを保存して次の画面へ遷移
        ToyoRentaApplication.getInstance().setReserveDatas(reserveData);
        startActivityForResult(new Intent(this, G2960_AttentionActivity.class), 777);
    }

    // 予約データを送信し、結果を画面に反映する
    private void sendReserveRequest() {
        // Returns when onCreate found no reservation, so nothing is sent.
        if (reserveData == null) {
            return;
        }
        ReserveApi reserveApi = new ReserveApi();
        String accessToken = ToyoRentaPreference.getInstance(this).getAccessToken();
        // Set before the call so the estimate carries the flag of the running class.
        reserveData.keepDisConditionFlag = getDisConditionFlag();

        reserveApi.estimatePrice(
                accessToken,
                reserveData,
                new JsonResponseHandler(this) {
                    @Override
                    public void onError(String requestUrl, Map<String, Object> params, int httpResCode, final int apiResCode, String body, final ApiTask requestTask) {
                        Logger.debug("エラーが発生しました。：requestUrl=" + requestUrl +
                            ", params=" + params +
                            ", statusCode=" + httpResCode +
                            ", result=" + apiResCode +
                            ", response=" + body +
                            ", asyncRequestTask=" + requestTask);

                        // activityReference comes from JsonResponseHandler. When the activity is
                        // gone, the error is only logged.
                        if (activityReference == null || activityReference.get() == null) {
                            Logger.debug("Activity がないので処理終了。");
                            return;
                        }

                        // Any error shows one dialog whose button finishes this screen, so the
                        // screen is not left open without an estimate.
                        CustomDialogFragment dialog = DialogFactory.create();
                        dialog.setViewInitializer(
                                new CustomDialogFragment.DialogViewInitializer() {
                                    @Override
                                    public void initView(View dialogView) {
                                        ((TextView) dialogView.findViewById(R.id.dialog_title))
                                                .setText(R.string.error_500_dialog_title);
                                        ((TextView) dialogView.findViewById(R.id.dialog_message))
                                                .setText(R.string.error_500_dialog_message);
                                    }
                                });
                        dialog.setButtonListener(
                                new CustomDialogFragment.DialogButtonListener() {
                                    @Override
                                    public void onButtonClick(
                                            CustomDialogFragment dialog, int which) {
                                        G2950_ReserveConfrimFinalActivity.this.finish();
                                    }
                                });
                        dialog.show(G2950_ReserveConfrimFinalActivity.this.getSupportFragmentManager(), "neo_server_error_dialog");
                    }

                    @Override
                    public void onSuccess(int httpResCode, JSONObject json) {
                        // "status"が"300"の場合のみレスポンス確認する
                        String status = json.optString("status");
                        if (TextUtils.equals(status, "300")) {
                            String type = json.optString("type");
                            // Mile exceeded: the dialog's button sets mile to 0, redraws the mile
                            // row and requests a new estimate before dismissing.
                            // applyPriceResponse is skipped for this response.
                            if (TextUtils.equals(type, "MILE_EXCEEDED")) {
                                SingleButtonDialog dlg = SingleButtonDialog.newInstance();
                                dlg.message =
                                        G2950_ReserveConfrimFinalActivity.this.getString(R.string.g2950_error_dialog_mile_exceeded);
                                dlg.buttonListener =
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // マイルをリセットして再試算
                                                G2950_ReserveConfrimFinalActivity.this.reserveData.mile = 0;
                                                G2950_ReserveConfrimFinalActivity.this.updateMileItem();
                                                callSendReserveRequest(
                                                        G2950_ReserveConfrimFinalActivity.this);
                                                dlg.dismiss();
                                            }
                                        };
                                dlg.show(G2950_ReserveConfrimFinalActivity.this.getSupportFragmentManager(), getClassName());
                                return;
                            } else if (TextUtils.equals(type, "ATTACHED_NUM_ERROR")) {
                                // Attached-number errors show the first invalid parameter's
                                // reason. A missing or empty invalid_params array, or any other
                                // status-300 type, falls through to applyPriceResponse like a
                                // normal response.
                                JSONArray array = json.optJSONArray("invalid_params");
                                if (array != null && 0 < array.length()) {
                                    JSONObject detail = array.optJSONObject(0);
                                    SingleButtonDialog dlg = new SingleButtonDialog();
                                    dlg.message = detail.optString("reason");
                                    dlg.show(G2950_ReserveConfrimFinalActivity.this.getSupportFragmentManager(), getClassName());
                                    return;
                                }
                            }
                        }
                        G2950_ReserveConfrimFinalActivity.this.applyPriceResponse(json);
                    }
                });
    }

    /**
     * Static package-level wrappers let other code in this package call the private methods of a
     * given instance.
     */
    static void callSendReserveRequest(G2950_ReserveConfrimFinalActivity activity) {
        activity.sendReserveRequest();
    }

    static void callOnSecureCodeConfirmed(G2950_ReserveConfrimFinalActivity activity, View view) {
        activity.onSecureCodeConfirmed(view);
    }

    static void callResetReserveOptions(G2950_ReserveConfrimFinalActivity activity) {
        activity.resetReserveOptions();
    }

    static String getClassName() {
        // Used as the fragment tag of the single-button dialogs.
        return className;
    }

    private String getBabySeatText() {
        // Seat labels format the current count into each kind's string resource.
        return getString(R.string.g2950_item_6_1, getBabySeatCount());
    }

    private String getChildSeatText() {
        return getString(R.string.g2950_item_6_2, getChildSeatCount());
    }

    private String getJuniorSeatText() {
        return getString(R.string.g2950_item_6_3, getJuniorSeatCount());
    }

    private int getBabySeatCount() {
        // Each count getter reads through cloneChildSeat on every call, so it always reflects the
        // latest setChildSeat.
        return reserveData.cloneChildSeat().babySeatNum;
    }

    private int getChildSeatCount() {
        return reserveData.cloneChildSeat().childSeatNum;
    }

    private int getJuniorSeatCount() {
        return reserveData.cloneChildSeat().juniorSeatNum;
    }

    private void resetReserveOptions() {
        // Restores option defaults. Monthly reservations get responsibility 4, and others get the
        // saved insurance preference. Seat counts come from the three seat preferences, except for
        // topGroupNo "3" classes. Equipment options are replaced with defaults and both card flags
        // set to false.
        if (reserveData.isMonthly()) {
            reserveData.responsibility = 4;
        } else {
            reserveData.responsibility =
                    ToyoRentaPreference.getInstance(this).getHokenSetting();
        }
        if (!"3".equals(reserveData.getClasses().topGroupNo)) {
            ReserveDatas.ChildSeatOptions childSeat = new ReserveDatas.ChildSeatOptions();
            childSeat.babySeatNum = ToyoRentaApplication.getPreference().getChildSeat1Setting();
            childSeat.childSeatNum = ToyoRentaApplication.getPreference().getChildSeat2Setting();
            childSeat.juniorSeatNum = ToyoRentaApplication.getPreference().getChildSeat3Setting();
            reserveData.setChildSeat(childSeat);
        }
        ReserveDatas.EquipmentOptions eq = new ReserveDatas.EquipmentOptions();
        reserveData.setEquipment(eq);
        reserveData.jafCard = reserveData.etcCard = false;
    }
}
