package model;

import jp.co.melneren.rent.app.android.db.models.ReserveDatas;

/**
 * One row of ReserveHistoryAdapter: a past reservation under a view id, with the mark its row
 * shows (Delete shows the delete label).
 */
public class ReserveHistoryItem {

    public enum Type {
        Arrow,
        Delete
    }

    private final int id;

    private final ReserveDatas reserveData;

    private final Type status;

    public ReserveHistoryItem(int id, ReserveDatas reserveData, Type status) {
        this.id = id;
        this.reserveData = reserveData;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public ReserveDatas getReserveData() {
        return reserveData;
    }

    public Type getStatus() {
        return status;
    }
}
