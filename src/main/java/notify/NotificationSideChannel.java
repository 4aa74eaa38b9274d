/*
 * Binder interface for passing a Notification, with its key, id and tag, to another process. The
 * nested proxy writes the descriptor and arguments into a Parcel and sends them as transaction 1
 * over its remote IBinder, without waiting for a reply. The abstract stub extends Binder as the
 * base for the receiving implementation.
 */
package notify;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface NotificationSideChannel extends IInterface {
   /**
    * Replacing '$' with '.' yields the dotted descriptor, which the proxy writes as the interface
    * token and the receiving side must match exactly.
    */
   String DESCRIPTOR = "android$support$v4$app$INotificationSideChannel".replace('$', '.');

   void notify(String key, int id, String tag, Notification notification) throws RemoteException;

   public abstract static class NotificationSideChannelStub extends Binder
           implements NotificationSideChannel {
      public static final int kind = 0;

      public static final class NotificationSideChannelProxy implements NotificationSideChannel {
         /**
          * Must be set before notify is called; with a null remote, transact throws
          * NullPointerException.
          */
         public IBinder remote;

         @Override
         public final IBinder asBinder() {
            return this.remote;
         }

         @Override
         public final void notify(String key, int id, String tag, Notification notification) throws
                 RemoteException {
            // The pooled Parcel is recycled in finally, so it is returned even when transact
            // throws RemoteException.
            Parcel parcel = Parcel.obtain();

            try {
               parcel.writeInterfaceToken(NotificationSideChannel.DESCRIPTOR);
               parcel.writeString(key);
               parcel.writeInt(id);
               parcel.writeString(tag);
               // writeTypedObject writes a null marker for a null notification, otherwise a
               // presence flag followed by the parcelable written with flags 0.
               parcel.writeTypedObject(notification, 0);
               // One-way transaction: no reply parcel
               this.remote.transact(1, parcel, (Parcel) null, 1);
            } finally {
               parcel.recycle();
            }

         }
      }
   }
}
