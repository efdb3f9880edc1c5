/*
 * Maps a car class code to its current code through the LegacyClassCode table. An empty or null
 * input returns "". When no row matches, the input is returned unchanged. Otherwise the
 * newClassCode of the first row the query returns is used. deleteAll empties the table.
 */
package jp.co.melneren.rent.app.android.db.models;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Where;

import java.util.List;

import app.util.EmptyChecks;
import jp.co.melneren.rent.app.android.common.Logger;

/**
 * 旧車種クラス種別情報テーブル
 */
public class LegacyClassCode extends AppModelTimestamp {
    public String oldClassCode; //旧車種クラスコード
    public String className; //車種クラス名
    public String newClassCode; //新車種クラスコード

    /**
     * 現在のクラスコードを出力する
     *
     * @param classCode 対象クラスコード
     */
    public static String convertOldClassCode(String classCode) {
        if (TextUtils.isEmpty(classCode)) {
            return "";
        } else {
            Where<LegacyClassCode> where = SQLite.select()
                    .from(LegacyClassCode.class)
                    // The adapter stores the oldClassCode field in the `newClassCode` column.
                    .where(ClassRevisionListAdapter.newClassCodeProperty.eq(classCode));
            Logger.debug("実行SQL：sql=" + where.getQuery());
            List<LegacyClassCode> result = where.queryList();
            // Covers both a null and an empty result list, so codes without a legacy mapping pass
            // through as given.
            if (EmptyChecks.isNullOrEmptyList(result)) {
                return classCode;
            } else {
                Logger.debug("DBに旧クラスコードが登録されています。：size=" + result.size());
                return result.get(0).newClassCode;
            }
        }
    }

    /**
     * 全データの浄化
     */
    public static void deleteAll(){
        // Removes every row, with no condition.
        SQLite.delete(LegacyClassCode.class).execute();
    }
}
