/*
 * Store master records, one row per pair of store code and link code (storeRCode), with location,
 * flags and display names. Lookups go to the database through getStore, which falls back to a
 * synthetic placeholder store when no row matches. Because of that fallback, getMasterStores and
 * isCoreStore always get an object back. parseStore fills a record from a JSON object through
 * StoreInfo. Location helpers turn the text coordinates into a LatLng, and DistanceComparator
 * sorts stores by their precomputed distance. isCoreAndWinter checks the core flag together with a
 * date window read from the price-term master.
 */
package jp.co.melneren.rent.app.android.db.models;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import app.airport.StoreInfo;
import app.util.AppUtils;
import app.util.EmptyChecks;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.common.DateRangeUtils;
import jp.co.melneren.rent.app.android.common.Logger;

/**
 * 店舗マスタ
 * 店舗情報格納
 */
public class Stores extends AppModelTimestamp implements Serializable, Cloneable {

    @Override
    public Stores clone() {
        try {
            return (Stores)super.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static final String CLOSE_FLG = "1";
    public static final String CORE_FLG ="1"; //コアステーションFLG

    public static final String COLUMN_SELF_STATION_FLG_NO = "0";
    public static final String COLUMN_SELF_STATION_FLG_YES = "1";
    public static final String COLUMN_NO_SELECT_FLG_NO = "0";
    public static final String COLUMN_NO_SELECT_FLG_YES = "1";
    public static final String COLUMN_VALIDATION_RESULT_NO = "0";
    public static final String COLUMN_VALIDATION_RESULT_YES = "1";

    /**
     * The Haneda and Narita link codes share the same value, so only storeCode tells these two
     * airports apart in isNaritaOrHaneda.
     */
    static public final String STORE_CODE_HANEDA = "046";
    static public final String STORE_CODE_NARITA = "035";
    static public final String STORE_R_CODE_HANEDA = "63601";
    static public final String STORE_R_CODE_NARITA = "63601";

    // カラム
    public String storeCode;
    public String storeRCode;
    public String townCode;             // : 地区コード
    public String prefCode;             // : 都道府県コード
    public String storeName;            // : 店舗名
    public String storeNameKana;        // : 店舗カナ
    public String latitude;             // : 緯度
    public String longitude;            // : 経度
    public String geoHash;              // : ジオハッシュ
    public String hokkaidoAreaCode;     // : 北海道地域コード
    public String hokkaidoAreaName;     // : 北海道地域名
    public String returnStore;          // : 返却適格該当店舗
    public String returnRStore;         // : 返却適格該当連携コード
    public Boolean noSelectFlg;         // : 非選択店舗（貸出に不可の店舗）
    public String tel;                  // : 店舗電話番号
    public String prefName;             // :　都道府県名
    public String areaName;             // :　エリア名
    public Boolean selfStationFlg ;     // : 自社ステーションフラグ
    public String selfStationName;      // : 自社ステーション名称
    public String selfStationAbbrName;  // : 自社ステーション略称
    public Boolean neoCoreFlg;          // : コアステーションフラグ

    // 便利カラム
    public float distance;              // 現在地からの距離
    public Boolean validationResult;
    public String stationId1;
    public String stationId2;
    public String stationId3;
    public String airportId1;
    public String airportId2;
    public String airportId3;

    /**
     * 関数名：equalsStores <br>
     * :ストア情報同士の一致判定 <br>
     * @param stores
     * @return Ture:一致、False:不一致
     */
    public boolean equalsStores(Stores stores){
        // A null argument is never equal. Otherwise both codes must match, and TextUtils.equals
        // treats two null codes as equal.
        if (stores == null){
            return false;
        }
        boolean result = false;
            if (TextUtils.equals(this.storeRCode, stores.storeRCode)
                && TextUtils.equals(this.storeCode, stores.storeCode)) {
                result = true;
            }
        return result;
    }

    /**
     * ユニークキーを返却する
     *
     * @return ユニークキー
     */
    public String getUniqueKey() {
        // Joins the link code and store code with an underscore, for example "63601" and "046"
        // give "63601_046". A null field appears as the text "null".
        return this.storeRCode + "_" + this.storeCode;
    }

    /**
     * ストア情報同士の一致判定
     * @param stores ストア情報
     */
    public boolean equals(Stores stores){
        // This overloads equals rather than overriding equals(Object), so hash-based collections
        // and List.contains do not use it. It only runs when called with a Stores-typed argument.
        boolean result = false;
        if (stores != null) {
            if (TextUtils.equals(this.storeCode, stores.storeCode)
                    && TextUtils.equals(this.storeRCode, stores.storeRCode)){
                result = true;
            }
        }
        return result;
    }

    /**
     * マスタ情報より店舗情報を取得する
     */
    public Stores getMasterStores() {
        // Re-reads this store's master row by its own two codes. The result can be the
        // unknown-store placeholder and is not necessarily this object.
        return getStore(this.storeCode, this.storeRCode);
    }

    /**
     * 関数名：getStore <br>
     * :指定コードの店舗情報をマスタより取得し返却する <br>
     * @param storeCode
     * @param storeRCode
     * @return 店舗情報
     */
    public Stores getStore(String storeCode, String storeRCode) {

        // Both codes must match. When several rows match, only the first returned row is used.
        Where<Stores> where = SQLite.select()
                .from(Stores.class)
                .where(StoresAdapter.STORE_CODE.eq(storeCode), StoresAdapter.STORE_R_CODE.eq(storeRCode));

        // 実行SQL出力
        Logger.debug("実行SQL：sql=" + where.getQuery());
        List<Stores> storesList = where.queryList();
        if (EmptyChecks.isNullOrEmptyList(storesList)) {
            // An empty lookup yields a new unsaved placeholder carrying the requested codes, so
            // callers never get null from this method.
            return this.getUnknownStore(storeCode, storeRCode);
        }

        return storesList.get(0);
    }

    /**
     * 関数名：getUnknownStore <br>
     * :マスタに登録されていない店舗として店舗情報を返却する <br>
     * @param storeCode
     * @param storeRCode
     * @return 店舗情報
     */
    private Stores getUnknownStore(String storeCode, String storeRCode) {

        // The placeholder has fixed coordinates with a geohash computed from them. All three
        // boolean flags are false, so it counts as selectable, not a self station and not core.
        Stores unknownStore = new Stores();
        unknownStore.storeCode = storeCode;
        unknownStore.storeRCode = storeRCode;
        unknownStore.storeName = "未登録店舗";
        unknownStore.storeNameKana = "みとうろくてんぽ";
        unknownStore.latitude = "35.3169395";
        unknownStore.longitude = "139.535855";
        unknownStore.geoHash = AppUtils.toGeoHash(
                "35.3169395", "139.535855");
        unknownStore.noSelectFlg = false;
        unknownStore.selfStationFlg = false;
        unknownStore.neoCoreFlg = false;

        return unknownStore;
    }

    /**
     * 関数名：getStoreLatLng <br>
     * :店舗緯度経度取得 <br>
     * @return 店舗緯度経度
     */
    public LatLng getStoreLatLng() {

        try {
            // A null or non-numeric latitude or longitude throws here. The catch logs both raw
            // values and the method returns null, so callers must check for null.
            double laSt = Double.parseDouble(this.latitude);
            double lnSt = Double.parseDouble(this.longitude);
            return new LatLng(laSt, lnSt);
        } catch (Exception ex) {
            Logger.warnWithThrowable("緯度、経度の型変換に失敗しました。：latitude=" + this.latitude + ", longitude=" + this.longitude, ex);
        }

        return null;
    }

    /**
     * Where Condition Queries
     */
    public static void deleteAll() {
        SQLite.delete(Stores.class).execute();
    }

    /**
     * コアステーションFLGとコアマスタオープン時間チェック
     * true コアステーションと、現時刻がコアオープン時間中のとき
     * false 一般ステーションか、コアオープン時間外のとき
     */
    public boolean isCoreAndWinter() {
        // Reads the first price-term record only. Its labelName and priceListJson fields hold the
        // start and end timestamps in yyyyMMddHHmmss form.
        List<TextRecord2> t2 = MasterDataSync.loadPriceTermList();
        if(t2.isEmpty()){
            // With no price-term rows there is no window, and the result is false.
            return false;
        }
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        boolean coreWinterPeriod = true;
        try {
            // If either timestamp fails to parse, coreWinterPeriod keeps its initial true, and the
            // outcome then depends only on isCoreStore.
            coreWinterPeriod = DateRangeUtils.isDateBetween(Calendar.getInstance().getTime(), format.parse(t2.get(0).labelName), format.parse(t2.get(0).priceListJson));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // True only when the master row marks the store as core and the current time lies in the
        // window. Every other path returns false.
        if(isCoreStore() && coreWinterPeriod) {
            return true;
        }
        if(coreWinterPeriod){
            return false;
        }
        return false;

    }

    /**
     * コアステーションFLGチェック
     * true コアステーション
     * false 一般ステーション
     */
    public boolean isCoreStore() {
        // Reads the flag from the database row rather than this object's own neoCoreFlg. An
        // unregistered store gets the placeholder, whose flag is false.
        Stores store = getStore(this.storeCode, this.storeRCode);
        return Boolean.TRUE.equals(store.neoCoreFlg);
    }

    /**
     * 返却場所の指定
     * @param store
     * @return true:返却場所カラムあり
     *          false:返却場所カラムなし
     */
    public boolean isExistReturnStore(Stores store) {
        // Checks the store passed in, not this one. Both the return store code and the return link
        // code must be non-empty, and a null argument throws.
        if(!TextUtils.isEmpty(store.returnStore) && !TextUtils.isEmpty(store.returnRStore)) return true;
        return false;
    }

    /**
     * 店舗コードが成田羽田かどうか
     * @return true:成田羽田
     *          false:上記以外
     */
    public boolean isNaritaOrHaneda() {
        // Compares each code pair separately, so a Narita store code with the Haneda link value
        // still matches because both link codes are the same value.
        if((STORE_CODE_NARITA.equals(this.storeCode) && STORE_R_CODE_NARITA.equals(this.storeRCode))
                || (STORE_CODE_HANEDA.equals(this.storeCode) && STORE_R_CODE_HANEDA.equals(this.storeRCode))) return true;
        return false;
    }

    /**
     * jsonから店舗情報へ格納
     * @param json
     */
    public Stores parseStore(JSONObject json){

        StoreInfo store = new StoreInfo(json);

        // Only the fields listed here are overwritten. geoHash, tel, the area fields and the
        // return-store fields keep whatever this object already held.
        this.storeCode = store.storeCode;
        this.storeRCode = store.storeRCode;
        this.storeName = store.storeName;
        this.storeNameKana = store.storeNameKana;
        // Only the exact text "1" gives true. Any other value, including null, gives false.
        this.noSelectFlg = "1".equals(store.noSelectFlg) ? true : false;
        this.latitude = store.latitude;
        this.longitude = store.longitude;
        this.selfStationFlg = "1".equals(store.selfStationFlg) ? true : false;
        this.selfStationName = store.selfStationName;
        this.selfStationAbbrName = store.selfStationAbbrName;
        this.neoCoreFlg = "1".equals(store.neoCoreFlg) ? true : false;
        // Returns this same object so the call can be chained after new Stores().
        return this;
    }

    /**
     * 距離の比較
     */
    public static class DistanceComparator implements Comparator<Stores> {

        /**
         * Sorts by ascending distance and breaks ties by ascending id. For example, distances 1.5
         * and 2.0 give -1, and equal distances with ids 5 and 3 give 1. An unordered pair, such as
         * a NaN distance, falls through to -1.
         */
        public int compareByDistance(Stores store1, Stores store2) {
            float dis1 = store1.distance;
            float dis2 = store2.distance;
            long id1 = store1.id;
            long id2 = store2.id;

            if(dis1 > dis2) return 1;
            if(dis1 == dis2) {
                if(id1 > id2) return 1;
                if(id1 == id2) return 0;
            }
            return -1;
        }

        @Override
        public int compare(Stores o1, Stores o2) {
            return compareByDistance(o1, o2);
        }

    }
}
