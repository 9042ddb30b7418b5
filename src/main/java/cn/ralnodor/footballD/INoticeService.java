/*
 * Lets one process tell another that a notice arrived or was cleared, over a Binder. A caller
 * turns an IBinder into an INoticeService with Stub.asInterface. Across processes, each Proxy call
 * puts the interface token into a fresh parcel, sends the method code through transact and
 * rethrows any reported exception. On the receiving side, Stub.onTransact checks the token, calls
 * the matching abstract method and writes a no-exception reply. Neither method has arguments or a
 * result, so the parcels carry only the token and the exception status.
 */
package cn.ralnodor.footballD;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with descriptor cn.ralnodor.footballD.INoticeService. The stub and the proxy must
 * agree on codes 1 (onNotice) and 2 (onNoticeCleared).
 */
public interface INoticeService extends IInterface {
    void onNotice() throws RemoteException;

    void onNoticeCleared() throws RemoteException;

    /**
     * Subclasses supply onNotice and onNoticeCleared. Calls from another process reach them
     * through onTransact on a Binder thread, not on the caller's thread.
     */
    public abstract class Stub extends Binder implements INoticeService {

        /**
         * Returns null for a null binder. A binder in the same process yields the local object
         * directly; any other binder is wrapped in a proxy.
         */
        public static INoticeService asInterface(IBinder iBinder) {
            INoticeService noticeService;
            if (iBinder == null) {
                noticeService = null;
            }
            else {
                IInterface queryLocalInterface = iBinder.queryLocalInterface("cn.ralnodor.footballD.INoticeService");
                // An object is returned as is only if it answers this descriptor and also
                // implements this interface; otherwise every call goes through the proxy and
                // transact.
                if ((queryLocalInterface != null) && queryLocalInterface instanceof INoticeService) {
                    noticeService = (INoticeService) queryLocalInterface;
                }
                else {
                    noticeService = new Proxy(iBinder);
                }
            }
            return noticeService;
        }

        public Stub() {
            // Registers the descriptor so that queryLocalInterface finds this object within the
            // same process.
            this.attachInterface(this, "cn.ralnodor.footballD.INoticeService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel parcelInput, Parcel parcelResult,int flags)
                throws RemoteException {
            // flag is what onTransact reports to the Binder framework: true for the codes handled
            // here, otherwise whatever Binder's default handling returns.
            boolean flag = true;
            switch (code) {
                default:
                    // Unknown codes fall through to Binder's default handling.
                    flag = super.onTransact(code, parcelInput, parcelResult,flags);
                    break;

                // Answers the framework's descriptor query with the same string the proxy writes.
                // No token is checked for this code.
                case IBinder.INTERFACE_TRANSACTION:
                    parcelResult.writeString("cn.ralnodor.footballD.INoticeService");
                    break;
                case 1:
                    // Rejects parcels whose token differs from the one the proxy writes.
                    parcelInput.enforceInterface("cn.ralnodor.footballD.INoticeService");
                    onNotice();
                    // Pairs with readException in the proxy, which then returns normally.
                    parcelResult.writeNoException();
                    break;

                // Same steps as code 1, for the cleared notice. Renumbering either code means
                // changing the matching Proxy method as well.
                case 2:
                    parcelInput.enforceInterface("cn.ralnodor.footballD.INoticeService");
                    onNoticeCleared();
                    parcelResult.writeNoException();
                    break;
            }
            return flag;
        }

        private static class Proxy implements INoticeService {
            /**
             * Every call is sent through this binder. asBinder also hands it back, so the proxy
             * stands for the remote object wherever a binder is needed.
             */
            private IBinder remote;

            Proxy(IBinder iService) {
                remote = iService;
            }

            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onNotice() throws RemoteException {
                Parcel parcelInput = Parcel.obtain();
                Parcel parcelResult = Parcel.obtain();

                try {
                    parcelInput.writeInterfaceToken("cn.ralnodor.footballD.INoticeService");
                    // Flags 0 make the call block until the remote side returns. readException
                    // rethrows any exception the remote side reported.
                    this.remote.transact(1, parcelInput, parcelResult, 0);
                    parcelResult.readException();
                }
                finally {
                    // Both parcels are returned to the pool even when transact throws.
                    parcelResult.recycle();
                    parcelInput.recycle();
                }

            }

            @Override
            public void onNoticeCleared() throws RemoteException {
                Parcel parcelInput = Parcel.obtain();
                Parcel parcelResult = Parcel.obtain();

                try {
                    parcelInput.writeInterfaceToken("cn.ralnodor.footballD.INoticeService");
                    // Code 2 is the one onTransact maps to onNoticeCleared.
                    this.remote.transact(2, parcelInput, parcelResult, 0);
                    parcelResult.readException();
                }
                finally {
                    parcelResult.recycle();
                    parcelInput.recycle();
                }

            }

        }

    }
}
