/*
 * Defines a Binder IPC contract with a single call that returns a string result. On the service
 * side, Stub unpacks incoming transactions and invokes callJaltatix. On the client side, Proxy
 * writes the interface token, sends the transaction, then reads back the exception status and the
 * string. asInterface picks between them: an in-process caller gets the local object, and others
 * get a Proxy around the binder. A process-wide fallback can be registered once and is used when
 * the remote does not handle the call.
 */
package com.eltenor.jaltatix.suite.service;

import android.os.Parcel;

/**
 * JaltaTix Suite 결과 반환 인터페이스
 */
public interface IJaltatixSuiteInterface extends android.os.IInterface {
    /**
     * 기본 구현체
     */
    public static class Default implements com.eltenor.jaltatix.suite.service.IJaltatixSuiteInterface {
        @Override
        public java.lang.String callJaltatix() {
            // Answers null both here and in asBinder, so a caller that falls back to Default gets
            // no result string.
            return null;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * JaltaTix Suite 결과 리턴 메서드
     */
    public java.lang.String callJaltatix() throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.eltenor.jaltatix.suite.service.IJaltatixSuiteInterface {
        /**
         * The proxy writes this token and enforceInterface checks it, so both sides must use the
         * same string; asInterface also uses it as the queryLocalInterface key.
         */
        private static final java.lang.String DESCRIPTOR = "com.eltenor.jaltatix.suite.service.IJaltatixSuiteInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface return the stub itself to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Call codes start at FIRST_CALL_TRANSACTION because lower codes belong to Binder; Stub
         * and Proxy must agree on this value.
         */
        static final int TRANSACTION_callJaltatix = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Cast an IBinder object into an com.eltenor.jaltatix.suite.service.IJaltatixSuiteInterface interface,
         * generating a proxy if needed.
         */
        public static com.eltenor.jaltatix.suite.service.IJaltatixSuiteInterface asInterface(android.os.IBinder obj) {
            // A null binder yields null, not a proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // In the same process the stub is returned directly and calls skip parceling;
            // otherwise each call goes through a new Proxy.
            if (((iin != null) && (iin instanceof com.eltenor.jaltatix.suite.service.IJaltatixSuiteInterface))) {
                return ((com.eltenor.jaltatix.suite.service.IJaltatixSuiteInterface) iin);
            }
            return new com.eltenor.jaltatix.suite.service.IJaltatixSuiteInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * The first non-null impl is stored and true is returned; null with nothing set returns
         * false; any call once an impl is set throws, even with null.
         */
        public static boolean setDefaultImpl(com.eltenor.jaltatix.suite.service.IJaltatixSuiteInterface impl) {
            if (com.eltenor.jaltatix.suite.service.IJaltatixSuiteInterface.Stub.Proxy.sDefaultImpl == null && impl != null) {
                com.eltenor.jaltatix.suite.service.IJaltatixSuiteInterface.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
             else if (com.eltenor.jaltatix.suite.service.IJaltatixSuiteInterface.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            return false;
        }

        public static com.eltenor.jaltatix.suite.service.IJaltatixSuiteInterface getDefaultImpl() {
            return com.eltenor.jaltatix.suite.service.IJaltatixSuiteInterface.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // Replies with the descriptor so a client can ask which interface this binder
                // implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_callJaltatix: {
                    // Checks the token written by the proxy's writeInterfaceToken and rejects a
                    // mismatched caller before any work is done.
                    data.enforceInterface(descriptor);
                    java.lang.String _result = this.callJaltatix();
                    // The no-exception marker must come before the string, because the proxy calls
                    // readException before readString and reads mirror writes.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default: {
                    // Unknown codes get Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Internal Class for interface Proxy
         */
        public static class Proxy implements com.eltenor.jaltatix.suite.service.IJaltatixSuiteInterface {
            private android.os.IBinder mRemote;

            public Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public java.lang.String callJaltatix() throws android.os.RemoteException {
                // Both parcels come from a pool and are recycled in finally, including on the
                // early fallback return.
                android.os.Parcel _data = Parcel.obtain();
                android.os.Parcel _reply = Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_callJaltatix, _data, _reply, 0);
                    // transact returns false when the remote did not handle the code; a registered
                    // default then answers. With none registered, the code goes on to read the
                    // reply.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().callJaltatix();
                    }
                    // Rethrows an exception the service wrote into the reply; on success it
                    // consumes the marker from writeNoException.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Shared by every proxy in the process and set only through setDefaultImpl.
             */
            public static IJaltatixSuiteInterface sDefaultImpl;
        }
    }
}
