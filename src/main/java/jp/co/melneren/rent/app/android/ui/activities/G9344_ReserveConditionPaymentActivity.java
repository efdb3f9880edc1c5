/*
 * Shows the payment choice for a reservation: a list of saved cards, plus footer rows for entering
 * a new card or paying later. Everything turns on selectedCardIndex, which holds either a saved
 * card's cardIndex or one of two negative sentinels; row clicks, the footer buttons and onCreate
 * set it, and updateRadioSelection and the initial switch turn it into checked states. The
 * new-card row opens G2956_Payment1Activity with request code 100. onActivityResult stores the
 * returned card and reloads the list. The complete button calls submitPayment, which registers one
 * card through PaymentApi and returns RESULT_OK only when the server accepts it.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONObject;

import app.util.AppUtils;

import app.api.PaymentApi;

import adapter.CardListAdapter;

import app.net.JsonResponseHandler;

import model.CardAction;
import model.CardListItem;

import app.dialog.ApiErrorDialog;

import app.base.BaseActivity;

/**
 * G9344_予約条件・支払方法画面
 */
public class G9344_ReserveConditionPaymentActivity extends BaseActivity {

    /**
     * Sentinels for selectedCardIndex; any other value is treated as a saved card's cardIndex, so
     * a real card index equal to -1 or -2 would be read as one of these choices.
     */
    private static final int SELECTED_NEW_CARD = -2;
    private static final int SELECTED_LATER = -1;

    /**
     * Starts at "later"; onCreate replaces it with the passed-in card's index, and later a row
     * click or either footer button changes it.
     */
    private int selectedCardIndex = SELECTED_LATER;

    /**
     * The card submitted for any choice other than "later": first the intent extra, then the last
     * clicked row, or currentPaymentData when complete is pressed with new card chosen.
     */
    private PaymentData initialPaymentData;
    /**
     * Card returned by the new-card screen; it is handed back to that screen on the next visit.
     */
    private PaymentData currentPaymentData;
    /**
     * Last loaded card whose isMyCard is "1"; it is registered with flag "2" when "later" is
     * submitted.
     */
    private PaymentData myCardPaymentData;

    private RadioButton laterButton;
    private RadioButton newCardButton;
    private ListView cardListView;

