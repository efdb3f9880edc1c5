/*
 * Acts as the shared base for the app's screens. It wires the bottom menu, shows the error,
 * update, time-zone and review dialogs, and sends every started activity through one override that
 * picks a transition animation by target class name. onActivityResult turns a child's result code
 * into setResult and finish calls that can close a chain of screens, and protected flags let a
 * subclass stop that chain for some codes. onRestart and onResume react to a return from
 * background: they check the time zone and the age of cached master data, and show dialogs queued
 * on the application object. loadReserveStatus fetches reservations and decides which screens to
 * stack next.
 */
package app.base;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import callback.ResultCallback;
import app.dialog.ApiErrorDialog;
import app.dialog.BaseDialog;
import app.dialog.SingleButtonDialog;
import app.util.AppUtils;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.ReserveDataQuery;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.ui.activities.G0000_SplashActivity;
import jp.co.melneren.rent.app.android.ui.activities.G1000_MyPageActivity;
import jp.co.melneren.rent.app.android.ui.activities.G1050_MyPageActivity;
import jp.co.melneren.rent.app.android.ui.activities.G2000_ReserveActivity;
import jp.co.melneren.rent.app.android.ui.activities.G2001_SystemMaintenanceActivity;
import jp.co.melneren.rent.app.android.ui.activities.G2900_ReserveConfirmActivity;
import jp.co.melneren.rent.app.android.ui.activities.G3000_UseActivity;
import jp.co.melneren.rent.app.android.ui.activities.G4000_NewsActivity;
import jp.co.melneren.rent.app.android.ui.activities.G6001_LinkingIdLoginAgainActivity;
import jp.co.melneren.rent.app.android.ui.activities.G6010_LinkingIdOneIdAuthorizationActivity;
import jp.co.melneren.rent.app.android.ui.activities.G9000_MenuActivity;
import jp.co.melneren.rent.app.android.ui.activities.G9100_LoginActivity;
import jp.co.melneren.rent.app.android.ui.activities.LinkingIdControlActivity;
import ui.dialog.DialogCallback;

public abstract class BaseActivity extends AppCompatActivity implements DialogCallback {
    /**
     * Assigned in onCreate, so it stays null for any subclass code that runs before
     * super.onCreate.
     */
    protected FirebaseAnalytics analytics;

    // onResultでfinishしたくない場合
    protected boolean skipFinishOnResult = false;
    /**
     * Read only for result code 998, together with holdResult; if either is true, this screen
     * keeps the result to itself and stays open.
     */
    protected boolean keepOpenOnResult = false;
    /**
     * Has no effect outside the 998 branch of onActivityResult.
     */
    protected boolean holdResult = false;
    /**
     * Read only for result code 997; when true, that code is neither passed to this screen's
     * caller nor does this screen finish.
     */
    protected boolean blockResultOnly = false;
    /**
     * Suppresses the time-zone dialog in onRestart when true; nothing in this class sets it, so
     * subclasses decide when it changes.
     */
    protected boolean timeZoneErrShown = false;

    /**
     * Optional second receiver for dialog lifecycle events; while it is null, those events are
     * only logged.
     */
    private DialogCallback dialogCallback;

