/*
 * Lets the user pick how a reservation is paid: a registered card fetched from the server, a newly
 * entered card, or no card at all. The reservation arrives as the "RESERVE_DATA" extra, and the
 * current choice is kept in selectedPaymentData, where null means no card. Pressing complete may
 * first run a server card-discount check. For logged-in users it then asks whether to register the
 * card, calls the card API if they agree, and returns the updated reservation with RESULT_OK. A
 * new card is entered in G2956_Payment1Activity under request code 100 and comes back through
 * onActivityResult.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.entity.PaymentData;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;

import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.common.Logger;

import org.json.JSONObject;

import app.dialog.TwoButtonDialog;

import app.util.AppUtils;

import app.base.BaseActivity;
import app.net.JsonResponseHandler;
import model.CardAction;
import model.CardListItem;
import adapter.CardListAdapter;
import app.api.PaymentApi;
import app.api.ReserveApi;
import app.dialog.ApiErrorDialog;
import app.dialog.SingleButtonDialog;

public class G2956_PaymentActivity extends BaseActivity {

    /**
     * Reservation being edited. It is replaced wholesale when the card entry screen returns its
     * own copy, and saveAndFinish hands it back to the caller.
     */
    private ReserveDatas reserveDatas;
    /**
     * List of the user's registered cards. The footer with the new-card and no-card rows is
     * attached as its footer view, so those rows scroll below the cards.
     */
    private ListView cardList;
    private TextView footerTitle;
    /**
     * Footer inflated without a parent. It holds the plain new-card entry row, the new-card radio
     * row, the no-card radio and the explanatory footer text.
     */
    private View footerView;
    private RadioButton notCardRadio;
    /**
     * Current choice: null means no card, a PaymentData with cardIndex 999 is the newly entered
     * card, and any other value is a registered card from the list.
     */
    private PaymentData selectedPaymentData;
    /**
     * Registered card whose isMyCard is "1" in the server list; if several are flagged, the last
     * one wins. registerCard falls back to it when no card is selected.
     */
    private PaymentData myCardPaymentData;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A resultCode of 0 is RESULT_CANCELED, so a cancelled card entry leaves the reservation
        // and the current selection unchanged.
        if (resultCode == 0) {
            return;
        }
        switch (requestCode) {
            case 100:
                // The entry screen returns the whole reservation, so the local copy is replaced
                // before the new card is attached to it.
                reserveDatas = (ReserveDatas) data.getSerializableExtra("RESERVE_DATA");
                reserveDatas.newPaymentData = (PaymentData) data.getSerializableExtra("PAYMENT_DATA");
                // 999 marks this card as the newly entered one. saveAndFinish, checkCardChangeRate
                // and registerCard all test for this value to choose the new-card method and the
                // register call instead of the update call.
                reserveDatas.newPaymentData.cardIndex = 999;
                selectedPaymentData = reserveDatas.newPaymentData;
                ((RadioButton) footerView.findViewById(R.id.g2956_item_1_1_radio).findViewById(R.id.cell_radio)).setText(getString(R.string.g2950_item_10_1_value_2, reserveDatas.newPaymentData.cardCompanyShortName, reserveDatas.newPaymentData.getMaskedNumber()));
                // Once a card exists, the radio row replaces the plain entry row. The user can
                // switch back to this card without entering it again, and tapping the row itself
                // reopens the entry screen.
                footerView.findViewById(R.id.g2956_item_1_1_radio).setVisibility(View.VISIBLE);

                // The selection was already set above; this call only brings the radios in line
                // with it by checking the new-card radio and unchecking the rest.
                clearCardSelection();
                footerView.findViewById(R.id.g2956_item_1_1).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g2956_payment);

        // A card starts preselected only when the reservation already has payment data and its
        // method is not the no-card method. Otherwise it starts as null, meaning no card.
        reserveDatas = (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA");
        PaymentData paymentData = reserveDatas.paymentData;
        if (paymentData != null && !ReserveDatas.PAYMENT_METHOD_NOT_CARD.equals(reserveDatas.paymentMethod)) {
            selectedPaymentData = paymentData;
        } else {
            selectedPaymentData = null;
        }

        // Header init
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_title)).setText(R.string.g2956_title);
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
                // Discount conditions "1" to "5" need a server check before the card choice is
                // accepted. With no card chosen, or any other condition, the flow goes straight to
                // the registration dialog.
                if (selectedPaymentData != null
                        && (TextUtils.equals(reserveDatas.discountCondition, "1")
                        || TextUtils.equals(reserveDatas.discountCondition, "2")
                        || TextUtils.equals(reserveDatas.discountCondition, "4")
                        || TextUtils.equals(reserveDatas.discountCondition, "3")
                        || TextUtils.equals(reserveDatas.discountCondition, "5"))) {
                    checkCardChangeRate();
                } else {
                    showUsuallyPaymentRegisterDialog();
                }
            }
        });

        // The footer is inflated with a null parent because ListView.addFooterView attaches it
        // later.
        LayoutInflater inflater = LayoutInflater.from(ToyoRentaApplication.getContext());
        footerView = inflater.inflate(R.layout.activity_g2956_payment_list_footer, null);
        footerTitle = (TextView) footerView.findViewById(R.id.g2956_item_1_1).findViewById(R.id.cell_title);
        footerTitle.setText(R.string.g2956_item_1_1_b);

        // When only in-store payment is allowed, the entry row is greyed, loses its arrow and gets
        // no click listener, so no new card can be entered from it.
        if (reserveDatas.isOnlyPayInStore()) {
            footerTitle.setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorGray));
            footerView.findViewById(R.id.g2956_item_1_1).
                    findViewById(R.id.cell_accessory).setVisibility(View.GONE);
        } else {
            footerTitle.setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorGrayDark));
            footerView.findViewById(R.id.g2956_item_1_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), G2956_Payment1Activity.class);
                    intent.putExtra("RESERVE_DATA", reserveDatas);
                    // The entered card comes back to onActivityResult under request code 100.
                    startActivityForResult(intent, 100);
                }
            });
        }
        notCardRadio = (RadioButton) footerView.findViewById(R.id.g2956_item_2_1).findViewById(R.id.cell_radio);
        notCardRadio.setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(),
                R.color.kColorGrayDark));
        notCardRadio.setText(R.string.g2956_item_2_1);
        ((ImageView) footerView.findViewById(R.id.g2956_item_1_1).findViewById(R.id.cell_accessory)).setImageResource(R.drawable.icn_disclosure);

        // 新規クレカ処理
        final RadioButton newCardRadio = (RadioButton) footerView.findViewById(R.id.g2956_item_1_1_radio).findViewById(R.id.cell_radio);
        newCardRadio.setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(),
                R.color.kColorGrayDark));
        // Tapping the radio only selects the card already entered and does not reopen the entry
        // screen. The row listener below does reopen it, passing the current new card as
        // "PAYMENT_DATA".
        newCardRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPaymentData = reserveDatas.newPaymentData;
                clearCardSelection();
            }
        });
        footerView.findViewById(R.id.g2956_item_1_1_radio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("PAYMENT_DATA", reserveDatas.newPaymentData);
                intent.putExtra("RESERVE_DATA", reserveDatas);
                intent.setClass(v.getContext(), G2956_Payment1Activity.class);
                startActivityForResult(intent, 100);
            }
        });

        // The no-card radio starts checked in exactly the cases where selectedPaymentData started
        // as null.
        if (paymentData == null || ReserveDatas.PAYMENT_METHOD_NOT_CARD.equals(reserveDatas.paymentMethod)) {
            notCardRadio.setChecked(true);

        }
        // newPaymentData is kept inside the reservation, so a card entered on an earlier visit
        // shows up again as a selectable row. That row is checked only if the saved method is the
        // new-card method.
        if (reserveDatas.newPaymentData != null) {
            footerView.findViewById(R.id.g2956_item_1_1).setVisibility(View.GONE);
            footerView.findViewById(R.id.g2956_item_1_1_radio).setVisibility(View.VISIBLE);
            newCardRadio.setText(getString(R.string.g2950_item_10_1_value_2, reserveDatas.newPaymentData.cardCompanyShortName, reserveDatas.newPaymentData.getMaskedNumber()));
            if (ReserveDatas.PAYMENT_METHOD_NEW_CARD.equals(reserveDatas.paymentMethod)) {
                newCardRadio.setChecked(true);
            }
        }

        // List
        cardList = (ListView) findViewById(R.id.g2956_list);
        // Only logged-in users have registered cards. Guests get an empty adapter, a hidden card
        // heading and a different section title.
        if (((ToyoRentaApplication) getApplication()).hasLoginId()) {
            final PaymentApi paymentApi = new PaymentApi();
            paymentApi.getCards(new JsonResponseHandler(this) {
                @Override
                public void onResponse(int statusCode, JSONObject rootJsonArray) {
                    Logger.debug("onResponse");
                    // Read once per response and passed to every row, so rows can be shown in
                    // their only-in-store state.
                    boolean isOnlyInStore = reserveDatas.isOnlyPayInStore();
                    ArrayList<PaymentData> paymentDatas = paymentApi.parseCards(rootJsonArray);
                    List<CardListItem> items = new ArrayList<>();
                    for (final PaymentData data : paymentDatas) {
                        // A row starts checked only when the saved method is the card method and
                        // the row's cardIndex equals the saved payment data's cardIndex.
                        items.add(new CardListItem(data.cardIndex, paymentData != null && ReserveDatas.PAYMENT_METHOD_CARD.equals(reserveDatas.paymentMethod) && data.cardIndex == paymentData.cardIndex, isOnlyInStore, data.cardCompanyShortName, data.getMaskedNumber(), CardAction.None, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Choosing a registered card unchecks both footer radios and each
                                // list row before checking the tapped row, so one choice appears
                                // checked.
                                selectedPaymentData = data;
                                newCardRadio.setChecked(false);
                                notCardRadio.setChecked(false);
                                for (int i = 0; i < cardList.getChildCount(); i++) {
                                    ((RadioButton) cardList.getChildAt(i).findViewById(R.id.cell_radio)).setChecked(false);
                                }
                                ((RadioButton) v.findViewById(R.id.cell_radio)).setChecked(true);
                            }
                        }));
                        // The compared string is the one the server sent for this card.
                        if ("1".equals(data.isMyCard)) {
                            myCardPaymentData = data;
                        }
                    }
                    // With no registered cards, the heading above the list is hidden.
                    if (paymentDatas.size() == 0) {
                        // ユーザの登録カードが無い
                        findViewById(R.id.registered_card_title_section).setVisibility(View.GONE);
                    }
                    // The adapter is set only when the response arrives, so until then only the
                    // footer rows can be chosen.
                    cardList.setAdapter(new CardListAdapter(G2956_PaymentActivity.this, items));
                }
            });
        } else {
            // ゲストの場合
            ArrayList<CardListItem> items = new ArrayList<>();
            cardList.setAdapter(new CardListAdapter(this, items));
            findViewById(R.id.registered_card_title_section).setVisibility(View.GONE);
            ((TextView) footerView.findViewById(R.id.no_registered_card_title)).setText(
                    getString(R.string.g2956_section_4));
        }
        // Choosing no card clears the selection, so saveAndFinish takes its no-card branch.
        notCardRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPaymentData = null;
                notCardRadio.setChecked(true);
                newCardRadio.setChecked(false);
                for (int i = 0; i < cardList.getChildCount(); i++) {
                    ((RadioButton) cardList.getChildAt(i).findViewById(R.id.cell_radio)).setChecked(false);
                }
            }
        });

        // Footer Text
        TextView footerText = (TextView) footerView.findViewById(R.id.g2956_item_footer_text);
        // The first matching condition decides the text. For example, a reservation that has
        // equipment and also two cars shows the equipment text, not the multi-car text.
        if (reserveDatas.isWelcab()) { // WELCAB
            footerText.setText(getString(R.string.g2956_footer_text_welcab));
        } else if (reserveDatas.hasEquipment()) {
            footerText.setText(getString(R.string.g2956_footer_text_has_equipment));
        } else if (1 < reserveDatas.carCount) { // マルチ車両
            footerText.setText(getString(R.string.g2956_footer_text_multi_cars));
        } else if (reserveDatas.isRequestReserveClasses()) {
            // Both request-reservation branches share one format string, filled with the class
            // code or the car name.
            footerText.setText(getString(R.string.g2956_footer_text_request_reserve_car, reserveDatas.getClasses().classCode));
        } else if (reserveDatas.isRequestReserveCars()) {
            footerText.setText(getString(R.string.g2956_footer_text_request_reserve_car, reserveDatas.getCars().carName));
        } else if (reserveDatas.isFullPaymentInMile()) {
            footerText.setText(getString(R.string.g2956_error_mile_over_fee));
        } else {
            footerText.setText("");
        }

        // The footer is attached only after all its rows are configured.
        cardList.addFooterView(footerView);
    }

    /**
     * 選択を終了、画面を閉じる
     */
    private void saveAndFinish(boolean isSave) {
        if (reserveDatas.paymentData == null) {
            reserveDatas.paymentData = new PaymentData();
        }

        // With no card selected, the method becomes the no-card method.
        if (selectedPaymentData == null) { // 現地決済の場合
            // 選択なし
            reserveDatas.paymentData.cardIndex = -1;
            reserveDatas.paymentMethod = ReserveDatas.PAYMENT_METHOD_NOT_CARD;
        } else { // クレカを選択の場合
            // 999 marks the newly entered card, so it gets the new-card method and registerMyCard
            // "1". A registered card gets the card method and registerMyCard "2".
            if (selectedPaymentData.cardIndex == 999) {
                reserveDatas.paymentMethod = ReserveDatas.PAYMENT_METHOD_NEW_CARD;
                selectedPaymentData.registerMyCard = "1";
            } else {
                reserveDatas.paymentMethod = ReserveDatas.PAYMENT_METHOD_CARD;
                selectedPaymentData.registerMyCard = "2";
            }
            // isSave is true only from the registerCard response handlers. The dialog's negative
            // button and the guest path pass false.
            if (isSave) {
                selectedPaymentData.isMyCard = "1";
            } else {
                selectedPaymentData.isMyCard = "2";
            }
        }
        // The selection becomes the reservation's payment data, and is null when no card was
        // chosen.
        reserveDatas.paymentData = selectedPaymentData;

        // The caller receives the modified reservation under the same "RESERVE_DATA" key it sent.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("RESERVE_DATA", reserveDatas);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * 決済方法を選択の確認
     */
    private void checkCardChangeRate() {
        ReserveApi reserveApi = new ReserveApi();
        // Repeats the click handler's test, so nothing happens unless a card is chosen and the
        // discount condition is "1" to "5".
        if (selectedPaymentData != null &&
                (TextUtils.equals(reserveDatas.discountCondition, "1")
                        || TextUtils.equals(reserveDatas.discountCondition, "2")
                        || TextUtils.equals(reserveDatas.discountCondition, "4")
                        || TextUtils.equals(reserveDatas.discountCondition, "3")
                        || TextUtils.equals(reserveDatas.discountCondition, "5"))) {
            // The method sent to the server follows the same 999 rule as saveAndFinish.
            Integer paymentMethod = ReserveDatas.PAYMENT_METHOD_CARD;
            if (selectedPaymentData.cardIndex == 999) {
                paymentMethod = ReserveDatas.PAYMENT_METHOD_NEW_CARD;
            }
            // The card index is sent as a string, and the card number is sent along with it.
            reserveApi.checkCardDiscount(ToyoRentaPreference.getInstance(this).getAccessToken(), reserveDatas, paymentMethod, AppUtils.toStringOrNull(selectedPaymentData.cardIndex), selectedPaymentData.cardNo, new JsonResponseHandler(this) {
                @Override
                public void onResponse(int statusCode, JSONObject rootJsonObject) {
                    // For status 123, the server's own message is shown and the screen stays open,
                    // so nothing is saved.
                    if (rootJsonObject.optInt("status") == 123) {
                        SingleButtonDialog messageDialog = new SingleButtonDialog();
                        messageDialog.message = AppUtils.toStringOrNull(rootJsonObject.opt("message"));
                        messageDialog.show(getSupportFragmentManager(), "g2956_card_change_rate_error");
                    } else {
                        JSONObject data = rootJsonObject.optJSONObject("data");
                        String appliedDiscount = data.optString("appliedDiscount");
                        // If the server applies a condition "1" to "5" but with a discount card
                        // code different from the reservation's, the discount is dropped. For
                        // example, with the reservation on code "A" and the response giving "B"
                        // with appliedDiscount "2", the rate and condition become "0", the name
                        // and code become null, and the user is told. Otherwise the flow goes on
                        // to the dialog.
                        if ((TextUtils.equals(appliedDiscount, "1")
                                || TextUtils.equals(appliedDiscount, "2")
                                || TextUtils.equals(appliedDiscount, "4")
                                || TextUtils.equals(appliedDiscount, "3")
                                || TextUtils.equals(appliedDiscount, "5"))
                                && !TextUtils.equals(data.optString("discountCardCode"), reserveDatas.discountCardCode)) {
                            reserveDatas.cardDiscountRate = "0";
                            reserveDatas.discountCardName = null;
                            reserveDatas.discountCondition = "0";
                            reserveDatas.discountCardCode = null;
                            SingleButtonDialog messageDialog = new SingleButtonDialog();
                            messageDialog.message = getString(R.string.g2956_card_change_rate_error);
                            messageDialog.show(getSupportFragmentManager(), "g2956_card_change_rate_error");
                        } else {
                            showUsuallyPaymentRegisterDialog();
                        }
                    }
                }
            });
        }
    }

    /**
     * ユーザカード登録処理
     */
    private void registerCard() {
        // There are three cases. No selection and no flagged card saves at once with no server
        // call. No selection but a flagged card sends that card with both flags "2". A selection
        // is sent with both flags "1".
        final PaymentData regPaymentData;
        if (selectedPaymentData == null) {
            if (myCardPaymentData == null) {
                saveAndFinish(false);
                return;
            } else {
                regPaymentData = myCardPaymentData;
                regPaymentData.registerMyCard = "2";
                regPaymentData.isMyCard = "2";
            }
        } else {
            regPaymentData = selectedPaymentData;
            regPaymentData.registerMyCard = "1";
            regPaymentData.isMyCard = "1";
        }

        // Only a newly entered card (999) goes through registerCard. Everything else, including
        // the flagged-card fallback when nothing is selected, goes through updateCard.
        if (selectedPaymentData != null && selectedPaymentData.cardIndex == 999) {
            final PaymentApi paymentApi = new PaymentApi();
            paymentApi.registerCard(regPaymentData, new JsonResponseHandler(this) {
                @Override
                public void onResponse(int statusCode, JSONObject rootJsonArray) {
                    // The registration response body is not inspected before saving.
                    saveAndFinish(true);
                }
            });
        } else {
            final PaymentApi paymentApi = new PaymentApi();
            paymentApi.updateCard(regPaymentData, new JsonResponseHandler(this) {
                @Override
                public void onResponse(int statusCode, JSONObject rootJsonArray) {
                    JSONObject objectData = rootJsonArray.optJSONObject("data");
                    // A missing "data" object is treated as an error as well
                    boolean error = true;
                    // The update counts as a success only when "data" exists and
                    // myCardRegistrationResult is anything but "2". For example, "1" or a missing
                    // field saves the choice, while "2" shows the raw response in an error dialog
                    // and keeps the screen open.
                    if (objectData != null) {
                        String myCardRegistrationResult = AppUtils.toStringOrNull(objectData.opt("myCardRegistrationResult"));
                        if (!"2".equals(myCardRegistrationResult)) {
                            error = false;
                        }
                    }
                    if (error) {
                        ApiErrorDialog.newInstance(null, rootJsonArray.toString()).show(getSupportFragmentManager(), ApiErrorDialog.class.getName());
                    } else {
                        saveAndFinish(true);
                    }
                }
            });
        }
    }

    /**
     * Unchecks the other choices and checks the new card radio.
     */
    private void clearCardSelection() {
        // selectedPaymentData is not touched here; each caller sets it before or after this call.
        notCardRadio.setChecked(false);
        for (int i = 0; i < cardList.getChildCount(); i++) {
            ((RadioButton) cardList.getChildAt(i).findViewById(R.id.cell_radio)).setChecked(false);
        }
        ((RadioButton) footerView.findViewById(R.id.g2956_item_1_1_radio).findViewById(R.id.cell_radio)).setChecked(true);
    }

    /**
     * 通常支払ダイアログの表示
     */

    private void showUsuallyPaymentRegisterDialog() {
        // Guests are never asked about registration and save with isSave false.
        if (!((ToyoRentaApplication) getApplication()).hasLoginId()) {
            saveAndFinish(false);
            return;
        }

        final TwoButtonDialog dialog = new TwoButtonDialog();
        dialog.title = getString(R.string.g2956_confirm_dailog_title);
        dialog.message = getString(R.string.g2956_confirm_dailog_message);
        dialog.positiveText = getString(R.string.g2956_confirm_dailog_yes);
        // "Yes" dismisses the dialog and saves only after the card API responds. "No" saves at
        // once with isSave false.
        dialog.positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // お支払い
                registerCard();
            }
        };
        dialog.negativeText = getString(R.string.g2956_confirm_dailog_no);
        dialog.negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // お支払い
                saveAndFinish(false);
            }
        };
        // The dialog is shown through the support fragment manager with its own tag; nothing is
        // saved until one of its buttons is pressed.
        dialog.show(getSupportFragmentManager(), "showUsuallyPaymentRegisterDialog");
    }
}
