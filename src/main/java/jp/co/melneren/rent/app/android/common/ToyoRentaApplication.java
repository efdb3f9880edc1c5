/*
 * Sets up process-wide state when the app starts and exposes it through static getters and
 * instance fields. onCreate first fills the static context, instance and preference references. It
 * then initialises the database, runs the legacy-preference migration and reset check, registers
 * the foreground tracker, installs a Picasso singleton with a memory-sized cache, creates the
 * notification channels and clears web cookies. The instance also keeps in-memory session data:
 * the current reservation, user data, a queue of dialogs waiting to be shown and a pending count.
 * The nested tracker counts started activities to tell foreground from background, and it
 * remembers the activity in front.
 */
package jp.co.melneren.rent.app.android.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.CookieManager;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.entity.UserData;

import app.base.BaseDialogFragment;
import app.util.AppUtils;

/**
 * アプリのアプリケーションクラス<BR>
 * <UL>
 *   <LI>プリファレンス管理</LI>
 * </UL>
 * Class: ToyoRentaApplication <BR>
 *
 */
public class ToyoRentaApplication extends Application {


    /** ActivityLifecycleCallbacksの実装を行ったオブジェクト */
    public static final ForegroundTracker activityLifecycleCallbacks = new ForegroundTracker();

    /** 定数に一 */
    public static final Integer CONST_ONE = 1;

    /** 定数に二 */
    public static final Integer CONST_TWO = 2;

    /** 定数にtrue */
    public static final Boolean CONST_TRUE = true;

    /** 定数にfalse */
    public static final Boolean CONST_FALSE = false;

    /** インスタンス */
    private static ToyoRentaApplication instance;

    /** プリファレンス */
    private static ToyoRentaPreference prefs;

    /** Context */
    private static Context appContext;

    /** 予約データ */
    private ReserveDatas reserveDatas;

    /** 表示待ち行列 */
    private Queue waitQueue = new ArrayDeque();

    /** 表示待ち中数 */
    private int pendingCount;

    /** ユーザデータ */
    private UserData userData = new UserData();

    /** セッションヘルパ */
    public ReservationInfo sessionHelper = new ReservationInfo();

    /** 状態ヘルパ */
    public ClassSelection stateHelper = new ClassSelection();


    /**
     * コンテキストを返します。
     *
     * @return コンテキスト
     */
    public static Context getContext() {
        // Null until onCreate has run. It holds the application context, so it outlives any
        // activity.
        return appContext;
    }

    /**
     * アプリのバージョン情報（バージョン名）を取得します。
     * <p>
     * バージョン情報を取得できない場合は固定値が出力されます。
     */
    public static String getAppVersionName() {

        PackageManager pm = ToyoRentaApplication.getInstance().getPackageManager();

        try {
            // Reads the versionName of this app's own package. NameNotFoundException is only
            // logged, and control falls through to the fixed default below.
            return pm.getPackageInfo(ToyoRentaApplication.getInstance().getPackageName(), PackageManager.GET_ACTIVITIES)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithThrowable("バージョン情報取得に失敗しました。：e=" + e.getMessage(), e);
        }

        return "1.0.0";
    }

    /**
     * インスタンスを返します。
     *
     * @return インスタンス
     */
    public static ToyoRentaApplication getInstance() {
        return instance;
    }

    /**
     * プリファレンスを返します。
     *
     * @return プリファレンス
     */
    public static ToyoRentaPreference getPreference() {
        return prefs;
    }

    /**
     * アプリがフォアグラウンド（前面）にあるかどうかを返します。
     *
     * @return フォアグラウンドにあるかどうか
     */
    public static boolean isInForeground() {
        // Delegates to the shared tracker, so this is true while at least one activity of the app
        // is between onStart and onStop.
        return activityLifecycleCallbacks.isForeground();
    }

    /**
     * 表示待機列に追加します。
     */
    public void addToWaitQueue(BaseDialogFragment baseDialog) {
        Logger.info("表示待機列に追加します：" + baseDialog);
        // The ArrayDeque accepts the same dialog more than once and throws NullPointerException
        // for null. Dialogs come back out in the order they were added.
        waitQueue.add(baseDialog);
    }

