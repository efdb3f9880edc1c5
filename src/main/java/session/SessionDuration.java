package session;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.common.ToyoRentaPreference;
import jp.co.melneren.rent.app.android.entity.UserData;

/**
 * How long a member has been with the service: whole days from the member's registration date
 * (UserData.ememberRegistDate, yyyyMMdd) to now.
 */
public abstract class SessionDuration {

    /**
     * Only the logged-in member's data is held, so another id, a missing date or one that does not
     * parse gives 0.
     */
    public static long compute(String memberId) {
        String loginId = ToyoRentaPreference.getInstance(ToyoRentaApplication.getContext()).getLoginId();
        UserData userData = ToyoRentaApplication.getInstance().getUserData();
        if (memberId == null || !memberId.equals(loginId) || userData == null
                || TextUtils.isEmpty(userData.ememberRegistDate)) {
            return 0;
        }
        try {
            Date registered = new SimpleDateFormat("yyyyMMdd").parse(userData.ememberRegistDate);
            return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - registered.getTime());
        } catch (Exception e) {
            return 0;
        }
    }
}
