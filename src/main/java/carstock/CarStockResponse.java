package carstock;

import org.json.JSONObject;

import price.CarPriceSet;

/**
 * A reserve/getStockByClass response: the stock body and the price rows of the class.
 */
public class CarStockResponse {

    public CarStockBody body;

    public CarPriceSet priceSet;

    /**
     * A response without "data" leaves body null, which the caller reports as a parse failure.
     */
    public CarStockResponse(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            body = new CarStockBody(data);
        }
        priceSet = new CarPriceSet(data);
    }
}
