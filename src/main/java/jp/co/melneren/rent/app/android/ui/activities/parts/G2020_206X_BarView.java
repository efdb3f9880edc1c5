/*
 * A bar view that shows the chosen store, a warning when that store fails validation, and an OK
 * button that hands the choice back to the host activity. The host sets the select type, the store
 * and then the target date. Validation goes through StoreComponent.fetchValidationResult, and its
 * string result toggles both the warning and the store's validationResult flag. OK either returns
 * the store with result code 2 and finishes, opens the self-station map, or cancels when no store
 * is set. Tapping the store opens G2690_DetailStoreActivity with request code 222.
 */
package jp.co.melneren.rent.app.android.ui.activities.parts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.base.BaseActivity;
import app.dialog.SingleButtonDialog;
import app.net.ResponseHandler;

import app.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.StoreComponent;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.G2690_DetailStoreActivity;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore.SelectionFlag;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore.StoreSelectType;

/**
 * 共通部品:206X_選択中店舗情報領域（TC_20_店舗選択画面使用）
 *
 */
public class G2020_206X_BarView extends RelativeLayout {

    /**
     * Store currently shown; null means nothing is chosen. Only setSelectStore assigns it, while
     * setValidationResult writes into its validationResult field.
     */
    private Stores selectedStore;
    /**
     * 予約情報
     */
    private ReserveDatas reserveDatas;

    /**
     * 選択種類
     */
    private StoreSelectType selectType;

    /**
     * 対象日時
     */
    private Calendar targetCalendar;

