package api;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Car codes of a stock request. It goes into the request as one comma-separated value, and an
 * empty list leaves the parameter out.
 */
public class CarCodeList extends ArrayList<String> {

    @Override
    public String toString() {
        return TextUtils.join(",", this);
    }
}
