/*
 * Builds one car class from a master-data JSON object. The cars array becomes CarInfo objects,
 * scalar keys are copied as strings, campaignLabels supplies the four campaign text fields, and
 * the options and welcabThumbnails objects are flattened into plain string fields. MasterData
 * creates one instance per classCodes element. campaignLabels, prBanner, options and
 * welcabThumbnails are read with getJSONObject or getJSONArray, which throw JSONException when a
 * key is missing or of the wrong type. That exception leaves the constructor and fails MasterData
 * as well.
 */
package app.data.master;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarClassInfo {

    /**
     * 車種コードを含む車情報
     */
    public List<CarInfo> cars;

    /**
     * 表示用の車種クラス名
     */
    public String className;

    /**
     * 車種クラスコード
     */
    public String classCode;

    /**
     * ４ＷＤフラグ
     */
    public String fourwdFlg;


    /**
     * 表示用のグループ番号
     */
    public String groupNo;

    public String topGroupNo;

    /**
     * ＭＴフラグ
     */
    public String mtFlg;

    /**
     * ログインユーザー向けテキスト
     */
    public String loginCustomerText;

    /**
     * 未ログインユーザー向けテキスト
     */
    public String noLoginCustomerText;

    /**
     * テキスト表示期間開始日
     */
    public String from;

    /**
     * テキスト表示期間終了日
     */
    public String to;

    public String prBanner;

    /**
     *  オンライン予約可能
     */
    public String onlineReserveFlg;

    /**
     * 割り当て無しフラグ
     */
    public String noAssignFlg;

    /**
     * クレジット決済可否フラグ
     */
    public String creditCardPayFlg;

    /**
     * 値引き制限フラグ
     */
    public String discountLimitFlg;


    /**
     * options の文字列値を、カンマ区切りで連結したもの。
     */
    public String options;


    /**
     * 料金情報
     */
    public String prices;

    /**
     * サムネイル情報
     */
    public String thumbnailUrl;


    public String welcabThumbnailUrl;

    public String requestReserveFlg;

    public String welcabThumbnail6;
    public String welcabThumbnail5;
    public String welcabThumbnail4;
    public String welcabThumbnail3;
    public String welcabThumbnail2;
    public String welcabThumbnail1;

    /**
     *  代表車種価格
     */
    public String carAssignPriceText;

    public CarClassInfo (JSONObject json) throws JSONException {
        // MasterData passes null for a classCodes element that is not a JSON object; every field
        // then stays null.
        if (json == null) {
            return;
        }
        JSONArray arr = json.optJSONArray("cars");
        if (arr != null) {
            List list = new ArrayList();
            // One CarInfo per element in array order; an element that is not an object still adds
            // a CarInfo with null fields.
            for (int cnt = 0; cnt < arr.length(); cnt++) {
                JSONObject col = arr.optJSONObject(cnt);
                list.add(new CarInfo (col));
            }
            cars = list;
        }
        className = AppUtils.toStringOrNull(json.opt("className"));
        classCode = AppUtils.toStringOrNull(json.opt("classCode"));
        fourwdFlg = AppUtils.toStringOrNull(json.opt("fourwdFlg"));
        groupNo = AppUtils.toStringOrNull(json.opt("groupNo"));
        topGroupNo = AppUtils.toStringOrNull(json.opt("topGroupNo"));
        mtFlg = AppUtils.toStringOrNull(json.opt("mtFlg"));
        // Each of these four reads throws JSONException if campaignLabels is absent or not an
        // object, which aborts the whole constructor.
        loginCustomerText = AppUtils.toStringOrNull(json.getJSONObject("campaignLabels").opt("loginCustomerText"));
        noLoginCustomerText = AppUtils.toStringOrNull(json.getJSONObject("campaignLabels").opt("noLoginCustomerText"));
        from = AppUtils.toStringOrNull(json.getJSONObject("campaignLabels").opt("from"));
        to = AppUtils.toStringOrNull(json.getJSONObject("campaignLabels").opt("to"));
        // The whole array goes to AppUtils.toStringOrNull, so prBanner holds one string for the
        // array, not its elements.
        prBanner = AppUtils.toStringOrNull(json.getJSONArray("prBanner"));
        onlineReserveFlg = AppUtils.toStringOrNull(json.opt("onlineReserveFlg"));

        noAssignFlg = AppUtils.toStringOrNull(json.opt("noAssignFlg"));


        creditCardPayFlg = AppUtils.toStringOrNull(json.opt("creditCardPayFlg"));
        discountLimitFlg =  AppUtils.toStringOrNull(json.opt("discountLimitFlg"));
        JSONObject optionsJson = json.getJSONObject("options");
        if (optionsJson != null) {
            // Joins only the String-valued entries of options with commas, in the order keys()
            // yields them, and skips other types. Each value is prefixed with a comma and the
            // first comma is removed afterwards: {"a":"X","b":1,"c":"Y"} builds ",X,Y", then
            // "X,Y".
            StringBuilder optionString = new StringBuilder();
            Iterator<String> iterator = optionsJson.keys();
            while (iterator.hasNext()) {
                final String key = iterator.next();
                if (optionsJson.get(key) instanceof String) {
                    optionString.append(","); optionString.append(optionsJson.get(key));
                }
            }
            // With no String values the builder stays empty and options stays null rather than
            // becoming "".
            if (optionString.length()>0) {
                optionString.deleteCharAt(0);
                options = optionString.toString();
            }
        }
        // Unlike prBanner, prices is read with optJSONArray, so a missing or non-array value does
        // not throw.
        prices = AppUtils.toStringOrNull(json.optJSONArray("prices"));
        thumbnailUrl = AppUtils.toStringOrNull(json.opt("thumbnailUrl"));
        welcabThumbnailUrl = AppUtils.toStringOrNull(json.opt("welcabThumbnailUrl"));
        requestReserveFlg = AppUtils.toStringOrNull(json.opt("requestReserveFlg"));

        JSONObject welcabThumbnailsJson = json.getJSONObject("welcabThumbnails");
        if (welcabThumbnailsJson != null) {
            Iterator<String> iterator = welcabThumbnailsJson.keys();
            while (iterator.hasNext()) {
                final String key = iterator.next();
                // Only String values under the keys "1" to "6" are kept, each in the
                // welcabThumbnail field with that number; other keys and non-string values are
                // ignored, and their fields stay null.
                if (welcabThumbnailsJson.get(key) instanceof String) {
                    final String value = (String) welcabThumbnailsJson.get(key);
                    switch (key) {
                        case "1":
                            welcabThumbnail1 = value;
                            break;
                        case "2":
                            welcabThumbnail2 = value;
                            break;
                        case "3":
                            welcabThumbnail3 = value;
                            break;
                        case "4":
                            welcabThumbnail4 = value;
                            break;
                        case "5":
                            welcabThumbnail5 = value;
                            break;
                        case "6":
                            welcabThumbnail6 = value;
                            break;
                    }
                }
            }
        }
        carAssignPriceText = AppUtils.toStringOrNull(json.opt("carAssignPriceText"));


    }
}
