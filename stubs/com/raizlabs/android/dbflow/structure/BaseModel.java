// Stands in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// working replacement, written from the app's calls.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/** A model that saves itself through the adapter registered for its class. */
@SuppressWarnings("unchecked")
public class BaseModel {

    public ModelAdapter getModelAdapter() {
        return FlowManager.getModelAdapter(getClass());
    }

    private DatabaseWrapper getDatabase() {
        return getModelAdapter().getDatabaseDefinition().getWritableDatabase();
    }

    public boolean save() {
        return save(getDatabase());
    }

    public boolean save(DatabaseWrapper database) {
        return getModelAdapter().getModelSaver().save(this, database);
    }

    /** Returns the new row id (-1 when nothing was inserted). */
    public long insert() {
        return insert(getDatabase());
    }

    public long insert(DatabaseWrapper database) {
        return getModelAdapter().getModelSaver().insert(this, database);
    }

    public boolean update() {
        return update(getDatabase());
    }

    public boolean update(DatabaseWrapper database) {
        return getModelAdapter().getModelSaver().update(this, database);
    }

    public boolean delete() {
        return getModelAdapter().getModelSaver().delete(this, getDatabase());
    }
}
