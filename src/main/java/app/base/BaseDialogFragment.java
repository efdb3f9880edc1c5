/*
 * Keeps a process-wide map from each BaseActivity to the dialogs it currently shows, and uses it
 * so that a second dialog of the same class is not shown over one already open on that activity.
 * show() checks the map, registers the dialog and then displays it, and onDismiss() removes it
 * again under the same lock. The isPaused flag is set by onPause()/onResume() and read by
 * dismiss(), so dismissal only goes through between onResume() and onPause(). The activity that is
 * current when the dialog is created becomes its lifecycle listener and is notified on resume and
 * dismiss.
 */
package app.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.util.EmptyChecks;
import jp.co.melneren.rent.app.android.common.FragmentUtils;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import ui.dialog.DialogCallback;

/**
 * ベースダイアログクラス
 */
public class BaseDialogFragment extends DialogFragment {
    /**  アクティビティ別ダイアログ表示リスト */
    private static final HashMap<BaseActivity, HashSet<BaseDialogFragment>> dialogsByActivity = new HashMap<BaseActivity, HashSet<BaseDialogFragment>>();
    /**
     * Stored for subclasses to call; this class itself never invokes either listener.
     */
    protected SelectionListener selectionListener = null;
    protected ClickListener clickListener = null;
    /** WAIT対象画面クラスリスト */
    private List excludedClasses;
    /**
     * 一時停止中フラグ
     */
    private boolean isPaused = true;
    /**
     * ダイアログのライフサイクル通知先
     */
    protected DialogCallback lifecycleListener = null;

    /**
     * show処理を行う際に同期処理を実施します。（※先勝ち）
     *
     * @param manager FragmentManager
     * @param tag     タグ
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // The current activity is read from the application's lifecycle callbacks rather than from
        // the manager argument, which is only logged.
        Logger.debug("【ダイアログ基底クラス】ダイアログ表示開始。：manager=" + manager + ", tag=" + tag);
        
        // 現在のActivityを取得
        BaseActivity activity = (BaseActivity) ToyoRentaApplication.activityLifecycleCallbacks.getCurrentActivity();
        Logger.debug("【ダイアログ基底クラス】ダイアログ表示情報。：activity=" + activity + ", fragment=" + this);
        // WAIT対象画面の場合はキューに入れて終了
        if (isExcluded(activity)) {
            // The dialog is queued on the application instead of shown, and is not added to the
            // per-activity map.
            ToyoRentaApplication.getInstance().addToWaitQueue(this);
            return;
        }

        // 同期処理
        synchronized (BaseDialogFragment.dialogsByActivity) {
            // A null set means the activity has no registered dialogs, so the check below passes
            // and a new set is created.
            HashSet<BaseDialogFragment> dialogs = BaseDialogFragment.dialogsByActivity.get(activity);

            // 引数のフラグメントを表示出来るかどうか調べる
            boolean canShowFlg = true;
            if (dialogs != null) {
                for (BaseDialogFragment dialog : dialogs) {
                    if (dialog instanceof DialogFragment) {
                        // Matching is by exact runtime class, so a subclass instance does not
                        // block its parent class, and the first dialog shown wins; for example, if
                        // an instance of class X is registered, a second X returns here and is
                        // never shown.
                        if (canShowFlg == true && this.getClass() == dialog.getClass()) {
                            // 同じクラスのダイアログが既に表示中の場合は出さない
                            canShowFlg = false;
                            Logger.debug("【ダイアログ基底クラス】ダイアログ同期処理（※先勝ち）現在表示中のダイアログを表示し続けます。：" + dialog + "activity=" + activity + ", fragment=" + this);
                        }
                    }
                }
            }

            // 既に表示中のフラグメントが存在する場合は終了
            if (!canShowFlg) {
                // The lock is released by the return, leaving the map unchanged for this rejected
                // dialog.
                Logger.debug("【ダイアログ基底クラス】表示中セットせず処理を抜けます。：activity=" + activity + ", fragment=" + this);
                return;
            }
            // フラグメントを保持
            Logger.debug("【ダイアログ基底クラス】表示中セットに追加します。：activity=" + activity + ", fragment=" + this);
            // Registration happens before the fragment is actually shown, so a concurrent show()
            // of the same class is rejected even while this one is still being attached.
            if (dialogs == null) {
                dialogs = (new HashSet<BaseDialogFragment>());
            }
            dialogs.add(this);
            BaseDialogFragment.dialogsByActivity.put(activity, dialogs);
        }

        Logger.debug("【ダイアログ基底クラス】ダイアログ表示します。：activity=" + activity + ", fragment=" + this);
        // Display is delegated outside the synchronized block, so the lock is held only for the
        // map check and update.
        FragmentUtils.showFragment(activity, this, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        Logger.debug("【ダイアログ基底クラス】ダイアログ表示開始。：transaction=" + transaction + ", tag=" + tag);
        return super.show(transaction, tag);
    }

    /**
     * コンストラクタ
     */
    public BaseDialogFragment() {
        super();
        // Every dialog starts non-cancelable, so the back key and outside touches do not close it
        // unless a subclass changes this.
        setCancelable(false);   // キャンセル不可
    }