    /**
     * 通知チャンネルを生成します。
     */
    public void createNotificationChannels() {

        String channelImportantId = getString(R.string.reserve_use_channel_id);
        String channelImportantName = getString(R.string.reserve_use_channel_name);

        String channelDefaultId = getString(R.string.message_reserve_channel_id);
        String channelDefaultName = getString(R.string.message_reserve_channel_name);

        // 優先度高
        NotificationChannel importantChannel =
            new NotificationChannel(channelImportantId, channelImportantName, NotificationManager.IMPORTANCE_HIGH);
        importantChannel.enableLights(true);
        importantChannel.enableVibration(true);

        // 優先度高
        NotificationChannel defaultChannel =
            new NotificationChannel(channelDefaultId, channelDefaultName, NotificationManager.IMPORTANCE_HIGH);
        defaultChannel.enableLights(true);
        defaultChannel.enableVibration(true);

        // NotificationManagerにチャンネルを登録
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Both channels use IMPORTANCE_HIGH. Creating a channel whose id already exists only
        // updates its name; it does not reset the importance or other settings the user changed,
        // so this can run on every launch.
        notificationManager.createNotificationChannel(importantChannel);
        notificationManager.createNotificationChannel(defaultChannel);

    }

    /**
     * 予約データを取得します。
     *
     * @return 予約データ
     */
    public ReserveDatas getReserveDatas() {
        // デバッグ
        Logger.error("予約データ取得：reserveDatas=" + this.reserveDatas);

        return reserveDatas;
    }

    /**
     * 表示待ち中数を取得します。
     *
     * @return 表示待ち中数
     */
    public int getPendingCount() {
        return pendingCount;
    }

    /**
     * ユーザデータを返します。
     *
     * @return ユーザデータ
     */
    public UserData getUserData() {
        return userData;
    }

    /**
     * 表示待機列から取得します。
     *
     * @return ダイアログ
     */
    public BaseDialogFragment takeFromWaitQueue() {
        // poll returns null instead of throwing when the queue is empty, so callers get null when
        // nothing is waiting.
        BaseDialogFragment baseDialog = (BaseDialogFragment) waitQueue.poll();
        Logger.info("表示待機列から取得：" + baseDialog);
        return baseDialog;
    }

    /**
     * コードごとのラベルを返します。
     *
     * @return コードごとのラベル
     */
    public Map getCodeLabels() {
        // Builds a new ordered map on every call, reading each label from string resources, so the
        // labels follow the current locale. Iteration follows the put order, which ends with "99"
        // and then "0".
        return new LinkedHashMap() {
            {
                put("2", getApplicationContext().getString(R.string.code_label_2));
                put("3", getApplicationContext().getString(R.string.code_label_3));
                put("4", getApplicationContext().getString(R.string.code_label_4));
                put("5", getApplicationContext().getString(R.string.code_label_5));
                put("6", getApplicationContext().getString(R.string.code_label_6));
                put("7", getApplicationContext().getString(R.string.code_label_7));
                put("8", getApplicationContext().getString(R.string.code_label_8));
                put("99", getApplicationContext().getString(R.string.code_label_99));
                put("0", getApplicationContext().getString(R.string.code_label_0));
            }
        };
    }

    /**
     * 表示待機列に項目があるかを返します。
     *
     * @return 表示待機列に項目があるか
     */
    public boolean hasWaitingItems() {
        return !waitQueue.isEmpty();
    }

    /**
     * ログインIDを保持しているかどうかを返します。
     *
     * @return ログインIDを保持しているかどうか
     */
    public boolean hasLoginId() {
        // Reads the login ID from encrypted storage through the preference. Only null counts as
        // missing, so an empty string still counts as held.
        String sLoginId = ToyoRentaPreference.getInstance(getApplicationContext()).getLoginId();

        return sLoginId != null;
    }

    /**
     * ユーザ名が未入力かどうかを返します。
     *
     * @return ユーザ名が未入力かどうか
     */
    public boolean isUserNameMissing() {
        // Checks only userName1, and only for null; an empty string counts as entered.
        return userData.userName1 == null;
    }

