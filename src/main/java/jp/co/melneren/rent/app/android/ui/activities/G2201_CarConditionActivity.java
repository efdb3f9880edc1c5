/*
 * Lets the user pick rental car conditions (smoking or non-smoking, 2WD or 4WD, automatic or
 * manual, and for some stores studded or studless tires) and hands the choices back to the calling
 * screen as result extras. onCreate reads the previous choices from the launching intent and
 * checks the matching buttons. It then attaches listeners that keep each pair of options exclusive
 * and warn when the car class or the group list rules out 4WD or manual. Results leave through
 * finishWithResult, which turns the checked states back into codes. Saving also writes three of
 * the choices to the app preferences, while a separate view in the header returns RESULT_CANCELED
 * with no data.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import app.base.ResultForwardActivity;

import app.dialog.SingleButtonDialog;
import app.dialog.TwoButtonDialog;

import app.util.AppUtils;

import java.util.List;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.db.models.TopGroups;

import org.apache.commons.lang3.BooleanUtils;

/**
 * The RadioButton fields below are looked up in onCreate and stay null until then, so every method
 * that reads them depends on onCreate having run first.
 */
public class G2201_CarConditionActivity extends ResultForwardActivity {

    /**
     * 禁煙車
     */
    private RadioButton nonSmoking;

    /**
     * 喫煙車
     */
    private RadioButton smoking;

    /**
     * 2Ｗ車
     */
    private RadioButton twoWheelDrive;

    /**
     * 4Ｗ車
     */
    private RadioButton fourWheelDrive;

    /**
     * AT車
     */
    private RadioButton automatic;

    /**
     * MT車
     */
    private RadioButton manual;

    /**
     * スタッドレスなし
     */
    private RadioButton studded;

    /**
     * スタッドレス
     */
    private RadioButton studless;

    /**
     * 選択内容を結果(RESULT_OK)として返して画面を閉じる
     */
    private void cancelSelection() {
        // Returns the current selections with RESULT_OK, the same way saveConditions ends, but
        // writes nothing to the preferences.
        finishWithResult(RESULT_OK);
    }

    /**
     * Each extra is built by using a button's boolean checked state as the key into
     * AppUtils.invertMap of the matching ReserveDatas map, and putting the value found as the
     * code. Only the smoking, fourWheelDrive, automatic and studless buttons are read, so their
     * partners affect the result only through the listeners that uncheck them.
     */
    private void finishWithResult(final int resultCode) {
        final Intent intent = new Intent();
        intent.putExtra("SELECTION_SMOKE", AppUtils.invertMap(ReserveDatas.SMOKE_MAP).get(smoking.isChecked()));
        intent.putExtra("SELECTION_DRIVE", AppUtils.invertMap(ReserveDatas.DRIVE_MAP).get(fourWheelDrive.isChecked()));
        intent.putExtra("SELECTION_TRANSMISSION", AppUtils.invertMap(ReserveDatas.TRANSMISSION_MAP).get(automatic.isChecked()));
        // The store is not chosen on this screen; it is copied from the launching intent so the
        // caller gets it back with the other selections.
        intent.putExtra("SELECTION_STORE", getIntent().getSerializableExtra("SELECTION_STORE"));
        intent.putExtra("SELECTION_STUD_LESS", AppUtils.invertMap(ReserveDatas.STUD_LESS_MAP).get(studless.isChecked()));
        // The result must be set before finish() so that the calling activity receives these
        // extras.
        setResult(resultCode, intent);
        finish();
    }

    /**
     * This is the only place the bottom panel's visibility is changed, and it is reached only from
     * the header button.
     */
    private void showBottomPanel() {
        findViewById(R.id.layBottomPanel).setVisibility(View.VISIBLE);
    }

    /**
     * Only the smoking, 4WD and automatic states are stored. The stud-less choice is still
     * returned in the result by cancelSelection but is not written to the preferences.
     */
    protected void saveConditions() {
        ToyoRentaApplication.getPreference().setSmokeSetting(smoking.isChecked());
        ToyoRentaApplication.getPreference().setFourWdSetting(fourWheelDrive.isChecked());
        ToyoRentaApplication.getPreference().setAtSetting(automatic.isChecked());
        cancelSelection();
    }

    protected void setHeaderTitle() {
        ((TextView)findViewById(R.id.layHeader).findViewById(R.id.tvHeaderTitle)).setText(R.string.str_footar_carcond);
    }

