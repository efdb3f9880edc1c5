// Stands in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// working replacement, written from the app's calls.
package com.raizlabs.android.dbflow.sql.queriable;

import android.os.Handler;
import android.os.Looper;

import com.raizlabs.android.dbflow.sql.language.BaseModelQueriable;
import com.raizlabs.android.dbflow.structure.database.transaction.QueryTransaction;
import com.raizlabs.android.dbflow.structure.database.transaction.Transaction;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a query on the database thread and hands the rows (or the error) to the callbacks on the
 * main thread.
 */
public class AsyncQuery<T> {

    private static final ExecutorService DATABASE_THREAD = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "DBFlow Transaction Queue");
        thread.setDaemon(true);
        return thread;
    });

    private final BaseModelQueriable<T> queriable;
    private QueryTransaction.QueryResultListCallback<T> listCallback;
    private Transaction.Error error;

    public AsyncQuery(BaseModelQueriable<T> queriable) {
        this.queriable = queriable;
    }

    public AsyncQuery<T> queryListResultCallback(QueryTransaction.QueryResultListCallback<T> callback) {
        listCallback = callback;
        return this;
    }

    public AsyncQuery<T> error(Transaction.Error error) {
        this.error = error;
        return this;
    }

    public void execute() {
        final QueryTransaction transaction = new QueryTransaction();
        final Handler mainThread = new Handler(Looper.getMainLooper());
        DATABASE_THREAD.execute(() -> {
            try {
                final List<T> result = queriable.queryList();
                if (listCallback != null) {
                    mainThread.post(() -> listCallback.onListQueryResult(transaction, result));
                }
            } catch (final RuntimeException e) {
                if (error != null) {
                    mainThread.post(() -> error.onError(transaction, e));
                } else {
                    throw e;
                }
            }
        });
    }
}
