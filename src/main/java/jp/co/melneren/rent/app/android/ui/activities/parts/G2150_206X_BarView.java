/*
 * Bottom bar that shows the chosen car and an OK button, and decides where OK leads. The host
 * calls setSelectStore with a car: this records selectedCar and enables OK. The host may also call
 * setClasses, markFromG2150 or markFromG2160, and one of the bindStoreOk… methods, which swaps out
 * the constructor's default OK action. On OK, a car that is not online-reservable opens a call
 * panel. Otherwise updateBar either shows a request-call panel, goes on to the reservation confirm
 * screen, or finishes the host with the car as the result. Along the way it reads and writes the
 * application-wide ReserveDatas and stateHelper.carClass.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.TopGroups;
import jp.co.melneren.rent.app.android.ui.activities.G2160_2CarSelectActivity;
import jp.co.melneren.rent.app.android.ui.activities.G2160_CarSelectActivity;
import jp.co.melneren.rent.app.android.ui.activities.G2560_CarDetailActivity;
import jp.co.melneren.rent.app.android.ui.activities.G2900_ReserveConfirmActivity;

/**
 * The constructor casts its context to Activity, so this view can only be inflated with an
 * Activity context, not an application context.
 */
public class G2150_206X_BarView extends RelativeLayout {
    private StoreSelectType storeSelectType;
    private Cars selectedCar;
    private Classes selectedClasses;
    /**
     * These flags are only ever set to true. When either is set, updateBar goes to the confirm
     * screen instead of finishing with a result.
     */
    private boolean fromG2150 = false;
    private boolean fromG2160 = false;

    public G2150_206X_BarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Activity activity = (Activity) context;

