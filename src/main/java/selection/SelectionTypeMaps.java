package selection;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import jp.co.melneren.rent.app.android.R;

/**
 * Per child-seat selection type (the SELECTION_TYPE_VALUE_* strings of G2952): the label shown as
 * the picker title and the highest count the picker offers. No type may exceed the four seats a
 * car takes in all.
 */
public abstract class SelectionTypeMaps {

    /** 選択種別ごとのタイトル文言のリソースID */
    public static final Map labelResIds = Collections.unmodifiableMap(new HashMap<String, Integer>() {{
        put("SELECTION_TYPE_VALUE_BABY", R.string.baby_seat);
        put("SELECTION_TYPE_VALUE_CHILD", R.string.child_seat);
        put("SELECTION_TYPE_VALUE_JUNIOR", R.string.junior_seat);
    }});

    /** 選択種別ごとの最大数 */
    public static final Map maxCounts = Collections.unmodifiableMap(new HashMap<String, Integer>() {{
        put("SELECTION_TYPE_VALUE_BABY", 4);
        put("SELECTION_TYPE_VALUE_CHILD", 4);
        put("SELECTION_TYPE_VALUE_JUNIOR", 4);
    }});
}
