/*
 * Lists the member's registered payment cards and links each one, along with a fixed footer row,
 * to the card change screen. onCreate builds the header and adds the footer once. onResume calls
 * PaymentApi.getCards each time the screen comes to the front and rebuilds the adapter from the
 * parsed cards, so the list is refreshed after the change screen closes. With no cards, a single
 * placeholder row is shown and item clicks are turned off; otherwise each card row opens the
 * change screen with that card's PaymentData.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.api.entity.PaymentData;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;

import jp.co.melneren.rent.app.android.common.Logger;

import org.json.JSONObject;

import app.base.BaseActivity;

import app.util.AppUtils;

import app.api.PaymentApi;

import v1.CreditItemAdapter;

import app.net.JsonResponseHandler;

import w1.CreditItem;

/**
 * g9230. Displays the function for credit card registration.
 */
public class G9230_CreditInfoActivity extends BaseActivity {

    /**
     * Kept as a field because each response in onResume replaces its adapter and click listener.
     */
    private ListView itemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_g9230_credit_info);

        ((TextView)(findViewById(R.id.view_header).findViewById(R.id.header_title))).setText(
            R.string.g9230_title
        );
        // Left button label.
        ((TextView)(findViewById(R.id.view_header).findViewById(R.id.header_left_button))).setText(
            R.string.g9230_header_left_button
        );
        findViewById(R.id.view_header).findViewById(R.id.header_right_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button reports RESULT_CANCELED to a caller that started this screen for
                // a result.
                G9230_CreditInfoActivity.this.setResult(RESULT_CANCELED);
                finish();
            }
        });

        // Creates the list footer for registering a new card.
        View footerView = LayoutInflater.from(ToyoRentaApplication.getContext()).inflate(
            R.layout.activity_g9230_credit_info_list_footer,
            null
        );
        ((TextView)(footerView.findViewById(R.id.g9230_item_1_1).findViewById(R.id.cell_title))).setText(
            R.string.g9230_item_1_1_title
        );
        itemList = (ListView) findViewById(R.id.g9230_item_list);
        footerView.findViewById(R.id.g9230_item_1_1).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), G9231_CreditResistChangeActivity.class);
                    // The change screen is opened without a PAYMENT_DATA extra here, unlike when a
                    // card row is clicked.
                    startActivity(intent);
                }
            }
        );
        // The footer is added once in onCreate rather than in onResume, so repeated refreshes do
        // not stack several footers.
        itemList.addFooterView(footerView);
    }

    /*
     * Fetches the registered payment cards from the backend each time the screen is shown.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Declared final so the response handler can call parseCards on the same instance.
        final PaymentApi paymentApi = new PaymentApi();
        paymentApi.getCards(
            new JsonResponseHandler(this) {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    Logger.debug("onResponse");
                    List<CreditItem> items = new ArrayList<>();
                    final ArrayList<PaymentData> payments = paymentApi.parseCards(response);
                    // In the empty case the placeholder row uses a generated view id as its id,
                    // empty company and title strings, and no arrow.
                    if (payments.size() <= 0) {
                        items.add(
                            new CreditItem(
                                View.generateViewId(),
                                "",
                                "",
                                getString(R.string.g9230_item_nothing),
                                CreditItem.Accessory.None
                                )
                        );
                        // The listener is cleared because an earlier refresh may have set one that
                        // indexes into a card list that no longer applies.
                        itemList.setOnItemClickListener(null);
                        CreditItemAdapter creditAdapter = new CreditItemAdapter(
                            getApplicationContext(),
                            items
                        );
                        itemList.setAdapter(creditAdapter); // ListViewへの反映
                    } else {
                        // Rows are added in the same order as payments, so a row's position equals
                        // its index in payments, which the click handler below relies on.
                        for (PaymentData payment : payments) {
                            // Adds each registered card to the list.
                            items.add(
                                new CreditItem(
                                    payment.cardIndex,
                                    payment.cardCompanyShortName,
                                    getString(R.string.g9230_item_title),
                                    payment.getMaskedNumber(),
                                    CreditItem.Accessory.Arrow
                                )
                            );
                        }
                        CreditItemAdapter adapter = new CreditItemAdapter(
                            getApplicationContext(),
                            items
                        );
                        // A new adapter is set on every response rather than updating the previous
                        // one.
                        itemList.setAdapter(adapter);
                        // When the item is clicked, the card change screen opens.
                        itemList.setOnItemClickListener(
                            new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int jpnCurrentPosition, long id) {
                                    Intent intent = new Intent(view.getContext(), G9231_CreditResistChangeActivity.class);
                                    // The tapped card's data is sent under PAYMENT_DATA, and the
                                    // cast needs the PaymentData object to be Serializable at run
                                    // time.
                                    intent.putExtra("PAYMENT_DATA", (Serializable) payments.get(jpnCurrentPosition));
                                    startActivity(intent);
                                }
                            }
                        );
                    }
                }
            }
        );
    }
}
