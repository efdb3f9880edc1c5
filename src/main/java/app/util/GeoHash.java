/*
 * Converts coordinates to five-character geohash strings and back, and lists the cells whose
 * centers lie within 20 km of a point. encode halves each axis 30 times, interleaves the bits into
 * a 60-bit value and maps it to base-32 characters; decode replays the halvings to find a cell
 * center. nearbyHashes projects four diagonal points and turns their hashes into integers. It then
 * walks every integer between the extremes, rebuilds each cell with toGeohash and decode, and
 * filters the cells by distance.
 */
package app.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.melneren.rent.app.android.common.Logger;

public abstract class GeoHash {
    /**
     * ジオハッシュ対照表
     * 0:0
     * 1:1
     * 2:2
     * 3:3
     * 4:4
     * 5:5
     * 6:6
     * 7:7
     * 8:8
     * 9:9
     * b:10
     * c:11
     * d:12
     * e:13
     * f:14
     * g:15
     * h:16
     * j:17
     * k:18
     * m:19
     * n:20
     * p:21
     * q:22
     * r:23
     * s:24
     * t:25
     * u:26
     * v:27
     * w:28
     * x:29
     * y:30
     * z:31
     */
    private static final char[] BASE32 = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'm',
            'n', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};
    /**
     * Indexed by character code; the static block stores each BASE32 digit value, and all other
     * slots stay 0.
     */
    private static final long[] DECODE_TABLE = new long[("" + 'z').codePointAt(0) + 1];

    static {
        for (int i = 0, l = BASE32.length; i < l; i++) {
            DECODE_TABLE[BASE32[i]] = i;
        }
    }

    /**
     * Masks for the five bits of one digit, most significant first.
     */
    private static final int[] BIT_MASKS = new int[]{0x10, 0x08, 0x04, 0x02, 0x01};

    private static final String BASE32_CHARS = "0123456789bcdefghjkmnpqrstuvwxyz";

    // 緯度と経度のビットを交互に並べた値を作る
    private static final long interleave(final double dblLatitude,
                                         final double dblLongitude) {

        // 30 bits per axis give 60 interleaved bits, exactly 12 five-bit characters.
        int bitsOfLatitude = encodeAxis(dblLatitude, 30, -90.0, 90.0);
        int bitsOfLongitude = encodeAxis(dblLongitude, 30, -180.0, 180.0);

        long lngTmpVal = 0;
        // Pair slots start at 58 and fall by 2 each round. Bit 0 of each axis, the first halving,
        // lands at bits 58–59 with longitude above latitude, and bit 29 lands at bits 0–1.
        long idx = 60;
        for (int lngCnt = 0; lngCnt < 30; lngCnt++) {
            // 58, 56, ...
            idx -= 2;

            int bitSetter = 1 << lngCnt;

            int bitOfLatitude = bitsOfLatitude & bitSetter;

            int bitOfLongitude = bitsOfLongitude & bitSetter;

            // 各ビットを最下位へ移動
            bitOfLatitude >>= lngCnt;
            bitOfLongitude >>= lngCnt;

            // 経度のビットを上位側に配置
            bitOfLongitude <<= 1;

            int tempVal = bitOfLatitude | bitOfLongitude;

            // Widened to long before shifting, since an int shift by 58 would wrap modulo 32.
            long moveVal = (long) tempVal << (int) idx;
            lngTmpVal |= moveVal;
        }
        return lngTmpVal;
    }

    private static final String toBase32(final long currentVal) {

        // 12文字
        char[] rvChkArrLength = new char[12];

        long idx = 0;
        // Character 11 takes bits 0–4 and each earlier character the next five bits up, so
        // character 0 holds bits 55–59.
        for (int intCnt = 11; intCnt >= 0; intCnt--) {

            int workVal = (int) idx;

            long longTmpVal = 0x1FL << workVal;
            longTmpVal = longTmpVal & currentVal;
            longTmpVal = longTmpVal >> workVal;
            int intTmpVal = (int) (longTmpVal & 0x1FL);

            rvChkArrLength[intCnt] = BASE32[intTmpVal];

            // +5bit
            idx = idx + 5;
        }
        return new String(rvChkArrLength);
    }

    /**
     * Round cnt sets bit cnt when the value is at or above the midpoint, then keeps that half. For
     * latitude 35.0: midpoint 0 sets bit 0, midpoint 45 leaves bit 1 clear, midpoint 22.5 sets bit
     * 2. A value at or past dbMax sets all bits.
     */
    private static final int encodeAxis(final double dblVal,
                                        final int iNumRange,
                                        double dbMin,
                                        double dbMax) {

        int rv = 0;
        for (int cnt = 0; cnt < iNumRange; cnt++) {
            double dbAxis = (dbMin + dbMax) / 2;

            if (dblVal >= dbAxis) {
                // 中央以上ならビットを立てて上半分へ絞り込む
                rv = (1 << cnt) | rv;
                dbMin = dbAxis;
            } else {
                dbMax = dbAxis;
            }
        }
        return rv;
    }

    private static ArrayList toCharList(final char[] geoHashCharList) {
        ArrayList arlTmpChkArr = new ArrayList();

        for (char tempChar : geoHashCharList) {
            String strTmpChar = String.valueOf(tempChar);
            arlTmpChkArr.add(strTmpChar);
        }
        return arlTmpChkArr;
    }


    /**
     * Reads element 0 first, so an empty array throws; min behaves the same way.
     */
    public static int max(int[] array) {
        int max = array[0];
        for (int i = 0; i < array.length; i++) {
            max = Math.max(max, array[i]);
        }
        return max;
    }

    public static int min(int[] array) {
        int min = array[0];
        for (int i = 0; i < array.length; i++) {
            min = Math.min(min, array[i]);
        }
        return min;
    }

    /**
     * Each character gives five bits, high to low, alternately halving longitude then latitude.
     * Returns {latitude, longitude} of the final cell's center, or {0.0, 0.0} for an empty string.
     */
    public static double[] decode(final String str) {
        double[] lat = new double[]{-90.0, 90.0};
        double[] lon = new double[]{-180.0, 180.0};

        boolean even = true;
        for (int i = 0; i < str.length(); i++) {
            int c = BASE32_CHARS.indexOf(str.charAt(i));
            for (int j = 0; j < 5; j++) {
                int mask = BIT_MASKS[j];
                if (even) {
                    narrow(lon, c, mask);
                } else {
                    narrow(lat, c, mask);
                }
                even = !even;
            }
        }
        return new double[]{(lat[0] + lat[1]) / 2, (lon[0] + lon[1]) / 2};
    }

    public static final String encode(final double dblLatitude,
                                      final double dblLongitude) {

        // 緯度の座標と経度の座標を交互に格納した値の取得
        long currentVal = interleave(dblLatitude, dblLongitude);

        // Base32文字列要求する文字とマッピングする
        String strLongVal = toBase32(currentVal);

        // toBase32 always yields 12 characters, so this returns the first five, the coarsest part
        // of the hash.
        if (strLongVal.length() < 5) {
            return strLongVal;
        } else {
            StringBuilder geoHashValSb = new StringBuilder(strLongVal);
            String slicedStr = geoHashValSb.substring(0, 5);
            return slicedStr;
        }
    }

    /**
     * The last character is least significant: "b0" is 10×32 + 0 = 320. Five characters stay below
     * 32^5 = 33554432, within int range. A character outside the table adds −1 times its place
     * value.
     */
    public static int base32ToInt(String geoHash5Chars) {
        // ジオハッシュ対照表
        ArrayList geohashTbl = toCharList(BASE32);
        int length = geoHash5Chars.length();
        int ans = 0;
        int mul = 1;

        for (int i = length - 1; i >= 0; --i) {
            ans += geohashTbl.indexOf(String.valueOf(geoHash5Chars.charAt(i))) * mul;
            mul *= 32;
        }
        return ans;
    }

    /**
     * 自己位置の周辺にあるジオハッシュエリアのジオハッシュ値を取得する
     * @param latLng 自己位置の座標
     * @return 中心から20km以内にあるエリアのジオハッシュ値
     */
    public static ArrayList nearbyHashes(LatLng latLng) {
        Logger.debug("【geohash関連処理】開始");
        // Points sqrt(2)×20 km away on bearings ±45° and ±135° are the corners of a square
        // reaching 20 km from latLng along each axis.
        int[] geohashNumbers = new int[4];

        geohashNumbers[0] = GeoHash.neighborHash(latLng, -45);
        geohashNumbers[1] = GeoHash.neighborHash(latLng, 45);
        geohashNumbers[2] = GeoHash.neighborHash(latLng, -135);
        geohashNumbers[3] = GeoHash.neighborHash(latLng, 135);

        // Geohash numbers follow the interleaved bit order, so the range between the corners can
        // include cells outside the square; the distance check drops them.
        int geohashMin = min(geohashNumbers);
        int geohashMax = max(geohashNumbers);
        Logger.debug("【geohash関連処理】"
                + "min=" + geohashMin
                + ", max=" + geohashMax
                + ", max-min=" + (geohashMax - geohashMin)
        );

        // Keyed by hash, so each cell appears once; HashMap iteration leaves the order of the
        // result unspecified.
        HashMap<String, LatLng> areaGeohashMap = new HashMap<>();
        for (int area = geohashMin; area <= geohashMax; area++) {

            String enclosureGeohash = GeoHash.toGeohash(area);
            double[] latlonarray = GeoHash.decode(enclosureGeohash);
            areaGeohashMap.put(
                    enclosureGeohash,
                    new LatLng(latlonarray[0], latlonarray[1])
            );
        }
        Logger.debug("【geohash関連処理】areaGeohashMap=" + areaGeohashMap.toString());

        ArrayList<String> nearbyHashes = new ArrayList<>();

        for (Map.Entry<String, LatLng> entry : areaGeohashMap.entrySet()) {
            String geohash = entry.getKey();

            // 中心から20km以内かチェック
            float distance = AppUtils.distanceKm(latLng, entry.getValue());
            // Distance is measured to each cell's decoded center.
            if (distance < 20) {
                nearbyHashes.add(geohash);
            }
        }
        Logger.debug("【geohash関連処理】終了");
        return nearbyHashes;
    }

    /**
     * 中心点の座標から、隣合うジオハッシュエリアの中心点の座標のジオハッシュ値を取得する。
     * @param latLng 中心点の緯度経度
     * @param direction 方角（度）
     * @return エリアごとの10進数のジオハッシュ値
     */
    public static int neighborHash(LatLng latLng, int direction) {
        // 1辺の長さ
        int EDGE_OF_AREA = 20000;
        // 半径（m）
        double radius = Math.sqrt(2) * EDGE_OF_AREA;

        // 緯度経度の取得
        double lat = latLng.latitude;
        double lng = latLng.longitude;

        // 中心点(lat, lng)からdirection方向に半径radius(m)の位置の座標を取得する。
        double radian = radius / 6378137;
        // Spherical destination-point formula: bearing is in degrees clockwise from north, and
        // radian is the angular distance.
        double bearing = Math.toRadians(direction);
        double latitude1 = Math.toRadians(lat);
        double longitude1 = Math.toRadians(lng);
        double latitude2 = Math.asin(
                Math.sin(latitude1) * Math.cos(radian) +
                        Math.cos(latitude1) * Math.sin(radian) * Math.cos(bearing)
        );
        double longitude2 = longitude1 + Math.atan2(
                Math.sin(bearing) * Math.sin(radian) * Math.cos(latitude1),
                Math.cos(radian) - Math.sin(latitude1) * Math.sin(latitude2)
        );
        // Wraps the longitude into [−π, π): 3.2 rad gives (3.2 + 3π) mod 2π − π ≈ −3.083.
        longitude2 = ((longitude2 + 3 * Math.PI) % (2 * Math.PI)) - Math.PI;

        // ラジアンから変換した数値を緯度経度として、ジオハッシュを取得する。
        double latitude = Math.toDegrees(latitude2);
        double longitude = Math.toDegrees(longitude2);
        String geohash = encode(latitude, longitude);

        // ジオハッシュ5文字を10進数に変換
        int num = base32ToInt(geohash);

        Logger.debug("【geohash関連処理】"
                + "latitude=" + latitude + ", longitude=" + longitude + ", geohash=" + geohash + ", num=" + num);

        return num;
    }

    /**
     * Repeated division by 32, prepending remainders: 320 gives "b0". No zero padding is added, so
     * values below 32^4 give fewer than five characters, and 0 or a negative gives an empty
     * string. Longer results keep their first five characters.
     */
    public static String toGeohash(int _number) {
        String geohash = "";
        int target_number = _number;

        // 32進数に変換
        while (target_number > 0) {
            geohash = BASE32[target_number % 32] + geohash;
            target_number = (int) Math.floor(target_number / 32.0);
        }
        if (geohash.length() < 5) {
            return geohash;
        } else {
            StringBuilder geoHashValSb = new StringBuilder(geohash);
            String slicedStr = geoHashValSb.substring(0, 5);
            return slicedStr;
        }
    }

    /**
     * A set bit keeps the upper half by raising the lower bound; a clear bit keeps the lower half.
     */
    private static void narrow(double[] range, final int c, final int mask) {
        if ((c & mask) != 0) {
            range[0] = (range[0] + range[1]) / 2;
        } else {
            range[1] = (range[0] + range[1]) / 2;
        }
    }
}
