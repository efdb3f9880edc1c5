// Stands in for DBFlow (com.raizlabs.android.dbflow), which Maven Central does not serve: a small
// working replacement, written from the app's calls.
package com.raizlabs.android.dbflow.structure.database.transaction;

/** One unit of asynchronous database work. */
public class Transaction {

    public interface Error {
        void onError(Transaction transaction, Throwable error);
    }
}