    /**
     * 指定されたActivityがWAIT対象画面かどうか。
     *
     * @param activity Activity
     * @return boolean
     */
    private boolean isExcluded(Activity activity) {
        // WAIT対象画面を設定（サブクラスでオーバーライド）
        setExcludedClasses(new ArrayList<Class>() {
        });

        // excludedClasses is only replaced by a non-empty list, so with nothing set it stays null
        // and no activity waits.
        if (EmptyChecks.isNullOrEmptyList(excludedClasses)) {
            return false;
        }

        for (Class toExclude : (List<Class>) excludedClasses) {
            // Exact class identity is required; a subclass of a listed activity is not treated as
            // a wait screen.
            if (toExclude == activity.getClass()) {
                return true;
            }
        }

        return false;
    }

    /**
     * ダイアログ閉じる処理
     */
    @Override
    public void dismiss() {
        Logger.info("【ダイアログ基底クラス】dismiss() が呼ばれました。：fragment=" + this);
        // 現在のActivityを取得
        BaseActivity activity = (BaseActivity) ToyoRentaApplication.activityLifecycleCallbacks.getCurrentActivity();
        Logger.debug("【ダイアログ基底クラス】ダイアログ表示情報。：activity=" + activity + ", fragment=" + this);
        // The dialog is taken off the wait queue before any checks, so even a skipped dismiss
        // cancels a queued display.
        ToyoRentaApplication.getInstance().removeFromWaitQueue(this);
        // FragmentManagerを取得してnullなら終了
        if (activity == null || activity.getSupportFragmentManager() == null) {
            Logger.info("【ダイアログ基底クラス】FragmentManager を取得できないため、終了します。");
            return;
        }
        // isPaused starts true, so a dismiss() before the first onResume() or after onPause() is
        // dropped rather than retried.
        if (isPaused) {
            Logger.debug("【ダイアログ基底クラス】Paused時にダイアログ操作されました。「IllegalStateException」回避のため処理をスキップします。：fragment=" + this);
            return;
        }
        // ダイアログを閉じる
        super.dismiss();
    }

    /**
     * WAIT対象画面のActivityクラスを設定する。
     * サブクラスでオーバーライドして設定する。
     *
     * @param excludedClasses Activityクラスのリスト
     */
    protected void setExcludedClasses(List excludedClasses) {
        // An empty or null argument keeps the previous list, so a subclass must pass at least one
        // class to enable waiting.
        if (excludedClasses == null || excludedClasses.isEmpty()) {
            return;
        }
        this.excludedClasses = new ArrayList();
        this.excludedClasses.addAll(excludedClasses);
    }

