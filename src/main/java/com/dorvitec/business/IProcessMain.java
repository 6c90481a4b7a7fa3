package com.dorvitec.business;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.yz.fortune.runner.StringFog;

public abstract interface IProcessMain extends IInterface {
    public abstract void pollingAction()
            throws RemoteException;

    abstract class Stub extends Binder
            implements IProcessMain {
        private static final String DESCRIPTOR = StringFog.decrypt("");
        static final int TRANSACTION_pollingAction = 1;

        public Stub() {
            attachInterface(this, StringFog.decrypt(""));
        }

        public static IProcessMain asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localIInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((localIInterface != null) && (localIInterface instanceof IProcessMain)) {
                return (IProcessMain) localIInterface;
            }
            return new IProcessMain.Stub.Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case TRANSACTION_pollingAction:
                    data.enforceInterface(DESCRIPTOR);
                    pollingAction();
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy
                implements IProcessMain {
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IProcessMain.Stub.DESCRIPTOR;
            }

            @Override
            public void pollingAction()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(StringFog.decrypt(""));
                    this.mRemote.transact(IProcessMain.Stub.TRANSACTION_pollingAction, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
