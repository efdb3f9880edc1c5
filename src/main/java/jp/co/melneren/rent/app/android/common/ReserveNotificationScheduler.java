/*
 * Tracks alarm request codes in the private preferences file "reserve_notification" and cancels
 * alarms by rebuilding matching broadcast PendingIntents. Each stored key is a timing name
 * followed by the caller's key. For a key of "R1" and TowHoursAgo, the stored key is
 * "TowHoursAgoR1". saveReservedId must be given the same request code used when the alarm was set,
 * or the cancel methods cannot match it.
 */
package jp.co.melneren.rent.app.android.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ReserveNotificationScheduler {
    /** 通知タイミング */
    public enum NotificationTiming {
        Immediate,
        TowDaysAgo,
        TowHoursAgo,
        OneHoursAgo;

        /**
         * Linear search over the four values; an ordinal outside 0 to 3, such as 4 or -1, returns
         * null.
         */
        public static NotificationTiming fromOrdinal(int ordinal) {
            for (NotificationTiming value : values()) {
                if (value.ordinal() == ordinal) {
                    return value;
                }
            }
            return null;
        }
    }

    private static List getReservedNotificationIds() {
        return ReserveNotificationPrefs.getAllIds(ToyoRentaApplication.getContext());
    }

    /**
     * Returns -1 when no id is stored for that timing and key.
     */
    public static int getReservedId(String key, NotificationTiming timing) {
        return ReserveNotificationPrefs.getId(
                ToyoRentaApplication.getContext(), timing.name() + key);
    }

    private static void clearAllReservedIds() {
        ReserveNotificationPrefs.clearAll(ToyoRentaApplication.getContext());
    }

    public static void cancelAllNotifications() {
        AlarmManager alarmManager = (AlarmManager) ToyoRentaApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            Intent intent = new Intent(ToyoRentaApplication.getContext(), AlarmReceiver.class);
            for (Integer id : (List<Integer>) getReservedNotificationIds()) {
                // A broadcast PendingIntent built with the stored request code and an equal
                // AlarmReceiver intent is what AlarmManager.cancel matches against a registered
                // alarm.
                PendingIntent pending = PendingIntent.getBroadcast(
                        ToyoRentaApplication.getContext(),
                        id.intValue(),
                        intent,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                alarmManager.cancel(pending);
            }
            // Stored ids are cleared only after every cancel has run, and only when AlarmManager
            // was obtained.
            clearAllReservedIds();
        }
    }

    public static void cancelNotifications(String key) {
        AlarmManager alarmManager = (AlarmManager) ToyoRentaApplication.getContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // All four timings are tried, because a key can have an id saved under any of them.
            for (NotificationTiming item : NotificationTiming.values()) {
                Intent intent = new Intent(ToyoRentaApplication.getContext(), AlarmReceiver.class);
                int saved = getReservedId(key, item);
                // The -1 default marks a timing with no saved id, which is skipped.
                if (saved != -1) {
                    PendingIntent pending = PendingIntent.getBroadcast(
                            ToyoRentaApplication.getContext(),
                            saved,
                            intent,
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.cancel(pending);

                    // Removing the id after cancelling means a later call does not try to cancel
                    // the same alarm again.
                    removeReservedId(key, item);
                }
            }
        }
    }

    public static void removeReservedId(String key, NotificationTiming timing) {
        ReserveNotificationPrefs.removeId(ToyoRentaApplication.getContext(), timing.name() + key);
    }

    public static void saveReservedId(int id, String key, NotificationTiming timing) {
        ReserveNotificationPrefs.putId(ToyoRentaApplication.getContext(), timing.name() + key, id);
    }

    /**
     * All ids share one preferences file; writes use apply, which returns before the data reaches
     * disk.
     */
    private abstract static class ReserveNotificationPrefs {
        static void clearAll(Context context) {
            getPrefs(context).edit().clear().apply();
        }

        static List getAllIds(Context context) {
            Map<String, ?> items = getPrefs(context).getAll();
            List result = new ArrayList<>();
            for (Map.Entry<String, ?> pair : items.entrySet()) {
                // Every value is cast to Integer, so a non-int entry in this file would throw
                // ClassCastException.
                result.add(((Integer)pair.getValue()).intValue());
            }
            return result;
        }

        private static SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences("reserve_notification", Context.MODE_PRIVATE);
        }

        static int getId(Context context, String key) {
            return getPrefs(context).getInt(key, -1);
        }

        static void removeId(Context context, String key) {
            getPrefs(context).edit().remove(key).apply();
        }

        static void putId(Context context, String key, int id) {
            getPrefs(context).edit().putInt(key, id).apply();
        }
    }

}
