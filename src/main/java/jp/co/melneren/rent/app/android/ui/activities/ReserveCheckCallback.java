/*
 * Receives the reply to the reserve check started by StoreButtonListener and always opens the
 * detail screen with force true, whatever code or message arrives.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import app.net.ResponseHandler;

class ReserveCheckCallback implements ResponseHandler {

    final StoreButtonListener listener;
    ReserveCheckCallback(final StoreButtonListener listener) { this.listener = listener; }
    @Override
    public void onResponse2(int code, Object message) {
        onReserveChecked(code, (String)message);
    }

    public void onReserveChecked(final int code, final String message) {
        G2600_SearchStoreKeyActivity.showStoreDetailWithFlag(listener.activity, listener.activity, listener.store, true);
    }
}