    /**
     * ダイアログで選択（同意ダイアログ）
     *
     * @param selectionListener SelectionListener
     */
    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * ダイアログで選択（任意ダイアログ）
     *
     * @param clickListener ClickListener
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * エラーダイアログ表示を行う
     *
     * @param manager           FragmentManager
     * @param tag               タグ
     * @param backgroundRiduFlg ログ出力用の行番号
     */
    public void showErrorDialog(FragmentManager manager, String tag, int backgroundRiduFlg) {
        // The int argument is only written to the log; the dialog then goes through the normal
        // synchronized show().
        Logger.debug("【ダイアログ基底クラス】汎用エラーダイアログ表示開始。：" + "line=" + backgroundRiduFlg);
        show(manager, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is applied in onCreate, before the dialog is built.
        setStyle(STYLE_NORMAL, 2132017859);

        // 現在のActivityを取得
        BaseActivity activity = (BaseActivity) ToyoRentaApplication.activityLifecycleCallbacks.getCurrentActivity();
        Logger.debug("【ダイアログ基底クラス】ダイアログ表示情報。：activity=" + activity + ", fragment=" + this);

        // 呼び出し元Activityをライフサイクル通知先に設定
        if (activity != null) {
            Logger.debug("【ダイアログ基底クラス】ダイアログ呼び出し元の Activity は OnDialogLifecycleListener を実装している。：activity=" + activity + ", fragment=" + this);
            // The assignment relies on BaseActivity implementing DialogCallback; with no current
            // activity the listener stays null and no lifecycle notifications are sent.
            this.lifecycleListener = activity;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Logger.info("【ダイアログ基底クラス】onDismiss(DialogInterface dialog) が呼ばれました。：fragment=" + this);

        // 現在のActivityを取得
        BaseActivity activity = (BaseActivity) ToyoRentaApplication.activityLifecycleCallbacks.getCurrentActivity();
        Logger.debug("【ダイアログ基底クラス】ダイアログ表示情報。：activity=" + activity + ", fragment=" + this);

        // The listener is notified after the superclass has handled the dismissal, but before this
        // dialog leaves the map.
        super.onDismiss(dialog);

        if (lifecycleListener != null) {
            lifecycleListener.onDialogAction(dialog, this);
        }

        synchronized (BaseDialogFragment.dialogsByActivity) {
            // The dialog is removed from whichever activity's set holds it, and an activity whose
            // set becomes empty is dropped from the map.
            Iterator<Map.Entry<BaseActivity, HashSet<BaseDialogFragment>>> it = BaseDialogFragment.dialogsByActivity.entrySet().iterator();
            while (it.hasNext()) {
                HashSet<BaseDialogFragment> dialogs = it.next().getValue();
                if (dialogs.contains(this)) {
                    Logger.debug("【ダイアログ基底クラス】表示中セットから削除します。：activity=" + activity + ", fragment=" + this);
                    dialogs.remove(this);
                }
                if (EmptyChecks.isNullOrEmptySet(dialogs)) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Set before the superclass call, so a dismiss() triggered during pausing is already
        // skipped.
        this.isPaused = true;
        
        Logger.info("【ダイアログ基底クラス】onPause() が呼ばれました。：fragment=" + this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Cleared first so the listener called below can dismiss this dialog.
        this.isPaused = false;

        Logger.info("【ダイアログ基底クラス】onResume() が呼ばれました。：fragment=" + this);
        super.onResume();

        // Notification comes after super.onResume(), once the dialog is resumed.
        if (lifecycleListener != null) {
            lifecycleListener.onDialogEvent(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Logger.info("【ダイアログ基底クラス】onSaveInstanceState(Bundle outState) が呼ばれました。：これ以降のFragment操作は「IllegalStateException」が発生します。：fragment=" + this);
        super.onSaveInstanceState(outState);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(", メンバ変数：isPaused=" + isPaused);
        return sb.toString();
    }

    /**
     * 同意ダイアログのクリック通知用リスナ
     */
    public interface SelectionListener {
        void onSelected(BaseDialogFragment fragment, int resId);
    }

    /**
     * ダイアログで選択した項目通知用リスナ
     */
    public interface ClickListener {

        void onClick(View view);
    }
}
