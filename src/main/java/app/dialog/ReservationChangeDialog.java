/*
 * Shows a full-screen dialog for picking a replacement start and/or return time slot, at the
 * original store or a nearby one, for each side whose schedule has the key "LIMIT_ERROR".
 * newInstance packs the inputs into arguments. onCreate unpacks them and keeps the slot and
 * nearby-store lists only for such sides, and onCreateDialog builds one grid list per side from
 * those lists. onStart replays the preselected items through each adapter's click listener so each
 * list has one selected item. The confirm button checks the chosen times, posts only the changed
 * values as a fragment result and dismisses.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.base.BaseDialogFragment;
import app.reserve.list.TimeAdapter;
import app.reserve.list.TimeAdapter.HeaderItem;
import app.reserve.list.TimeAdapter.ItemType;
import app.reserve.list.TimeAdapter.KinrinHeaderItem;
import app.reserve.list.TimeAdapter.KinrinInfoItem;
import app.reserve.list.TimeAdapter.ListItem;
import app.reserve.list.TimeAdapter.OnItemClickListener;
import app.reserve.list.TimeAdapter.SeparatorItem;
import app.reserve.list.TimeAdapter.TimeItem;
import app.store.NearbyStore;
import app.store.StoreHoursRange;
import app.store.StoreSchedule;
import app.store.TimeSlot;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.db.models.Stores;

public class ReservationChangeDialog extends BaseDialogFragment {
    /**
     * An adapter is created only for a side whose status key is "LIMIT_ERROR"; otherwise it stays
     * null.
     */
    TimeAdapter startAdapter;
    TimeAdapter returnAdapter;
    RecyclerView returnList;
    RecyclerView startList;
    private StoreHoursRange data;
    private StoreSchedule startStatus;
    private StoreSchedule returnStatus;
    /**
     * Filled in onCreate only for a side keyed "LIMIT_ERROR" and left null otherwise, which
     * hasUnavailableSlot and hasStartAvailableOption both tolerate.
     */
    private List startSlots;
    private List returnSlots;
    private List startKinrin;
    private List returnKinrin;
    /**
     * The selected time item per side. It starts as the first preselected row when the list is
     * built, is replaced on each click, and is read by the confirm button to work out the new time
     * and store.
     */
    private TimeAdapter.TimeItem startSelected;
    private TimeAdapter.TimeItem returnSelected;
    private String mode;
    private Stores startStore;
    private Stores returnStore;
    private Calendar startDateTime;
    private Calendar returnDateTime;
    private static final String TAG = "g";

    /**
     * Back press and outside touches may dismiss this dialog.
     */
    public ReservationChangeDialog() {
        setCancelable(true);
    }

    /**
     * Each value goes under a fixed key that onCreate reads back; the start time key
     * "startDataTime" is also used in the result bundle, so all three places must use the same
     * spelling.
     */
    public static ReservationChangeDialog newInstance(StoreHoursRange data, String mode, Stores startStore, Stores returnStore, Calendar startDateTime, Calendar returnDateTime) {
        ReservationChangeDialog dialog = new ReservationChangeDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        bundle.putSerializable("mode", mode);
        bundle.putSerializable("startStore", startStore);
        bundle.putSerializable("returnStore", returnStore);
        bundle.putSerializable("startDataTime", startDateTime);
        bundle.putSerializable("returnDateTime", returnDateTime);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Flattens one side into adapter rows: a header with the title and store name, then one
     * TimeItem per own-store slot. If there are nearby stores, it adds a separator and an info
     * row, then for each store its header, its slots and a trailing separator. Example: stores A
     * and B give header, own times, separator, info, A header, A times, separator, B header, B
     * times, separator, and that final separator is then dropped. timeList and kinRinList are
     * iterated directly, so neither may be null.
     */
    private List buildItems(String str, Stores storeInfo, List timeList, List kinRinList) {
        List arrayList = new ArrayList();
        arrayList.add(new HeaderItem(str, storeInfo.storeName));
        Iterator it = timeList.iterator();
        while (it.hasNext()) {
            arrayList.add(new TimeItem(storeInfo.storeCode, storeInfo.storeRCode, (TimeSlot) it.next()));
        }
        if (!kinRinList.isEmpty()) {
            arrayList.add(new SeparatorItem());
            arrayList.add(new KinrinInfoItem());
            Iterator it2 = kinRinList.iterator();
            while (it2.hasNext()) {
                NearbyStore nearbyStore = (NearbyStore) it2.next();
                arrayList.add(new KinrinHeaderItem(nearbyStore));
                Iterator it3 = nearbyStore.timeList.iterator();
                while (it3.hasNext()) {
                    arrayList.add(new TimeItem(nearbyStore.storeCode, nearbyStore.storeRcode, (TimeSlot) it3.next()));
                }
                arrayList.add(new SeparatorItem());
            }
            //It will remove the last row
            arrayList.remove(arrayList.size() - 1);
        }
        return arrayList;
    }

    /**
     * Returns true at the first nearby store on the start side that has a slot whose stockCount
     * equals "1". It checks neither the return side nor the start store's own slots, and
     * onCreateDialog uses the result to show body1.
     */
    public boolean hasStartAvailableOption() {
        List list = this.startKinrin;
        if (list != null && list.size() > 0) {
            Iterator it = this.startKinrin.iterator();
            while (it.hasNext()) {
                for (TimeSlot timeSlot : (List<TimeSlot>) ((NearbyStore) it.next()).timeList) {
                    if (timeSlot.stockCount.equals("1")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments every field stays null and no list is built.
        if (getArguments() != null) {
            this.startStore = (Stores) getArguments().getSerializable("startStore");
            this.returnStore = (Stores) getArguments().getSerializable("returnStore");
            this.startDateTime = (Calendar) getArguments().getSerializable("startDataTime");
            this.returnDateTime = (Calendar) getArguments().getSerializable("returnDateTime");
            this.data = (StoreHoursRange) getArguments().getSerializable("data");
            StoreSchedule storeSchedule = this.data.startHours;
            if (storeSchedule == null) {
                storeSchedule = null;
            }
            this.startStatus = storeSchedule;
            StoreSchedule storeSchedule2 = this.data.returnHours;
            if (storeSchedule2 == null) {
                storeSchedule2 = null;
            }
            this.returnStatus = storeSchedule2;
            this.mode = (String) getArguments().getSerializable("mode");
            // Slot lists are taken only for a side keyed "LIMIT_ERROR". For any other key, or a
            // missing schedule, they stay null and that side gets no list in onCreateDialog.
            if (this.startStatus != null && this.startStatus.key.equals("LIMIT_ERROR")) {
                this.startSlots = this.startStatus.timeList;
                this.startKinrin = this.startStatus.kinrinList;
            }
            if (this.returnStatus != null && this.returnStatus.key.equals("LIMIT_ERROR")) {
                this.returnSlots = this.returnStatus.timeList;
                this.returnKinrin = this.returnStatus.kinrinList;
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_g1090_change_time_2020);
        // -1 is MATCH_PARENT, so the dialog fills the screen both ways, and the null background
        // removes the default window background.
        dialog.getWindow().setLayout(-1, -1);
        dialog.getWindow().setBackgroundDrawable(null);
        // setupButtons runs next and hides body1 again when no slot is unavailable, so this call
        // must stay before it.
        if (hasStartAvailableOption()) {
            dialog.findViewById(R.id.body1).setVisibility(0);
        }
        setupButtons(dialog);
        this.startList = (RecyclerView) dialog.findViewById(R.id.start_list);
        if (this.startStatus != null && this.startStatus.key.equals("LIMIT_ERROR")) {
            // items is the same list object handed to the adapter, and the click listener and span
            // lookup below index into it, so its positions match adapter positions.
            final List items = buildItems("出発対応可能時間", this.startStore, this.startSlots, this.startKinrin);
            this.startAdapter = new TimeAdapter(items);
            // The initial selection is the first time row already flagged selected. If none is,
            // startSelected stays null and confirming keeps the original start time and store.
            Iterator it = items.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ListItem listItem = (ListItem) it.next();
                if (listItem.getItemType() == ItemType.TIME && ((TimeItem) listItem).selected.booleanValue()) {
                    this.startSelected = (TimeItem) listItem;
                    break;
                }
            }
            // Keeps a single selection: it clears the flag on every time row in items, flags the
            // clicked row, records it and redraws the whole list. The argument is cast to
            // TimeItem, so only time rows may be passed in.
            this.startAdapter.clickListener = new OnItemClickListener() {
                @Override
                public void onItemClick(ListItem listItem) {
                    for (int i = 0; i < items.size(); i++) {
                        ListItem item = (ListItem) items.get(i);
                        if (item.getItemType() == ItemType.TIME) {
                            ((TimeItem) item).selected = Boolean.valueOf(false);
                        }
                    }
                    TimeItem timeItem = (TimeItem) listItem;
                    timeItem.selected = Boolean.valueOf(true);
                    startSelected = timeItem;
                    startAdapter.notifyDataSetChanged();
                }
            };
            this.startList.setAdapter(this.startAdapter);
            // Three columns, vertical orientation (1), not reversed.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 3, 1, false);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // Header, info and separator rows span all three columns, so each sits on its
                    // own line. Time rows take one column and fill three per line; seven slots,
                    // for example, fill lines of 3, 3 and 1.
                    switch (((ListItem) items.get(i)).getItemType()) {
                        case INSTORE_NAME:
                        case KINRIN_HEADER:
                        case KINRIN_INFO:
                        case SEPARATOR:
                            return 3;
                        case TIME:
                           return 1;
                        default:
                            return 0;
                    }
                }
            });
            this.startList.setLayoutManager(gridLayoutManager);
        }
        // The divider line appears only when both lists are shown.
        if (this.startStatus != null && this.startStatus.key.equals("LIMIT_ERROR")
                && this.returnStatus != null && this.returnStatus.key.equals("LIMIT_ERROR")) {
            dialog.findViewById(R.id.line_on_select).setVisibility(0);
        }
        this.returnList = (RecyclerView) dialog.findViewById(R.id.return_list);
        if (this.returnStatus != null && this.returnStatus.key.equals("LIMIT_ERROR")) {
            // Built the same way as the start list, with the return title, store and lists.
            final List items2 = buildItems("返却対応可能時間", this.returnStore, this.returnSlots, this.returnKinrin);
            this.returnAdapter = new TimeAdapter(items2);
            Iterator it2 = items2.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                ListItem listItem2 = (ListItem) it2.next();
                if (listItem2.getItemType() == ItemType.TIME && ((TimeItem) listItem2).selected.booleanValue()) {
                    this.returnSelected = (TimeItem) listItem2;
                    break;
                }
            }
            this.returnAdapter.clickListener = new OnItemClickListener() {
                @Override
                public void onItemClick(ListItem listItem) {
                    for (int i = 0; i < items2.size(); i++) {
                        ListItem item = (ListItem) items2.get(i);
                        if (item.getItemType() == ItemType.TIME) {
                            ((TimeItem) item).selected = Boolean.valueOf(false);
                        }
                    }
                    TimeItem timeItem = (TimeItem) listItem;
                    timeItem.selected = Boolean.valueOf(true);
                    returnSelected = timeItem;
                    returnAdapter.notifyDataSetChanged();
                }
            };
            this.returnList.setAdapter(this.returnAdapter);
            GridLayoutManager gridLayoutManager2 = new GridLayoutManager(requireContext(), 3, 1, false);
            gridLayoutManager2.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    switch (((ListItem) items2.get(i)).getItemType()) {
                        case INSTORE_NAME:
                        case KINRIN_HEADER:
                        case KINRIN_INFO:
                        case SEPARATOR:
                            return 3;
                        case TIME:
                            return 1;
                        default:
                            return 0;
                    }
                }
            });
            this.returnList.setLayoutManager(gridLayoutManager2);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replays the preselected items through the click listeners so the flags, the stored
        // selection and the display agree once the dialog shows. A selection is recorded only
        // where its adapter was created, so the adapter is non-null here.
        if (this.startSelected != null) {
            this.startAdapter.clickListener.onItemClick(this.startSelected);
        }
        if (this.returnSelected != null) {
            this.returnAdapter.clickListener.onItemClick(this.returnSelected);
        }
    }

    /**
     * Picks one of two setups. When any slot in any list has status "0", it appends the detail
     * text to body2, swaps background_layout2 for background_layout3 (8 is GONE, 0 is VISIBLE) and
     * wires the confirm and cancel buttons. Otherwise a tap on background_layout2 just dismisses
     * and body1 is hidden.
     */
    public void setupButtons(Dialog dialog) {
        if (hasUnavailableSlot()) {
            TextView textView = (TextView) dialog.findViewById(R.id.body2);
            textView.setText(textView.getText() + getString(R.string.OPERATION_INFO_TIME_CHANG_DETAIL));
            dialog.findViewById(R.id.background_layout2).setVisibility(8);
            dialog.findViewById(R.id.background_layout3).setVisibility(0);
            dialog.findViewById(R.id.close_2020).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Stores storeInfo;
                    Calendar instance = Calendar.getInstance();
                    Calendar instance2 = Calendar.getInstance();
                    // A slot holds only a time of day, so it is joined to the original day. The
                    // day string plus a slot time such as "1030" parses with yyyy/MM/ddHHmm to
                    // 10:30 on that day, and a side with no selection keeps its original
                    // date-time.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                    DateFormat sdf = new SimpleDateFormat("yyyy/MM/ddHHmm");
                    String dateString = simpleDateFormat.format(startDateTime.getTime());
                    String dateString2 = simpleDateFormat.format(returnDateTime.getTime());
                    try {
                        Date date;
                        if (startSelected != null) {
                            date = sdf.parse(dateString + startSelected.slot.time);
                            if (date == null) {
                                date = startDateTime.getTime();
                            }
                            instance.setTime(date);
                        } else {
                            instance.setTime(startDateTime.getTime());
                        }

                        if (returnSelected != null) {
                            date = sdf.parse(dateString2 + returnSelected.slot.time);
                            if (date == null) {
                                date = returnDateTime.getTime();
                            }
                            instance2.setTime(date);
                        } else {
                            instance2.setTime(returnDateTime.getTime());
                        }

                    } catch (ParseException e) {
                        // A slot time that does not fit the pattern closes the dialog without
                        // posting any result.
                        e.printStackTrace();
                        dismiss();
                        return;
                    }
                    // When the range is rejected, the dialog stays open behind the message so the
                    // user can pick again.
                    if (validateTimeRange(instance, instance2)) {
                        // The result carries only keys whose value differs from the original: a
                        // time when compareTo is nonzero, a store when equalsStores reports a
                        // difference. If nothing changed, an empty bundle is still posted, so the
                        // listener must treat absent keys as unchanged.
                        Bundle bundle = new Bundle();
                        Stores storeInfo2 = new Stores();
                        if (startSelected != null) {
                            if (startDateTime.compareTo(instance) != 0) {
                                bundle.putSerializable("startDataTime", instance);
                            }
                            // The store is looked up from the selected row's codes, which may
                            // belong to a nearby store rather than the original one.
                            storeInfo = storeInfo2.getStore(startSelected.storeCode, startSelected.storeRCode);
                            if (!startStore.equalsStores(storeInfo)) {
                                bundle.putSerializable("startStore", storeInfo);
                            }
                        }
                        if (returnSelected != null) {
                            if (returnDateTime.compareTo(instance2) != 0) {
                                bundle.putSerializable("returnDateTime", instance2);
                            }
                            storeInfo = storeInfo2.getStore(returnSelected.storeCode, returnSelected.storeRCode);
                            if (!returnStore.equalsStores(storeInfo)) {
                                bundle.putSerializable("returnStore", storeInfo);
                            }
                        }
                        getParentFragmentManager().setFragmentResult("REQUEST_CODE_G2050_CHANGE", bundle);
                        dismiss();
                    }
                }
            });
            dialog.findViewById(R.id.rent_cancel_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Skips the setup for the case with no unavailable slot.
            return;
        }
        dialog.findViewById(R.id.background_layout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.findViewById(R.id.body1).setVisibility(8);
    }

    // The return time has to be at least 30 minutes after the start time.
    public boolean validateTimeRange(Calendar startCal, Calendar returnCal) {
        // Rejects when the return is earlier than start plus 30 minutes. With a 10:00 start, a
        // 10:20 return fails because 10:30 > 10:20, while a 10:30 return passes because the two
        // are equal. The message dialog is shown here, so callers only check the result.
        if (startCal.getTimeInMillis() + TimeUnit.MINUTES.toMillis(30) > returnCal.getTimeInMillis()) {
            SingleButtonDialog singleButtonDialog = new SingleButtonDialog();
            singleButtonDialog.message = getString(R.string.CHECK_RESERVATION_TIME);
            singleButtonDialog.show(getChildFragmentManager(), TAG);
            return false;
        }
        return true;
    }

    /**
     * Scans the start slots, the return slots, then each nearby store's slots on both sides, and
     * returns true at the first slot whose status equals "0". Null or empty lists are skipped, and
     * false means no such slot exists anywhere.
     */
    public boolean hasUnavailableSlot() {
        if (!CollectionUtils.isEmpty(this.startSlots)) {
            for (TimeSlot timeSlot : (List<TimeSlot>) this.startSlots) {
                if (timeSlot.status.equals("0")) {
                    return true;
                }
            }
        }
        if (!CollectionUtils.isEmpty(this.returnSlots)) {
            for (TimeSlot timeSlot2 : (List<TimeSlot>) this.returnSlots) {
                if (timeSlot2.status.equals("0")) {
                    return true;
                }
            }
        }
        if (!CollectionUtils.isEmpty(this.startKinrin)) {
            Iterator it = this.startKinrin.iterator();
            while (it.hasNext()) {
                for (TimeSlot timeSlot3 : (List<TimeSlot>) ((NearbyStore) it.next()).timeList) {
                    if (timeSlot3.status.equals("0")) {
                        return true;
                    }
                }
            }
        }
        if (!CollectionUtils.isEmpty(this.returnKinrin)) {
            Iterator it2 = this.returnKinrin.iterator();
            while (it2.hasNext()) {
                for (TimeSlot timeSlot4 : (List<TimeSlot>) ((NearbyStore) it2.next()).timeList) {
                    if (timeSlot4.status.equals("0")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
