/*
 * Logs the begin, commit and rollback of an AuthManager database transaction under the AuthManager
 * tag. Each callback only writes a log line and does nothing else to the transaction.
 */
package com.priretec.onepass.oms.model;

import android.database.sqlite.SQLiteTransactionListener;

import com.priretec.onepass.common.logger.OnePassLogger;

/**
 * Transaction listener of {@link AuthManager#beginTransaction()}: logs the transaction's
 * begin, commit and rollback (as AuthenticatorDatabase's TransactionLogger does).
 */
class TransactionListener implements SQLiteTransactionListener {

    private static final String TAG = "AuthManager";

    final AuthManager manager;

    TransactionListener(AuthManager manager) {
        this.manager = manager;
    }

    @Override
    public void onBegin() {
        OnePassLogger.i(TAG, "transaction", "begin");
    }

    @Override
    public void onCommit() {
        OnePassLogger.i(TAG, "transaction", "commit");
    }

    @Override
    public void onRollback() {
        OnePassLogger.i(TAG, "transaction", "rollback");
    }
}
