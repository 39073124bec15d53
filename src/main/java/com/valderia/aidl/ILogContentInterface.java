/*
 * Generated from ILogContentInterface.aidl in the form the aidl tool writes.
 */
package com.valderia.aidl;

/**
 * The log service's side: takes log lines and finishes the collection.
 */
public interface ILogContentInterface extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements com.valderia.aidl.ILogContentInterface {
        /**
         * Name both sides stamp on and check in every call; it must match the string in the other
         * process exactly, or calls are refused with SecurityException.
         */
        private static final java.lang.String DESCRIPTOR = "com.valderia.aidl.ILogContentInterface";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // After this, queryLocalInterface on this binder in the same process finds the stub,
            // which asInterface relies on.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.valderia.aidl.ILogContentInterface interface,
         * generating a proxy if needed.
         */
        public static com.valderia.aidl.ILogContentInterface asInterface(android.os.IBinder obj) {
            // No binder means no service object; callers get null.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps a binder registered under this name for some other type
            // from being cast.
            if (((iin != null) && (iin instanceof com.valderia.aidl.ILogContentInterface))) {
                return ((com.valderia.aidl.ILogContentInterface) iin);
            }
            // Otherwise the service is remote and every call goes through a Proxy as a parcel.
            return new com.valderia.aidl.ILogContentInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // The framework's request for the interface name, answered without a token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_sendLogContent: {
                    // Each method case first checks the token, then reads arguments in the order
                    // the proxy wrote them.
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    // The string comes right after the token, the place the proxy's sendLogContent
                    // put it.
                    _arg0 = data.readString();
                    this.sendLogContent(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_checkPermissionWithCrash: {
                    data.enforceInterface(descriptor);
                    // No arguments are read or returned; only the call itself crosses the process
                    // boundary.
                    this.checkPermissionWithCrash();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_finishCollectLog: {
                    data.enforceInterface(descriptor);
                    this.finishCollectLog();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(descriptor);
                    com.valderia.aidl.ILogContentCallback _arg0;
                    // Turns the sent binder back into a callback: the caller's own stub when both
                    // sides share a process, a Proxy otherwise, or null when none was sent.
                    _arg0 = com.valderia.aidl.ILogContentCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Codes not listed fall to Binder, which returns false for codes it does not
                    // know.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Caller-side form of the service: each method blocks in transact until the service
         * replies, since flags are 0.
         */
        private static class Proxy implements com.valderia.aidl.ILogContentInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Passing this proxy on sends the service's own binder, not the wrapper.
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void sendLogContent(java.lang.String log) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token leads the parcel; the stub's enforceInterface reads it first.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null log is written as a null string and read back as null.
                    _data.writeString(log);
                    mRemote.transact(Stub.TRANSACTION_sendLogContent, _data, _reply, 0);
                    // Rethrows locally an exception that the service recorded in the reply.
                    _reply.readException();
                } finally {
                    // Recycling in finally returns the parcels to the pool on every path,
                    // including a failing transact.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void checkPermissionWithCrash() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_checkPermissionWithCrash, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void finishCollectLog() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_finishCollectLog, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(com.valderia.aidl.ILogContentCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the callback's binder, not the object, so the service can call back
                    // into this process; a null callback is sent as a null binder.
                    _data.writeStrongBinder(((((callback != null)) ? (callback.asBinder()) : (null))));
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Transaction codes follow method order from FIRST_CALL_TRANSACTION; client and service
         * must be built with the same order.
         */
        static final int TRANSACTION_sendLogContent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_checkPermissionWithCrash = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_finishCollectLog = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    }

    /**
     * Each call can throw RemoteException through a Proxy when the service's process is gone or
     * the transaction fails.
     */
    public void sendLogContent(java.lang.String log) throws android.os.RemoteException;

    public void checkPermissionWithCrash() throws android.os.RemoteException;

    public void finishCollectLog() throws android.os.RemoteException;

    public void registerCallback(com.valderia.aidl.ILogContentCallback callback) throws android.os.RemoteException;
}
