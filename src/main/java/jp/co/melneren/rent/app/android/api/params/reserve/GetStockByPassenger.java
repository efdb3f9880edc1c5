/*
 * Adds season, passenger count, price range and plan length to the inherited car-class parameters,
 * all as text.
 */
package jp.co.melneren.rent.app.android.api.params.reserve;

public class GetStockByPassenger extends CarClassParameterBase {
    public String season;
    public String passengers;
    public String priceFrom;
    public String priceTo;
    public String planDays;
    public String planHour;
}
