/*
 * Wraps the app's private_config SharedPreferences in a lazily created singleton. It offers typed
 * getters and setters for screen first-launch flags, car search conditions, child seat and
 * insurance settings, save timestamps and a two-entry store search history. Login ID, access
 * token, application ID and config values go instead through AppUtils encrypted storage under the
 * same name. migrateLegacyData moves values that the older format kept encrypted in the plain
 * preferences into that storage. On failure it wipes the database and plain preferences and sets a
 * flag for a decryption-failure dialog. getInstance must be called with a Context before any
 * instance method is used.
 */
package jp.co.melneren.rent.app.android.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.melneren.rent.app.android.db.models.Stores;

import app.util.AppUtils;
import app.util.EmptyChecks;

import org.apache.commons.lang3.StringUtils;

/**
 * アプリのプリファレンス <BR>
 * Class: ToyoRentaPreference <BR>
 *
 */
public class ToyoRentaPreference extends Application {

    /** インスタンス */
    private static ToyoRentaPreference instance;

    /** プリファレンス */
    private SharedPreferences prefs;


    /**
     * privateコンストラクタ
     */
    private ToyoRentaPreference() {
    }

    /**
     * 旧形式で暗号化されたプリファレンスを復号し、保存し直します。
     * @param key プリファレンスキー
     * @return 成功可否
     */
    private boolean migrateEncryptedValue(String key) {
        // The value is read before the key is removed, and the removal is applied in every case.
        // The plain entry is therefore gone even when decryption fails and false is returned.
        String encrypted = instance.prefs.getString(key, null);

        SharedPreferences.Editor editor = instance.prefs.edit();
        editor.remove(key);
        editor.apply();

        if (encrypted != null) {
            // AppUtils.decrypt receives the stored text and "crypto_" joined with the key. Only a
            // non-null result counts as success.
            String plaintext = AppUtils.decrypt(encrypted, "crypto_" + key);
            if (plaintext != null) {
                // The decrypted text is written back through encrypted storage under the same key,
                // so later reads go through getConfigValue or the dedicated getters.
                instance.setConfigValue(plaintext, key);
                return true;
            }
        }

        // False covers both a missing key and a failed decryption; callers cannot tell them apart.
        return false;
    }

    /**
     * 数字11桁のキーのListです
     * @return List 可変なプリファレンス
     */
    private ArrayList getNumericKeys() {
        // Collects keys made of exactly 11 digits: "01234567890" matches, while a 10-digit key or
        // one with a letter does not. The keys are gathered into a list first because the caller
        // then edits the preferences once per key.
        ArrayList<String> removeList = new ArrayList<>();

        for (Map.Entry<String, ?> entry : instance.prefs.getAll().entrySet()) {
            String key = entry.getKey();
            if (key.length() == 11 && StringUtils.isNumeric(key)) {
                removeList.add(key);
            }
        }

        return removeList;
    }

    /**
     * アプリにログインしているかを返します。
     *
     * @return アプリにログインしているか
     */
    private boolean isLoggedIn() {
        // Checks the plain preferences, not the encrypted store, so it sees a login ID only while
        // the legacy entry is still there. migrateLegacyData therefore calls it before migrating
        // login_id.
        return instance.prefs.getString("login_id", null) != null;
    }

    /**
     * インスタンスを返します。
     *
     * @param context コンテキスト
     * @return インスタンス
     */
    public static ToyoRentaPreference getInstance(Context context) {
        // Created on the first call. The Context given then decides the SharedPreferences file,
        // and contexts passed on later calls are ignored. MODE_PRIVATE keeps the file readable
        // only by this app.
        if (instance == null) {
            instance = new ToyoRentaPreference();

            String configName = "private_config";
            instance.prefs = context.getSharedPreferences(configName, Context.MODE_PRIVATE);
        }

        return instance;
    }

    /**
     * G2350画面の初回起動かを返します。
     *
     * @return G2350画面の初回起動か
     */
    public boolean isFirstG2350() {
        // The IS_FIRST_* flags default to true, so a missing key means the screen has not yet been
        // shown. The matching setters write the flag with commit.
        return prefs.getBoolean("IS_FIRST_G2350", true);
    }

