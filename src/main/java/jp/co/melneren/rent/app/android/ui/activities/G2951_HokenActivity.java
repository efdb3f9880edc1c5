/*
 * Lets the user pick a coverage type for a reservation and hands the chosen integer back to the
 * calling screen as the "HOKEN" extra. onCreate reads the reservation from the intent and resolves
 * a starting type through loadResponsibility. It then builds one of two layouts: a switch for
 * monthly reservations (types 3 and 4) or three radio rows (types 1, 2 and 0); with no reservation
 * it builds neither. The listeners update the shared hokenType field, and the footer and
 * option-panel buttons read it when they finish the activity, either directly or after storing it
 * as the default setting.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import app.base.ResultForwardActivity;

import app.util.AppUtils;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;

public class G2951_HokenActivity extends ResultForwardActivity {
    // 予約データ
    private ReserveDatas reserveData;
    // 補償タイプ{0,1,2,3,4}
    private int hokenType;
    private RadioButton radioFirst;
    private RadioButton radioSecond;

    private RadioButton radioThird;

    /**
     * Every exit with a result goes through here, so the caller always receives RESULT_OK with
     * hokenType under the "HOKEN" key.
     */
    private void returnHokenResult() {
        Intent returnIntent = new Intent(); // 選択した補償タイプを親に返す
        returnIntent.putExtra("HOKEN", hokenType);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void hideOptionPanel() {
        findViewById(R.id.panel_option).setVisibility(View.GONE);
    }

    private void showOptionPanel() {
        findViewById(R.id.panel_option).setVisibility(View.VISIBLE);
    }

    /**
     * Resolves the starting type: the stored default when there is no reservation, otherwise the
     * reservation's own value. A null value is first filled from the default, so the reservation
     * object carries it afterwards.
     */
    protected Integer loadResponsibility() {
        if (reserveData == null) {
            // 予約データが無い場合は設定のデフォルト値を使う
            return ToyoRentaApplication.getPreference().getHokenSetting();
        }
        if (reserveData.responsibility == null) {
            // 選択無しの場合は設定のデフォルト値から表示
            reserveData.responsibility = ToyoRentaApplication.getPreference().getHokenSetting();
        }
        return reserveData.responsibility;
    }

    /**
     * Used for monthly reservations: the three radio rows are hidden, so the radio fields stay
     * null and only the switch drives hokenType.
     */
    protected void setupMonthlyLayout() {
        findViewById(R.id.panel_hoken_ins1).setVisibility(View.GONE);
        findViewById(R.id.panel_hoken_ins2).setVisibility(View.GONE);
        findViewById(R.id.panel_hoken_ins3).setVisibility(View.GONE);
        findViewById(R.id.panel_hoken_individual).setVisibility(View.VISIBLE);
        findViewById(R.id.horizontalDividerView).setVisibility(View.VISIBLE);
        findViewById(R.id.panel_hoken_switch).setVisibility(View.VISIBLE);

        Switch sw = (Switch) findViewById(R.id.individual_hoken_switch);
        // The switch starts on only for type 4, so any other starting type (0 to 3) shows it off.
        sw.setChecked(hokenType == 4);
        sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hokenType = 4;
                } else {
                    hokenType = 3;
                }
                // Publishes the reservation object to the application instance on each toggle; the
                // new type itself lives only in hokenType.
                ToyoRentaApplication.getInstance().setReserveDatas(reserveData);
            }
        });
    }

    /**
     * Each radio sits in its own panel rather than a shared group, so exclusivity is kept by hand
     * in the listeners below.
     */
    protected void setupRadioLayout() {
        radioFirst = (RadioButton) findViewById(R.id.panel_hoken_ins1).findViewById(
                R.id.item_mark_radio);
        radioSecond = (RadioButton) findViewById(R.id.panel_hoken_ins2).findViewById(
                R.id.item_mark_radio);
        radioThird = (RadioButton) findViewById(R.id.panel_hoken_ins3).findViewById(
                R.id.item_mark_radio);

        // Runs before any listener is attached, so the initial check does not rewrite hokenType;
        // types 3 or 4 leave all three radios unchecked.
        switch (hokenType) {
            case 1:
                radioFirst.setChecked(true);
                break;
            case 2:
                radioSecond.setChecked(true);
                break;
            case 0:
                radioThird.setChecked(true);
                break;
            default:
                break;
        }

        ((TextView) findViewById(R.id.panel_hoken_ins1).findViewById(R.id.item_price)).setText(
                R.string.hoken_insurance_one_prem);
        ((TextView) findViewById(R.id.panel_hoken_ins2).findViewById(R.id.item_price)).setText(
                R.string.hoken_insurance_second_prem);
        ((TextView) findViewById(R.id.panel_hoken_ins3).findViewById(R.id.item_price)).setText(
                R.string.hoken_insurance_third_prem);

        ((TextView) findViewById(R.id.panel_hoken_ins1).findViewById(R.id.item_description))
                .setText(R.string.hoken_insurance_one_desc);
        ((TextView) findViewById(R.id.panel_hoken_ins2).findViewById(R.id.item_description))
                .setText(R.string.hoken_insurance_second_desc);
        ((TextView) findViewById(R.id.panel_hoken_ins3).findViewById(R.id.item_description))
                .setText(R.string.hoken_insurance_third_desc);

        // The row's trailing action view is hidden but keeps its space, so the rows stay aligned.
        findViewById(R.id.panel_hoken_ins1).findViewById(R.id.item_action)
                .setVisibility(View.INVISIBLE);
        findViewById(R.id.panel_hoken_ins2).findViewById(R.id.item_action)
                .setVisibility(View.INVISIBLE);
        findViewById(R.id.panel_hoken_ins3).findViewById(R.id.item_action)
                .setVisibility(View.INVISIBLE);

        // Checking one radio unchecks the other two; their listeners then fire with isChecked
        // false and do nothing, so this cannot loop.
        radioFirst.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hokenType = 1;
                    radioSecond.setChecked(false);
                    radioThird.setChecked(false);
                }
            }
        });

        radioSecond.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hokenType = 2;
                    radioFirst.setChecked(false);
                    radioThird.setChecked(false);
                }
            }
        });

        radioThird.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hokenType = 0;
                    radioFirst.setChecked(false);
                    radioSecond.setChecked(false);
                }
            }
        });
    }

    /**
     * Stores the chosen type as the default setting before returning it, so loadResponsibility
     * offers it on a later visit when the reservation has no value.
     */
    protected void saveAndReturn() {
        ToyoRentaApplication.getPreference().setHokenSetting(hokenType);
        returnHokenResult();
    }

    protected void setupFooterText() {
        ((TextView) findViewById(R.id.footer_btns).findViewById(R.id.btn_neutral_text))
                .setText(R.string.hoken_save_setting_note);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g2951__hoken);

        reserveData = (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA");
        // Must run after reserveData is read, since loadResponsibility both reads it and may fill
        // in its value.
        hokenType = loadResponsibility();

        // Without a reservation neither layout is set up, and the positive button then goes
        // straight to the option panel.
        if (reserveData != null) {
            if (reserveData.isMonthly()) {
                setupMonthlyLayout();
            } else {
                setupRadioLayout();
            }
        }

        ((TextView) findViewById(R.id.footer_btns).findViewById(R.id.btn_negative_text))
                .setText(R.string.cancel);
        ((TextView) findViewById(R.id.footer_btns).findViewById(R.id.btn_positive_text))
                .setText(R.string.ok);

        findViewById(R.id.footer_btns).findViewById(R.id.btn_negative_text)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });
        // Monthly reservations return the type at once; every other case asks first, through the
        // option panel, whether to store it as the default.
        findViewById(R.id.footer_btns).findViewById(R.id.btn_positive_text)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (reserveData != null && reserveData.isMonthly()) {
                            returnHokenResult();
                        } else {
                            showOptionPanel();
                        }
                    }
                });

        setupFooterText();

        findViewById(R.id.panel_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Uri webpage = Uri.parse(context.getString(R.string.hoken_info_url));

                // The link opens through the app's browser dialog, with the activity as host.
                AppUtils.showBrowserDialog(G2951_HokenActivity.this, webpage);
            }
        });
        ((TextView) findViewById(R.id.panel_link).findViewById(R.id.item_title))
                .setText(R.string.hoken_default_setting);
        ((ImageView) findViewById(R.id.panel_link).findViewById(R.id.item_action))
                .setImageResource(R.drawable.ic_link);

        ((TextView) findViewById(R.id.panel_option).findViewById(R.id.option_title))
                .setText(R.string.hoken_confirm);
        ((TextView) findViewById(R.id.panel_option).findViewById(R.id.option_desc))
                .setText(R.string.hoken_need_save);
        ((TextView) findViewById(R.id.panel_option).findViewById(R.id.option_save))
                .setText(R.string.hoken_save);
        ((TextView) findViewById(R.id.panel_option).findViewById(R.id.option_always_save))
                .setText(R.string.hoken_always_save);

        // This choice stores the type as the default and then returns it.
        findViewById(R.id.panel_option).findViewById(R.id.option_save)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveAndReturn();
                    }
                });

        // This choice returns the type without storing it, hiding the panel first.
        findViewById(R.id.panel_option).findViewById(R.id.option_always_save)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideOptionPanel();
                        returnHokenResult();
                    }
                });
    }
}
