package repository;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.List;

import jp.co.melneren.rent.app.android.db.models.Transits;
import jp.co.melneren.rent.app.android.db.models.TransportGroup;

/**
 * Reads the transport master for the transport selection screens.
 */
public abstract class CarRepository {

    /**
     * One group per stored transit, in stored order; both selection screens index into this list,
     * so the order must stay the same between calls.
     */
    public static List<TransportGroup> getTransportGroups() {
        List<Transits> transits = SQLite.select().from(Transits.class).queryList();
        List<TransportGroup> groups = new ArrayList<TransportGroup>();
        for (Transits t : transits) {
            groups.add(new TransportGroup(t));
        }
        return groups;
    }
}
