/*
 * Groups of vehicle codes stored as rows with a group code, a name and a JSON array of codes.
 * Static finders read all rows or one row by group code. getCodeList turns the stored JSON back
 * into a list, and isSpecialGroup checks that list for the codes "6" and "7". clone gives a
 * shallow copy.
 */
package jp.co.melneren.rent.app.android.db.models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.sql.language.From;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import jp.co.melneren.rent.app.android.common.Logger;

/**
 * 連想予約車種マスター
 * 予約候補車種を格納
 */
public class TopGroups extends AppModelTimestamp implements Serializable, Cloneable {

    // カラム
    public String groupCode; //車種グループ
    public String groupName; //車種グループ名
    public String codeListJson; //車種コードリスト

    /**
     * Where Condition Queries
     */
    public static void deleteAll() {
        SQLite.delete(TopGroups.class).execute();
    }

    // クローン処理
    @Override
    public TopGroups clone() {
        try {
            return (TopGroups)super.clone();
        }
        catch (CloneNotSupportedException e) {
            // When cloning is refused, null is returned without any logging.
            return null;
        }
    }

    /**
     *  車種リスト取得処理
     * @return 車種リスト
     */
    public List<String> getCodeList(){
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic List<String> type at runtime, so Gson
        // builds strings rather than untyped elements.
        Type type = new TypeToken<List<String>>() {}.getType();
        // codeListJson must hold a JSON array of strings. A malformed value makes Gson throw.
        return gson.fromJson(codeListJson, type);
    }

    public static List<TopGroups> findAll() {
        From<TopGroups> from = SQLite.select()
                .from(TopGroups.class);
        // 実行SQL出力
        Logger.debug("実行SQL：sql=" + from.getQuery());
        return from.queryList();
    }

    public static TopGroups findByCode(String code) {
        Where<TopGroups> where = SQLite.select()
                .from(TopGroups.class)
                .where(TopGroupsAdapter.groupCode.eq(code));
        // 実行SQL出力
        Logger.debug("実行SQL：sql=" + where.getQuery());
        // Takes the first matching row. When no row has the code, get(0) throws
        // IndexOutOfBoundsException instead of returning null.
        return  (TopGroups)where.queryList().get(0);
    }

    /**
     * 車種コードリストに "6" または "7" が含まれるかを返す
     *
     * @return 含まれるか否か
     */
    public boolean isSpecialGroup() {
        List<String> codeList = this.getCodeList();
        // Matching is exact on text, so "06" or a number stored without quotes in the JSON does
        // not count.
        if (codeList.contains("6") || codeList.contains("7")) {
            return true;
        } else {
            return false;
        }
    }
}
