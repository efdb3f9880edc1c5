/*
 * Handles results from started activities so that a result can pass back through a chain of
 * activities until it reaches a chosen one. A child returning result code 2 or 3 makes this
 * activity copy the result and finish, unless the result names this activity's own class in its
 * TO_FINISH_CLASS extra, in which case it keeps the result and stays open.
 */
package app.base;

import android.content.Intent;

import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_206X_BarView;

/**
 * 遷移先Activityの結果を受けて、結果の引き継ぎと自身の終了を行う基底クラス
 */
public abstract class ResultForwardActivity extends BaseActivity {
    /**
     * 店舗を画面に設定し、未選択かどうかを返す
     *
     * @param store 店舗
     * @param view  画面のフォーム
     * @return 未選択フラグ
     */
    protected boolean selectStore(Stores store, G2020_206X_BarView view) {
        // The store is passed to the bar view before its noSelectFlg is read and returned.
        view.setSelectStore(store);
        return store.noSelectFlg;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 終了対象クラスが自身か判定
        if (data != null) {
            // An absent extra gives null, which never equals this class, so the code-based
            // handling below applies.
            Class<?> finishClass = (Class<?>) data.getSerializableExtra("TO_FINISH_CLASS");
            // 自身が対象の場合は結果のみ設定
            if (this.getClass() == finishClass) {
                this.setResult(resultCode, data);
                return;
            }
        }
        // For example, in a chain A→B→C where C returns code 2 naming A, B copies the result and
        // finishes, and A, matching the class, stays; other codes leave this activity open.
        switch (resultCode) {
            // 結果を引き継いで終了
            case 2:
                this.setResult(resultCode, data);
                finish();
                break;
            // 結果を引き継いで終了
            case 3:
                this.setResult(resultCode, data);
                finish();
                break;
        }
    }
}
