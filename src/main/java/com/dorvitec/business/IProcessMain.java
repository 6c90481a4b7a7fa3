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

        public static IProcessMain asInterface(IBinder paramIBinder) {
            if (paramIBinder == null) {
                return null;
            }
            IInterface localIInterface = paramIBinder.queryLocalInterface(DESCRIPTOR);
            if ((localIInterface != null) && (localIInterface instanceof IProcessMain)) {
                return (IProcessMain) localIInterface;
            }
            return new IProcessMain.Stub.Proxy(paramIBinder);
        }

        @Override
        public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
                throws RemoteException {
            switch (paramInt1) {
                case TRANSACTION_pollingAction:
                    paramParcel1.enforceInterface(DESCRIPTOR);
                    pollingAction();
                    paramParcel2.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    paramParcel2.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy
                implements IProcessMain {
            private IBinder mRemote;

            Proxy(IBinder paramIBinder) {
                this.mRemote = paramIBinder;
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
                Parcel parcel1 = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel1.writeInterfaceToken(StringFog.decrypt(""));
                    this.mRemote.transact(IProcessMain.Stub.TRANSACTION_pollingAction, parcel1, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel1.recycle();
                }
            }
        }
    }
}
