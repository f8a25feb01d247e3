/*
 * Defines a Binder IPC contract for a card-terminal service with four calls: fetch a manager
 * binder by type, read the service SDK version, or send a module command with byte-array buffers
 * that the service fills in, optionally with a callback binder. Stub is the service side:
 * onTransact unpacks each numbered call, runs the matching method and writes the result. Proxy is
 * the client side: it packs the same fields in the same order and unpacks the reply. Both sides
 * must agree on the descriptor, the transaction numbers and the field order, or calls fail or read
 * misaligned data.
 */
package com.synerio.smartpos.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICloudService extends IInterface {
    int generalMethod(int moduleId, byte[] cmdBytes, byte[] resultBytes, byte[] apduRecvBytes) throws RemoteException;

    int generalMethodWithCallback(int moduleId, byte[] cmdBytes, byte[] resultBytes, byte[] apduRecvBytes, IGeneralCallback callback) throws RemoteException;

    IBinder getManager(int type) throws RemoteException;

    String getServiceSdkVersion() throws RemoteException;

    public abstract static class Stub extends Binder implements ICloudService {
        private static final String DESCRIPTOR = "com.synerio.smartpos.manager.ICloudService";
        /**
         * These transaction numbers are shared by Proxy.transact and onTransact, and changing one
         * side only sends calls to the wrong case.
         */
        static final int TRANSACTION_generalMethod = 3;
        static final int TRANSACTION_generalMethodWithCallback = 4;
        static final int TRANSACTION_getManager = 1;
        static final int TRANSACTION_getServiceSdkVersion = 2;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // in-process callers of asInterface get the object itself instead of a proxy.
            this.attachInterface(this, "com.synerio.smartpos.manager.ICloudService");
        }

        public static ICloudService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.synerio.smartpos.manager.ICloudService");
                // A binder in the same process returns its own ICloudService and calls run
                // directly. A remote binder, or a local one of another type, is wrapped in a Proxy
                // that marshals every call.
                return (ICloudService)(iin != null && iin instanceof ICloudService ? (ICloudService)iin : new ICloudService.Stub.Proxy(obj));
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int _result;
            byte[] _arg0;
            byte[] _arg1;
            byte[] _arg2;
            int _arg1len;
            int _arg2len;
            IBinder _result1;
            String _result2;
            switch (code) {
                case 1:
                    // enforceInterface checks the token the Proxy wrote first and throws on a
                    // mismatch, so a parcel meant for another interface is not parsed.
                    data.enforceInterface("com.synerio.smartpos.manager.ICloudService");
                    _result1 = this.getManager(data.readInt());
                    reply.writeNoException();
                    reply.writeStrongBinder(_result1);
                    return true;
                case 2:
                    data.enforceInterface("com.synerio.smartpos.manager.ICloudService");
                    _result2 = this.getServiceSdkVersion();
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                case 3:
                    data.enforceInterface("com.synerio.smartpos.manager.ICloudService");
                    // _result here carries the moduleId, and the reads follow the Proxy's write
                    // order: module id, command array, then the two buffer lengths.
                    _result = data.readInt();
                    _arg0 = data.createByteArray();
                    // Only a length arrives for each output buffer. -1 means the caller passed
                    // null; otherwise a zero-filled array of that size is made for the service to
                    // fill, so a 256-byte buffer on the client becomes a new 256-byte array here.
                    _arg1len = data.readInt();
                    if (_arg1len < 0) {
                        _arg1 = null;
                    } else {
                        _arg1 = new byte[_arg1len];
                    }

                    _arg2len = data.readInt();
                    if (_arg2len < 0) {
                        _arg2 = null;
                    } else {
                        _arg2 = new byte[_arg2len];
                    }

                    int _result3 = this.generalMethod(_result, _arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result3);
                    // The filled buffers go back after the return code, in the order the Proxy
                    // reads them.
                    reply.writeByteArray(_arg1);
                    reply.writeByteArray(_arg2);
                    return true;
                case 4:
                    data.enforceInterface("com.synerio.smartpos.manager.ICloudService");
                    _result = data.readInt();
                    _arg0 = data.createByteArray();
                    _arg1len = data.readInt();
                    if (_arg1len < 0) {
                        _arg1 = null;
                    } else {
                        _arg1 = new byte[_arg1len];
                    }

                    _arg2len = data.readInt();
                    if (_arg2len < 0) {
                        _arg2 = null;
                    } else {
                        _arg2 = new byte[_arg2len];
                    }

                    // The callback arrives as a binder and is wrapped so the service can call back
                    // into the client process.
                    IGeneralCallback _arg3 = IGeneralCallback.Stub.asInterface(data.readStrongBinder());
                    int _result4 = this.generalMethodWithCallback(_result, _arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result4);
                    reply.writeByteArray(_arg1);
                    reply.writeByteArray(_arg2);
                    return true;
                // This is IBinder.INTERFACE_TRANSACTION, the platform's query for a binder's
                // descriptor, and it is answered without an interface check.
                case 1598968902:
                    reply.writeString("com.synerio.smartpos.manager.ICloudService");
                    return true;
                default:
                    // Unknown codes fall through to Binder, which handles the remaining system
                    // transactions and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICloudService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.synerio.smartpos.manager.ICloudService";
            }

            @Override
            public IBinder getManager(int type) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                IBinder _result;
                try {
                    _data.writeInterfaceToken("com.synerio.smartpos.manager.ICloudService");
                    _data.writeInt(type);
                    // Flag 0 makes a blocking two-way call, and readException rethrows on this
                    // side any exception the service reported through the reply.
                    this.mRemote.transact(1, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public String getServiceSdkVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.synerio.smartpos.manager.ICloudService");
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public int generalMethod(int moduleId, byte[] cmdBytes, byte[] resultBytes, byte[] apduRecvBytes) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.synerio.smartpos.manager.ICloudService");
                    _data.writeInt(moduleId);
                    _data.writeByteArray(cmdBytes);
                    // For each output buffer only its length is sent, -1 for null, so the content
                    // of resultBytes and apduRecvBytes on entry never reaches the service.
                    if (resultBytes == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(resultBytes.length);
                    }

                    if (apduRecvBytes == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(apduRecvBytes.length);
                    }

                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    // readByteArray copies the returned data into the caller's own arrays, which
                    // is how results come back through the parameters. The returned length must
                    // equal the array's length or Parcel throws.
                    _reply.readByteArray(resultBytes);
                    _reply.readByteArray(apduRecvBytes);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public int generalMethodWithCallback(int moduleId, byte[] cmdBytes, byte[] resultBytes, byte[] apduRecvBytes, IGeneralCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.synerio.smartpos.manager.ICloudService");
                    _data.writeInt(moduleId);
                    _data.writeByteArray(cmdBytes);
                    if (resultBytes == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(resultBytes.length);
                    }

                    if (apduRecvBytes == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(apduRecvBytes.length);
                    }

                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(4, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    // As in generalMethod, the filled buffers are copied back into the caller's
                    // arrays after the return code.
                    _reply.readByteArray(resultBytes);
                    _reply.readByteArray(apduRecvBytes);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }
}