    /**
     * Must run after studded and studless are assigned, because it checks them and attaches their
     * listeners. The tire section is always shown, but its choices are only enabled for a store
     * flagged as core and winter.
     */
    protected void initTireOptions() {
        final Stores store = (Stores)getIntent().getSerializableExtra("PICKUP_STORE");
        findViewById(R.id.layStud).setVisibility(View.VISIBLE);
        if (store != null) {
            if (store.isCoreAndWinter()) {
                findViewById(R.id.layStudConfig).setVisibility(View.VISIBLE);
                // Hides the view with this id inside each tire row, as onCreate does for the other
                // option rows.
                findViewById(R.id.layStudded).findViewById(2131427484).setVisibility(View.INVISIBLE);
                findViewById(R.id.layStudless).findViewById(2131427484).setVisibility(View.INVISIBLE);
                // Any value other than "1", including a missing extra, preselects studded. The
                // choice is made before the listeners below exist, so it triggers nothing.
                if (!"1".equals(getIntent().getStringExtra("SELECTION_STUD_LESS"))) {
                    studded.setChecked(true);
                }
                else {
                    studless.setChecked(true);
                }
                // These listeners are attached only in the core-and-winter case. Checking one tire
                // option unchecks the other.
                studded.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                        if (isChecked) {
                            studless.setChecked(false);
                        }
                    }
                });
                studless.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                        if (isChecked) {
                            studded.setChecked(false);
                        }
                    }
                });
            }
            else {
                // With no qualifying store, studless stays unchecked, so finishWithResult always
                // looks up false for SELECTION_STUD_LESS.
                studless.setChecked(false);
            }
        }
        else {
            studless.setChecked(false);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g2201_g2201);
        // carClass may be null. In that case neither the 4WD warning nor the manual-transmission
        // warning below is ever shown.
        final Classes carClass = (Classes)getIntent().getSerializableExtra("CAR_CLASS");
        ((TextView)findViewById(R.id.layHeader).findViewById(R.id.tvHeaderButton)).setText(R.string.close);
        setHeaderTitle();
        // Every option row holds a button with the same radioButton id, so the row layout is found
        // first and the button is looked up inside it.
        nonSmoking = (RadioButton)findViewById(R.id.layNonSmoking).findViewById(R.id.radioButton);
        smoking = (RadioButton)findViewById(R.id.laySmoking).findViewById(R.id.radioButton);
        twoWheelDrive = (RadioButton)findViewById(R.id.layTwoWheels).findViewById(R.id.radioButton);
        fourWheelDrive = (RadioButton)findViewById(R.id.layFourWheels).findViewById(R.id.radioButton);
        automatic = (RadioButton)findViewById(R.id.layAt).findViewById(R.id.radioButton);
        manual = (RadioButton)findViewById(R.id.layMt).findViewById(R.id.radioButton);
        // Hides the view with this id inside each of the six option rows.
        findViewById(R.id.layNonSmoking).findViewById(2131427484).setVisibility(View.INVISIBLE);
        findViewById(R.id.laySmoking).findViewById(2131427484).setVisibility(View.INVISIBLE);
        findViewById(R.id.layTwoWheels).findViewById(2131427484).setVisibility(View.INVISIBLE);
        findViewById(R.id.layFourWheels).findViewById(2131427484).setVisibility(View.INVISIBLE);
        findViewById(R.id.layAt).findViewById(2131427484).setVisibility(View.INVISIBLE);
        findViewById(R.id.layMt).findViewById(2131427484).setVisibility(View.INVISIBLE);
        // The initial choices are made before any listener is attached, so restoring them cannot
        // open a dialog. TextUtils.equals accepts null, so a missing extra falls to the second
        // option; for example, no SELECTION_SMOKE selects non-smoking.
        if (TextUtils.equals(getIntent().getStringExtra("SELECTION_SMOKE"), "2")) {
            smoking.setChecked(true);
        }
        else {
            nonSmoking.setChecked(true);
        }
        if (TextUtils.equals(getIntent().getStringExtra("SELECTION_DRIVE"), "1")) {
            fourWheelDrive.setChecked(true);
        }
        else {
            twoWheelDrive.setChecked(true);
        }
        if (TextUtils.equals(getIntent().getStringExtra("SELECTION_TRANSMISSION"), "1")) {
            automatic.setChecked(true);
        }
        else {
            manual.setChecked(true);
        }
        nonSmoking.setText(R.string.str_car_non_smoking);
        smoking.setText(R.string.str_car_smoking_car);
        twoWheelDrive.setText(R.string.str_car_2w);
        fourWheelDrive.setText(R.string.str_car_4w);
        automatic.setText(R.string.str_car_at);
        manual.setText(R.string.str_car_mt);
        // Each pair is kept exclusive by hand. Unchecking the partner re-enters the partner's
        // listener with isChecked false, which does nothing, so the calls do not loop.
        nonSmoking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    smoking.setChecked(false);
                }
            }
        });
        smoking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    nonSmoking.setChecked(false);
                }
            }
        });
        twoWheelDrive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    fourWheelDrive.setChecked(false);
                }
            }
        });
        fourWheelDrive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // BooleanUtils.isFalse is true only for an actual false flag, so a null fourwdFlg
                // is treated like a car that has 4WD and no dialog appears. While the dialog is
                // open, twoWheelDrive stays checked, because only the else branch unchecks it.
                if (isChecked && carClass != null && BooleanUtils.isFalse(carClass.fourwdFlg)) {
                    final TwoButtonDialog dialog = TwoButtonDialog.newInstance();
                    dialog.message = getString(R.string.msg_alert_car_not_have_4wd);
                    // The second button undoes the choice by going back to 2WD.
                    dialog.secondButtonListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            twoWheelDrive.setChecked(true);
                            fourWheelDrive.setChecked(false);
                        }
                    };
                    // The first button keeps 4WD and closes at once with result code 220002 and
                    // the current selections, without storing them in the preferences.
                    dialog.firstButtonListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            if (isChecked) {
                                twoWheelDrive.setChecked(false);
                            }
                            fourWheelDrive.setChecked(true);
                            finishWithResult(220002);
                        }
                    };
                    dialog.show(getSupportFragmentManager(), "radio_transmission_mt");
                }
                else if (isChecked) {
                    twoWheelDrive.setChecked(false);
                }
            }
        });
        automatic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    manual.setChecked(false);
                }
            }
        });
        manual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // If GROUP_NO_LIST is present and the code list found for it contains "3", manual
                // cannot be chosen and the choice is reverted before the car-class check.
                final String groupNoList = getIntent().getStringExtra("GROUP_NO_LIST");
                if (isChecked && groupNoList != null) {
                    final List<String> codeList = TopGroups.findByCode(groupNoList).getCodeList();
                    if (codeList != null && codeList.contains("3")) {
                        // Unchecking manual first re-enters this listener with isChecked false,
                        // which skips both branches. Checking automatic then runs its own
                        // listener, which unchecks manual again; that call does nothing because
                        // manual is already unchecked. The return keeps the car-class dialog from
                        // also appearing.
                        manual.setChecked(false);
                        automatic.setChecked(true);
                        final SingleButtonDialog dialog = SingleButtonDialog.newInstance();
                        dialog.message = getString(R.string.msg_alert_car_not_exist_mt);
                        dialog.show(getSupportFragmentManager(), "radio_transmission_mt");
                        return;
                    }
                }
                // This is the same pattern as the 4WD check, but it uses mtFlg: a false flag
                // warns, and a null flag or null carClass simply unchecks automatic.
                if (isChecked && carClass != null && BooleanUtils.isFalse(carClass.mtFlg)) {
                    final TwoButtonDialog dialog = TwoButtonDialog.newInstance();
                    dialog.message = getString(R.string.msg_alert_car_not_have_mt_can_drive);
                    dialog.secondButtonListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            automatic.setChecked(true);
                            manual.setChecked(false);
                        }
                    };
                    // The first button keeps manual checked, unchecks automatic, and closes with
                    // result code 220002 without storing anything in the preferences.
                    dialog.firstButtonListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            if (isChecked) {
                                automatic.setChecked(false);
                            }
                            finishWithResult(220002);
                        }
                    };
                    dialog.show(getSupportFragmentManager(), "radio_transmission_mt");
                }
                else if (isChecked) {
                    automatic.setChecked(false);
                }
            }
        });
        // The view with this id in the header closes the screen with RESULT_CANCELED and no
        // extras.
        findViewById(R.id.layHeader).findViewById(2131428255).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // The header button labelled close does not finish; it only reveals the bottom panel that
        // holds save and cancel.
        findViewById(R.id.layHeader).findViewById(R.id.tvHeaderButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                showBottomPanel();
            }
        });
        // The tire buttons are assigned here, just before initTireOptions, which reads them.
        studded = (RadioButton)findViewById(R.id.layStudded).findViewById(R.id.radioButton);
        studless = (RadioButton)findViewById(R.id.layStudless).findViewById(R.id.radioButton);
        studded.setText(R.string.str_car_studded);
        studless.setText(R.string.str_car_studless);
        initTireOptions();
        setHeaderTitle();
        ((TextView)findViewById(R.id.layBottomPanel).findViewById(R.id.tvSelectionSummary)).setText(2131952112);
        ((TextView)findViewById(R.id.layBottomPanel).findViewById(R.id.tvSelectionPrice)).setText(2131952110);
        ((TextView)findViewById(R.id.layBottomPanel).findViewById(R.id.tvSave)).setText(2131952113);
        ((TextView)findViewById(R.id.layBottomPanel).findViewById(R.id.tvCancel)).setText(2131952111);
        // Save stores three preferences and then returns the selections with RESULT_OK through
        // cancelSelection.
        findViewById(R.id.layBottomPanel).findViewById(R.id.tvSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                saveConditions();
            }
        });
        // The bottom cancel button also returns RESULT_OK with the current selections; the only
        // difference from save is that it skips the preference writes.
        findViewById(R.id.layBottomPanel).findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                cancelSelection();
            }
        });
    }
}
