/*
 * Builds request parameters for the payment card endpoints and turns the card list response into
 * PaymentData. memberParams gives the member fields that every call carries, cardParams adds a
 * card's fields to them, and each public call posts its map to its endpoint through
 * ApiBase.request, whose task delivers the outcome to the listener. parseCards is separate: the
 * caller passes it the JSON of a getCards response.
 */
package app.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import api.HttpRequester;
import app.net.ErrorEventListener;
import app.util.AppUtils;
import jp.co.melneren.rent.app.android.api.entity.PaymentData;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The member's payment cards. Every call sends the member id and the access token from the
 * preferences.
 */
public class PaymentApi extends ApiBase {

    /**
     * Read from the preferences on each call, so a token refreshed since the previous request is
     * the one sent.
     */
    private Map<String, Object> memberParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("memberId", ToyoRentaApplication.getPreference().getLoginId());
        params.put("accessToken", ToyoRentaApplication.getPreference().getAccessToken());
        return params;
    }

    private Map<String, Object> cardParams(PaymentData data) {
        // Starts from the member fields, so card calls carry both sets in one map.
        Map<String, Object> params = memberParams();
        params.put("cardIndex", data.cardIndex);
        params.put("cardNo", data.cardNo);
        params.put("cardExpiration", data.cardExpiration);
        params.put("cardHolderName", data.cardHolderName);
        params.put("cardCompanyShortName", data.cardCompanyShortName);
        params.put("registerMyCard", data.registerMyCard);
        params.put("isMyCard", data.isMyCard);
        return params;
    }

    /**
     * 登録カード一覧
     */
    public void getCards(final ErrorEventListener listener) {
        request("https://service.example/MobileApp/app/api/v1/payment/getCards", HttpRequester.HttpMethod.POST, memberParams(), defaultHeaders(), listener);
    }

    /**
     * カード登録
     */
    public void registerCard(PaymentData data, final ErrorEventListener listener) {
        // Registration and update send the same fields; only the endpoint differs.
        request("https://service.example/MobileApp/app/api/v1/payment/registerCard", HttpRequester.HttpMethod.POST, cardParams(data), defaultHeaders(), listener);
    }

    /**
     * カード更新（cardIndexのカード）
     */
    public void updateCard(PaymentData data, final ErrorEventListener listener) {
        request("https://service.example/MobileApp/app/api/v1/payment/updateCard", HttpRequester.HttpMethod.POST, cardParams(data), defaultHeaders(), listener);
    }

    /**
     * カード削除
     */
    public void deleteCard(int cardIndex, final ErrorEventListener listener) {
        // Only the member fields plus the index are sent, not the card's details.
        Map<String, Object> params = memberParams();
        params.put("cardIndex", cardIndex);
        request("https://service.example/MobileApp/app/api/v1/payment/deleteCard", HttpRequester.HttpMethod.POST, params, defaultHeaders(), listener);
    }

    /**
     * Reads data.cards of a getCards response; a response without it gives an empty list.
     */
    public ArrayList<PaymentData> parseCards(JSONObject response) {
        ArrayList<PaymentData> cards = new ArrayList<>();
        // A null response, a missing data object or a missing cards array all give the empty list.
        JSONObject data = response == null ? null : response.optJSONObject("data");
        JSONArray list = data == null ? null : data.optJSONArray("cards");
        if (list == null) {
            return cards;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject card = list.optJSONObject(i);
            // Non-object entries are skipped rather than added as empty cards.
            if (card != null) {
                // A missing cardIndex becomes 0 through optInt.
                cards.add(new PaymentData(card.optInt("cardIndex"),
                        AppUtils.toStringOrNull(card.opt("cardNo")),
                        AppUtils.toStringOrNull(card.opt("cardExpiration")),
                        AppUtils.toStringOrNull(card.opt("cardHolderName")),
                        AppUtils.toStringOrNull(card.opt("cardCompanyShortName")),
                        AppUtils.toStringOrNull(card.opt("isMyCard"))));
            }
        }
        return cards;
    }
}
