/*
 * Picks a banner image index from the current date and maps indexes to image resources, and
 * separately maps prefecture codes to region names. seasonImageIndex checks fixed special weeks
 * first, returning indexes 8 to 12. If none matches, it checks the season ranges, where one random
 * bit picks between the season's two images. If nothing matches, it returns winter image 6 or 7 at
 * random.
 */
package jp.co.melneren.rent.app.android.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import jp.co.melneren.rent.app.android.R;

/**
 * 季節に応じた画像のインデックスなどを処理するユーティリティクラスです。
 */
public abstract class SeasonImageUtils {

    /**
     * 現在日時に応じた画像のインデックスを返します。
     */
    public static int seasonImageIndex() {
        try {
            // 7/1～7/7
            if (DateRangeUtils.isTimeInRange("07010000", "07072359")) {
                return 8;
            }

            // 10/25～10/31
            if (DateRangeUtils.isTimeInRange("10250000", "10312359")) {
                return 9;
            }

            // 12/19～12/25
            if (DateRangeUtils.isTimeInRange("12190000", "12252359")) {
                return 10;
            }

            // 12/26～12/31
            if (DateRangeUtils.isTimeInRange("12260000", "12312359")) {
                return 11;
            }

            // 1/1～1/7
            if (DateRangeUtils.isTimeInRange("01010000", "01072359")) {
                return 12;
            }

            // Drawn once and reused by whichever season matches. For example, on 15 April an n of
            // 1 gives index 1.
            int n = new Random().nextInt(2);

            // 季節ごとに2種類
            // 3/1～5/31 春
            if (DateRangeUtils.isTimeInRange("03010000", "05312359")) {
                if (n == 0) {
                    return 0;
                } else {
                    return 1;
                }
            }

            // 6/1～8/31 夏
            if (DateRangeUtils.isTimeInRange("06010000", "08312359")) {
                if (n == 0) {
                    return 2;
                } else {
                    return 3;
                }
            }

            // 9/1～11/30 秋
            if (DateRangeUtils.isTimeInRange("09010000", "11302359")) {
                if (n == 0) {
                    return 4;
                } else {
                    return 5;
                }
            }

            // 12/1～2/28 冬
            if (DateRangeUtils.isTimeInRange("12010000", "02282359")) {
                if (n == 0) {
                    return 6;
                } else {
                    return 7;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 上記に該当しない場合は冬の画像からランダムに選択
        return new Random().nextInt(2) == 0 ? 6 : 7;
    }

    /**
     * 季節に応じた画像リソースIDのマップ
     * key: 季節に応じた画像のインデックス
     * value: 画像のリソースID
     */
    public static final HashMap iconResIds = new HashMap() {{
        // A double-brace anonymous HashMap with autoboxed Integer keys 0 to 12. The map itself can
        // still be changed by callers.
        put(0, R.mipmap.banner_move_springnature01);
        put(1, R.mipmap.banner_move_springnature02);
        put(2, R.mipmap.banner_move_summerbeach01);
        put(3, R.mipmap.banner_move_summerbeach02);
        put(4, R.mipmap.banner_move_autumncamp01);
        put(5, R.mipmap.banner_move_autumncamp02);
        put(6, R.mipmap.banner_move_winterblue01);
        put(7, R.mipmap.banner_move_winterblue02);
        put(8, R.mipmap.banner_move_umbrella);
        put(9, R.mipmap.banner_move_halloween);
        put(10, R.mipmap.banner_move_xmas);
        put(11, R.mipmap.banner_move_newyear01);
        // Indexes 11 and 12 point at the same image.
        put(12, R.mipmap.banner_move_newyear01);
    }};

    /**
     * 都道府県コードと地方名の対応を表すマップです。
     * key: 都道府県コード（2桁）
     * value: 地方名
     */
    public static final Map regionNames = Collections.unmodifiableMap(
            new LinkedHashMap() {{
                // LinkedHashMap keeps insertion order, so iteration yields codes 01 to 47 in
                // numeric order. The unmodifiable wrapper makes any put throw
                // UnsupportedOperationException, and a code not listed gives null.
                put("01", "北海道");
                put("02", "東北");put("03", "東北");put("04", "東北");put("05", "東北");put("06", "東北");put("07", "東北");
                put("08", "関東");put("09", "関東");put("10", "関東");put("11", "関東");put("12", "関東");put("13", "関東");put("14", "関東");
                // Code 15 shares its region with 19 and 20, not with its numeric neighbors 16 to
                // 18.
                put("15", "甲信越");
                put("16", "北陸");put("17", "北陸");put("18", "北陸");
                put("19", "甲信越");put("20", "甲信越");
                put("21", "中部");put("22", "中部");put("23", "中部");put("24", "中部");
                put("25", "近畿");put("26", "近畿");put("27", "近畿");put("28", "近畿");put("29", "近畿");put("30", "近畿");
                put("31", "中国");put("32", "中国");put("33", "中国");put("34", "中国");put("35", "中国");
                put("36", "四国");put("37", "四国");put("38", "四国");put("39", "四国");
                put("40", "九州");put("41", "九州");put("42", "九州");put("43", "九州");put("44", "九州");put("45", "九州");put("46", "九州");
                put("47", "沖縄");
            }
    });
}
