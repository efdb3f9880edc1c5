/*
 * Parses the root master-data JSON object into typed lists and maps in one constructor pass.
 * Arrays of objects become lists of entry classes such as AreaInfo, PrefectureInfo, TopGroup and
 * CarClassInfo, one entry per element in order. Flat objects become LinkedHashMaps of string
 * values, and nested objects go to Thumbnails, Range and CreditCardPayInfo. A missing or wrongly
 * typed key leaves its field null, except welcabImages, which is always constructed for a non-null
 * root. Exceptions from CarClassInfo or from the casts are not caught, so one bad entry fails the
 * whole constructor.
 */
package app.data.master;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * マスターデータのルートノードです。
 */
public class MasterData {

    /**
     * 空港リスト
     * @see AreaInfo
     */

    public List airports;

    /**
     * 都道府県リスト
     * @see PrefectureInfo
     */
    public List areas;

    /**
     * カード種別名のマスターです。
     */
    public Map<String, String> cardShortNames;

    /**
     * 車種区分のリストです。
     * @see TopGroup
     */
    public List<TopGroup> topGroups;

    /**
     * 車種クラスのリストです。
     * @see CarClassInfo
     */
    public List<CarClassInfo> classCodes;

    /**
     * Filled from the drives object as key to String value, in the order keys() yields them; null
     * when drives is absent.
     */
    public Map drives;

    /**
     * 北海道エリアのリストです。
     * @see HokkaidoArea
     */
    public List hokkaidoAreas;

    /**
     * @see ProductLabel
     */
    public List<ProductLabel> priceRanges;

    /**
     * メインサムネイル画像のキーと値のリストです。
     * @see KeyValue
     */
    public List<KeyValue> mainThumbnails;

    /**
     * Welcab車種用の画像です。
     *
     * @see Thumbnails
     */
    public Thumbnails welcabImages;

    /**
     * 新幹線の駅名設定リストです。
     * @see TrainArea
     */
    public List<TrainArea> shinkansenLines;

    /**
     * 禁煙・喫煙の設定を含むマスターです。
     */
    public Map smokes;

    /**
     * @see CategoryItem
     */
    public List<CategoryItem> transits;

    /**
     * 割引カードの種類を含むマスターです。
     * @see DiscountCard
     */
    public List<DiscountCard> discountCards;

    /**
     * 祝日のリストです。
     */
    public List<String> holidays;

    /**
     * トランスミッションの選択肢です。
     */
    public Map transmission;

    /**
     * ニュースカテゴリのマスターです。
     */
    public Map<String, String> newsCategories;

    /**
     * periods に含まれる冬季期間の設定です。
     * @see Range
     */
    public Range periods;

    /**
     * 車種区分のリビジョンを含みます。
     *
     * @see CarClassRevision
     */
    public List<CarClassRevision> classRevisions;

    /**
     * クレジットカード決済の可否メッセージを含みます。
     */
    public CreditCardPayInfo message;