    /**
     * G2400画面の初回起動かを返します。
     *
     * @return G2400画面の初回起動か
     */
    public boolean isFirstG2400() {
        return prefs.getBoolean("IS_FIRST_G2400", true);
    }

    /**
     * G3000画面の初回起動かを返します。
     *
     * @return G3000画面の初回起動か
     */
    public boolean isFirstG3000() {
        return prefs.getBoolean("IS_FIRST_G3000", true);
    }

    /**
     * G3050画面の初回起動かを返します。
     *
     * @return G3050画面の初回起動か
     */
    public boolean isFirstG3050() {
        return prefs.getBoolean("IS_FIRST_G3050", true);
    }

    /**
     * G4000画面の初回起動かを返します。
     *
     * @return G4000画面の初回起動か
     */
    public boolean isFirstG4000() {
        return prefs.getBoolean("IS_FIRST_G4000", true);
    }

    /**
     * 長整数値を読み込みます。
     *
     * @param key キー
     * @return 値
     */
    public long getLongValue(String key) {
        // A missing key reads as 0. A key stored with another type makes getLong throw
        // ClassCastException.
        return prefs.getLong(key, 0L);
    }

    /**
     * ログインIDを返します。
     * @return ログインID
     */
    public String getLoginId() {
        // Login ID, access token, application ID and config values go through AppUtils encrypted
        // storage named private_config, not through the prefs field that most getters use.
        return AppUtils.getEncryptedString("private_config", "login_id");
    }

    /**
     * Push通知の有効/無効を返します。 <p>
     *
     * @return true : Push通知有効、false : Push通知無効
     */
    public boolean isPushEnabled() {
        // Defaults to false when never set. AlarmReceiver posts nothing while this is false.
        return prefs.getBoolean("push_setting", false);
    }

    /**
     * 文字列値を読み込みます。
     *
     * @param key キー
     * @return 値
     */
    public String getStringValue(String key) {
        return prefs.getString(key, null);
    }

    /**
     * 4WD設定が存在するかを返します。
     *
     * @return 4WD設定が存在するか
     */
    public boolean hasFourWdSetting() {
        // contains tells an unset condition apart from one stored as false. The isXSettingOn
        // getters cannot do this, since they return their defaults for a missing key.
        return prefs.contains("CAR_CONDITION_4WD_SETTING");
    }

    /**
     * AT設定が存在するかを返します。
     *
     * @return AT設定が存在するか
     */
    public boolean hasAtSetting() {
        return prefs.contains("CAR_CONDITION_AT_SETTING");
    }

    /**
     * 喫煙設定が存在するかを返します。
     *
     * @return 喫煙設定が存在するか
     */
    public boolean hasSmokeSetting() {
        return prefs.contains("CAR_CONDITION_SMOKE_SETTING");
    }

    /**
     * アプリの初回起動かを返します。
     *
     * @return アプリの初回起動か
     */
    public boolean isFirstLaunch() {
        return prefs.getBoolean("IS_FIRST_LAUNCH", true);
    }

    /**
     * 「【制御】マスタデータ削除後、再取得」が実行中かを返します。
     *
     * @return 「【制御】マスタデータ削除後、再取得」が実行中か
     */
    public boolean isLoadingAppMaster() {
        return prefs.getBoolean("IS_LOADING_APP_MASTER", false);
    }

    /**
     * 復号失敗時のダイアログを表示するかを返します。
     *
     * @return 復号失敗時のダイアログを表示するか
     */
    public boolean isDisplayDecryptionFailureDialog() {
        return prefs.getBoolean("is_display_decryption_failure_dialog", false);
    }

    /**
     * プリファレンスの初期化が必要かを返します。
     * @return 初期化が必要か
     */
    public boolean needsReset() {
        // A null encrypted store counts as needing a reset. Otherwise a reset is needed only when
        // application_id is present but reading it back yields null. A store without
        // application_id needs no reset.
        SharedPreferences securePrefs = AppUtils.getEncryptedPreferences("private_config");
        if (securePrefs == null) {
            return true;
        }

        return securePrefs.contains("application_id")
            && AppUtils.getEncryptedString("private_config", "application_id") == null;
    }