    /**
     * Returns RESULT_OK with an empty intent, so the caller gets no payment data through extras.
     */
    private void finishWithResult() {
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    /**
     * Fetches saved cards and rebuilds the rows inside the response callback; the callback uses
     * newCardButton and cardListView, so both must be assigned before this is called.
     */
    private void loadPaymentCards() {
        PaymentApi paymentApi = new PaymentApi();
        String accessToken = ToyoRentaApplication.getPreference().getAccessToken();
        paymentApi.getCards(new JsonResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                List<CardListItem> cardListItems = new ArrayList<>();
                ArrayList<PaymentData> cardList = paymentApi.parseCards(response);
                // With no cards, the card heading is hidden, the new-card row gets the _b label
                // and an empty adapter replaces any earlier rows.
                if (cardList.size() <= 0) {
                    findViewById(R.id.title_card).setVisibility(View.GONE);
                    findViewById(R.id.title_card_line).setVisibility(View.GONE);
                    newCardButton.setText(R.string.g2956_item_1_1_b);
                    cardListView.setAdapter(new CardListAdapter(G9344_ReserveConditionPaymentActivity.this, cardListItems));
                } else {
                    for (PaymentData data: cardList) {
                        // A row starts checked only if its cardIndex equals the selection; e.g.
                        // selectedCardIndex 3 checks just card 3's row, while -1 or -2 checks
                        // none.
                        cardListItems.add(new CardListItem(data.cardIndex, data.cardIndex == selectedCardIndex, false, data.cardCompanyShortName,
                                data.getMaskedNumber(), CardAction.None, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A row click makes that card both the selection and the data to
                                // submit, then redraws every visible radio.
                                selectedCardIndex = data.cardIndex;
                                initialPaymentData = data;
                                updateRadioSelection();
                            }
                        }));
                        // If several cards carry "1", the last one in the response wins.
                        if ("1".equals(data.isMyCard)) {
                            myCardPaymentData = data;
                        }
                    }
                    cardListView.setAdapter(new CardListAdapter(G9344_ReserveConditionPaymentActivity.this, cardListItems));
                    newCardButton.setText(R.string.g2956_item_1_1_a);
                }
            }
        });
    }

    private void updateRadioSelection() {
        switch (selectedCardIndex) {
            case SELECTED_NEW_CARD:
                newCardButton.setChecked(true);
                laterButton.setChecked(false);
                break;
            case SELECTED_LATER:
                laterButton.setChecked(true);
                break;
            default:
                newCardButton.setChecked(false);
                laterButton.setChecked(false);
                break;
        }
        // The footer added in onCreate is the last list position, so the loop stops before it:
        // with 3 cards the count is 4 and positions 0 to 2 are visited.
        int lastTag = cardListView.getCount() - 1;
        for (int i = 0; i < cardListView.getCount(); i++) {
            if (lastTag <= i) {
                break;
            }
            // Converts the adapter position into an index among visible children; a row scrolled
            // off screen gives null and is skipped.
            View view = cardListView.getChildAt(i - cardListView.getFirstVisiblePosition());
            if (view == null) {
                continue;
            }
            RadioButton listItemButton = (RadioButton) view.findViewById(R.id.cell_radio);
            CardListItem tagData = (CardListItem) cardListView.getItemAtPosition(i);
            if (selectedCardIndex == tagData.getCardIndex()) {
                listItemButton.setChecked(true);
            } else {
                listItemButton.setChecked(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancel from any request unchecks the new-card button unless currentPaymentData holds a
        // card with an index above 0. Any other result from request 100 (the new-card screen)
        // keeps the card it entered and reloads the cards.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (currentPaymentData == null || currentPaymentData.cardIndex <= 0) {
                newCardButton.setChecked(false);
            }
        } else if (requestCode == 100) {
            if (intent != null) {
                currentPaymentData = (PaymentData) intent.getSerializableExtra("PAYMENT_DATA");
            }
            loadPaymentCards();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A card passed in by the caller preselects it; without one the screen opens with "later"
        // checked.
        initialPaymentData = (PaymentData) getIntent().getSerializableExtra("PAYMENT_DATA");
        if (initialPaymentData != null) {
            selectedCardIndex = initialPaymentData.cardIndex;
        }

        setContentView(R.layout.activity_g9344_reserve_condition_payment);
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_title))
                .setText(R.string.g2956_title);
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_left_button))
                .setText(R.string.header_cancel);
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_right_button))
                .setText(R.string.header_complete);

        // Cancel finishes without setResult, so the caller receives RESULT_CANCELED.
        findViewById(R.id.view_header).findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.view_header).findViewById(R.id.header_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card from the new-card screen replaces initialPaymentData only when the
                // button is checked and new card is the selection, before submitPayment reads it.
                if (newCardButton.isChecked() && selectedCardIndex == SELECTED_NEW_CARD) {
                    initialPaymentData = currentPaymentData;
                }
                submitPayment();
            }
        });
        // Subclass hook; it runs after the header is wired and before the footer and list are set
        // up.
        onInitViews();

        LayoutInflater inflater = LayoutInflater.from(ToyoRentaApplication.getContext());
        // Inflated without a parent; it holds the new-card and later rows, each with its own
        // cell_radio, and is attached to the list at the end of onCreate.
        View footerView = inflater.inflate(R.layout.activity_g9344_reserve_condition_payment_list_footer, null);

        newCardButton = (RadioButton) footerView.findViewById(R.id.g2956_item_1_1).findViewById(R.id.cell_radio);
        newCardButton.setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorGrayDark));
        laterButton = (RadioButton) footerView.findViewById(R.id.g2956_item_2_1).findViewById(R.id.cell_radio);
        laterButton.setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.kColorGrayDark));
        laterButton.setText(R.string.g9344_item_2_1);

        // The later row hides its disclosure icon, while the new-card row shows one because it
        // opens another screen.
        footerView.findViewById(R.id.g2956_item_2_1).findViewById(R.id.cell_accessory).setVisibility(View.INVISIBLE);
        ImageView imageView = (ImageView) footerView.findViewById(R.id.g2956_item_1_1).findViewById(R.id.cell_accessory);
        imageView.setImageResource(R.drawable.icn_disclosure);

        cardListView = (ListView) findViewById(R.id.g2956_list);
        // Only logged-in users load saved cards; others get no list and the same _b label as an
        // empty card list.
        if (((ToyoRentaApplication) getApplication()).hasLoginId()) {
            loadPaymentCards();
        } else {
            cardListView.setVisibility(View.GONE);
            newCardButton.setText(R.string.g2956_item_1_1_b);
        }
        newCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the button unchecked while the card screen is open; request code 100
                // routes its result to onActivityResult.
                newCardButton.setChecked(false);
                selectedCardIndex = SELECTED_NEW_CARD;
                Intent intent = new Intent();
                intent.setClass(v.getContext(), G2956_Payment1Activity.class);
                if (currentPaymentData != null) {
                    intent.putExtra("PAYMENT_DATA", currentPaymentData);
                }
                startActivityForResult(intent, 100);
            }
        });
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // インデックスを-1にして、すべての選択を解除する。
                newCardButton.setChecked(false);
                laterButton.setChecked(true);
                // Clears the radio of each visible child; children off screen return null and are
                // skipped, and this loop also reaches the footer position.
                for (int i = 0; i < cardListView.getCount(); i++) {
                    View view = cardListView.getChildAt(i - cardListView.getFirstVisiblePosition());
                    if (view == null) {
                        continue;
                    }
                    RadioButton item = (RadioButton) view.findViewById(R.id.cell_radio);
                    item.setChecked(false);
                }
                selectedCardIndex = -1;
            }
        });
        // For a saved card, neither button is checked; that card's row is checked when
        // loadPaymentCards builds it.
        switch (selectedCardIndex) {
            case SELECTED_LATER:
                laterButton.setChecked(true);
                break;
            case SELECTED_NEW_CARD:
                newCardButton.setChecked(true);
                break;
            default:
                break;
        }
        cardListView.addFooterView(footerView);
    }

    protected void onInitViews() {

    }

    /**
     * "Later" sends the stored my-card with registerMyCard "2". Any other choice sends
     * initialPaymentData with "1". The flag is written into that same object.
     */
    protected void submitPayment() {
        PaymentData registerData = null;
        if (selectedCardIndex != SELECTED_LATER) {
            registerData = initialPaymentData;
            if (registerData != null) {
                registerData.registerMyCard = "1";
            }
        } else if (myCardPaymentData != null) {
            registerData = myCardPaymentData;
            registerData.registerMyCard = "2";
        }

        // E.g. "later" with no card flagged isMyCard, or a choice with no payment data, closes at
        // once without an API call.
        if (registerData == null) {
            finishWithResult();
            return;
        }

        PaymentApi paymentApi = new PaymentApi();
        paymentApi.registerCard(registerData, new JsonResponseHandler(this) {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // A missing data object or a result of "2" shows the raw response in an error
                // dialog and keeps the screen open; any other result closes with RESULT_OK.
                if (data == null || "2".equals(AppUtils.toStringOrNull(data.opt("myCardRegistrationResult")))) {
                    ApiErrorDialog fragment = ApiErrorDialog.newInstance(null, response.toString());
                    fragment.show(getSupportFragmentManager(), ApiErrorDialog.class.getName());
                } else {
                    finishWithResult();
                }
            }
        });
    }
}
