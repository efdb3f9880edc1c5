/*
 * Shows five equipment checkboxes and edits two objects received as intent extras: ETC and JAF go
 * into the ReserveDatas object, rope, carrier and blue sheet into the EquipmentOptions object.
 * Each box starts from the matching Boolean field, and a click writes the new state back unless
 * AppUtils.isBlocked rejects a check, in which case the box is unchecked again and the field is
 * left alone. Complete returns both objects with RESULT_OK; cancel finishes without setting a
 * result.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;

import app.base.BaseActivity;
import app.util.AppUtils;

public class G2954_Equipment2Activity extends BaseActivity {
    /**
     * Holds the rope, carrier and blueSheet flags; it is also passed to AppUtils.isBlocked and
     * returned as EQUIPMENT.
     */
    private ReserveDatas.EquipmentOptions equipment;
    /**
     * Holds the etcCard and jafCard flags; it is also passed to AppUtils.isBlocked and returned as
     * RESERVE_DATA.
     */
    private ReserveDatas reserveData;

    /**
     * Returns true when checking the item is blocked
     * and the checkbox has been unchecked again.
     */
    private boolean uncheckIfBlocked(ReserveDatas.EquipmentKind item, CheckBox checkBox) {
        // A click listener runs after the box has toggled, so isChecked gives the new state. Only
        // a change to checked is tested, so unchecking is never blocked. Example: the user taps an
        // unchecked Rope box, it becomes checked, isBlocked returns true, the box is reset to
        // unchecked and the caller returns without writing equipment.rope.
        if (checkBox.isChecked()
                && AppUtils.isBlocked(this, reserveData, item, equipment)) {
            checkBox.setChecked(false);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.equipment = (ReserveDatas.EquipmentOptions) getIntent().getSerializableExtra("EQUIPMENT");
        this.reserveData = (ReserveDatas) getIntent().getSerializableExtra("RESERVE_DATA");

        setContentView(R.layout.activity_g2954_equipment2);

        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_title)).setText(R.string.equipment_title);
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_left_button)).setText(R.string.header_cancel);
        ((TextView) findViewById(R.id.view_header).findViewById(R.id.header_right_button)).setText(R.string.header_complete);

        // Cancel sets no result, so the caller receives the default RESULT_CANCELED with no data.
        findViewById(R.id.view_header).findViewById(R.id.header_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.view_header).findViewById(R.id.header_right_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both objects go back under the same keys they arrived with, carrying every
                // change made by the click listeners.
                Intent intent = new Intent();
                intent.putExtra("EQUIPMENT", equipment);
                intent.putExtra("RESERVE_DATA", reserveData);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        CheckBox etcCheck = (CheckBox) findViewById(R.id.g2954_2_item_1_1).findViewById(R.id.cell_check);
        CheckBox jafCheck = (CheckBox) findViewById(R.id.g2954_2_item_1_2).findViewById(R.id.cell_check);
        CheckBox ropeCheck = (CheckBox) findViewById(R.id.g2954_2_item_1_3).findViewById(R.id.cell_check);
        CheckBox carrierCheck = (CheckBox) findViewById(R.id.g2954_2_item_1_4).findViewById(R.id.cell_check);
        CheckBox blueSheetCheck = (CheckBox) findViewById(R.id.g2954_2_item_1_5).findViewById(R.id.cell_check);

        etcCheck.setText(R.string.equipment_etc);
        jafCheck.setText(R.string.equipment_jaf);
        ropeCheck.setText(R.string.equipment_rope);
        carrierCheck.setText(R.string.equipment_carrier);
        blueSheetCheck.setText(R.string.equipment_blue_sheet);

        // Boolean.TRUE.equals treats a null flag as unchecked; the four checks below follow the
        // same rule.
        if (Boolean.TRUE.equals(reserveData.etcCard)) {
            etcCheck.setChecked(true);
        } else {
            etcCheck.setChecked(false);
        }

        if (Boolean.TRUE.equals(reserveData.jafCard)) {
            jafCheck.setChecked(true);
        } else {
            jafCheck.setChecked(false);
        }

        if (Boolean.TRUE.equals(equipment.rope)) {
            ropeCheck.setChecked(true);
        } else {
            ropeCheck.setChecked(false);
        }

        if (Boolean.TRUE.equals(equipment.carrier)) {
            carrierCheck.setChecked(true);
        } else {
            carrierCheck.setChecked(false);
        }

        if (Boolean.TRUE.equals(equipment.blueSheet)) {
            blueSheetCheck.setChecked(true);
        } else {
            blueSheetCheck.setChecked(false);
        }

        etcCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the check is blocked, the return leaves reserveData.etcCard unchanged;
                // otherwise the field takes the box's new state. The other four listeners follow
                // the same pattern.
                if (uncheckIfBlocked(ReserveDatas.EquipmentKind.EtcCard, (CheckBox) v)) return;
                reserveData.etcCard = ((CheckBox) v).isChecked();
            }
        });

        jafCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uncheckIfBlocked(ReserveDatas.EquipmentKind.JafCard, (CheckBox) v)) return;
                reserveData.jafCard = ((CheckBox) v).isChecked();
            }
        });

        // Rope, carrier and blue sheet are written to equipment, not reserveData.
        ropeCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uncheckIfBlocked(ReserveDatas.EquipmentKind.Rope, (CheckBox) v)) return;
                equipment.rope = ((CheckBox) v).isChecked();
            }
        });

        carrierCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uncheckIfBlocked(ReserveDatas.EquipmentKind.Carrier, (CheckBox) v)) return;
                equipment.carrier = ((CheckBox) v).isChecked();
            }
        });

        blueSheetCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uncheckIfBlocked(ReserveDatas.EquipmentKind.BlueSheet, (CheckBox) v)) return;
                equipment.blueSheet = ((CheckBox) v).isChecked();
            }
        });

    }
}