    /**
     * 4WD設定を設定します。
     *
     * @param value 4WD設定
     */
    public void setFourWdSetting(boolean value) {
        // The condition, seat, insurance and first-launch setters use commit, which writes
        // synchronously and returns whether it succeeded. The put* helpers and several other
        // setters use apply, which writes to disk in the background.
        prefs.edit().putBoolean("CAR_CONDITION_4WD_SETTING", value).commit();
    }

    /**
     * AT設定を設定します。
     *
     * @param value AT設定
     */
    public void setAtSetting(boolean value) {
        prefs.edit().putBoolean("CAR_CONDITION_AT_SETTING", value).commit();
    }

    /**
     * 喫煙設定を設定します。
     *
     * @param value 喫煙設定
     */
    public void setSmokeSetting(boolean value) {
        prefs.edit().putBoolean("CAR_CONDITION_SMOKE_SETTING", value).commit();
    }

    /**
     * チャイルドシート1設定を設定します。
     *
     * @param value チャイルドシート1設定
     */
    public void setChildSeat1Setting(int value) {
        prefs.edit().putInt("CHILD_SEAT_1_SETTING", value).commit();
    }

    /**
     * チャイルドシート2設定を設定します。
     *
     * @param value チャイルドシート2設定
     */
    public void setChildSeat2Setting(int value) {
        prefs.edit().putInt("CHILD_SEAT_2_SETTING", value).commit();
    }

    /**
     * チャイルドシート3設定を設定します。
     *
     * @param value チャイルドシート3設定
     */
    public void setChildSeat3Setting(int value) {
        prefs.edit().putInt("CHILD_SEAT_3_SETTING", value).commit();
    }

    /**
     * 検索履歴を追加します。
     *
     * @param stores 店舗データ
     */
    public void addHistoryStore(Stores stores) {

        // 検索履歴取得
        Map historyMap = getHistoryStores();

        // 最大2件までのMapを生成
        Map retMap = new LinkedHashMap() {
            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                // Once a put makes the map hold three entries, the oldest by insertion is dropped,
                // so at most two stores remain.
                return size() > 2;
            }
        };

        // putAll goes through the same eviction, so a saved history with more entries is cut down
        // to its last two.
        if (!EmptyChecks.isNullOrEmptyMap(historyMap)) {
            // 履歴が残っていれば入れる
            retMap.putAll(historyMap);
        }

        // 追加する履歴を保持
        String uniqueKey = stores.getUniqueKey();
        // Putting an existing key again keeps its old position in a LinkedHashMap, so it is
        // removed first to move it to the newest slot. For example, {A, B} plus A gives {B, A},
        // and {A, B} plus C becomes {A, B, C} and then {B, C}.
        if (retMap.containsKey(uniqueKey)) {
            // キーが同じ要素があれば削除
            retMap.remove(uniqueKey);
        }
        retMap.put(uniqueKey, stores);

        Gson gson = new Gson();

        // The TypeToken fixes the element type so that getHistoryStores can read the JSON back as
        // LinkedHashMap<String, Stores>. The JSON object keeps the key order.
        String entryHistoryStoresListJson = gson.toJson(retMap, new TypeToken<LinkedHashMap<String, Stores>>() {}.getType());

        Logger.debug("検索履歴：json=" + entryHistoryStoresListJson);

        // 保持
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("history_stores", entryHistoryStoresListJson);

