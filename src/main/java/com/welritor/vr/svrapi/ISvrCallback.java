/*
 * Delivers callback(id, args, parcels) across Binder between processes. The Proxy writes the id, a
 * string list and a typed SvrParcel list into a Parcel under transaction code 1. The Stub reads
 * them back in the same order and calls its own callback implementation. asInterface chooses the
 * side: the local object when the binder lives in this process, otherwise a Proxy.
 */
package com.welritor.vr.svrapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface ISvrCallback extends IInterface {
   void callback(int id, List<String> args, List<SvrParcel> parcels) throws RemoteException;

   public abstract static class Stub extends Binder implements ISvrCallback {
      private static final String DESCRIPTOR = "com.welritor.vr.svrapi.ISvrCallback";
      static final int TRANSACTION_callback = 1;

      public Stub() {
         // Registering this object under the descriptor lets queryLocalInterface return it, so
         // same-process callers of asInterface get the object itself and no Proxy.
         this.attachInterface(this, DESCRIPTOR);
      }

      public static ISvrCallback asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin != null && iin instanceof ISvrCallback ? (ISvrCallback)iin : new Proxy(obj);
         }
      }

      public static boolean setDefaultImpl(ISvrCallback impl) {
         // The fallback can be set only once per process: a second call, or a null impl, leaves
         // the field unchanged and returns false.
         if (Proxy.sDefaultImpl == null && impl != null) {
            Proxy.sDefaultImpl = impl;
            return true;
         } else {
            return false;
         }
      }

      public static ISvrCallback getDefaultImpl() {
         return Proxy.sDefaultImpl;
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case TRANSACTION_callback:
            // Throws before any argument is read when the caller's interface token does not match
            // this descriptor.
            data.enforceInterface(DESCRIPTOR);
            // Arguments are read in exactly the order Proxy.callback writes them: int, string
            // list, SvrParcel list.
            this.callback(data.readInt(), data.createStringArrayList(), data.createTypedArrayList(SvrParcel.CREATOR));
            reply.writeNoException();
            return true;
         case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      private static class Proxy implements ISvrCallback {
         public static ISvrCallback sDefaultImpl;
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return DESCRIPTOR;
         }

         public void callback(int id, List<String> args, List<SvrParcel> parcels) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeInt(id);
               data.writeStringList(args);
               data.writeTypedList(parcels);
               boolean handled = this.mRemote.transact(TRANSACTION_callback, data, reply, 0);
               // Only a transaction the other side reports as unhandled falls back to the
               // process-wide default; an exception thrown there still reaches readException.
               if (!handled && Stub.getDefaultImpl() != null) {
                  Stub.getDefaultImpl().callback(id, args, parcels);
                  return;
               }

               reply.readException();
            } finally {
               // Both parcels go back to the pool even when transact or readException throws.
               reply.recycle();
               data.recycle();
            }

         }
      }
   }

   public static class Default implements ISvrCallback {
      public void callback(int id, List<String> args, List<SvrParcel> parcels) throws RemoteException {
      }

      /**
       * Returns null, so passing this object as the callback to an ISvrService proxy sends a null
       * binder and the service receives no callback.
       */
      public IBinder asBinder() {
         return null;
      }
   }
}
