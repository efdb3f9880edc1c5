/*
 * Holds an activity's result code and optional result Intent as an immutable value and carries it
 * across a Parcel: writeToParcel stores the code, a 0/1 presence flag, then the Intent, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package activity.result;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result code and data returned by an activity.
 */
public final class ActivityResult implements Parcelable {
    /**
     * Parcelable requires this static field; createFromParcel delegates to the package-private
     * Parcel constructor, and newArray only allocates an empty array.
     */
    public static final Creator<ActivityResult> CREATOR =
            new Creator<ActivityResult>() {
                @Override
                public ActivityResult createFromParcel(Parcel parcel) {
                    return new ActivityResult(parcel);
                }

                @Override
                public ActivityResult[] newArray(int size) {
                    return new ActivityResult[size];
                }
            };

    private final int resultCode;
    private final Intent data;

    /** Construct an {@link ActivityResult}. */
    public ActivityResult(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    ActivityResult(Parcel parcel) {
        this.resultCode = parcel.readInt();
        // A flag of 0 means no Intent follows, so data stays null; any other value reads an Intent
        // from the following bytes.
        this.data = parcel.readInt() == 0 ? null : Intent.CREATOR.createFromParcel(parcel);
    }

    /** Returns a displayable String for the resultCode. */
    public static String resultCodeName(int resultCode) {
        // Only the two standard codes get names; anything else prints as its number, so 5 gives
        // "5".
        switch (resultCode) {
            case Activity.RESULT_OK:
                return "RESULT_OK";
            case Activity.RESULT_CANCELED:
                return "RESULT_CANCELED";
            default:
                return String.valueOf(resultCode);
        }
    }

    /** Gets the associated result data. */
    public Intent getData() {
        return this.data;
    }

    /** Gets the associated result code. */
    public int getResultCode() {
        return this.resultCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ActivityResult{resultCode=" + resultCodeName(this.resultCode) + ", data=" + data + '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.resultCode);
        // The flag lets a null Intent round-trip, and it must be written before the Intent to
        // match the read order.
        parcel.writeInt(this.data == null ? 0 : 1);
        if (this.data != null) {
            this.data.writeToParcel(parcel, flags);
        }
    }
}
