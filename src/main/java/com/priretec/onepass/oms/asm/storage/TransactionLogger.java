/*
 * Writes one info log line each time a transaction begins, commits or rolls back, for transactions
 * that the Android database runs with this listener attached. Each callback only logs, so none of
 * them changes a transaction's outcome.
 */
package com.priretec.onepass.oms.asm.storage;

import android.database.sqlite.SQLiteTransactionListener;

import com.priretec.onepass.common.logger.OnePassLogger;
import com.priretec.onepass.oms.api.OMSFingerPrintDesign;
import com.priretec.onepass.oms.asm.utility.ASMInstaller;

class TransactionLogger implements SQLiteTransactionListener {

    /**
     * Set once by the constructor and visible within the package.
     */
    final AuthenticatorDatabase storage;

    public TransactionLogger(AuthenticatorDatabase storage) {
        this.storage = storage;
    }

    @Override
    public void onBegin() {
        OnePassLogger.i("", ASMInstaller.decodeString(""), OMSFingerPrintDesign.decodeString(""));
    }

    @Override
    public void onCommit() {
        OnePassLogger.i("", ASMInstaller.decodeString(""), OMSFingerPrintDesign.decodeString(""));
    }

    @Override
    public void onRollback() {
        OnePassLogger.i("", ASMInstaller.decodeString(""), OMSFingerPrintDesign.decodeString(""));
    }
}
