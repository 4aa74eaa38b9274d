/*
 * Declares a binder interface whose Stub turns incoming transaction 1 into a call on the owning
 * ResultParcel, and whose Proxy only wraps a remote IBinder. The descriptor is checked on incoming
 * calls and matched by ResultParcel.CREATOR through queryLocalInterface.
 */
package ipc.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface IResultReceiver extends IInterface {
	String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');

	abstract class Stub extends Binder implements IResultReceiver {
		// read in ResultParcel.CREATOR before a binder is wrapped
		public static final int LOAD_MARKER;
		static final int TRANSACTION_onResult = 1;

		static {
			LOAD_MARKER = 0;
		}

		@Override
		public final IBinder asBinder() {
			return this;
		}

		@Override
		public final boolean onTransact(int code, Parcel dataParcel, Parcel replyParcel, int method) throws RemoteException {
			String descriptor = DESCRIPTOR;
			if (code >= 1 && code <= 16777215) {
				dataParcel.enforceInterface(descriptor);
			}

			if (code == INTERFACE_TRANSACTION) {
				replyParcel.writeString(descriptor);
				return true;
			} else {
				if (code == TRANSACTION_onResult) {
					code = dataParcel.readInt();
					Bundle resultData = dataParcel.readTypedObject(Bundle.CREATOR);
					ResultParcel.LocalStub localStub = (ResultParcel.LocalStub) this;
					localStub.owner().onResult(code, resultData);
					return true;
				} else {
					return super.onTransact(code, dataParcel, replyParcel, method);
				}
			}
		}

		public static final class Proxy implements IResultReceiver {
			public IBinder mRemote;

			@Override
			public final IBinder asBinder() {
				return this.mRemote;
			}
		}
	}
}