        LayoutInflater.from(context).inflate(R.layout.g2150_store_select, this);
        // This default OK action lasts only until a bindStoreOk… method runs, because each of
        // those replaces the button's single click listener.
        findViewById(R.id.g2150_store_ok).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.debug("g2150_store_ok button onClick ");
                finishWithResult(activity);
            }
        });

        findViewById(R.id.g2150_select_store).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.debug("g2150_select_store button onClick ");
                // A carCode of "-1" marks "no car model specified", per the comment below. Car
                // details are not opened from the detail screen itself, so a second detail screen
                // never stacks on top of the first.
                if (selectedCar == null || "-1".equals(selectedCar.carCode)) {
                    // 車種未選択または車種指定なしの場合は何もしない
                }else if(!(activity instanceof G2560_CarDetailActivity)){
                    // Car detail activity
                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), G2560_CarDetailActivity.class);
                    intent.putExtra("CAR_DATA", selectedCar);
                    ((Activity) activity).startActivityForResult(intent, 222);
                }
            }
        });

        // This starts the bar in its empty state: placeholder caption, class view hidden and OK
        // disabled until a real car is set.
        setSelectStore(null);
    }

    /**
     * The request-call panel applies when the car or the class has requestReserveFlg true, unless
     * the car is a Welcab. The title names the class code if the class is the request-reserve one,
     * and the car name otherwise. If the panel is shown, the method returns without navigating.
     */
    private void updateBar(Activity act, View callInfo) {
        if (   (selectedCar != null && selectedCar.requestReserveFlg != null && selectedCar.requestReserveFlg == true)
            || (selectedClasses != null && selectedClasses.requestReserveFlg != null && selectedClasses.requestReserveFlg == true)) {
            if (selectedCar == null || (! selectedCar.isWelcab())) {
                // 連絡先表示
                TextView txt = (TextView) callInfo.findViewById(R.id.text_request_call_title);
                // The else branch is reached only through the car's own flag, so selectedCar is
                // non-null there. Example: class flag false and car flag true means the title uses
                // carName.
                if (selectedClasses != null && Boolean.TRUE.equals(selectedClasses.requestReserveFlg)) {
                    txt.setText(act.getString(R.string.g2170_select_car_request_call_page_title, selectedClasses.classCode));
                } else {
                    txt.setText(act.getString(R.string.g2170_select_car_request_call_page_title, selectedCar.carName));
                }
                callInfo.setVisibility(View.VISIBLE);
                return;
            }
        }
        // Hosts that never called markFromG2150 or markFromG2160 just get the car back through
        // finishWithResult.
        if (fromG2150 || fromG2160) {
            goToReserveConfirm(act);
        } else {
            finishWithResult(act);
        }
    }

    /**
     * This reuses the given panel as a phone-call prompt, overwriting its three labels. It rebinds
     * both listeners on every call, so repeated calls do not pile up handlers.
     */
    private void setupCallButtons(final Activity activity, final View callInfo) {
        ((TextView) callInfo.findViewById(R.id.text_call_title)).setText(R.string.g2170_select_car_request_call_page_title_for_call);
        ((TextView) callInfo.findViewById(R.id.text_call)).setText(R.string.g2170_select_car_request_call_call_button_text);
        ((TextView) callInfo.findViewById(R.id.text_cancel)).setText(R.string.g2170_select_car_request_call_cancel_button_text);
        callInfo.setVisibility(View.VISIBLE);

        // 電話する
        callInfo.findViewById(R.id.text_call).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("電話発信を押しました。");
                // Hyphens and any "tel:" already in the resource are stripped before "tel:" is
                // prepended, so "012-345" becomes "tel:012345". ACTION_DIAL only opens the dialer
                // with the number filled in.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activity.getString(R.string.toyo_renta_center_tel).replace("-", "").replace("tel:", "")));
                activity.startActivity(intent);
            }

        });
        // 閉じる
        callInfo.findViewById(R.id.text_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("閉じるを押しました。");
                callInfo.setVisibility(View.GONE);
            }

        });
    }

    /**
     * With no car the host is cancelled. With a car, the car, the class and the three condition
     * flags from the shared ReserveDatas are returned. The host is finished in both cases.
     */
    public void finishWithResult(final Activity activity) {
        if (selectedCar == null) {
            activity.setResult(Activity.RESULT_CANCELED);

        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("SELECTED_CAR_DATA", selectedCar);
            returnIntent.putExtra("SELECTION_CLASSES", selectedClasses);

            ReserveDatas rd = ToyoRentaApplication.getInstance().getReserveDatas();
            returnIntent.putExtra("SELECTION_CAR_CONDITION_SMOKE", rd.conditionSmokeFlg);
            returnIntent.putExtra("SELECTION_CAR_CONDITION_FOURWD", rd.conditionFourwdFlg);
            returnIntent.putExtra("SELECTION_CAR_CONDITION_AT", rd.conditionAtFlg);

            // The result code is the literal 2, not RESULT_OK (-1), so callers must test for 2.
            activity.setResult(2, returnIntent);
        }
        activity.finish();
    }

    public Cars getCars() {
        return selectedCar;
    }

    /**
     * Fills the shared ReserveDatas before leaving: insurance setting, the class that setClasses
     * stored in stateHelper.carClass, child seats, a count of one, the selected car and a copy of
     * equipment. It then writes the object back.
     */
    public void goToReserveConfirm(Activity activity) {
        ReserveDatas returnData = ToyoRentaApplication.getInstance().getReserveDatas();
        returnData.responsibility = ToyoRentaPreference.getInstance(activity).getHokenSetting();
        returnData.setClasses(ToyoRentaApplication.getInstance().stateHelper.carClass);

        // 特別グループ以外はチャイルドシート設定を反映する
        TopGroups topGroups = TopGroups.findByCode(Classes.getTopGroupNoWithClassCode(returnData.classCode));
        if (topGroups != null && !topGroups.isSpecialGroup()) {
            ReserveDatas.ChildSeat childSeatData = new ReserveDatas.ChildSeat();
            childSeatData.babySeatNum = ToyoRentaApplication.getPreference().getChildSeat1Setting();
            childSeatData.childSeatNum = ToyoRentaApplication.getPreference().getChildSeat2Setting();
            childSeatData.juniorSeatNum = ToyoRentaApplication.getPreference().getChildSeat3Setting();
            returnData.setChildSeat(childSeatData);
        }
        returnData.carCount = 1;

        returnData.setCars(selectedCar);

        returnData.cloneEquipment();

        ToyoRentaApplication.getInstance().setReserveDatas(returnData);

        // G2160から呼ばれたとき、G2160で完了を行う。
        if(activity instanceof G2160_CarSelectActivity){
            Intent activitiIntent = activity.getIntent();
            boolean isFromG2900 = (activitiIntent != null)
                    && activitiIntent.getBooleanExtra("IS_FROM_G2900", false);
            // A G2160 screen that was opened from the confirm screen hands the car back through
            // finishWithCar instead of starting another confirm screen.
            if(isFromG2900){
                ((G2160_CarSelectActivity) activity).finishWithCar(selectedCar);
                return;
            }
        }
        Intent intent = new Intent(activity, G2900_ReserveConfirmActivity.class);
        // 2150から呼ばれたとき
        if (fromG2150) {
            intent.putExtra("IS_FROM_G2150", true);
        } else {
            // 2160から呼ばれたとき
            intent.putExtra("IS_FROM_G2160", true);
        }
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The call panel goes on selectStore, and only for a real car (not "-1") whose
     * onlineReserveFlg is false. Unlike bindStoreOkWelcab, Welcab cars are not exempt here.
     * Everything else goes through updateBar with callInfo.
     */
    public void bindStoreOkOnline(final Activity activity, final View callInfo, final View selectStore) {
        findViewById(R.id.g2150_store_ok).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Logger.debug("g2150_store_ok button onClick ");
                        if (selectedCar == null || selectedCar.onlineReserveFlg || "-1".equals(selectedCar.carCode)) {
                            // do nothing
                        } else {
                            setupCallButtons(activity, selectStore);
                            return;
                        }
                        updateBar(activity, callInfo);
                    }
                });

    }

    /**
     * Applies the same online gate as bindStoreOkOnline. It then looks up the class from the car's
     * classesClassCode and writes car and class into the shared ReserveDatas. This way updateBar's
     * request-reserve check sees the car's own class rather than one from setClasses.
     */
    public void bindStoreOkForCarSelect(final G2160_2CarSelectActivity activity, final View callInfo, final View selectStore) {
        findViewById(R.id.g2150_store_ok).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Logger.debug("g2150_store_ok button onClick ");
                        ReserveDatas returnData = ToyoRentaApplication.getInstance().getReserveDatas();
                        if (selectedCar != null && (selectedCar == null || !selectedCar.onlineReserveFlg)) {
                            if (selectedCar == null || selectedCar.onlineReserveFlg || "-1".equals(selectedCar.carCode)) {
                                // do nothing
                            } else {
                                setupCallButtons(activity, selectStore);
                                return;
                            }
                        }
                        if (selectedCar != null) {
                            selectedClasses = MasterDataSync.findClassByCode(selectedCar.classesClassCode);
                            returnData.setCars(selectedCar);
                            returnData.setClasses(selectedClasses);
                        }
                        updateBar(activity, callInfo);
                    }
                });

    }

    /**
     * Welcab cars skip the call panel even when they cannot be reserved online, which matches the
     * "auto" label setSelectStore gives them.
     */
    public void bindStoreOkWelcab(final Activity activity, final View callInfo, final View selectStore) {
        findViewById(R.id.g2150_store_ok).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Logger.debug("g2150_store_ok button onClick ");
                        if (selectedCar != null
                                && !selectedCar.isWelcab()
                                && !selectedCar.onlineReserveFlg
                                && !"-1".equals(selectedCar.carCode)) {
                            setupCallButtons(activity, selectStore);
                            return;
                        }
                        updateBar(activity, callInfo);
                    }
                });
    }

    /**
     * The call panel uses callInfo itself. Passing cars finish with a result directly, skipping
     * updateBar's request-reserve check and the confirm-screen route.
     */
    public void bindStoreOkFromStoreSelect(final Activity activity, final View callInfo) {
        findViewById(R.id.g2150_store_ok).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Logger.debug("g2150_store_ok button onClick ");
                        if (selectedCar != null
                                && !selectedCar.isWelcab()
                                && !selectedCar.onlineReserveFlg
                                && !"-1".equals(selectedCar.carCode)) {
                            setupCallButtons(activity, callInfo);
                            return;
                        }
                        finishWithResult(activity);
                    }
                });
    }

    public void markFromG2150() {
        fromG2150 = true;
    }

    public void markFromG2160() {
        fromG2160 = true;
    }

    /**
     * Also stores the class in stateHelper.carClass, which goToReserveConfirm reads when it fills
     * the reservation.
     */
    public void setClasses(Classes classes) {
        selectedClasses = classes;
        ToyoRentaApplication.getInstance().stateHelper.carClass = classes;
    }

    /**
     * A null or nameless car resets only the display; selectedCar keeps any earlier value. A named
     * car is recorded, and the class view is shown unless carCode is "-1".
     */
    public void setSelectStore(Cars car) {
        String textOnCaption;
        if (car == null || TextUtils.isEmpty(car.carName)) {
            textOnCaption = getResources().getString(R.string.g2150_bottom_text_when_empty);
            findViewById(R.id.g2150_class_view).setVisibility(View.GONE);

            ((TextView) findViewById(R.id.g2150_store_ok)).setTextColor(ContextCompat.getColor(
                    ToyoRentaApplication.getContext(), R.color.color_zzz_fontColorOnHeader));
            findViewById(R.id.g2150_store_ok).setEnabled(false);

        } else {
            selectedCar = car;
            textOnCaption = car.getCarNameOrLeaveCarClass(false);
            if ("-1".equals(car.carCode)) {
                findViewById(R.id.g2150_class_view).setVisibility(View.GONE);
            } else {
                findViewById(R.id.g2150_class_view).setVisibility(View.VISIBLE);

            }
            // The "auto" label goes to exactly the cars that bindStoreOkWelcab and
            // bindStoreOkFromStoreSelect let through without the call panel.
            if (car.isWelcab() || car.onlineReserveFlg || "-1".equals(car.carCode)) {
                ((TextView) findViewById(R.id.g2150_store_ok)).setText(R.string.g2150_auto_button_text);
            } else {
                ((TextView) findViewById(R.id.g2150_store_ok)).setText(R.string.g2150_store_ok_text);
            }
            ((TextView) findViewById(R.id.g2150_store_ok)).setTextColor(ContextCompat.getColor(
                    ToyoRentaApplication.getContext(), R.color.color_zzz_activatedTextColorOfHeader));
            findViewById(R.id.g2150_store_ok).setEnabled(true);
        }
        ((TextView) findViewById(R.id.g2150_select_store)).setText(textOnCaption);
    }

    public enum StoreSelectType {
        Both, Pickup, Dropoff,
    }

    /**
     * A null type falls back to Both.
     */
    public void setStoreSelectState(StoreSelectType storeSelectType) {
        if (storeSelectType == null) {
            this.storeSelectType = StoreSelectType.Both;
        } else {
            this.storeSelectType = storeSelectType;
        }
    }
}
