package jp.co.melneren.rent.app.android.db.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * One group of the transport master (Transits) as the transport selection lists it. A group with
 * lines has an empty value and its lines as the sub list; a group without lines is chosen itself,
 * its value being the transit code.
 */
public class TransportGroup {

    public String value;

    private final String title;

    private final Map<String, String> labels;

    public TransportGroup(Transits transits) {
        title = transits.name;
        labels = transits.getMap();
        value = labels.isEmpty() ? transits.code : "";
    }

    public String getTitle() {
        return title;
    }

    /**
     * Line code to line name, in stored order.
     */
    public Map<String, String> getLabels() {
        return labels;
    }

    /**
     * The codes that select this group: its line codes, or its own code when it has no lines.
     */
    public List<String> getKeys() {
        if (labels.isEmpty()) {
            return Collections.singletonList(value);
        }
        return new ArrayList<String>(labels.keySet());
    }
}
