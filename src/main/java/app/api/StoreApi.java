/*
 * Sends store lookup, store detail, service status and favorite-store requests as POSTs through
 * the inherited _request with commonHeaders(). Each method builds a new parameter map from its
 * arguments and passes the reply to the caller's listener without reading it. The static members
 * hold shared constants: storeModes limits which mode getAllStores may send, and serviceIconIds
 * and serviceLabelIds map the same service keys to integer resource ids.
 */
package app.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.HttpRequester;
import app.net.ErrorEventListener;

public class StoreApi extends ApiBase {
    /**
     * An unmodifiable list of the two mode strings that getAllStores accepts as they are; any
     * other mode falls back to 1.
     */
    static final public List storeModes = Collections.unmodifiableList(new ArrayList() {{
        add("1");
        add("2");
    }});

    /**
     * Integer mode constants. MODE_DEFAULT and MODE_SELECTED are aliases holding the same values
     * as MODE_ZERO (0) and MODE_ONE (1). The request methods here take mode as a String, so these
     * values need converting before they are passed.
     */
    static public final Integer MODE_ONE = 1;
    static public final Integer MODE_ZERO = 0;
    static public final Integer MODE_DEFAULT = MODE_ZERO;
    static public final Integer MODE_SELECTED = MODE_ONE;
    static public final Integer MODE_TWO = 2;
    static public final Integer MODE_THREE = 3;
    static public final Integer MODE_FOUR = 4;