    public MasterData (JSONObject json) throws JSONException {
        // A null root leaves every field null, welcabImages included.
        if (json != null) {
            JSONArray airportList = json.optJSONArray("airportList");
            // Every array loop below follows this pattern: a missing or non-array key leaves the
            // field null, and an empty array gives an empty list. An element that is not an object
            // still adds an entry built from null.
            if (airportList != null) {
                List list = new ArrayList();
                for (int cnt = 0; cnt < airportList.length(); cnt++) {
                    JSONObject col = airportList.optJSONObject(cnt);
                    list.add(new AreaInfo(col));
                }
                airports = list;
            }

            JSONArray areaList = json.optJSONArray("areaList");
            if (areaList != null) {
                List list = new ArrayList();
                for (int cnt = 0; cnt < areaList.length(); cnt++) {
                    JSONObject col = areaList.optJSONObject(cnt);
                    list.add(new PrefectureInfo(col));
                }
                areas = list;
            }
            // Values must be JSON strings. The cast throws ClassCastException for numbers,
            // booleans, nested objects or JSONObject.NULL, and that escapes the constructor; the
            // same holds for drives, smokes, transmission and newsCategories.
            if (json.optJSONObject("cardShortNames") != null) {
                // LinkedHashMap keeps entries in the order keys() yields them.
                cardShortNames = new LinkedHashMap();
                JSONObject obj = json.optJSONObject("cardShortNames");
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    cardShortNames.put(key, (String)obj.get(key));
                }
            }
            JSONArray topGroupsArray = json.optJSONArray("topGroups");
            if (topGroupsArray != null) {
                List list = new ArrayList();
                for (int cnt = 0; cnt < topGroupsArray.length(); cnt++) {
                    JSONObject col = topGroupsArray.optJSONObject(cnt);
                    list.add(new TopGroup (col));
                }
                topGroups = list;
            }

            JSONArray classCodesArray = json.optJSONArray("classCodes");
            if (classCodesArray != null) {
                List list = new ArrayList();
                for (int cnt = 0; cnt < classCodesArray.length(); cnt++) {
                    JSONObject col = classCodesArray.optJSONObject(cnt);
                    // CarClassInfo throws JSONException when an entry lacks campaignLabels,
                    // prBanner, options or welcabThumbnails, and that makes this constructor fail.
                    list.add(new CarClassInfo (col));
                }
                classCodes = list;
            }
            if (json.optJSONObject("drives") != null) {
                drives = new LinkedHashMap();
                JSONObject obj = json.optJSONObject("drives");
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    drives.put(key, (String)obj.get(key));
                }
            }
            JSONArray hokkaidoAreaList = json.optJSONArray("hokkaidoAreaList");
            if (hokkaidoAreaList != null) {
                List list = new ArrayList();
                for (int cnt = 0; cnt < hokkaidoAreaList.length(); cnt++) {
                    JSONObject col = hokkaidoAreaList.optJSONObject(cnt);
                    list.add(new HokkaidoArea(col));
                }
                hokkaidoAreas = list;
            }
            JSONArray priceRange = json.optJSONArray("priceRange");
            if (priceRange != null) {
                List list = new ArrayList();
                for (int cnt = 0; cnt < priceRange.length(); cnt++) {
                    JSONObject col = priceRange.optJSONObject(cnt);
                    list.add(new ProductLabel(col));
                }
                priceRanges = list;
            }
            JSONObject mainThumbnailsJson = json.optJSONObject("mainThumbnails");
            if (mainThumbnailsJson != null) {
                // Makes one KeyValue per key of mainThumbnails. Values of any type pass through
                // AppUtils.toStringOrNull, so unlike the map fields no cast can throw here.
                List list = new ArrayList();
                Iterator<String> iterator = mainThumbnailsJson.keys();
                while (iterator.hasNext()) {
                    final String key = iterator.next();
                    final KeyValue item = new KeyValue();
                    item.key = key;
                    item.value = AppUtils.toStringOrNull(mainThumbnailsJson.get(key));
                    list.add(item);
                }
                mainThumbnails =  list;
            }
            JSONObject welcabImagesJson = json.optJSONObject("welcabImages");
            // Built even when welcabImages is absent or not an object; Thumbnails then receives
            // null.
            welcabImages = new Thumbnails(welcabImagesJson);
            JSONArray shinkansenList = json.optJSONArray("shinkansenList");
            if (shinkansenList != null) {
                List list = new ArrayList();
                for (int cnt = 0; cnt < shinkansenList.length(); cnt++) {
                    JSONObject col = shinkansenList.optJSONObject(cnt);
                    list.add(new TrainArea(col));
                }
                shinkansenLines = list;
            }
            if (json.optJSONObject("smokes") != null) {
                smokes = new LinkedHashMap();
                JSONObject obj = json.optJSONObject("smokes");
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    smokes.put(key, (String)obj.get(key));
                }
            }
            final JSONArray transitsArray = json.optJSONArray("transits");
            if (transitsArray != null) {
                List list = new ArrayList();
                for (int cnt = 0; cnt < transitsArray.length(); cnt++) {
                    JSONObject col = transitsArray.optJSONObject(cnt);
                    list.add(new CategoryItem(col));
                }
                transits = list;
            }
            JSONArray discountCardCodes = json.optJSONArray("discountCardCodes");
            if (discountCardCodes != null) {
                List list = new ArrayList();
                for (int cnt = 0; cnt < discountCardCodes.length(); cnt++) {
                    JSONObject col = discountCardCodes.optJSONObject(cnt);
                    list.add(new DiscountCard(col));
                }
                discountCards = list;
            }

            JSONArray holidaysArray = json.optJSONArray("holidays");
            if (holidaysArray != null) {
                List list = new ArrayList();
                for (int cnt = 0; cnt < holidaysArray.length(); cnt++) {
                    // Each element, whatever its JSON type, is converted through
                    // AppUtils.toStringOrNull, and array order is kept.
                    list.add(AppUtils.toStringOrNull(holidaysArray.get(cnt)));
                }
                holidays = list;
            }
            if (json.optJSONObject("transmission") != null) {
                transmission = new LinkedHashMap();
                JSONObject obj = json.optJSONObject("transmission");
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    transmission.put(key, (String)obj.get(key));
                }
            }
            if (json.optJSONObject("newsCategories") != null) {
                newsCategories = new LinkedHashMap();
                JSONObject obj = json.optJSONObject("newsCategories");
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    final String key = keys.next();
                    newsCategories.put(key, (String)obj.get(key));
                }
            }
            final JSONObject periodsJson = json.optJSONObject("periods");
            // Only the winterSeason object inside periods is read and other keys are ignored; if
            // periods lacks it, Range receives null.
            if (periodsJson != null) {
                JSONObject winterSeasonJson = periodsJson.optJSONObject("winterSeason");
                periods = new Range(winterSeasonJson);
            }

            // Each CarClassRevision pairs a car code with its old and new class codes.
            JSONArray classRevisionListJson = json.optJSONArray("classRevisionList");
            if (classRevisionListJson != null) {
                List list = new ArrayList();
                for (int cnt = 0; cnt < classRevisionListJson.length(); cnt++) {
                    JSONObject col = classRevisionListJson.optJSONObject(cnt);
                    list.add(new CarClassRevision(col));
                }
                classRevisions = list;
            }
            JSONObject messageJson = json.optJSONObject("message");
            // CreditCardPayInfo is built only when message is an object; otherwise the field stays
            // null.
            if (messageJson != null) {
                message = new CreditCardPayInfo(messageJson);
            }
        }
    }
}