    public G2020_206X_BarView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // The host context must be a BaseActivity, since the listeners need its fragment manager,
        // setResult and finish; any other context fails this cast.
        final BaseActivity activity = (BaseActivity) context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.g2020_206x_select_store, this);

        findViewById(R.id.g2020_store_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("g2020_store_ok button onClick");

                // A store that failed validation still gets returned: the dialog's button sends it
                // back with result code 2, exactly like the normal path, only after the warning.
                if (isNotSelectable()) {
                    // Pickup wording is the default, so Both also uses it; only Dropoff switches
                    // the word.
                    String targetWord = activity.getString(R.string.target_word_pickup);
                    if (selectType == StoreSelectType.Dropoff) {
                        targetWord = activity.getString(R.string.target_word_dropoff);
                    }

                    SingleButtonDialog dialog = new SingleButtonDialog();
                    // The same word fills all three placeholders of the validation message.
                    dialog.message = activity.getString(R.string.msg_select_validation_ng
                            , targetWord, targetWord, targetWord);

                    dialog.buttonListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 選択した店舗情報を戻り値として設定する
                            Intent intent = new Intent();
                            intent.putExtra("SELECTION_STORE", selectedStore);

                            // 呼び出し元に返す
                            activity.setResult(2, intent);
                            activity.finish();
                        }
                    };
                    dialog.show(activity.getSupportFragmentManager(), "storeClosed");
                }
                else {
                    // With no store there is nothing to return, so the host gets RESULT_CANCELED
                    // and the caller's current choice stays as it was.
                    if (selectedStore == null) {
                        // 非選択状態で[地域から探す]以後の画面へ遷移した場合、OKをタップするとそのまま予約画面に戻す
                        activity.setResult(Activity.RESULT_CANCELED);
                        activity.finish();
                        return;
                    }


                    //セルフステーションの場合は地図のURLを開く
                    if (Boolean.TRUE.equals(selectedStore.selfStationFlg)) {
                       String url = activity.getString(R.string.URL_SELF_STATION_MAP);
                        AppUtils.showBrowserDialog(activity, Uri.parse(url));
                    } else {
                        // 店舗選択履歴保存
                        StoreComponent.saveStoreHistory(selectedStore);

                        // 選択した店舗情報を戻り値として設定する
                        Intent intent = new Intent();
                        intent.putExtra("SELECTION_STORE", selectedStore);

                        // 呼び出し元に返す
                        activity.setResult(2, intent);
                        activity.finish();
                    }
                }
            }
        });

        findViewById(R.id.g2020_select_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Logger.debug("g2020_select_store button onClick");
                // With no store set, the tap does nothing.
                if (selectedStore != null) {
                    // 既に詳細画面の場合は何もしない
                    if (!(activity instanceof G2690_DetailStoreActivity)) {
                        // 詳細店舗選択画面へ遷移する
                        Intent intent = new Intent();
                        intent.putExtra("SELECTION_STORE", selectedStore);
                        intent.putExtra("SELECTION_FLAG", SelectionFlag.Reserve);
                        intent.putExtra("RESERVE_DATA", reserveDatas);
                        // getTargetDate reads targetCalendar, so setTargetDate must have run
                        // before this tap or getTime throws on null.
                        intent.putExtra("TARGET_DATE", getTargetDate());

                        intent.setClass(v.getContext(), G2690_DetailStoreActivity.class);
                        intent.putExtra("SELECTION_STORE_TYPE", selectType);
                        intent.putExtra("IS_NOT_NET_RESERVE", selectedStore.noSelectFlg);
                        // Request code 222 identifies this detail launch in the host's
                        // onActivityResult.
                        activity.startActivityForResult(intent, 222);
                    }
                }
            }
        });
        // Starts in the empty state: "no selected" label, icon hidden, OK greyed and disabled;
        // selectType is still null here, and this path never reads it.
        setSelectStore(null);
    }

    /**
     * 選択された店舗情報
     */
    public Stores getStores() {
        return this.selectedStore;
    }

    /**
     * 受け入れ可能な店舗かを確認する
     *
     * @return true:受け入れ不可 / false:受け入れ可能
     */
    public boolean isNotSelectable() {
        // Only an explicit false blocks the store; a null validationResult means not yet checked
        // and counts as selectable. Self-stations are never blocked. For example, a store with
        // validationResult false and selfStationFlg null gives true.
        return getStores() != null && !Boolean.TRUE.equals(getStores().selfStationFlg)
                && getStores().validationResult != null && !getStores().validationResult;
    }
    /**
     * Undoes what setSelectStore does for a named store: hides the icon and sets left padding back
     * to 0.
     */
    public void resetStoreView(){
        View viw = this.findViewById(R.id.g2020_store_info);
        this.findViewById(R.id.imageView3).setVisibility(GONE);
        viw.setPadding(0, viw.getPaddingTop(), viw.getPaddingEnd(), viw.getPaddingBottom());

    }
    /**
     * 予約情報に合わせて、店舗のバリデーションを行う
     *
     * @param stores 店舗情報
     * @param activity
     * @param handler
     */
    public void checkStoreWithReserve(Stores stores, final BaseActivity activity, final ResponseHandler handler) {
        // Without reservation data there is no date to check, so nothing happens and the handler
        // is never called.
        if (reserveDatas == null) {
            return;
        }

        // Dropoff checks against the return time; Pickup, Both and a null type check against the
        // start time.
        if (selectType == StoreSelectType.Dropoff) {
            validateStoreForDate(stores, reserveDatas.returnDateTime, activity, handler);
        } else {
            validateStoreForDate(stores, reserveDatas.startDateTime, activity, handler);
        }
    }

    /**
     * 対象日付の取得
     * @return 対象日付文字列（yyyyMMdd形式）
     */
    public String getTargetDate() {
        // Formats targetCalendar as year, month and day digits only, dropping the time part used
        // by validation.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(targetCalendar.getTime());
    }

    /**
     * 店舗の選択可否バリデーションチェック処理
     * @param stores 店舗情報
     * @param yMdHm 日付文字列(yyyyMMddHHmm形式)
     * @param activity
     * @param responseHandler
     */
    public void validateStore(Stores stores, String yMdHm, final BaseActivity activity, final ResponseHandler responseHandler) {
        // The store is shown at once; the warning only appears later, when the fetched result
        // arrives.
        setSelectStore(stores);
        // Null, noSelectFlg and self-station stores skip the fetch, and the handler is told "1"
        // with code 0 synchronously. That value is the same one setValidationResult treats as
        // selectable.
        if (stores == null || stores.noSelectFlg || Boolean.TRUE.equals(stores.selfStationFlg) ) {
            if (responseHandler != null) {
                responseHandler.onResponse2(0, "1");
            }
            return;
        }

        StoreComponent.fetchValidationResult(stores.storeCode, stores.storeRCode, yMdHm, activity,
                new ResponseHandler() {
                    @Override
                    public void onResponse2(int responseCode, Object result) {
                        // The result is cast to String, so the store component must deliver a
                        // String or null.
                        this.onValidationResult(responseCode, (String) result);
                    }

                    public void onValidationResult(int responseCode, String result) {
                        // The bar and the store flag are updated before the caller's handler runs,
                        // so the handler sees the new validationResult.
                        setValidationResult(result);

                        if (responseHandler != null) {
                            responseHandler.onResponse2(responseCode, result);
                        }
                    }
                }
        );
    }

    /**
     * 日付に対する店舗のバリデーション（選択可能かの確認）を行う
     * @param stores 対象店舗情報
     * @param calendar 日時
     * @param activity
     * @param handler 振り分け後の処理
     */
    public void validateStoreForDate(Stores stores, Calendar calendar, final BaseActivity activity, final ResponseHandler handler) {
        validateStore(stores, AppUtils.formatDate(calendar.getTime(), "yyyyMMddHHmm"), activity, handler);
    }

    /**
     * バリデーションチェックが完了後に、それが正しく設定された状態かを取得し警告表示を行う
     */
    public void setValidationResult(String validationResult) {
        LinearLayout laytou = (LinearLayout) findViewById(R.id.g2020_store_info);

        // Only "0" marks the store as not selectable; any other value, including null, counts as
        // selectable. getStores() must be non-null here, which validateStore ensures before
        // fetching.
        if ("0".equals(validationResult)) {
            Logger.debug("【営業ステータスチェック結果】選択不可店舗：false");
            // "1".equals("0") is false, so this always stores false.
            getStores().validationResult = "1".equals(validationResult);
            ((TextView) findViewById(R.id.store_validation_message)).setVisibility(VISIBLE);
        } else {
            Logger.debug("【営業ステータスチェック結果】選択可能店舗：true");
            // Any value other than "0" yields true here.
            getStores().validationResult = !"0".equals(validationResult);
            ((TextView) findViewById(R.id.store_validation_message)).setVisibility(GONE);
        }

    }

    /**
     * 店舗選択種類の設定とボタン部分の文言を合わせて変更する
     * @param selectType
     */
    public void setStoreSelectState(StoreSelectType selectType) {
        // A null type becomes Both, but the button text only changes if the store is a
        // self-station; otherwise the previous label stays.
        if (selectType == null) {
            this.selectType = StoreSelectType.Both;
            applySelfStationLabel();
            return;
        }
        // The self-station label overrides the per-type label, but the type itself is still
        // recorded.
        if (applySelfStationLabel()) {
            this.selectType = selectType;
            return;
        }
        switch (selectType) {
            case Pickup:
                ((TextView) findViewById(R.id.g2020_store_ok)).setText(R.string.confirm_reservation_pickup);
                break;
            case Dropoff:
                ((TextView) findViewById(R.id.g2020_store_ok)).setText(R.string.confirm_reservation_dropoff);
                break;
            default:
                ((TextView) findViewById(R.id.g2020_store_ok)).setText(R.string.confirm_reservation_both);
                break;
        }
        this.selectType = selectType;
    }

    /**
     * Returns whether the self-station label was applied, so callers can skip setting the
     * type-specific text.
     */
    private boolean applySelfStationLabel() {
        if (selectedStore != null && Boolean.TRUE.equals(selectedStore.selfStationFlg)) {
            TextView okButton = (TextView) findViewById(R.id.g2020_store_ok);
            okButton.setText(R.string.confirm_reservation_selfStation);
            return true;
        }
        return false;
    }

    /**
     * 店舗指定
     * @param stores
     */
    public void setSelectStore(Stores stores) {
        String storeName = "";
        selectedStore = stores;

        // A store with an empty name is shown like no store: "no selected" and a disabled OK. Yet
        // selectedStore still holds it from the line above.
        if (stores != null && !TextUtils.isEmpty(stores.storeName)) {
            if (Boolean.TRUE.equals(stores.selfStationFlg)) {
                storeName = stores.selfStationAbbrName;
            } else {
                storeName = stores.storeName;
            }

            // Re-applies the button label for the current type; while selectType is still null
            // this sets it to Both.
            this.setStoreSelectState(this.selectType);
            View image = this.findViewById(R.id.imageView3);
            // The left padding is the icon's end padding plus the drawable's intrinsic width, so
            // the name clears the icon. For example, 8 plus 24 gives 32. resetStoreView puts it
            // back to 0.
            int right = image.getPaddingEnd();
            int flag = ((ImageView) image).getDrawable().getIntrinsicWidth();
            right += flag;
            View viw = this.findViewById(R.id.g2020_store_info);
            viw.setPadding(right, viw.getPaddingTop(), viw.getPaddingEnd(), viw.getPaddingBottom());
            this.findViewById(R.id.imageView3).setVisibility(VISIBLE);

            // Stores flagged noSelectFlg are displayed, but OK is greyed and disabled so they
            // cannot be confirmed.
            if(stores.noSelectFlg){
                ((TextView) findViewById(R.id.g2020_store_ok)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.colorDisable));
                findViewById(R.id.g2020_store_ok).setEnabled(false);
            }else{
                ((TextView) findViewById(R.id.g2020_store_ok)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.colorPrimary));
                findViewById(R.id.g2020_store_ok).setEnabled(true);
            }

        } else {
            storeName = this.getResources().getString(R.string.no_selected);
            this.resetStoreView();

            ((TextView) findViewById(R.id.g2020_store_ok)).setTextColor(ContextCompat.getColor(ToyoRentaApplication.getContext(), R.color.colorDisable));
            findViewById(R.id.g2020_store_ok).setEnabled(false);
        }
        ((TextView) this.findViewById(R.id.g2020_store_name)).setText(storeName);

        // 選択できない場合として表示する
        if (stores != null && stores.validationResult != null) {
            if (Boolean.TRUE.equals(stores.selfStationFlg)) {
                Logger.debug("【営業ステータスチェック結果】選択可能店舗：true");
                findViewById(R.id.store_validation_message).setVisibility(GONE);
            } else if (stores.validationResult) {
                Logger.debug("【営業ステータスチェック結果】選択可能店舗：true");
                findViewById(R.id.store_validation_message).setVisibility(GONE);
            } else {
                Logger.debug("【営業ステータスチェック結果】選択不可店舗：false");
                findViewById(R.id.store_validation_message).setVisibility(VISIBLE);
            }
        } else {
            Logger.debug("【営業ステータスチェック結果】選択可能店舗：true");
            findViewById(R.id.store_validation_message).setVisibility(GONE);
        }

    }

    /**
     * selectType must be set first: the switch on a null selectType throws. A null argument uses
     * the current time and leaves any earlier reserveDatas in place.
     */
    public void setTargetDate(ReserveDatas reserveDatas) {
        if (reserveDatas == null) {
            targetCalendar = Calendar.getInstance();
        } else {
            this.reserveDatas = reserveDatas;
            switch (this.selectType) {
                case Pickup:
                case Both:
                    targetCalendar = reserveDatas.startDateTime;
                    break;
                case Dropoff:
                    targetCalendar = reserveDatas.returnDateTime;
                    break;
                default:
                    targetCalendar = reserveDatas.startDateTime;
                    break;
            }
        }
    }
}
