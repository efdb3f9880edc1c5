/*
 * Runs the launch sequence: it checks the time zone, fades in a seasonal logo, and syncs master
 * data, member data, stores and device registration, opening the next screen only when all of this
 * has finished. Two latches join the parallel work. deviceLatch is released after the time-zone
 * check or its dialog is answered. apiLatch is counted down once per finished step: the animation
 * end, the post-sleep check, the device lookup or registration, and HTTP_OK reports for URLs
 * listed in API_URLS. A background thread waits on both latches and then posts onLoadingComplete
 * to the main thread, which shows a retry dialog or routes to the tutorial, to a push-notification
 * target or to the reservation check.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.api.CustomerApi;
import app.base.BaseActivity;
import app.base.BaseDialogFragment;
import app.dialog.ApiErrorDialog;
import app.dialog.BaseDialog;
import app.net.BaseErrorCallback;
import app.net.JsonResponseHandler;
import api.ApiTask;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.DeviceHelper;
import jp.co.melneren.rent.app.android.logic.DeviceRegistry;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.logic.StoreComponent;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.SeasonImageUtils;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;

import org.json.JSONObject;

/**
 * スプラッシュ
 */
public class G0000_SplashActivity extends BaseActivity implements
        Animation.AnimationListener {

    /** 完了時に待機数を減らすAPIのURL */
    private static final List<String> API_URLS = Collections.unmodifiableList(new ArrayList<String>() {
        {
            // Only callbacks whose target string exactly equals one of these entries, and only
            // with status HTTP_OK, count down apiLatch in communicationErrorListener; other URLs
            // are ignored there.
            add("https://service.example/MobileApp/app/api/v1/common/getVersion");
            add("https://service.example/MobileApp/app/api/v1/common/getAppMaster");
            add("https://service.example/MobileApp/app/api/v1/device/getDevice");
            add("https://service.example/MobileApp/app/api/v1/device/registerDevice");
            add("https://service.example/MobileApp/app/api/v1/device/updateDevice");
            add("https://rental-app.example/MobileApp/app/api/v1/store/getAllStore");
        }
    });

    /** 通信処理待ちカウント */
    private CountDownLatch apiLatch;

    /** タイムゾーン確認待ちカウント */
    private CountDownLatch deviceLatch;

    /** ダイアログ表示後、処理を再実施するか */
    private boolean retryAfterDialog;

    /** 処理中にエラーが発生したか */
    private boolean hasError = false;
    /** 初期化実施済か判定フラグ */
    private boolean initDone = false;
    /** 読み込み処理を開始済か判定フラグ */
    private boolean loadingStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both latches are created anew on every onCreate, so a recreated activity waits on its
        // own counters, not on those of the destroyed instance.
        super.onCreate(savedInstanceState);

        /*
         * スプラッシュ表示完了を待つカウント数を設定
         */

        // 各処理の完了判定
        apiLatch = new CountDownLatch(7);

        // タイムゾーン確認の完了判定
        deviceLatch = new CountDownLatch(1);

        // タイムゾーンを判定する
        if (!isJapanTimeZone()) {
            // ダイアログ開いているなら追加しない(画面回転対応)
            final String showTimeZoneErrDialog = "showTimeZoneErrDialog";
            // Looking up the dialog by tag keeps a recreated activity, for example after rotation,
            // from showing a second copy. In the else branch the surviving dialog gets a new
            // listener bound to this instance's fresh deviceLatch, because the old listener points
            // at the previous instance's latch.
            if (null == getSupportFragmentManager().findFragmentByTag(showTimeZoneErrDialog)) {

                BaseDialogFragment dialogFragment = new BaseDialog();
                // The click listener fills in the dialog view: it hides the custom message and
                // sets the main message from a string resource.
                dialogFragment.setClickListener(new BaseDialogFragment.ClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView tvCustomMessage = (TextView) view.findViewById(R.id.tv_custom_message);
                        tvCustomMessage.setVisibility(View.GONE);

                        TextView tvDialogMessage = (TextView) view.findViewById(R.id.tv_dialog_message);
                        tvDialogMessage.setText(2131952812);
                    }
                });

                dialogFragment.setSelectionListener(new BaseDialogFragment.SelectionListener() {
                    @Override
                    public void onSelected(BaseDialogFragment dialog, int buttonId) {
                        // Any button releases the time-zone wait, so the launch continues
                        // whichever button is pressed.
                        deviceLatch.countDown();
                    }
                });

                dialogFragment.show(getSupportFragmentManager(), showTimeZoneErrDialog);
            } else {
                ((BaseDialogFragment) getSupportFragmentManager().findFragmentByTag(showTimeZoneErrDialog))
                        .setSelectionListener(new BaseDialogFragment.SelectionListener() {
                            @Override
                            public void onSelected(BaseDialogFragment dialog, int buttonId) {
                                deviceLatch.countDown();
                            }
                        });
            }
        } else {
            // Outside the dialog case no user answer is needed, so the latch is released at once.
            deviceLatch.countDown();
        }

        /*
         * コンテンツ表示
         */
        setContentView(2131623965);

        // ロゴを表示してフェードインする
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = (ImageView) findViewById(R.id.iv_splash_logo);
                // The logo resource is picked from SeasonImageUtils.iconResIds at the index
                // seasonImageIndex() returns, and the same ID is handed to the application object
                // before it is shown.
                int currentIconResId = (Integer) SeasonImageUtils.iconResIds.get(SeasonImageUtils.seasonImageIndex());
                ToyoRentaApplication.getInstance().setPendingCount(currentIconResId);
                imageView.setImageResource(currentIconResId);

                // アニメーションを行う
                Animation animation = new AlphaAnimation(0, 1);
                // The 500 ms fade starts after a 500 ms delay, so the animation-end countdown
                // arrives about one second after onCreate.
                animation.setDuration(500);
                // Registering the activity as listener is what makes onAnimationEnd count down
                // apiLatch.
                animation.setAnimationListener(G0000_SplashActivity.this);

                View rootView = findViewById(R.id.ll_splash_content);
                rootView.setVisibility(View.VISIBLE);
                rootView.startAnimation(animation);
            }
        }, 500);

        // 読み込み待ち
        waitForSleepAsync();
    }

    @Override
    protected boolean isMasterDataStale() {
        // Always reports master data as not stale for this screen.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timeZoneErrShown = false;
    }

    @Override
    protected void onRestart() {
        timeZoneErrShown = true;
        super.onRestart();
    }

    /**
     * The end of the logo fade is one of the steps apiLatch waits for.
     */
    @Override
    public void onAnimationEnd(Animation anim) {
        // アニメーション表示完了
        countDownWait("アニメーション終了。");
    }

    @Override
    public void onAnimationRepeat(Animation anim) {
    }

    @Override
    public void onAnimationStart(Animation anim) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity comes back to the foreground; the flag starts the
        // loading sequence only once per instance.
        if (loadingStarted) {
            return;
        }
        loadingStarted = true;

        // マスタデータ確認・取得処理
        MasterDataSync.checkVersionThenFetch(this, new JsonResponseHandler(this) {
            @Override
            public void onResponse2(final int statusCode, Object resObj) {
                // Both response paths go through handleJson, which ignores the status code and
                // body and only chooses the next step.
                handleJson(statusCode, (JSONObject) resObj);
            }

            @Override
            public void handleJson(final int statusCode, final JSONObject res) {
                final ToyoRentaApplication app = ToyoRentaApplication.getInstance();
                // With a stored login, the member record is fetched first and connectionCallback
                // calls initializeApp afterwards; without a login, initialization starts right
                // away.
                if (app.hasLoginId()) {
                    // ユーザーの会員情報を取得する
                    String loginId = ToyoRentaPreference.getInstance(G0000_SplashActivity.this).getLoginId();
                    new CustomerApi().getCustomer(loginId, connectionCallback);
                } else {
                    initializeApp();
                }
            }
        }.skipProgress(), communicationErrorListener);

        // initDone becomes true only in awaitAllApis, after both latches have been awaited.
        if (!initDone) {
            // 並列処理終了時のイベントをフック
            waitForApisAsync();
        } else {
            Logger.debug("すでにexecute()は実行したため呼び出さない。");
        }
    }

    /**
     * 各接続処理が完了後の待機処理を減らす。
     *
     * @param message Message
     */
    private void countDownWait(String message) {
        // The count is read before and after countDown so the log shows the change, e.g. "3->2";
        // counting down a latch that is already at zero leaves it at 0.
        long count = apiLatch.getCount();
        apiLatch.countDown();
        Logger.debug("スプラッシュ処理待機数："
                + (count + "->" + apiLatch.getCount())
                + ", message=" + message);
    }

    /**
     * apiLatch 及び deviceLatch が完了するまで待つ処理。
     */
    private void awaitAllApis() {
        try {
            Logger.verbose();
            // Blocks the background thread, not the main thread, until every counted step and the
            // time-zone check are done; both must reach zero, so the order of the two awaits does
            // not change the result.
            apiLatch.await();
            deviceLatch.await();
            Logger.verbose();
        } catch (InterruptedException e) {
            // On interruption the wait ends early, initDone is still set, and onLoadingComplete is
            // still posted.
            Logger.warnWithThrowable("", e);
        }

        initDone = true;
    }

    /**
     * 並列処理（api接続）終了時の画面遷移処理。
     */
    private void waitForApisAsync() {
        // Each call creates its own single-thread executor; shutdown right after submit lets the
        // queued task run to the end and then lets the thread terminate.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                awaitAllApis();
                // Screen changes must run on the main thread, so the follow-up is posted to a
                // Handler on the main looper.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadingComplete();
                    }
                });
            }
        });
        executor.shutdown();
    }

    /**
     * 読み込み待ちを別スレッドで行う。
     */
    private void waitForSleepAsync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                waitForApiConnections();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSleepFinished();
                    }
                });
            }
        });
        executor.shutdown();
    }

    /**
     * マスタ読み込み中なら短いsleepを3回まで繰り返す。
     */
    private void waitForApiConnections() {
        // Polls at most three times, sleeping 1 ms before each check of the loading flag. An early
        // break leaves retryCount above 0; otherwise --retryCount goes 3 to 2 to 1 to 0 and the
        // loop stops after the third check.
        int retryCount = 3;
        int sleep = 1;  // period
        try {
            do {
                Logger.verbose();
                Thread.sleep(sleep);
                Logger.verbose();

                if (!ToyoRentaApplication.getPreference().isLoadingAppMaster()) {
                    // 読み込み処理が終わっているのでループを抜ける。
                    break;
                }

            } while (0 < --retryCount);

            // retryCount is 0 only when all three checks found loading still in progress, and only
            // then is the stored save date cleared.
            if (0 >= retryCount) { // count's over
                // 3回のsleepでも処理が終わらない場合
                ToyoRentaApplication.getPreference().setAppMasterSaveDate(null);
            }
        } catch (InterruptedException e) {
            String msg = "全API接続待ちのsleep処理でエラーが発生しました。";
            Logger.warnWithThrowable(msg, e);
        }
    }

    /**
     * 各種初期化
     * マスタデータ同期・店舗情報同期・端末登録または端末照会
     */
    private void initializeApp() {

        // マスタデータ同期
        MasterDataSync.fetchMasters(this, new JsonResponseHandler(this) {
            @Override
            public void showApiError(String url, Map headers, int statusCode, int viewUI, String responseBody, ApiTask task) {
                super.showApiError(url, headers, statusCode, viewUI, responseBody, task);
                // A master-data API error sets hasError, which later makes startNextScreen show an
                // error dialog instead of moving on.
                hasError = true;
            }
        }.skipProgress(), communicationErrorListener);

        // 店舗情報を取得する
        StoreComponent.fetchAllStores("1", this, null, communicationErrorListener);

        // 端末情報を保存
        DeviceHelper.fetchNotices(this, true, null);

        // 端末照会
        ToyoRentaPreference pref = ToyoRentaApplication.getPreference();
        int applicationId = pref.getApplicationId();
        // -1 means no stored application ID. Registration is started and its step counted down at
        // once, without waiting for the reply, whereas the lookup branch counts down only in its
        // success handler.
        if (-1 == applicationId) {
            Logger.debug("【端末登録】アプリケーションIDが取得できないので端末登録を行います。："
                    + "applicationId=" + applicationId
            );
            // 無い場合は端末登録を行う
            DeviceRegistry.registerDevice(this, null, communicationErrorListener);
            countDownWait("アプリケーションIDが取得できなかったら「端末登録」を行う。");

        } else {
            // 端末照会
            DeviceRegistry.fetchDevice(this, new JsonResponseHandler(this) {
                @Override
                public void onResponse2(final int statusCode, Object resObj) {
                    handleJson(statusCode, (JSONObject) resObj);
                }

                @Override
                public void handleJson(final int statusCode, final JSONObject res) {
                    // If the reply has no data object, jsonData is null and optInt throws. The
                    // catch then shows an error dialog and starts registration instead, and
                    // returns without counting down apiLatch in this handler.
                    super.handleJson(statusCode, res);
                    try {
                        JSONObject jsonData = res.optJSONObject("data");
                        Logger.debug("端末照会成功。："
                                + "applicationId=" + jsonData.optInt("applicationId")
                                + ", pushEnable=" + jsonData.optInt("pushEnable")
                                + ", available=" + jsonData.optInt("available")
                                + ", activeDevice=" + jsonData.optInt("activeDevice"));

                    } catch (Exception e) {
                        String msg = "エラー処理でjsonのパースに失敗しました。：response=" + res;
                        Logger.warnWithThrowable(msg, e);
                        G0000_SplashActivity.this.showErrorDialog(e.getMessage(), res.toString());
                        Logger.debug("【端末登録】アプリケーションIDが取得できないので端末登録を行います。："
                                + "applicationId=" + applicationId
                        );
                        // 無い場合は端末登録を行う
                        DeviceRegistry.registerDevice(G0000_SplashActivity.this, null, communicationErrorListener);
                        return;
                    }

                    // Reached only when the lookup reply was read without an exception.
                    countDownWait("アプリケーションIDが取得でき、端末照会もできた。");
                }
            }.skipProgress(), communicationErrorListener);
        }

        // プッシュの初期設定
        ToyoRentaPreference preference = ToyoRentaApplication.getPreference();
        // On first launch, defaults are stored: push enabled, setHokenSetting 1, and the three
        // child-seat settings 0. The same first-launch flag later sends startNextScreen to the
        // tutorial.
        if (preference.isFirstLaunch()) {
            preference.setPushEnabled(true);
            preference.setHokenSetting(1);
            preference.setChildSeat1Setting(0);
            preference.setChildSeat2Setting(0);
            preference.setChildSeat3Setting(0);
        }
    }

    /**
     * Returns true when a logged-in user has isOneIdLinked or isOneIdTransferred false; without a
     * login it returns false, so linkage is never required.
     */
    private boolean needsOneIdLinkage() {
        final ToyoRentaApplication app = ToyoRentaApplication.getInstance();
        if (app.hasLoginId()) {
            final ToyoRentaApplication tApp = (ToyoRentaApplication) getApplication();
            boolean isTransferred = tApp.getUserData().isOneIdLinked;
            boolean isCarDataTransferred = tApp.getUserData().isOneIdTransferred;
            return (!isTransferred || !isCarDataTransferred);
        }
        // ログインしていないなら連携済とみなす。
        return false;
    }

    /**
     * ロード処理終了後の処理。
     */
    private void onLoadingComplete() {
        Logger.info("待機していたスレッドがすべて完了しました。");

        // A pending decryption-failure flag takes priority: the retry dialog is shown, and moving
        // on waits for onDialogAction.
        if (ToyoRentaApplication.getPreference().isDisplayDecryptionFailureDialog()) {
            showRetryDialog();
        } else {
            startNextScreen();
        }
    }

    /**
     * 読み込み待ちを終えたときに行う。
     */
    private void onSleepFinished() {
        // The sleep wait is one of the apiLatch steps, counted down on the main thread after
        // waitForApiConnections returns.
        countDownWait("全API接続待ちのsleep処理終了。");
    }

    /**
     * ダイアログの表示
     */
    private void showRetryDialog() {
        // The decryption-failure flag is cleared as soon as the dialog is built, so a later
        // onLoadingComplete goes straight to startNextScreen.
        BaseDialogFragment dialogFragment = BaseDialog.newInstance();

        // フラグを落としておく
        ToyoRentaApplication.getPreference().setDisplayDecryptionFailureDialog(false);

        dialogFragment.setClickListener(new BaseDialogFragment.ClickListener() {
            @Override
            public void onClick(View view) {
                TextView tvCustomMessage = (TextView) view.findViewById(R.id.tv_custom_message);
                tvCustomMessage.setVisibility(View.GONE);

                TextView tvDialogMessage = (TextView) view.findViewById(R.id.tv_dialog_message);
                tvDialogMessage.setText(2131951747);
            }
        });

        dialogFragment.setSelectionListener(new BaseDialogFragment.SelectionListener() {
            @Override
            public void onSelected(BaseDialogFragment dialog, int buttonId) {
                // Any button sets retryAfterDialog, which onDialogAction consumes to call
                // startNextScreen once.
                retryAfterDialog = true;
            }
        });

        dialogFragment.show(getSupportFragmentManager(), ApiErrorDialog.class.getName());
    }

    /**
     * 初期処理終了後、エラーが起きていなければ画面遷移する。
     */
    private void startNextScreen() {

        // hasError is set only by the master-data error handler in initializeApp.
        if (hasError) {
            String msg = "処理中にエラーが発生しているので処理を終了します。";
            Logger.error(msg);
            showErrorDialog(msg, null);
            return;
        }

        Intent intent = new Intent();
        // First launch always ends at the tutorial, before any push target or linkage check.
        if (ToyoRentaApplication.getPreference().isFirstLaunch()) {
            Logger.debug("チュートリアルを表示します。");
            intent.setClass(ToyoRentaApplication.getContext(), G0020_TutorialActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // Push targets are used only when no linkage is needed; otherwise control falls through to
        // the reservation check.
        if (!needsOneIdLinkage()) {
            String notificationTarget = null;
            Class<?> nextClass = null;
            int selectedTabIndex = -1;
            try {
                if (getIntent() != null && getIntent().getExtras() != null) {
                    // The extras are scanned for a "target" key, and each key is logged until it
                    // is found; a value that is not a String reads as null.
                    for (String key : getIntent().getExtras().keySet()) {
                        String value = getIntent().getExtras().getString(key);
                        Logger.debug("【Firebase Message data payload】"
                                + "key=" + key
                                + ", value=" + value);
                        if ("target".equals(key)) {
                            notificationTarget = value;
                            break;
                        }
                    }

                    // target が無ければ遷移先は決めない
                    if (notificationTarget == null) {
                        // 何もしない
                    } else if (notificationTarget.equals("1")) {
                        // Uses the same code table as the notification service: "1" opens the
                        // reserve screen, "1-1", "1-2" and "1-3" select tabs 1, 2 and 0, and "2",
                        // "3" and "4" open the my-page, use and news screens. Unknown codes leave
                        // nextClass null.
                        nextClass = G2000_ReserveActivity.class;
                    } else if (notificationTarget.equals("1-1")) {
                        nextClass = G2000_ReserveActivity.class;
                        selectedTabIndex = 1;
                    } else if (notificationTarget.equals("1-2")) {
                        nextClass = G2000_ReserveActivity.class;
                        selectedTabIndex = 2;
                    } else if (notificationTarget.equals("1-3")) {
                        nextClass = G2000_ReserveActivity.class;
                        selectedTabIndex = 0;
                    } else if (notificationTarget.equals("2")) {
                        nextClass = G1000_MyPageActivity.class;
                    } else if (notificationTarget.equals("3")) {
                        nextClass = G3000_UseActivity.class;
                    } else if (notificationTarget.equals("4")) {
                        nextClass = G4000_NewsActivity.class;
                    }
                }

            } catch (Exception e) {
                Logger.debug("error:" + e);
            }

            // With no usable target the method falls through to loadReserveStatus, the same as
            // when linkage is needed.
            if (nextClass != null) {
                if (selectedTabIndex >= 0) {
                    intent.putExtra("TARGET_PAGE ", selectedTabIndex);
                }
                intent.setClass(ToyoRentaApplication.getContext(), nextClass);
                startActivity(intent);
                try {
                    finish();
                } catch (Exception e) {
                    Logger.debug("error:" + e);
                }
                return;
            }
        }

        Logger.debug("予約の存在チェックを行います。");
        loadReserveStatus();
    }

    @Override
    public void onDialogAction(DialogInterface dialog, androidx.fragment.app.DialogFragment fragment) {
        super.onDialogAction(dialog, fragment);
        // In the shown code only showRetryDialog sets the flag, so other dialogs handled by the
        // base class do not trigger navigation; clearing it first makes the transition run once.
        if (retryAfterDialog) {
            retryAfterDialog = false;
            startNextScreen();
        }
    }

    /**
     * 各接続処理が完了したときの処理。
     */
    private BaseErrorCallback communicationErrorListener = new BaseErrorCallback() {
        @Override
        public void onDialogClick(BaseDialogFragment dialogFragment, int buttonType) {
            Logger.debug("通信エラー時のダイアログOKボタンが押されました。：dialogFragment"
                    + dialogFragment
                    + ", buttonIndex=" + buttonType);
            // Acknowledging a communication-error dialog closes the splash screen without
            // continuing the launch.
            G0000_SplashActivity.this.finish();
        }

        @Override
        public void onFailure(int what, final String target) {
            super.onFailure(what, target);
            // A report for one of the listed URLs with status HTTP_OK counts as a finished step;
            // any other status or URL leaves apiLatch unchanged.
            if (API_URLS.contains(target)) {
                if (what == HttpURLConnection.HTTP_OK) {
                    countDownWait(target);
                }
            }
        }
    };

    /**
     * 会員情報取得後の処理。
     */
    JsonResponseHandler connectionCallback = new JsonResponseHandler(this) {

        @Override
        public void onResponse2(int what, final Object testObj) {
            handleJson(what, (JSONObject) testObj);
        }

        @Override
        public void handleJson(final int what, final JSONObject testObj) {
            final CustomerApi api = new CustomerApi();
            // The member data in the response is applied first, so initializeApp runs only after
            // that data is in place.
            api.applyCustomerData(G0000_SplashActivity.this.getSupportFragmentManager(), testObj);
            initializeApp();
        }
    }.skipProgress();

}
