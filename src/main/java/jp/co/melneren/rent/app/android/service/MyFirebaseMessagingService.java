/*
 * Turns incoming push messages into notifications that open a chosen screen when tapped, and keeps
 * the server's copy of the device token current. onMessageReceived reads the title and body from
 * the notification part and a "target" code from the data payload. It maps that code to a screen
 * class and an optional tab index, then hands them to showNotification, which builds an intent for
 * that screen and posts a high-priority notification. onNewToken either registers the device or
 * updates its token, depending on whether a stored application ID exists, where -1 means none.
 */
package jp.co.melneren.rent.app.android.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.co.melneren.rent.app.android.logic.DeviceRegistry;
import jp.co.melneren.rent.app.android.common.Logger;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.ui.activities.G1000_MyPageActivity;
import jp.co.melneren.rent.app.android.ui.activities.G2000_ReserveActivity;
import jp.co.melneren.rent.app.android.ui.activities.G3000_UseActivity;
import jp.co.melneren.rent.app.android.ui.activities.G4000_NewsActivity;

/**
 * Firebase Messageの受信処理
 *
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * 通知表示
     *
     * @param title String
     * @param text String
     * @param activity Class
     * @param index 表示するタブ(負数なら指定しない)
     */
    private void showNotification( //
            String title, //
            String text, //
            Class activity,
            int index
    ) {
        // A null screen means no notification is posted at all; the caller here only passes a
        // screen after mapping a known target code.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(this, activity);
        // A negative index, such as the -1 default for targets "1", "2", "3" and "4", leaves the
        // extra out, so the screen opens without a chosen tab.
        if (index >= 0) {
            intent.putExtra("TARGET_PAGE ", index);
        }
        // CLEAR_TOP reuses an instance of the screen already in the task and clears the activities
        // above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // フラグを指定してPending Intent生成
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, //
                PendingIntent.FLAG_ONE_SHOT //
                        | PendingIntent.FLAG_UPDATE_CURRENT //
                        | PendingIntent.FLAG_IMMUTABLE //
        );

        // アラートスタイルをデフォルトのサウンドに設定
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(//
                RingtoneManager.TYPE_NOTIFICATION //
        );

        // スクロールで全文表示
        NotificationCompat.BigTextStyle bigtextStyle = new NotificationCompat.BigTextStyle();
        // The expanded style carries the full body so a long text can be read in full, while
        // setContentText supplies the collapsed one-line view.
        bigtextStyle.bigText(text);

        // Notificationの表示
        // 通知チャンネルID
        String channelId = getString(2131952698);
        // High priority and public visibility are set together, and auto-cancel removes the
        // notification once it has been tapped.
        NotificationCompat.Builder notificationBuilder = //
                new NotificationCompat.Builder(this, channelId) //
                        .setSmallIcon(2131231002) //
                        .setColor(ContextCompat.getColor(this, 2131100029)) //
                        .setContentTitle(title) //
                        .setContentText(text) //
                        .setStyle(bigtextStyle) //
                        .setPriority(NotificationCompat.PRIORITY_HIGH) //
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC) //
                        .setFullScreenIntent(null, true) //
                        .setAutoCancel(true) //
                        .setSound(defaultSoundUri) //
                        .setContentIntent(pending);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification is posted with the same ID 0, so a new message replaces the
        // notification this service posted before instead of adding another one.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Both stay null when the message has no notification part, for example a data-only
        // message, and the check below then posts nothing.
        String title = null;
        String text = null;

        // Notification 情報の取得
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            title = notification.getTitle();
            text = notification.getBody();
        }

        // Message payload
        Map<String, String> payload = message.getData();
        String target = null;
        if (payload != null) {
            Logger.debug("Message data payload: " + payload);
            target = payload.get("target");
        }

        // Title, body and target must all be present; otherwise the message is dropped without any
        // notification.
        if (text != null && title != null && target != null) {
            // Firebaseの送信先を判定し、遷移先のActivityを選択
            Class notificaionTarget = null;
            // -1 means no tab extra; "1-1", "1-2" and "1-3" map to tabs 1, 2 and 0 of the reserve
            // screen, while plain "1" opens it without choosing a tab.
            int selectedTabIndex = -1;
            if (target.equals("1")) {
                notificaionTarget = G2000_ReserveActivity.class;
            } else if (target.equals("1-1")) {
                notificaionTarget = G2000_ReserveActivity.class;
                selectedTabIndex = 1;
            } else if (target.equals("1-2")) {
                notificaionTarget = G2000_ReserveActivity.class;
                selectedTabIndex = 2;
            } else if (target.equals("1-3")) {
                notificaionTarget = G2000_ReserveActivity.class;
                selectedTabIndex = 0;
            } else if (target.equals("2")) {
                notificaionTarget = G1000_MyPageActivity.class;
            } else if (target.equals("3")) {
                notificaionTarget = G3000_UseActivity.class;
            } else if (target.equals("4")) {
                notificaionTarget = G4000_NewsActivity.class;
            }

            // An unrecognised code, e.g. "5", leaves the class null and nothing is shown.
            if (notificaionTarget != null) {
                showNotification(title, text, notificaionTarget, selectedTabIndex);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        Logger.debug("【端末登録】【Firebase デバイストークン】token：" + token);

        // Registration Id が変更された際の処理
        ToyoRentaPreference pref = ToyoRentaApplication.getPreference();
        int applicationId = pref.getApplicationId();
        // -1 is the stored value for an application ID that has not been issued, so the device is
        // registered first; otherwise only the token needs updating on the server.
        if (-1 == applicationId) {
            Logger.debug("【端末登録】アプリケーションIDが取得できないので端末登録を行います。："
                    + "applicationId=" + applicationId
                    + ", token：" + token
            );

            // 無い場合は端末登録を行う
            DeviceRegistry.register();
        } else {
            Logger.debug("【端末登録】アプリケーションIDが取得できたので端末更新を行います。："
                    + "applicationId=" + applicationId
                    + ", token：" + token
            );
            // The new token is passed here, whereas register() above is called without it.
            DeviceRegistry.updateDeviceToken(token);
        }
    }
}
