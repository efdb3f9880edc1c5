/*
 * Edits the discount settings of the current reservation, held in ToyoRentaApplication's
 * ReserveDatas. onCreate copies the stored card code, name, rate and condition into fields,
 * requests the available options from ReserveApi and fills the rows. Tapping the card row opens
 * G2955_Discount1Activity with request code 100; its result replaces the fields and refreshes the
 * label through updateDiscountLabel. The complete button runs applyCardDiscount, which returns the
 * fields at once, reverts them to no discount, or stores and submits them before returning.
 * returnResult finishes with RESULT_OK and the four values as extras.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.entity.PaymentData;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.MessageMaster;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;

import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;

import org.json.JSONArray;
import org.json.JSONObject;

import app.base.BaseActivity;
import app.dialog.SingleButtonDialog;
import app.util.AppUtils;
import app.api.ReserveApi;
import app.net.JsonResponseHandler;

public class G2955_DiscountActivity extends BaseActivity {
    /**
     * A working copy of the selection, kept apart from ReserveDatas until applyCardDiscount
     * decides whether to store it.
     */
    private String discountCardCode;
    private String discountCardName;
    private String cardDiscountRate;
    private String discountCondition;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the selection screen leaves the current fields unchanged.
        if(RESULT_CANCELED == resultCode){
            return;
        }
        // 100 is the request code that loadDiscountOptions uses to start the selection screen.
        if(100 == requestCode){
            discountCardCode = data.getStringExtra("DISCOUNT_CODE");
            discountCardName = data.getStringExtra("DISCOUNT_NAME");
            cardDiscountRate = data.getStringExtra("DISCOUNT_RATE");
            discountCondition = data.getStringExtra("DISCOUNT_CONDITION");
            updateDiscountLabel();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request starts before setContentView, but its handler looks views up by id. It
        // therefore relies on the layout being in place when the response is delivered.
        loadDiscountOptions();
        ReserveDatas reserveDatas = ToyoRentaApplication.getInstance().getReserveDatas();
        discountCardCode = reserveDatas.discountCardCode;
        discountCardName = reserveDatas.discountCardName;
        cardDiscountRate = reserveDatas.cardDiscountRate;
        discountCondition = reserveDatas.discountCondition;

        setContentView(R.layout.activity_g2955_discount);
        /*
         * header setup
         */
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_title)).setText(R.string.g2955_title);
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_left_button)).setText(R.string.header_cancel);
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_right_button)).setText(R.string.header_complete);
        findViewById(R.id.view_header).findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.view_header).findViewById(R.id.header_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyCardDiscount();
            }
        });



        /*
        * items
        * */
        ((TextView) findViewById(R.id.g2955_item_1_1).findViewById(R.id.cell_title)).setText(R.string.g2955_item_1_1);
        ((TextView) findViewById(R.id.g2955_item_1_2).findViewById(R.id.cell_title)).setText(R.string.g2955_item_1_2);
        ((TextView) findViewById(R.id.g2955_item_1_3).findViewById(R.id.cell_title)).setText(R.string.g2955_item_1_3);

        String limitAnnotation = MessageMaster.getDiscountLimitMessage();
        if (limitAnnotation == null) {
            findViewById(R.id.g2955_discount_limit_annotation).setVisibility(View.GONE);
        } else {
            ((TextView)findViewById(R.id.g2955_discount_limit_annotation)).setText(
                    getString(R.string.discount_limit_annotation, limitAnnotation));
        }

        // Runs after setContentView because it writes into the subtitle of item_1_1.
        updateDiscountLabel();

        // 項目の調整
        ((TextView) findViewById(R.id.g2955_item_0_1).findViewById(R.id.cell_title)).setTextColor(ContextCompat.getColor(this, R.color.kColorRed));

        // サブタイトルを右寄せにする
        RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) findViewById(R.id.g2955_item_1_2).findViewById(R.id.cell_subtitle).getLayoutParams();
        // Removing LEFT_OF before adding ALIGN_PARENT_RIGHT places item_1_2's subtitle against the
        // right edge instead of beside a sibling view.
        relParams.removeRule(RelativeLayout.LEFT_OF);
        relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        findViewById(R.id.g2955_item_1_2).findViewById(R.id.cell_subtitle).setLayoutParams(relParams);

        // ダイナミックプライシングのメッセージ表示
        if(reserveDatas.isDynamicPricingCode()) {
            ((TextView) findViewById(R.id.g2955_item_1_2).findViewById(R.id.cell_subtitle)).setText(
                getString(R.string.dp_discount_title, reserveDatas.otherDiscountRate));
        }

    }
    /**
     * Decides, in order, whether the chosen card can be applied: shortcut returns, a check that
     * the rate has risen, then storage and submission. Every path ends in returnResult, a dialog,
     * or a server call.
     */
    private void applyCardDiscount(){
        ReserveDatas reserveDatas = ToyoRentaApplication.getInstance().getReserveDatas();
        // A non-card payment method, or condition "27" or "0", returns the selection unchanged
        // without contacting the server.
        if(ReserveDatas.PAYMENT_METHOD_NOT_CARD.equals(reserveDatas.paymentMethod) ||
            TextUtils.equals(discountCondition,"27")||
                TextUtils.equals(discountCondition,"0")){
            returnResult();
            return;
        }
        // With no stored code, the stored rate is also set to "0", so parseInt below has a number
        // to read.
        if(null == reserveDatas.discountCardCode) {
            reserveDatas.discountCardCode = "";
            reserveDatas.cardDiscountRate = "0";
        }
        // No condition, or a code equal to the stored one, means there is nothing new to submit.
        if(null == discountCondition || (TextUtils.equals(discountCardCode, reserveDatas.discountCardCode) )) {
            returnResult();
            return;
        }

        // カード盛替
        if(TextUtils.isEmpty(cardDiscountRate)){
            // An empty new rate counts as 0, so it never passes the check below while the stored
            // rate is zero or more.
            cardDiscountRate = "0";
        }
        // Both rates must be integer strings. For example, stored 10 and new 5 gives 10 >= 5, so
        // the discount is dropped and a dialog shown. Equal rates are dropped too, while a new
        // rate of 15 goes on to be stored and submitted.
        if(Integer.parseInt(reserveDatas.cardDiscountRate) >= Integer.parseInt(cardDiscountRate)) {
            // 新しい割引率が現在の割引率以下の場合は割引を解除し、メッセージを表示する
            discountCardCode = null;
            discountCardName = getString(R.string.g2955_web_discount);
            cardDiscountRate = null;
            // Condition "0" makes updateDiscountLabel show the no-discount text even though a name
            // is set; the screen stays open so the user can choose again.
            discountCondition = "0";
            updateDiscountLabel();

            SingleButtonDialog dialog = new SingleButtonDialog();
            dialog.message = getString(R.string.g2956_card_change_rate_error);
            dialog.show(getSupportFragmentManager(), "g2956_card_change_rate_error");
            return;
        }
        // ReserveDatas is updated before the request, so the new card values stay stored whatever
        // the response is.
        reserveDatas.discountCardCode = discountCardCode;
        reserveDatas.discountCardName = discountCardName;
        reserveDatas.cardDiscountRate = cardDiscountRate;
        reserveDatas.discountCondition = discountCondition;
        ReserveApi client = new ReserveApi();
        client.submitDiscount(ToyoRentaPreference.getInstance(this).getAccessToken(), reserveDatas, new JsonResponseHandler(this) {
            @Override
            public void onResponse(int status, JSONObject json) {
                int t = json.optInt("status");
                // Status 123 switches the reservation to non-card payment, replaces its payment
                // data with a new PaymentData, shows a dialog and keeps the screen open. Any other
                // status returns the result.
                if(123 == t){
                    reserveDatas.paymentMethod = ReserveDatas.PAYMENT_METHOD_NOT_CARD;
                    reserveDatas.paymentData = new PaymentData();
                    SingleButtonDialog dialog = new SingleButtonDialog();
                    dialog.message = getString(R.string.g2956_card_change_rate_error1);
                    dialog.show(getSupportFragmentManager(), "g2956_card_change_rate_error");
                    return;
                }

                returnResult();
            }
        });
    }
    /**
     * Fetches discount options for the reservation's class and period, then sets the visibility,
     * text and click behaviour of the rows from the response status and data.
     */
    private void loadDiscountOptions(){

        final ReserveDatas reserveDatas = ToyoRentaApplication.getInstance().getReserveDatas();
        String token = ToyoRentaPreference.getInstance(this).getAccessToken();
        // Both dates are sent as twelve-digit strings in the yyyyMMddHHmm pattern, from year to
        // minute.
        String fromPickupDate = AppUtils.formatCalendarWithPattern(reserveDatas.startDateTime, "yyyyMMddHHmm");
        String toPickupDate = AppUtils.formatCalendarWithPattern(reserveDatas.returnDateTime, "yyyyMMddHHmm");
        ReserveApi client = new ReserveApi();
        client.getDiscountOptions(reserveDatas.classCode, token, fromPickupDate, toPickupDate, new JsonResponseHandler(this) {
            @Override
            public void onResponse(int status, JSONObject json) {
                String status2 = json.optString("status");

                // Status "101" shows the item_0_1 title. For other-discount codes "84", "83" or
                // "85", it also puts their kind into item_1_2's subtitle.
                if ( TextUtils.equals(status2 ,"101")) {
                    ((TextView) findViewById(R.id.g2955_item_0_1).findViewById(R.id.cell_title)).setText(getString(R.string.g2955_item_0_1));

                    if("84".equals(reserveDatas.discountOtherCode)||
                            "83".equals(reserveDatas.discountOtherCode)||
                            "85".equals(reserveDatas.discountOtherCode)) {
                        ((TextView)findViewById(R.id.g2955_item_1_2).findViewById(R.id.cell_subtitle)).setText(reserveDatas.getDiscountKind(reserveDatas.discountOtherCode+""));
                    }
                }else{
                    // Any status other than "101" hides the item_0_1 title.
                    findViewById(R.id.g2955_item_0_1).findViewById(R.id.cell_title).setVisibility(View.GONE);

                }
                // Every status except "1", including "101", disables the card row and hides its
                // arrow, so the selection screen cannot be opened.
                if (!TextUtils.equals(status2 ,"1")) {
                    findViewById(R.id.g2955_item_1_1).setEnabled(false);
                    findViewById(R.id.g2955_item_1_1).findViewById(R.id.cell_accessory).setVisibility(View.GONE);
                    return;
                }
                findViewById(R.id.g2955_item_1_1).findViewById(R.id.cell_accessory).setVisibility(View.VISIBLE);

                JSONObject data = json.optJSONObject("data");
                // cardList is captured for the click listener and passed on as a JSON string, the
                // form G2955_Discount1Activity parses from SELECTION.
                final JSONArray cardList = data.optJSONArray("cardList");
                findViewById(R.id.g2955_item_1_1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("SELECTION", cardList.toString());
                        // The working code and condition, not the stored ones, let the selection
                        // screen pre-check the current row.
                        intent.putExtra("DISCOUNT_CODE", discountCardCode);
                        intent.putExtra("DISCOUNT_CONDITION", discountCondition);
                        intent.setClass(view.getContext(), G2955_Discount1Activity.class);
                        startActivityForResult(intent, 100);
                    }
                });

                // ダイナミックプライシング以外の場合のみ「その他の割引」を表示
                if(!reserveDatas.isDynamicPricingCode()) {
                    // Skipped under dynamic pricing, so the message set in onCreate is not
                    // replaced by the first other-discount label.
                    JSONArray otherDiscount = data.optJSONArray("otherDiscount");
                    if (null != otherDiscount && otherDiscount.length() > 0) {
                        JSONObject item = otherDiscount.optJSONObject(0);
                        String schedule = item.optString("labelName");
                        ((TextView) findViewById(R.id.g2955_item_1_2).findViewById(R.id.cell_subtitle)).setText(schedule);
                    }
                }
            }


        });


    }

    /**
     * Hands back the working fields, not ReserveDatas, so they may differ from what is stored when
     * a shortcut in applyCardDiscount was taken.
     */
    private void returnResult(){
        // 戻す
        Intent intent = new Intent();
        intent.putExtra("DISCOUNT_CODE",discountCardCode);
        intent.putExtra("DISCOUNT_NAME",discountCardName);
        intent.putExtra("DISCOUNT_RATE",cardDiscountRate);
        intent.putExtra("DISCOUNT_CONDITION",discountCondition);
        setResult(RESULT_OK,intent);
        finish();
    }
    private void updateDiscountLabel(){
        ReserveDatas reserveDatas = ToyoRentaApplication.getInstance().getReserveDatas();
        // An empty name or condition "0" shows the grey no-discount text; otherwise the card name
        // appears in the normal text colour.
        if(TextUtils.isEmpty(discountCardName) || TextUtils.equals(discountCondition, "0")){
            // 割引無しの場合、テキストの色を変更する
            ((TextView) findViewById(R.id.g2955_item_1_1).findViewById(R.id.cell_subtitle)).setText(R.string.g2955_no_discount);
            ((TextView) findViewById(R.id.g2955_item_1_1).findViewById(R.id.cell_subtitle)).setTextColor(ContextCompat.getColor(this, R.color.kColorGray));
        }else{
            ((TextView) findViewById(R.id.g2955_item_1_1).findViewById(R.id.cell_subtitle)).setText(discountCardName);
            ((TextView) findViewById(R.id.g2955_item_1_1).findViewById(R.id.cell_subtitle)).setTextColor(ContextCompat.getColor(this, R.color.kColorText));
        }
    }
}