    @Override
    public void onCreate() {
        // The database must be initialised before migrateLegacyData and needsReset, because their
        // reset path deletes the database through FlowManager.
        super.onCreate();

        // コンテキスト保持
        appContext = this.getApplicationContext();

        // インスタンス自身
        instance = this;

        // プリファレンス保持
        prefs = ToyoRentaPreference.getInstance(appContext);

        // データベースの初期化
        FlowManager.init(this);

        // 保存済みデータを移行
        prefs.migrateLegacyData();

        // 復号に失敗した場合初期化
        if (prefs.needsReset()) {
            prefs.resetAll();
            // The flag is written after resetAll because the clearAll inside it would erase the
            // flag. A later screen can read it through isDisplayDecryptionFailureDialog.
            prefs.setDisplayDecryptionFailureDialog(true);
        }

        // Activityの画面遷移を追跡
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // AndroidManifestでlargeHeap=trueを指定している場合、largeHeapから、ヒープのメモリ量を取得
        boolean largeHeap = (getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
        // getMemoryClass and getLargeMemoryClass give the per-app heap limit in megabytes. The
        // large value applies only when the manifest requests largeHeap.
        int memoryClass = am.getMemoryClass();
        if (largeHeap) {
            memoryClass = am.getLargeMemoryClass();
        }
        //　使用するメモリ量を決定
        int cacheValue = 1024 * 1024 * memoryClass / 8;

        // The memory cache gets an eighth of the heap, in bytes. With a memory class of 256, 1024
        // * 1024 * 256 / 8 = 33,554,432 bytes. The multiplication happens in int before the
        // division, so it fits only for memory classes below 2048.
        final Picasso picasso = new Picasso.Builder(this)
            .memoryCache(new LruCache(cacheValue))
            .downloader(new OkHttp3Downloader(AppUtils.createHttpClient()))
            .build();
        // setSingletonInstance throws IllegalStateException if a Picasso singleton already exists,
        // so it has to run before any other code obtains the default instance.
        Picasso.setSingletonInstance(picasso);

        // 通知チャンネルを生成
        createNotificationChannels();

        // セッション・クッキーを削除
        if (CookieManager.getInstance().hasCookies()) {
            // removeAllCookies runs asynchronously; with a null callback the result is not
            // awaited.
            CookieManager.getInstance().removeAllCookies(null);
        }

    }

    /**
     * ログインIDをクリアします。
     */
    public void clearUserSession() {
        ToyoRentaPreference.getInstance(getApplicationContext()).setLoginId(null);
        ToyoRentaPreference.getInstance(getApplicationContext()).setAccessToken(null);
        // Only the login ID, access token and user data are cleared. The reservation data, wait
        // queue and pending count keep their values.
        this.userData = new UserData();
    }

    /**
     * 表示待機列から削除します。
     *
     * @param baseDialog ダイアログ
     */
    public void removeFromWaitQueue(BaseDialogFragment baseDialog) {
        // remove drops only the first matching entry, so a dialog added twice stays queued once.
        if (waitQueue.contains(baseDialog)) {
            Logger.info("表示待機列から削除します：" + baseDialog);
            waitQueue.remove(baseDialog);
        }
    }

    /**
     * 予約データをセットします。
     *
     * @param reserveDatas 予約データ
     */
    public void setReserveDatas(ReserveDatas reserveDatas) {
        // デバッグ
        Logger.error("予約データセット：reserveDatas=" + reserveDatas);

        this.reserveDatas = reserveDatas;
    }

    /**
     * 表示待ち中数を設定します。
     *
     * @param pendingCount 表示待ち中数
     */
    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    /**
     * ユーザデータをセットします。
     *
     * @param userData ユーザデータ
     */
    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    /**
     * 種別ごとのラベルを返します。
     *
     * @return 種別ごとのラベル
     */
    public Map getTypeLabels() {
        // Same pattern as getCodeLabels: a new insertion-ordered map per call, keyed by the string
        // codes "1", "2", "4", "5" and "6".
        return new LinkedHashMap() {
            {
                put("1", getApplicationContext().getString(R.string.type_label_1));
                put("2", getApplicationContext().getString(R.string.type_label_2));
                put("4", getApplicationContext().getString(R.string.type_label_4));
                put("5", getApplicationContext().getString(R.string.type_label_5));
                put("6", getApplicationContext().getString(R.string.type_label_6));
            }
        };
    }

    /**
     * Tracks the activity in front and whether any activity of the app is started.
     */
    public static class ForegroundTracker implements ActivityLifecycleCallbacks {

        /** 開始中のActivity数 */
        private int startedCount;

        /** 前面のActivity */
        private Activity currentActivity;

        public Activity getCurrentActivity() {
            return currentActivity;
        }

        public boolean isForeground() {
            return startedCount > 0;
        }

        /**
         * True while no activity of the app is started, which is the case in onRestart of an
         * activity that comes back from the background (onStart has not yet run).
         */
        public boolean isReturnFromBackground() {
            return startedCount == 0;
        }

        /**
         * A result is delivered before onResume, so the receiving activity becomes the current one
         * for dialogs shown while handling it.
         */
        public void onResultReceived(Activity activity) {
            // This is not an ActivityLifecycleCallbacks method, so it takes effect only where an
            // activity calls it itself.
            currentActivity = activity;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The current activity is set on create and again on resume, so a newly created
            // activity already counts as current before it reaches onResume.
            currentActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Starts and stops are counted across all activities. When one activity opens another,
            // the new one starts before the old one stops, so the count stays above zero during
            // the switch.
            startedCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedCount--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is still the current one. A late destroy of
            // an older activity leaves the newer current activity in place.
            if (currentActivity == activity) {
                currentActivity = null;
            }
        }
    }
}
