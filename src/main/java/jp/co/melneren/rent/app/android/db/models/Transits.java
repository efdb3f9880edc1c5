/*
 * Stored records, each holding a code, a name and a JSON object that maps codes to display texts.
 * getMap decodes that JSON into a map for lookups. deleteAll clears the table.
 */
package jp.co.melneren.rent.app.android.db.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 乗換情報を格納
 */
public class Transits extends AppModelTimestamp {

    // カラム
    public String code;
    public String name;
    public String mapJson;

    // -------------------------------------------------
    // メソッド処理
    // -------------------------------------------------
    /**
     * Where Condition Queries
     */
    public static void deleteAll() {
        SQLite.delete(Transits.class).execute();
    }

    /**
     * コードを取得する
     *
     * @return コード
     */
    public String getCode() {
        return code;
    }

    /**
     *  コードと表示テキストの対応マップを取得する
     * @return マップ
     */
    public Map<String, String> getMap() {
        Gson gson = new Gson();
        // JSON文字列が無い場合、空のマップを返す
        if (StringUtils.isEmpty(mapJson)) {
            // Callers therefore get an empty, modifiable map for null or "" JSON instead of null.
            return new HashMap<String, String>();
        }

        // Asking Gson for a LinkedHashMap keeps the key order of the JSON text, which matters when
        // the entries are shown in order.
        Type type = new TypeToken<LinkedHashMap<String, String>>() {
        }.getType();
        return gson.fromJson(mapJson, type);
    }

}