    // ボトムメニュー遷移イベント - クリック時に画面遷移
    // 予約
    protected View.OnClickListener reserveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This goes through this class's startActivity override, which finds G2000 in its
            // no-animation list.
            Intent intent = new Intent(view.getContext(), G2000_ReserveActivity.class);
            startActivity(intent);
            // Finishing right after starting makes the tab replace the current screen instead of
            // stacking another one on it.
            finish();
        }
    };
    // 利用
    protected View.OnClickListener useClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), G3000_UseActivity.class);
            startActivity(intent);
            finish();
        }
    };
    // ニュース
    protected View.OnClickListener newsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), G4000_NewsActivity.class);
            startActivity(intent);
            finish();
        }
    };
    // マイボタン
    protected View.OnClickListener myPageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Logged-in users go to G1000 and others to G1050; both paths finish this screen.
            if (((ToyoRentaApplication)getApplication()).hasLoginId()) {
                Intent intent = new Intent(view.getContext(), G1000_MyPageActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(view.getContext(), G1050_MyPageActivity.class);
                startActivity(intent);
                finish();
            }
        }
    };

    /**
     * エラーダイアログを表示する
     * @param errorType 種別
     * @param errMsg メッセージ
     */
    public void showErrorDialog(final String errorType, final String errMsg) {
        // Logs the concrete subclass name so the warning shows which screen raised it.
        Logger.warn("エラーが発生しました。：activity=" + this.getClass().getName());
        // Each call builds a new fragment from the given type and message and shows it under the
        // ApiErrorDialog class name as its tag.
        DialogFragment dialogFragment = ApiErrorDialog.newErrorInstance(errorType, errMsg);
        // ダイアログを表示する
        dialogFragment.show(getSupportFragmentManager(), ApiErrorDialog.class.getName());
    }

    /**
     * 通信エラーダイアログ表示
     */
    protected void showConnectionErrorDialog() {
        // The listener receives the dialog's view and uses it to hide the title and put
        // msg_G5001_50 in the body.
        BaseDialogFragment dialogFragment = BaseDialog.newInstance();
        dialogFragment.setClickListener(new BaseDialogFragment.ClickListener() {
            @Override
            public void onClick(final View v) {
                TextView titleText = v.findViewById(R.id.dialogTitle);
                TextView bodyText = v.findViewById(R.id.dialogBody);
                titleText.setVisibility(View.GONE);
                bodyText.setText(R.string.msg_G5001_50);
            }
        });
        // ダイアログを表示する
        dialogFragment.show(getSupportFragmentManager(), ApiErrorDialog.class.getName());
    }

    /**
     * タイムゾーンエラーダイアログ表示
     */
    protected void showTimeZoneErrorDialog() {
        // The fixed tag lets the fragment manager find a copy that is already showing, so repeated
        // onRestart calls add at most one time-zone dialog at a time.
        final String dialogName = "showTimeZoneErrDialog";
        if (getSupportFragmentManager().findFragmentByTag(dialogName) == null) {
            BaseDialogFragment dialogFragment = new BaseDialog();
            dialogFragment.setClickListener(new BaseDialogFragment.ClickListener() {
                @Override
                public void onClick(final View v) {
                    TextView titleText = v.findViewById(R.id.dialogTitle);
                    TextView bodyText = v.findViewById(R.id.dialogBody);
                    titleText.setVisibility(View.GONE);
                    // The body text is the only difference from the connection dialog; the title
                    // is hidden in both.
                    bodyText.setText(R.string.msg_G5001_80);
                }
            });

            // ダイアログを表示する
            dialogFragment.show(getSupportFragmentManager(), dialogName);
        }
    }

    /**
     * アップデートダイアログ表示
     * @param actionRun ボタン押下時のアクション
     * @param msgBody メッセージ
     */
    public void showUpdateDialog(final Runnable actionRun, final String msgBody) {
        Logger.warn("アップデートダイアログを表示します。：activity=" + this.getClass().getName());
        // Title and message are set as fields before show, so they are in place when the dialog
        // builds its view.
        SingleButtonDialog singleButtonDialog = new SingleButtonDialog();

        singleButtonDialog.title = getString(R.string.dialog_store_update_title);
        singleButtonDialog.message = msgBody;
        singleButtonDialog.buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ボタンがクリックされたときにアクションを実行
                actionRun.run();
                // The caller's action runs before dismiss, so anything it does happens while the
                // dialog is still attached.
                singleButtonDialog.dismiss();
            }
        };
        singleButtonDialog.show(getSupportFragmentManager(), "showUpdateDialog");
    }

    /**
     * 画面遷移アクティビティ
     */
    public void startActivityWithTransition(Intent intent, boolean screenAnimationNone) {
        // A finishing screen starts nothing, so late calls from callbacks cannot open screens
        // after this one has closed.
        if (isFinishing()) {
            return;
        }
        // Calls super directly because this class's startActivity override calls back into this
        // method; calling the override here would recurse without end.
        super.startActivity(intent);
        // overridePendingTransition has to follow the start call to apply to it, and it runs only
        // when screenAnimationNone is false.
        if (!screenAnimationNone) {
            // 画面遷移アニメーションを設定
            overridePendingTransition(R.anim.animation_forward_from_right, R.anim.animation_left_from_center);
        }
    }

    /**
     * 画面遷移アクティビティ(戻り値有)
     */
    public void startActivityForResultWithTransition(Intent intent, int requestCode, boolean screenAnimationNone) {
        if (isFinishing()) {
            return;
        }
        // Uses super for the same reason as startActivityWithTransition; the requestCode extra was
        // already added by the startActivityForResult override.
        super.startActivityForResult(intent, requestCode);
        if (!screenAnimationNone) {
            // 画面遷移アニメーションを設定
            overridePendingTransition(R.anim.animation_forward_from_right, R.anim.animation_left_from_center);
        }
    }

    /**
     * 【ダイアログライフサイクル】ダイアログが非表示となりました。
     */
    @Override
    public void onDialogAction(final DialogInterface dialogInterface, final DialogFragment dialogFragment) {
        Logger.debug("【ダイアログライフサイクル】ダイアログが非表示となりました。：dialogInterface=" + dialogInterface + ", dialogFragment=" + dialogFragment);
        // The event is forwarded only when a receiver was registered through setDialogCallback.
        if (dialogCallback != null) {
            dialogCallback.onDialogAction(dialogInterface, dialogFragment);
        }
    }

    /**
     * 【ダイアログライフサイクル】ダイアログが表示されました
     */
    @Override
    public void onDialogEvent(DialogFragment dialogFragment) {
        Logger.debug("【ダイアログライフサイクル】ダイアログが表示されました。：dialogFragment=" + dialogFragment);
        // Same forwarding rule as onDialogAction: it is logged either way and passed on only to a
        // registered receiver.
        if (dialogCallback != null) {
            dialogCallback.onDialogEvent(dialogFragment);
        }
    }

    /**
     * アクティビティ結果反映
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The lifecycle callbacks hear about every result, whatever its code, before any branch
        // below can finish this screen.
        ToyoRentaApplication.getInstance().activityLifecycleCallbacks.onResultReceived(this);

        // Each listed code decides whether this screen passes the code to its own caller and
        // finishes; unlisted codes are ignored. A parent that is also a BaseActivity runs this
        // same method on a forwarded code, so one result can close a whole chain of screens.
        if (10003 == resultCode) {
            // Code 10003 is acted on only with request code 399. The splash screen restarts itself
            // in a new, cleared task; any other screen replaces the task with G2000.
            if (399 == requestCode) {
                if (this instanceof G0000_SplashActivity) {
                    Intent splashIntent = new Intent(this, G0000_SplashActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every screen in the task, so the
                    // fresh splash becomes the only one.
                    splashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    this.startActivity(splashIntent);
                    finish();
                } else {
                    // スプラッシュ以外の場合はG2000へ遷移
                    Intent intent = new Intent(this, G2000_ReserveActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    this.startActivity(intent);
                    // OneID未連携の場合、連携画面へ遷移させる
                    if (!((ToyoRentaApplication)getApplication()).getUserData().isOneIdLinked) {
                        this.startActivity(
                                LinkingIdControlActivity.createIntent(
                                        ToyoRentaApplication.getContext(),
                                        LinkingIdControlActivity.LinkingStartType.LeadLinkingOneId,
                                        true, 2)
                        );
                    }
                    finish();
                }
            }
        } else if (995 == resultCode) {
            // For 995, data is treated as an intent to open. A ResultForwardActivity hands it to
            // its own caller, and any other screen starts it itself, so the intent travels up the
            // chain until a non-forwarding screen opens it.
            if (this instanceof ResultForwardActivity) {
                setResult(resultCode, data);
                finish();
            } else {
                startActivity(data);
                finish();
            }
        } else if (996 == resultCode) {
            // 996 closes every screen in the chain; G9000 finishes without passing the code on, so
            // the chain stops at the menu.
            if (!(this instanceof G9000_MenuActivity)) {
                setResult(resultCode);
            }
            finish();
        } else if (997 == resultCode) {
            if (!blockResultOnly) {
                // Passes both the code and the data intent up, so the same 997 handling repeats in
                // this screen's caller.
                setResult(resultCode, data);
                finish();
            }
        } else if (998 == resultCode) {
            // Example: a subclass that sets holdResult true stays open on 998 even while
            // keepOpenOnResult is false.
            if (!keepOpenOnResult && !holdResult) {
                setResult(resultCode, data);
                finish();
            }
        } else if (999 == resultCode) {
            // 999 and 1000 are both gated by skipFinishOnResult; 999 forwards the data intent,
            // while 1000 forwards only the code.
            if (!skipFinishOnResult) {
                setResult(resultCode, data);
                finish();
            }
        } else if (1000 == resultCode) {
            if (!skipFinishOnResult) {
                setResult(resultCode);
                finish();
            }
        }
    }

    /**
     * @param savedInstanceState アクティビティが再開時のデータ
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("【▼▼▼通信タイミングのトレース▼▼▼】Activity#onCreate(Bundle savedInstanceState)：class=" + getClass());
        // Every subclass gets its analytics instance here, once per creation of the activity.
        analytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * バックグラウンドからの復帰時に、タイムゾーン判定とマスタ再取得判定を行う
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // バックグラウンドからの復帰状態
        boolean detectIsReturnFromBackgroundForOnlyOnRestartBackgroundFlag = ToyoRentaApplication.activityLifecycleCallbacks.isReturnFromBackground();
        Logger.debug("【マスタ再取得】バックグラウンドからの復帰状態：isReturnFromBackgroundForOnlyOnRestart=" + detectIsReturnFromBackgroundForOnlyOnRestartBackgroundFlag);
        // OneID認証画面では復帰として扱わない
        if (this instanceof G6010_LinkingIdOneIdAuthorizationActivity) {
            detectIsReturnFromBackgroundForOnlyOnRestartBackgroundFlag = false;
        }

        // フォアグラウンド復帰時に日本のタイムゾーンでない場合はエラーダイアログを表示
        if (!isJapanTimeZone() && detectIsReturnFromBackgroundForOnlyOnRestartBackgroundFlag && !timeZoneErrShown) {
            showTimeZoneErrorDialog();
        }

        // マスタ再取得が必要な場合はスプラッシュへ遷移
        if (isMasterDataStale() && detectIsReturnFromBackgroundForOnlyOnRestartBackgroundFlag && !(this instanceof G2001_SystemMaintenanceActivity) && !(this instanceof G9100_LoginActivity)) {
            Logger.debug("【マスタ再取得】マスタ再取得の必要があります。");
            // The class is set against the application context, and the intent then passes through
            // this class's startActivity override, which slides it in because the splash is not in
            // the no-animation list.
            Intent splashIntent = new Intent();
            splashIntent.setClass(ToyoRentaApplication.getContext(), G0000_SplashActivity.class);
            startActivity(splashIntent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Dialogs stay queued on the application while the app is in background or on the splash
        // screen, and they are drained on the next resume that qualifies; each one is shown with
        // the tag it already carries.
        if (shouldShowLoginDialog()) {
            // 待機中のダイアログをすべて表示する
            while (ToyoRentaApplication.getInstance().hasWaitingItems()) {
                // 表示するダイアログを取得する
                BaseDialogFragment waitDialog = ToyoRentaApplication.getInstance().takeFromWaitQueue();
                // 画面にダイアログを表示する
                waitDialog.show(getSupportFragmentManager(), waitDialog.getTag());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug("【▲▲▲通信タイミングのトレース▲▲▲】Activity#onStart()：class=" + getClass());
    }

    /**
     * 待機中のダイアログの表示対象か判定する(フォアグラウンドかつスプラッシュ画面以外)
     * @return true:ダイアログ表示対象
     */
    public boolean shouldShowLoginDialog() {
        // Returns true only when the app is in the foreground and this is not the splash screen;
        // the three branches differ only in their log lines.
        boolean isShouldShow = false;
        // forground状態をチェック
        if (ToyoRentaApplication.isInForeground()) {
            // スプラッシュ画面は除外する
            if (!(this instanceof G0000_SplashActivity)) {
                Logger.info("ダイアログ表示対象。");
                isShouldShow = true;
            } else {
                Logger.info("ダイアログ表示対象ではない。");
            }
        } else {
            Logger.info("ダイアログ表示対象ではない。");
        }
        return isShouldShow;
    }

    /**
     * パーミッションリクエスト
     */
    protected void requestLocationPermission() {
        // 位置情報の取得権限を保持しているか判断する
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // 位置情報に対する権限リクエストをOSへ行う
            ActivityCompat
                .requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION },
                        1000);
        }
    }

    /**
     * リクエストコードの取得
     * @return リクエストコード
     */
    public int getRequestCode() {
        // Reads the extra that the startActivityForResult override adds to the child's intent; -1
        // means this screen was started without a request code.
        return getIntent().getIntExtra("requestCode", -1);
    }

    /**
     * 予約状況を取得し、遷移先の画面を決定する
     */
    protected void loadReserveStatus() {
        // The two boolean arguments are passed to fetchReservations as they stand, and the result
        // comes back as an untyped Object.
        ReserveDataQuery.fetchReservations(this, true, true, new ResultCallback() {
            @Override
            public void onResult(int requestCode, Object result) {
                // A result that is not a List throws ClassCastException here, before any screen is
                // started.
                List<ReserveDatas> reserveDatas = (List<ReserveDatas>) result;
                onResultList(requestCode, reserveDatas);
            }

            // Screens are started in order, so the last one started ends up on top: G2000 or G3000
            // first, then possibly the confirm screen, and then this screen finishes.
            public void onResultList(final int requestCode, final List<ReserveDatas> reserveDatas) {
                // スプラッシュ画面である場合
                if (BaseActivity.this instanceof G0000_SplashActivity) {
                    // Alarms for all reservations are registered only when this runs on the splash
                    // screen.
                    AppUtils.registerAllReserveAlarms();
                }
                // 利用中表示対象の予約がある場合は利用へ、ない場合は予約へ遷移
                Intent intent = new Intent();
                // 一応ログインしているかチェック
                if (ToyoRentaApplication.getInstance().hasLoginId()) {
                    // OneID連携済みでない場合は連携画面を表示する
                    boolean isOneIdLinked = ((ToyoRentaApplication)getApplication()).getUserData().isOneIdLinked;
                    // 連携先idの有効性
                    boolean isOneIdValid = ((ToyoRentaApplication)getApplication()).getUserData().isOneIdTransferred;
                    // An unlinked user gets G2000 with the linking screen above it and nothing
                    // more; the reservation list and the saved draft are not examined on this
                    // path.
                    if (!isOneIdLinked) {
                        // G2000に移動する
                        intent.setClass(ToyoRentaApplication.getContext(), G2000_ReserveActivity.class);
                        startActivity(intent);
                        startActivity(LinkingIdControlActivity.createIntent(ToyoRentaApplication.getContext(), LinkingIdControlActivity.LinkingStartType.LeadLinkingOneId, false, 1));
                        finish();
                        return;
                    }
                    // 連携済みの場合でも有効性がない場合
                    if (!isOneIdValid) {
                        // G2000に移動する
                        intent.setClass(ToyoRentaApplication.getContext(), G2000_ReserveActivity.class);
                        // A user who is linked but has isOneIdTransferred false gets G2000 with
                        // the re-login screen above it, and the method returns early in the same
                        // way.
                        startActivity(intent);
                        // 連携IDを再ログインさせる
                        startActivity(new Intent(ToyoRentaApplication.getContext(), G6001_LinkingIdLoginAgainActivity.class));
                        finish();
                        return;
                    }
                }
                // Logged-out users and linked, valid users reach this point; the login check only
                // adds the two early exits above.
                boolean moveUse = false;
                // A null list counts as having no reservations and leads to G2000. Example: with
                // three reservations where only the second reports isUseDisplayedData true, the
                // loop stops at the second and G3000 is started.
                if (reserveDatas != null) {
                    for (ReserveDatas reserveData : reserveDatas) {
                        if (reserveData.isUseDisplayedData()) {
                            moveUse = true;
                            break;
                        }
                    }
                }
                if (moveUse) {
                    intent.setClass(ToyoRentaApplication.getContext(), G3000_UseActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(ToyoRentaApplication.getContext(), G2000_ReserveActivity.class);
                    startActivity(intent);
                }

                // 作成途中の予約データがある場合は予約確認画面へ遷移
                String approveMsg = "makingReserveData";
                // Preference key for a flag that, while true, blocks any return to a saved draft.
                String activityMsg = "makingReserveDataActivity";
                final ToyoRentaPreference toyoRentaPreference = ToyoRentaApplication.getPreference();
                String makingReserveData = toyoRentaPreference.getConfigValue(approveMsg);
                Intent resultIntent = new Intent();
                // A draft is considered only when a non-empty JSON string is saved and the
                // makingReserveDataActivity flag is false.
                if (!TextUtils.isEmpty(makingReserveData) && !toyoRentaPreference.getBooleanValue(activityMsg)) {
                    try {
                        // Any exception from parsing or from the checks below clears the saved
                        // draft, so a bad draft is dropped instead of failing again on every
                        // start.
                        ReserveDatas reserveDataTmp = new Gson().fromJson(makingReserveData, ReserveDatas.class);
                        //モデルクラスチェックのためにアプリケーションクラスのreserveDataにセット
                        ToyoRentaApplication.getInstance().setReserveDatas(reserveDataTmp);
                        //モデルクラスを置換する（置換できなかった場合は保存データを削除する）
                        if (reserveDataTmp.replaceRevisedClassesAndCars()) {
                            // The flag is read again here. The confirm screen opens with
                            // isComeBack true above the G2000 or G3000 screen only when the
                            // draft's start time is still ahead and isValidTemporaryReserveData
                            // passes.
                            if (reserveDataTmp.isBeforeStartDateTime() && reserveDataTmp.isValidTemporaryReserveData() && !toyoRentaPreference.getBooleanValue(activityMsg)) {
                                resultIntent.setClass(ToyoRentaApplication.getContext(), G2900_ReserveConfirmActivity.class);
                                resultIntent.putExtra("isComeBack", true);
                                startActivity(resultIntent);
                            } else {
                                // A draft that can no longer be used is cleared, so it is not
                                // offered again on the next start.
                                toyoRentaPreference.setConfigValue(null, approveMsg);
                            }
                        } else {
                            // Clears the draft when replaceRevisedClassesAndCars returns false.
                            toyoRentaPreference.setConfigValue(null, approveMsg);
                        }
                    } catch (Exception e) {
                        toyoRentaPreference.setConfigValue(null, approveMsg);
                    }
                }

                // finish is wrapped so that a failure at this last step is only logged and the
                // screens already started stay in place.
                try {
                    finish();
                } catch (Exception e) {
                    Logger.debug("error:" + e);
                }
            }
        });
    }

    /**
     * 遷移先に応じて画面遷移アニメーションを切り替えて起動する。
     */
    @Override
    public void startActivity(final Intent intent) {
        // Returns without starting anything once this screen is finishing, for example after
        // onActivityResult has already called finish.
        if (isFinishing()) {
            return;
        }
        // Intents without an explicit component, such as the market intent from the review dialog,
        // skip the animation table and go straight to the platform.
        if (intent.getComponent() != null && intent.getComponent().getClassName() != null) {

            // Targets are matched by their full class name string, so an activity whose name is
            // not listed falls into default and gets the slide animation.
            switch (intent.getComponent().getClassName()) {
                // アニメーションオフ設定
                case "jp.co.melneren.rent.app.android.ui.activities.G1000_MyPageActivity":
                case "jp.co.melneren.rent.app.android.ui.activities.G2001_SystemMaintenanceActivity":
                case "jp.co.melneren.rent.app.android.ui.activities.G1050_MyPageActivity":
                case "jp.co.melneren.rent.app.android.ui.activities.G2910_LoginActivity":
                case "jp.co.melneren.rent.app.android.ui.activities.G5000_NoticeActivity":
                case "jp.co.melneren.rent.app.android.ui.activities.G4000_NewsActivity":
                case "jp.co.melneren.rent.app.android.ui.activities.G2930_RegisterEasyCheckinActivity":
                case "jp.co.melneren.rent.app.android.ui.activities.G2010_Calendar":
                case "jp.co.melneren.rent.app.android.ui.activities.G9000_MenuActivity":
                case "jp.co.melneren.rent.app.android.ui.activities.G3000_UseActivity":
                case "jp.co.melneren.rent.app.android.ui.activities.G2020_SelectStore":
                case "jp.co.melneren.rent.app.android.ui.activities.G2000_ReserveActivity":
                    // Screens in this list open with no transition animation.
                    startActivityWithTransition(intent, true);
                    break;
                default:
                    startActivityWithTransition(intent, false);
                    break;
            }
        } else {
            super.startActivity(intent);
        }
    }

    /**
     * リクエストコードを付与し、遷移先に応じて画面遷移アニメーションを切り替えて起動する。
     */
    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        if (isFinishing()) {
            return;
        }
        // The request code is stored in the child's intent so the child can read it with
        // getRequestCode; this happens even for intents without a component.
        intent.putExtra("requestCode", requestCode);
        if (intent.getComponent() != null && intent.getComponent().getClassName() != null) {

            switch (intent.getComponent().getClassName()) {
                // アニメーションオフ設定
                case "jp.co.melneren.rent.app.android.ui.activities.G1000_MyPageActivity":
                case "jp.co.melneren.rent.app.android.ui.activities.G2001_SystemMaintenanceActivity":
                case "jp.co.melneren.rent.app.android.ui.activities.G1050_MyPageActivity":
                case "jp.co.melneren.rent.app.android.ui.activities.G2910_LoginActivity":
                case "jp.co.melneren.rent.app.android.ui.activities.G5000_NoticeActivity":
                case "jp.co.melneren.rent.app.android.ui.activities.G4000_NewsActivity":
                case "jp.co.melneren.rent.app.android.ui.activities.G2930_RegisterEasyCheckinActivity":
                case "jp.co.melneren.rent.app.android.ui.activities.G2010_Calendar":
                case "jp.co.melneren.rent.app.android.ui.activities.G9000_MenuActivity":
                case "jp.co.melneren.rent.app.android.ui.activities.G3000_UseActivity":
                case "jp.co.melneren.rent.app.android.ui.activities.G2020_SelectStore":
                case "jp.co.melneren.rent.app.android.ui.activities.G2000_ReserveActivity":
                    startActivityForResultWithTransition(intent, requestCode, true);
                    break;
                default:
                    startActivityForResultWithTransition(intent, requestCode, false);
                    break;
            }
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 現在の画面名を取得する。
     * オーバーライドして表記を変更可能。
     * @return 画面名
     */
    protected String getActivityName() {
        // setupBottomMenu compares this value with activity class names, so an override that
        // returns some other string stops the current tab from being highlighted.
        return getClass().getName();
    }

    /**
     * 端末のGPS有効無効を取得する
     * 有効の場合、true(ON)を返却する
     * @return GPS有効状態
     */
    protected boolean isGpsEnabled() {
        // GPS情報チェック
        Logger.debug("端末のGPS情報チェックします。");
        LocationManager mLocationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
        // isLocationEnabled reports the device's overall location setting rather than the state of
        // the GPS provider alone.
        return mLocationManager.isLocationEnabled();
    }

    /**
     * 端末のタイムゾーンが日本時区かチェック
     * 日本時区(Asia/Tokyo)の場合、true(ON)を返却する
     * @return 日本時区か否か
     */
    protected boolean isJapanTimeZone() {
        String defID = TimeZone.getDefault().getID();
        String myID = "Asia/Tokyo";
        // The IDs must match exactly: a zone with the same offset but another ID, such as
        // Asia/Seoul, returns false.
        return myID.equals(defID);
    }

    /**
     * マスタデータの有効期限判定
     * @return 有効期限切れの場合true
     */
    protected boolean isMasterDataStale() {
        final ToyoRentaPreference toyoRentaPreference = ToyoRentaApplication.getPreference();
        // マスタ保存時間
        Date lastCacheDate = toyoRentaPreference.getAppMasterSaveDate();
        // 本日
        Date today = new Date();
        // The data is stale when no save time is stored or when 60 minutes have passed since the
        // save.
        boolean masterDataStale = true;
        // 保存前の場合もマスタ再取得
        if (lastCacheDate == null) {
            masterDataStale = true;
        } else {
            // キャッシュの有効期限
            Date chacheUp = AppUtils.addMinutes(lastCacheDate, 60);
            // キャッシュの有効期限切れ
            if (chacheUp.getTime() <= today.getTime()) {
                masterDataStale = true;
            } else { // キャッシュ有効
                masterDataStale = false;
            }
        }
        return masterDataStale;
    }

    /**
     * Dialog用コールバック設定
     * @param dialogCallback コールバック
     */
    public void setDialogCallback(DialogCallback dialogCallback) {
        // Replaces any receiver set earlier; passing null stops the forwarding.
        this.dialogCallback = dialogCallback;
    }

    /**
     * ボトムバーのイベント設定
     */
    protected void setupBottomMenu() {
        // 現在のアクティビティ確認
        String nowActivityName = getActivityName();

        // ボトムメニューを表示している画面のみイベントセット
        View bottomMenu = findViewById(R.id.bottomMainMenu);
        // Screens without a bottomMainMenu view get no listeners; when the view exists, all four
        // items are looked up and used without null checks.
        if (bottomMenu != null) {
            // 予約
            LinearLayout reserveMenu = bottomMenu.findViewById(R.id.menu_reserve);
            reserveMenu.setOnClickListener(reserveClickListener);
            // The item for the current screen is disabled so tapping it does nothing, kept fully
            // opaque, and its icon and label are tinted menu_icon_ttr_red; this method never
            // changes the other items' look.
            if (G2000_ReserveActivity.class.getName().equals(nowActivityName)) {
                reserveMenu.setEnabled(false);
                reserveMenu.setAlpha(1.0f);
                // 色を変更
                for (int i = 0; i < reserveMenu.getChildCount(); i++) {
                    if (reserveMenu.getChildAt(i) instanceof ImageView) {
                        ((ImageView)reserveMenu.getChildAt(i))
                                .setColorFilter(ContextCompat.getColor(ToyoRentaApplication.getContext(),
                                        R.color.menu_icon_ttr_red));
                    } else if (reserveMenu.getChildAt(i) instanceof TextView) {
                        ((TextView)reserveMenu.getChildAt(i))
                                .setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(),
                                        R.color.menu_icon_ttr_red));
                    }
                }
            }

            // 利用
            LinearLayout useMenu = bottomMenu.findViewById(R.id.menu_use);
            useMenu.setOnClickListener(useClickListener);
            // Same highlighting rule as the reserve item, applied when the current screen is
            // G3000.
            if (G3000_UseActivity.class.getName().equals(nowActivityName)) {
                useMenu.setEnabled(false);
                useMenu.setAlpha(1.0f);
                // 色を変更
                for (int i = 0; i < useMenu.getChildCount(); i++) {
                    if (useMenu.getChildAt(i) instanceof ImageView) {
                        ((ImageView)useMenu.getChildAt(i))
                                .setColorFilter(ContextCompat.getColor(ToyoRentaApplication.getContext(),
                                        R.color.menu_icon_ttr_red));
                    } else if (useMenu.getChildAt(i) instanceof TextView) {
                        ((TextView)useMenu.getChildAt(i))
                                .setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(),
                                        R.color.menu_icon_ttr_red));
                    }
                }
            }

            // ニュース
            LinearLayout newsMenu = bottomMenu.findViewById(R.id.menu_news);
            newsMenu.setOnClickListener(newsClickListener);
            // Same highlighting rule, applied when the current screen is G4000.
            if (G4000_NewsActivity.class.getName().equals(nowActivityName)) {
                newsMenu.setEnabled(false);
                newsMenu.setAlpha(1.0f);
                // 色を変更
                for (int i = 0; i < newsMenu.getChildCount(); i++) {
                    if (newsMenu.getChildAt(i) instanceof ImageView) {
                        ((ImageView)newsMenu.getChildAt(i))
                                .setColorFilter(ContextCompat.getColor(ToyoRentaApplication.getContext(),
                                        R.color.menu_icon_ttr_red));
                    } else if (newsMenu.getChildAt(i) instanceof TextView) {
                        ((TextView)newsMenu.getChildAt(i))
                                .setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(),
                                        R.color.menu_icon_ttr_red));
                    }
                }
            }

            // マイボタン
            LinearLayout myPageMenu = bottomMenu.findViewById(R.id.menu_mypage);
            myPageMenu.setOnClickListener(myPageClickListener);
            // Both my-page screens mark the same item, matching the two targets of
            // myPageClickListener.
            if (G1000_MyPageActivity.class.getName().equals(nowActivityName) ||
                    G1050_MyPageActivity.class.getName().equals(nowActivityName)) {
                myPageMenu.setEnabled(false);
                myPageMenu.setAlpha(1.0f);
                // 色を変更
                for (int i = 0; i < myPageMenu.getChildCount(); i++) {
                    if (myPageMenu.getChildAt(i) instanceof ImageView) {
                        ((ImageView)myPageMenu.getChildAt(i))
                                .setColorFilter(ContextCompat.getColor(ToyoRentaApplication.getContext(),
                                        R.color.menu_icon_ttr_red));
                    } else if (myPageMenu.getChildAt(i) instanceof TextView) {
                        ((TextView)myPageMenu.getChildAt(i))
                                .setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(),
                                        R.color.menu_icon_ttr_red));
                    }
                }
            }
        }
    }

    /**
     * アプリのレビューダイアログを表示する
     */
    protected void showAppReviewDialog() {
        final ToyoRentaPreference toyoRentaPreference = ToyoRentaApplication.getPreference();
        // The dialog appears only after the reserve-complete flag has been set and while the user
        // has not opted out.
        if (toyoRentaPreference.getBooleanValue("is_reserve_complete_flg_for_review") &&
                !toyoRentaPreference.getBooleanValue("no_show_app_review_message_flg")) {
            // ダイアログを表示
            AlertDialog.Builder dlg = new AlertDialog.Builder(this);

            // ダイアログ非表示フラグ
            final String noShowAppReviewMessageFlag = "no_show_app_review_message_flg";

            // ダイアログタイトル
            dlg.setTitle(R.string.support_app_review_title);
            // The reserve-complete flag is cleared below as soon as the dialog is built, so each
            // time the flag is set the dialog shows at most once, even if the app closes before
            // any button is tapped.
            dlg.setMessage(R.string.support_app_review_text);
            // 外枠タッチ非活性
            dlg.setCancelable(false);
            // 表示済みとする
            toyoRentaPreference.putBooleanValue("is_reserve_complete_flg_for_review", false);
            // 終了ボタン
            dlg.setNeutralButton(R.string.support_app_review_finish, new DialogInterface.OnClickListener() {
                // The neutral button leaves the opt-out flag unset, so the dialog can return the
                // next time the reserve-complete flag is set.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 閉じるのみ
                }
            });
            // 次回起動の表示をしないボタン
            dlg.setNegativeButton(R.string.support_app_review_close, new DialogInterface.OnClickListener() {
                // The negative button only records the opt-out, which stops the check above from
                // passing again.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 次回からは表示しない
                    toyoRentaPreference.putBooleanValue(noShowAppReviewMessageFlag, true);
                }
            });
            // Googleplayで応援するボタン
            dlg.setPositiveButton(R.string.support_app_review_google_play, new DialogInterface.OnClickListener() {
                // The positive button also records the opt-out before opening the store page, so
                // the dialog does not return after the user has gone there.
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 次回からは表示しない
                    toyoRentaPreference.putBooleanValue(noShowAppReviewMessageFlag, true);
                    // Google Playのアプリ詳細画面に遷移する。
                    String value = BaseActivity.this.getString(R.string.play_store_applicationId);
                    // The store URL comes from formatting const_google_play_url with the
                    // application ID string.
                    String marketUrl = BaseActivity.this.getString(R.string.const_google_play_url, value);
                    Uri marketUri = Uri.parse(marketUrl);
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                    // The view intent has no component, so the startActivity override passes it
                    // straight to the platform without choosing an animation.
                    BaseActivity.this.startActivity(marketIntent);
                }
            });
            // ダイアログを表示する。
            dlg.show();
        }
    }

}
