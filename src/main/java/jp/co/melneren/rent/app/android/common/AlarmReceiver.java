/*
 * Handles two kinds of broadcast: device boot, and a reservation alarm coming due. On boot it
 * registers every reservation alarm again and stops there. For an alarm, it reads the notification
 * id, reservation number, text and timing key from the extras. When push is enabled and a timing
 * key is present, it posts a notification only if the reservation exists and is not flagged
 * deleted. It then drops that timing from the scheduler's record of reserved ids.
 */
package jp.co.melneren.rent.app.android.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.logic.ReserveDataQuery;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.ui.activities.G3000_UseActivity;

import org.apache.commons.lang3.BooleanUtils;

import app.util.AppUtils;

public class AlarmReceiver extends BroadcastReceiver {

    /** 通知ID KEY */
    public static String notificationIdKey = "notificationId";

    /** 通知するReservationNo KEY */
    public static String reservationNoKey = "reservationNo";

    /** 通知する内容 KEY */
    public static String contentKey = "content";

    /** 通知のキーID KEY */
    public static String notificationKeyKey = "notificationKey";

    /**
     * Notificationを生成します。
     *
     * @param context Context
     * @param content 通知する内容
     * @return Notification
     */
    private Notification buildNotification(Context context, String content) {
        // タップ時のアクション設定
        Intent notificationintent = new Intent(context, G3000_UseActivity.class);
        notificationintent.putExtra("TARGET_PAGE ", -1);

        // アプリが起動中であれば新しく起動せず既存のアクティビティを表示する
        notificationintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later targets.
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so a second tap through the
        // same one does nothing.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0, // リクエストコード
                notificationintent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.BigTextStyle notifyStyle = new NotificationCompat.BigTextStyle();
        notifyStyle.bigText(content);

        // 通知チャンネルID
        String channelId = context.getString(R.string.reserve_use_channel_id);

        // The numbers are SDK constants. In setDefaults, -1 is DEFAULT_ALL (sound, vibration and
        // lights); in setPriority, 1 is PRIORITY_HIGH; in setVisibility, 1 is VISIBILITY_PUBLIC.
        // On Android 8 and later, the channel importance set in createNotificationChannels takes
        // the place of the priority.
        Notification notification =
            new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.icon_push)
                .setColor(ContextCompat.getColor(context, R.color.background_color))
                .setDefaults(-1)
                .setPriority(1)
                .setVibrate(new long[] {100, 0, 100, 0, 100, 0}) // バイブパターン(100ms間隔で3回)
                .setVisibility(1)
                .setFullScreenIntent(null, true)
                .setContentText(content)                  // 本文
                .setStyle(notifyStyle)                  // 本文
                .setAutoCancel(true)                 // タップして削除
                .setContentIntent(pendingIntent)               // タップ時のアクション
                .build();

        return notification;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // 機器が再起動された場合は、再度アラームを設定
        if (intent.getAction() != null
            && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Logger.debug("BOOT_COMPLETEDを受信したため通知を再設定します");
            // Alarms set through AlarmManager do not survive a reboot, so the reservation alarms
            // are registered again through AppUtils, and this broadcast posts no notification
            // itself.
            AppUtils.registerAllReserveAlarms();
            return;
        }

        Logger.debug("【ローカル通知】通知処理開始");

        NotificationManager manager = (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);

        // 通知ID
        int id = intent.getIntExtra(notificationIdKey, 0);
        // 通知するReservationNo
        String reservationNo = intent.getStringExtra(reservationNoKey);
        // 通知する内容
        String content = intent.getStringExtra(contentKey);
        // 通知のキーID
        int keyId = intent.getIntExtra(notificationKeyKey, -1);

        // 予約一覧から該当の項目を取り除く
        if (ToyoRentaPreference.getInstance(context).isPushEnabled() && keyId != -1) {

            // 予約情報を取得
            ReserveDatas reserveDatas = ReserveDataQuery.findByReservationNo(reservationNo);

            // 予約がキャンセル済みでない場合
            if (reserveDatas != null && BooleanUtils.isNotTrue(reserveDatas.deleteFlg)) {
                // BooleanUtils.isNotTrue treats a null deleteFlg as not deleted, so only a flag of
                // true suppresses the notification.
                Logger.debug("【ローカル通知】通知処理開始：id=" + id
                    + ", reservationNo=" + reservationNo + ", content=" + content);
                // Posting with an id already in use replaces the notification shown under it; an
                // intent without the id extra uses 0.
                manager.notify(id, buildNotification(context, content));
            }

            // Runs whether or not a notification was posted, so a reservation that is missing or
            // deleted still has this timing cleared. A key that fromOrdinal does not map gives
            // null and is skipped.
            ReserveNotificationScheduler.NotificationTiming timing =
                ReserveNotificationScheduler.NotificationTiming.fromOrdinal(keyId);
            if (timing != null) {
                ReserveNotificationScheduler.removeReservedId(reservationNo, timing);
            }
        }
    }

}
