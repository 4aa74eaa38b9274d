/*
 * Parcelable that carries only a receiver binder. Writing lazily creates a LocalStub whose
 * transactions call onResult on this parcel, which does nothing unless a subclass overrides it.
 * Reading yields the same-process receiver when the binder has one, or a Proxy around the remote
 * binder.
 */
package ipc.resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.RestrictTo;

@SuppressLint({"BanParcelableUsage"})
@RestrictTo({RestrictTo.Scope.LIBRARY_GROUP_PREFIX})
public class ResultParcel implements Parcelable {
	public static final Creator<ResultParcel> CREATOR = new Creator<ResultParcel>() {
		@Override
		public ResultParcel createFromParcel(Parcel parcel) {
			ResultParcel result = new ResultParcel();
			IBinder binder = parcel.readStrongBinder();
			int marker = IResultReceiver.Stub.LOAD_MARKER;
			IResultReceiver receiver;
			if (binder == null) {
				receiver = null;
			} else {
				IInterface local = binder.queryLocalInterface(IResultReceiver.DESCRIPTOR);
				if (local != null && local instanceof IResultReceiver) {
					receiver = (IResultReceiver) local;
				} else {
					IResultReceiver.Stub.Proxy proxy = new IResultReceiver.Stub.Proxy();
					proxy.mRemote = binder;
					receiver = proxy;
				}
			}
			result.receiver = receiver;
			return result;
		}

		@Override
		public ResultParcel[] newArray(int num) {
			return new ResultParcel[num];
		}
	};
	public IResultReceiver receiver;

	public void onResult(int resultCode, Bundle resultData) {
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// The lock makes concurrent writes create a single LocalStub and send the same binder each
		// time.
		synchronized(this) {
			if (this.receiver == null) {
				this.receiver = new ResultParcel.LocalStub();
			}

			IBinder binder = this.receiver.asBinder();
			dest.writeStrongBinder(binder);
		}
	}

	public final class LocalStub extends IResultReceiver.Stub {
		public LocalStub() {
			attachInterface(this, IResultReceiver.DESCRIPTOR);
		}

		// the parcel whose onResult receives incoming results
		ResultParcel owner() {
			return ResultParcel.this;
		}
	}
}