        editor.apply();
    }

    /**
     * 顔画像を設定します。
     *
     * @param faceImg 顔画像文字列
     */
    public void setFaceImg(String faceImg) {
        prefs.edit().putString("face_img", faceImg).apply();
    }

    /**
     * すべての設定値を削除します。
     */
    public void clearAll() {
        prefs.edit().clear().commit();
    }

    /**
     * 保険設定を設定します。
     *
     * @param value 保険設定
     */
    public void setHokenSetting(int value) {
        prefs.edit().putInt("HOKEN_SETTING", value).commit();
    }

    /**
     * G1000画面の初回起動かを設定します。
     *
     * @param flg G1000画面の初回起動か
     */
    public void setFirstG1000(boolean flg) {
        prefs.edit().putBoolean("IS_FIRST_G1000", flg).commit();
    }

    /**
     * 全データを初期化します。
     */
    public void resetAll() {
        // The database is reset first, then the preferences. Callers that need to remember the
        // reset set their flag after this returns, since clearAll would erase it.
        resetDatabase();
        clearAll();
    }

    /**
     * G1050画面の初回起動かを設定します。
     *
     * @param flg G1050画面の初回起動か
     */
    public void setFirstG1050(boolean flg) {
        prefs.edit().putBoolean("IS_FIRST_G1050", flg).commit();
    }

    /**
     * データベースの値を全て削除します。
     */
    public void resetDatabase() {
        // 該当のデータベースを削除する
        FlowManager.getDatabase("ToyoRentaDatabase").reset();
    }

    /**
     * G2100画面の初回起動かを設定します。
     *
     * @param flg G2100画面の初回起動か
     */
    public void setFirstG2100(boolean flg) {
        prefs.edit().putBoolean("IS_FIRST_G2100", flg).commit();
    }

    /**
     * 旧形式で暗号化された保存済みプリファレンスを移行します。
     * 移行できない場合は全データを初期化します。
     */
    public void migrateLegacyData() {

        // 旧バージョンで暗号化した時だけ復号します。
        if (AppUtils.CryptoStore.getCryptoValue("cipher_key") != null) {

            // application_id is migrated first in every case, and its plain entry is removed even
            // when this returns false.
            boolean applicationIdMigrated = migrateEncryptedValue("application_id");

            // isLoggedIn has to run while the plain login_id still exists, which is why it comes
            // after application_id but before login_id is migrated.
            if (isLoggedIn()) {

                boolean loginIdMigrated = migrateEncryptedValue("login_id");
                boolean accessTokenMigrated = migrateEncryptedValue("access_token");
                // When logged in, a failure on any of the three identity values resets the
                // database and preferences. If all three succeed, the reservation draft and the
                // 11-digit keys are then tried one by one, and their failures are ignored.
                if (applicationIdMigrated && loginIdMigrated && accessTokenMigrated) {
                    // 予約途中データと数字11桁のキーは失敗しても続行
                    migrateEncryptedValue("makingReserveData");

                    for (Object key : getNumericKeys()) {
                        migrateEncryptedValue((String) key);
                    }
                } else {
                    // 復号に失敗した場合初期化
                    instance.resetAll();
                    instance.setDisplayDecryptionFailureDialog(true);
                }
            } else if (applicationIdMigrated) {
                migrateEncryptedValue("makingReserveData");

                for (Object key : getNumericKeys()) {
                    // When not logged in, the first 11-digit key that fails resets all data and
                    // ends the loop, since the reset has already cleared the remaining keys.
                    if (!migrateEncryptedValue((String) key)) {
                        // 復号に失敗した場合初期化
                        instance.resetAll();
                        instance.setDisplayDecryptionFailureDialog(true);
                        break;
                    }
                }
            } else {
                // 復号に失敗した場合初期化
                instance.resetAll();
                // Reached when there is no login and application_id could not be migrated,
                // including when it was never stored.
                instance.setDisplayDecryptionFailureDialog(true);
            }
            // Removed in every branch, so the migration runs at most once; without cipher_key the
            // method does nothing on later launches.
            AppUtils.CryptoStore.removeCryptoValue("cipher_key");
        }
    }

    /**
     * G2200画面の初回起動かを設定します。
     * 
     * @param flg G2200画面の初回起動か
     */
    public void setFirstG2200(boolean flg) {
        prefs.edit().putBoolean("IS_FIRST_G2200", flg).commit();
    }

    /**
     * アクセストークンを返します。
     * @return アクセストークン
     */
    public String getAccessToken() {
        return AppUtils.getEncryptedString("private_config", "access_token");
    }

    /**
     * G2300画面の初回起動かを設定します。
     * 
     * @param flg G2300画面の初回起動か
     */
    public void setFirstG2300(boolean flg) {
        prefs.edit().putBoolean("IS_FIRST_G2300", flg).commit();
    }

    /**
     * 店舗データを保存した日時を返します。
     * 
     * @return 店舗データを保存した日時
     */
    public Date getAllStoreSaveDate() {

        String strAllStoreSaveDate = prefs.getString("all_store_save_date", null);

        if (strAllStoreSaveDate == null) {
            return null;
        }

        // The date is stored as a 14-digit yyyyMMddHHmmss string, the same pattern
        // setAllStoreSaveDate writes.
        Date retDate = AppUtils.parseDate(strAllStoreSaveDate, "yyyyMMddHHmmss");

        return retDate;
    }

    /**
     * G2350画面の初回起動かを設定します。
     *
     * @param flg G2350画面の初回起動か
     */
    public void setFirstG2350(boolean flg) {
        prefs.edit().putBoolean("IS_FIRST_G2350", flg).commit();
    }

    /**
     * アプリマスターを保存した日時を返します。
     * 
     * @return アプリマスターを保存した日時
     */
    public Date getAppMasterSaveDate() {

        String strAppMasterSaveDate = prefs.getString("app_master_save_date", null);

        if (strAppMasterSaveDate == null) {
            return null;
        }

        Date retDate = AppUtils.parseDate(strAppMasterSaveDate, "yyyyMMddHHmmss");

        return retDate;
    }

    /**
     * G2400画面の初回起動かを設定します。
     *
     * @param flg G2400画面の初回起動か
     */
    public void setFirstG2400(boolean flg) {
        prefs.edit().putBoolean("IS_FIRST_G2400", flg).commit();
    }

    /**
     * アプリケーションIDを返します。
     * @return アプリケーションID
     */
    public int getApplicationId() {

        String strApplicationId = AppUtils.getEncryptedString("private_config", "application_id");

        // Returns -1 when no ID is stored or it is not a decimal int, for example "12a" or a value
        // past Integer.MAX_VALUE. The parse failure is only logged.
        int applicationId = -1;

        if (strApplicationId != null) {
            try {
                applicationId = Integer.parseInt(strApplicationId);
            } catch (Exception e) {
                Logger.warnWithThrowable("アプリケーションID数値変換中にエラーが発生しました。："
                        + "strApplicationId=" + strApplicationId + ", message=" + e.getMessage(), e);
            }
        }

        return applicationId;
    }

    /**
     * G3000画面の初回起動かを設定します。
     *
     * @param flg G3000画面の初回起動か
     */
    public void setFirstG3000(boolean flg) {
        prefs.edit().putBoolean("IS_FIRST_G3000", flg).commit();
    }

    /**
     * 真偽値を読み込みます。
     * 
     * @param key キー
     * @return 値
     */
    public boolean getBooleanValue(String key) {
        return prefs.getBoolean(key, false);
    }

    /**
     * G3050画面の初回起動かを設定します。
     *
     * @param flg G3050画面の初回起動か
     */
    public void setFirstG3050(boolean flg) {
        prefs.edit().putBoolean("IS_FIRST_G3050", flg).commit();
    }

    /**
     * 4WD設定がONかどうかを返します。
     *
     * @return 4WD設定がONかどうか
     */
    public boolean isFourWdSettingOn() {
        return prefs.getBoolean("CAR_CONDITION_4WD_SETTING", false);
    }

    /**
     * G4000画面の初回起動かを設定します。
     *
     * @param flg G4000画面の初回起動か
     */
    public void setFirstG4000(boolean flg) {
        prefs.edit().putBoolean("IS_FIRST_G4000", flg).commit();
    }

    /**
     * AT設定がONかどうかを返します。
     *
     * @return AT設定がONかどうか
     */
    public boolean isAtSettingOn() {
        // Unlike the 4WD and smoke conditions, which default to false, AT defaults to true when
        // nothing is stored.
        return prefs.getBoolean("CAR_CONDITION_AT_SETTING", true);
    }

    /**
     * アプリの初回起動かを設定します。
     *
     * @param flg アプリの初回起動か
     */
    public void setFirstLaunch(boolean flg) {
        prefs.edit().putBoolean("IS_FIRST_LAUNCH", flg).commit();
    }

    /**
     * 喫煙設定がONかどうかを返します。
     *
     * @return 喫煙設定がONかどうか
     */
    public boolean isSmokeSettingOn() {
        return prefs.getBoolean("CAR_CONDITION_SMOKE_SETTING", false);
    }

    /**
     * 「【制御】マスタデータ削除後、再取得」が実行中かを設定します。
     *
     * @param flg 「【制御】マスタデータ削除後、再取得」が実行中か
     */
    public void setLoadingAppMaster(boolean flg) {
        prefs.edit().putBoolean("IS_LOADING_APP_MASTER", flg).commit();
    }

    /**
     * チャイルドシート1設定を返します。
     *
     * @return チャイルドシート1設定
     */
    public int getChildSeat1Setting() {
        // Child seat settings default to 0, and insurance defaults to 1, when never stored.
        return prefs.getInt("CHILD_SEAT_1_SETTING", 0);
    }

    /**
     * 長整数値を書き込みます。
     *
     * @param key キー
     * @param value 値
     */
    public void putLongValue(String key, long value) {
        // The put*Value helpers write with apply, so reads see the new value at once but it
        // reaches disk later.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    /**
     * チャイルドシート2設定を返します。
     *
     * @return チャイルドシート2設定
     */
    public int getChildSeat2Setting() {
        return prefs.getInt("CHILD_SEAT_2_SETTING", 0);
    }

    /**
     * 文字列を書き込みます。
     *
     * @param key キー
     * @param value 値
     */
    public void putStringValue(String key, String value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.apply();
    }

    /**
     * チャイルドシート3設定を返します。
     *
     * @return チャイルドシート3設定
     */
    public int getChildSeat3Setting() {
        return prefs.getInt("CHILD_SEAT_3_SETTING", 0);
    }

    /**
     * アクセストークンを保存します。
     * @param value 値
     */
    public void setAccessToken(String value) {
        AppUtils.putEncryptedString("private_config", "access_token", value);
    }

    /**
     * キーに対応する設定値を返します。
     * @param key キー
     * @return 値
     */
    public String getConfigValue(String key) {
        return AppUtils.getEncryptedString("private_config", key);
    }

    /**
     * 店舗データを保存した日時をセットします。
     * 
     * @param allStoreSaveDate 店舗データを保存した日時
     */
    public void setAllStoreSaveDate(Date allStoreSaveDate) {

        if (allStoreSaveDate == null) {
            SharedPreferences.Editor edit = prefs.edit();
            // SharedPreferences treats putting null as removing the key, so getAllStoreSaveDate
            // then returns null.
            edit.putString("all_store_save_date", null);
            edit.apply();
            return;
        }

        try {

            // A new SimpleDateFormat is made per call, since its instances must not be shared
            // across threads.
            String strDate = new SimpleDateFormat("yyyyMMddHHmmss").format(allStoreSaveDate);

            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("all_store_save_date", strDate);
            edit.apply();
        } catch (Exception e) {
            Logger.warnWithThrowable("店舗データ保存時の日時をプリファレンスに保存中にエラーが発生しました。：e=" + e.getMessage(), e);
        }
    }

    /**
     * 検索履歴を取得します。
     *
     * @return 検索履歴
     */
    public Map getHistoryStores() {

        String entryHistoryStoresMapJson = prefs.getString("history_stores", null);

        // Missing or empty history returns null rather than an empty map; addHistoryStore checks
        // for both.
        if (EmptyChecks.isNullOrEmptyString(entryHistoryStoresMapJson)) {
            return null;
        }

        Logger.debug("検索履歴：entryHistoryStoresListJson=" + entryHistoryStoresMapJson);

        Gson gson = new Gson();

        Map retMap = null;

        try {
            retMap = gson.fromJson(entryHistoryStoresMapJson, new TypeToken<LinkedHashMap<String, Stores>>() {}.getType());

            Logger.debug("検索履歴：retMap=" + retMap);
        } catch (JsonSyntaxException e) {

            // Unparseable JSON is removed so the next call starts from no history; this call still
            // returns null.
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("history_stores", null);
            edit.apply();

        }

        return retMap;
    }

    /**
     * アプリマスターを保存した日時をセットします。
     * 
     * @param appMasterSaveDate アプリマスターを保存した日時
     */
    public void setAppMasterSaveDate(Date appMasterSaveDate) {

        if (appMasterSaveDate == null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("app_master_save_date", null);
            edit.apply();
            return;
        }

        try {

            String strDate = new SimpleDateFormat("yyyyMMddHHmmss").format(appMasterSaveDate);

            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("app_master_save_date", strDate);
            edit.apply();

            // Storing a non-null master save date also ends the loading state read by
            // isLoadingAppMaster. A null date leaves that flag unchanged.
            setLoadingAppMaster(false);
        } catch (Exception e) {
            Logger.warnWithThrowable("マスタデータ保存時の日時をプリファレンスに保存中にエラーが発生しました。：e=" + e.getMessage(), e);
        }
    }

    /**
     * 顔画像を返します。
     *
     * @return 顔画像文字列
     */
    public String getFaceImg() {
        return prefs.getString("face_img", null);
    }

    /**
     * アプリケーションIDを保存します。
     * @param value 値
     */
    public void setApplicationId(int value) {
        // The int is stored as text through AppUtils.toStringOrNull, and getApplicationId parses
        // it back with Integer.parseInt.
        AppUtils.putEncryptedString("private_config",
            "application_id", AppUtils.toStringOrNull(value));
    }

    /**
     * 保険設定を返します。
     *
     * @return 保険設定
     */
    public int getHokenSetting() {
        return prefs.getInt("HOKEN_SETTING", 1);
    }

    /**
     * 真偽値を書き込みます。
     *
     * @param key キー
     * @param value 値
     */
    public void putBooleanValue(String key, boolean value) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    /**
     * キーに対応する値を保存します。
     * @param value 値
     * @param key キー
     */
    public void setConfigValue(String value, String key) {
        AppUtils.putEncryptedString("private_config", key, value);
    }

    /**
     * G1000画面の初回起動かを返します。
     *
     * @return G1000画面の初回起動か
     */
    public boolean isFirstG1000() {
        return prefs.getBoolean("IS_FIRST_G1000", true);
    }

    /**
     * ログインIDを保存します。
     * @param loginId ログインID
     */
    public void setLoginId(String loginId) {
        AppUtils.putEncryptedString("private_config", "login_id", loginId);
    }

    /**
     * G1050画面の初回起動かを返します。
     *
     * @return G1050画面の初回起動か
     */
    public boolean isFirstG1050() {
        return prefs.getBoolean("IS_FIRST_G1050", true);
    }

    /**
     * Push通知の有効/無効を設定します。<p>
     * プリファレンスにはキー push_setting で保存します。
     * 
     * @param enable true : Push通知有効、false : Push通知無効
     */
    public void setPushEnabled(boolean enable) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("push_setting", enable);
        edit.apply();
    }

    /**
     * G2100画面の初回起動かを返します。
     *
     * @return G2100画面の初回起動か
     */
    public boolean isFirstG2100() {
        return prefs.getBoolean("IS_FIRST_G2100", true);
    }

    /**
     * 復号失敗時のダイアログを表示するかを設定します。<p>
     *
     * @param flg 復号失敗時のダイアログを表示するか
     */
    public void setDisplayDecryptionFailureDialog(boolean flg) {
        // Written with apply. onCreate and migrateLegacyData call this right after resetAll, so
        // the flag survives the wipe.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("is_display_decryption_failure_dialog", flg);
        edit.apply();
    }

    /**
     * G2200画面の初回起動かを返します。
     *
     * @return G2200画面の初回起動か
     */
    public boolean isFirstG2200() {
        return prefs.getBoolean("IS_FIRST_G2200", true);
    }

    /**
     * G2300画面の初回起動かを返します。
     *
     * @return G2300画面の初回起動か
     */
    public boolean isFirstG2300() {
        return prefs.getBoolean("IS_FIRST_G2300", true);
    }

}