    public void getServiceStatus(String code1, String code2, String datetime, final ErrorEventListener handler) {
        // code1 is sent as storeCode and code2 as storeRCode, the same pairing that
        // addFavoriteStore and deleteFavoriteStore use. datetime is passed through unformatted.
        Map params = new HashMap<String, Object>();
        params.put("storeCode", code1);
        params.put("storeRCode", code2);
        params.put("dateTime", datetime);

        _request("https://rental-app.example/MobileApp/app/api/v1/store/getServiceStatus", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
    }

    /**
     * 空港から探す
     *
     * @param airportId
     * @param handler
     */
    public void searchStoreByAirport(String airportId, String mode, final ErrorEventListener handler) {
        Map params = new HashMap<String, Object>();
        params.put("airportId", airportId);
        params.put("mode", mode);

        _request("https://rental-app.example/MobileApp/app/api/v1/store/searchStoreByAirport", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
    }

    /**
     * 頭文字検索
     *
     * @param keyword
     * @param handler
     */
    public void searchStoreByKeyword(String keyword, String mode, final ErrorEventListener handler) {
        Map params = new HashMap<String, Object>();
        params.put("keyword", keyword);
        params.put("mode", mode);

        _request("https://rental-app.example/MobileApp/app/api/v1/store/searchStoreByKeyword", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
    }

    /**
     * 駅から探す
     *
     * @param stationId
     * @param handler
     */
    public void searchStoreByStation(String stationId, String mode, final ErrorEventListener handler) {
        Map params = new HashMap<String, Object>();
        params.put("stationId", stationId);
        params.put("mode", mode);

        _request("https://rental-app.example/MobileApp/app/api/v1/store/searchStoreByStation", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
    }

    /**
     * 県から探す
     *
     * @param prefCode
     * @param handler
     */
    public void searchStoreInPrefecture(String prefCode, String hokkaidoCode, String mode, final ErrorEventListener handler) {
        Map params = new HashMap<String, Object>();
        params.put("prefCode", prefCode);
        // hokkaidoAreaCode is added only when it is non-null, while prefCode and mode are always
        // sent, even when they are null.
        if (hokkaidoCode != null) {
            params.put("hokkaidoAreaCode", hokkaidoCode);
        }
        params.put("mode", mode);

        _request("https://rental-app.example/MobileApp/app/api/v1/store/searchStoreInPrefecture", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
    }

    /**
     * 店舗一覧取得
     *
     * @param mode
     * @param handler
     */
    public void getAllStores(String mode, final ErrorEventListener handler) {
        // Any mode not in storeModes, including null, is replaced by 1. For example, 3 is sent as
        // 1, while 2 is sent unchanged.
        String m = (storeModes.contains(mode)) ? mode : "1";

        Map params = new HashMap<String, Object>();
        params.put("mode", m);

        _request("https://rental-app.example/MobileApp/app/api/v1/store/getAllStore", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
    }

    /**
     * お気に入り店舗一覧（API）
     */
    public void getFavoriteStores(String memberId, final ErrorEventListener handler) {
        // Posts to the favorite path without a mode. getFavoriteStoresByMode posts to the store
        // path instead and also sends a mode.
        Map params = new HashMap<String, Object>();
        params.put("memberId", memberId);

        _request("https://rental-app.example/MobileApp/app/api/v1/favorite/getFavoriteStores", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
    }

    /**
     * お気に入り店舗登録（API）
      */
    public void addFavoriteStore(String memberId, String code1, String code2, String mode , final ErrorEventListener handler) {
        // mode is sent as given; deleteFavoriteStore sends the same store codes without a mode.
        Map params = new HashMap<String, Object>();
        params.put("memberId", memberId);
        params.put("storeCode", code1);
        params.put("storeRCode", code2);
        params.put("mode", mode);

        _request("https://rental-app.example/MobileApp/app/api/v1/favorite/addFavoriteStore", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
    }

    /**
     * お気に入り店舗削除（API）
     */
    public void deleteFavoriteStore(String memberId, String code1, String code2, final ErrorEventListener handler) {
        Map params = new HashMap<String, Object>();
        params.put("memberId", memberId);
        params.put("storeCode", code1);
        params.put("storeRCode", code2);

        _request("https://rental-app.example/MobileApp/app/api/v1/favorite/deleteFavoriteStore", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
    }

    /**
     * 店舗詳細一覧
     */
    public void getStoreDetail(String code, String r, String mode, String targetDate, final ErrorEventListener handler) {
        // Every argument is sent as it is, nulls included, with no checking or date formatting
        // here.
        Map params = new HashMap<String, Object>();
        params.put("storeCode", code);
        params.put("storeRCode", r);
        params.put("mode", mode);
        params.put("targetDate", targetDate);

        _request("https://rental-app.example/MobileApp/app/api/v1/store/getStoreDetail", HttpRequester.HttpMethod.POST, params, commonHeaders(), handler);
    }

    /**
     * サービス種別ごとのリソースID
     */
    static final public Map serviceIconIds = Collections.unmodifiableMap(new HashMap<String, Integer>() {{
        // An unmodifiable map from service key to an integer resource id; get returns null for a
        // key not listed.
        put("oneway", 2131230970);
        put("barrierFree", 2131230966);
        put("pickup", 2131230972);
        put("takingOver", 2131230978);
        put("assignCar", 2131230964);
        put("selfCheckin", 2131230976);
        put("etcRent", 2131230968);
    }});

    /**
     * Uses the same seven keys as serviceIconIds, so any service key found in one map is also
     * found in the other.
     */
    static final public Map serviceLabelIds = Collections.unmodifiableMap(new HashMap<String, Integer>() {{
        put("oneway", 2131230969);
        put("barrierFree", 2131230965);
        put("pickup", 2131230971);
        put("takingOver", 2131230977);
        put("assignCar", 2131230963);
        put("selfCheckin", 2131230975);
        put("etcRent", 2131230967);
    }});

    /**
     * お気に入り店舗一覧（API）
     * @param memberId
     * @param mode
     * @param handler
     */
    public void getFavoriteStoresByMode(String memberId, String mode, final ErrorEventListener handler) {
        // Posts memberId and mode to the store path, whereas getFavoriteStores posts to the
        // favorite path without a mode.
        Map params = new HashMap<String, Object>();
        params.put("memberId", memberId);
        params.put("mode", mode);
        _request("https://rental-app.example/MobileApp/app/api/v1/store/getFavoriteStores",
                HttpRequester.HttpMethod.POST,
                params,
                commonHeaders(),
                handler);
    }
}
