/*
 * Generated from ILogContentCallback.aidl in the form the aidl tool writes.
 */
package com.valderia.aidl;

/**
 * Results the log service reports back to the app.
 */
public interface ILogContentCallback extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.valderia.aidl.ILogContentCallback {
        /**
         * Token that each Proxy call writes first and onTransact checks; a mismatch makes
         * enforceInterface throw SecurityException, so both processes must carry the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.valderia.aidl.ILogContentCallback";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Ties this object to DESCRIPTOR, so a queryLocalInterface call on it in the same
            // process returns the stub itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.valderia.aidl.ILogContentCallback interface,
         * generating a proxy if needed.
         */
        public static com.valderia.aidl.ILogContentCallback asInterface(android.os.IBinder obj) {
            // A null binder yields null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same process: the binder is the stub, so calls run directly with no parcels.
            if (((iin != null) && (iin instanceof com.valderia.aidl.ILogContentCallback))) {
                return ((com.valderia.aidl.ILogContentCallback) iin);
            }
            // Any other binder, as from another process, is wrapped so each call becomes a
            // transaction.
            return new com.valderia.aidl.ILogContentCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The stub is its own binder; the proxy instead returns the remote one.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // Framework query for the interface name; answered with the descriptor and nothing
                // else.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onSuccess: {
                    // Checks the token before running the method, so a parcel meant for another
                    // interface is refused.
                    data.enforceInterface(descriptor);
                    this.onSuccess();
                    // Marks the reply as exception-free, which the proxy's readException then
                    // reads past.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFinish: {
                    data.enforceInterface(descriptor);
                    this.onFinish();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onStopCollectLog: {
                    data.enforceInterface(descriptor);
                    this.onStopCollectLog();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFail: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    // Reads the message where the proxy wrote it, right after the token; a null
                    // written by the proxy comes back as null.
                    _arg0 = data.readString();
                    this.onFail(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes go to Binder.onTransact, which handles the framework's own
                    // codes and returns false otherwise.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Caller side for a callback living elsewhere: each method fills a parcel, transacts with
         * flags 0 and so blocks until the other side replies.
         */
        private static class Proxy implements com.valderia.aidl.ILogContentCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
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
            public void onSuccess() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token goes first because onTransact checks it before reading anything
                    // else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onSuccess, _data, _reply, 0);
                    // Throws here any exception that the other side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels return to the pool in finally, also when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFinish() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onFinish, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStopCollectLog() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onStopCollectLog, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onFail(java.lang.String errMsg) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The message follows the token, the order onTransact reads them back in.
                    _data.writeString(errMsg);
                    mRemote.transact(Stub.TRANSACTION_onFail, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in method order; both sides must agree, so
         * adding a method anywhere but the end renumbers those after it.
         */
        static final int TRANSACTION_onSuccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onFinish = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onStopCollectLog = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onFail = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    }

    /**
     * Through a Proxy every method here can throw RemoteException, for example when the other
     * process has died.
     */
    public void onSuccess() throws android.os.RemoteException;

    public void onFinish() throws android.os.RemoteException;

    public void onStopCollectLog() throws android.os.RemoteException;

    public void onFail(java.lang.String errMsg) throws android.os.RemoteException;
}
