/*
 * Exposes one command entry point across Binder in five variants that differ only in how the
 * result comes back: nothing, an int, a boolean, a String or an SvrParcel. Every variant sends the
 * same request layout: a command int, a string list, a typed SvrParcel list and an optional
 * ISvrCallback binder, each under its own transaction code from 1 to 5. The Proxy writes that
 * layout and decodes its variant's result. The Stub reads the layout in the same order, turns the
 * callback binder back into an ISvrCallback and dispatches to its implementation, which can then
 * call into the client through that callback.
 */
package com.welritor.vr.svrapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

public interface ISvrService extends IInterface {
   void doCommand(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) throws RemoteException;

   int doIntCommand(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) throws RemoteException;

   boolean doBooleanCommand(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) throws RemoteException;

   String doStringCommand(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) throws RemoteException;

   SvrParcel doParcelCommand(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) throws RemoteException;

   public abstract static class Stub extends Binder implements ISvrService {
      private static final String DESCRIPTOR = "com.welritor.vr.svrapi.ISvrService";
      /**
       * Each code selects both the method and the result encoding; Proxy and Stub must agree on
       * these numbers, or a call lands in the wrong method with a misread reply.
       */
      static final int TRANSACTION_doCommand = 1;
      static final int TRANSACTION_doIntCommand = 2;
      static final int TRANSACTION_doBooleanCommand = 3;
      static final int TRANSACTION_doStringCommand = 4;
      static final int TRANSACTION_doParcelCommand = 5;

      public Stub() {
         this.attachInterface(this, DESCRIPTOR);
      }

      public static ISvrService asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps a local object of another type registered under the same
            // descriptor from being cast; that case, like any remote binder, gets a new Proxy.
            return iin != null && iin instanceof ISvrService ? (ISvrService)iin : new Proxy(obj);
         }
      }

      public static boolean setDefaultImpl(ISvrService impl) {
         // Set-once and process-wide: a second call or a null impl returns false and leaves the
         // current fallback in place.
         if (Proxy.sDefaultImpl == null && impl != null) {
            Proxy.sDefaultImpl = impl;
            return true;
         } else {
            return false;
         }
      }

      public static ISvrService getDefaultImpl() {
         return Proxy.sDefaultImpl;
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         case TRANSACTION_doCommand:
            data.enforceInterface(DESCRIPTOR);
            // The received binder becomes the caller's callback: the original object if it lives
            // in this process, a Proxy otherwise, or null when the client sent no callback.
            this.doCommand(data.readInt(), data.createStringArrayList(), data.createTypedArrayList(SvrParcel.CREATOR), com.welritor.vr.svrapi.ISvrCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
         case TRANSACTION_doIntCommand:
            data.enforceInterface(DESCRIPTOR);
            int intResult = this.doIntCommand(data.readInt(), data.createStringArrayList(), data.createTypedArrayList(SvrParcel.CREATOR), com.welritor.vr.svrapi.ISvrCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            reply.writeInt(intResult);
            return true;
         case TRANSACTION_doBooleanCommand:
            data.enforceInterface(DESCRIPTOR);
            boolean booleanResult = this.doBooleanCommand(data.readInt(), data.createStringArrayList(), data.createTypedArrayList(SvrParcel.CREATOR), com.welritor.vr.svrapi.ISvrCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            // A boolean travels as an int, 1 for true and 0 for false; the Proxy reads any
            // non-zero value as true.
            reply.writeInt(booleanResult ? 1 : 0);
            return true;
         case TRANSACTION_doStringCommand:
            data.enforceInterface(DESCRIPTOR);
            String stringResult = this.doStringCommand(data.readInt(), data.createStringArrayList(), data.createTypedArrayList(SvrParcel.CREATOR), com.welritor.vr.svrapi.ISvrCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            // writeString accepts null, so a null result reaches the Proxy as null.
            reply.writeString(stringResult);
            return true;
         case TRANSACTION_doParcelCommand:
            data.enforceInterface(DESCRIPTOR);
            SvrParcel parcelResult = this.doParcelCommand(data.readInt(), data.createStringArrayList(), data.createTypedArrayList(SvrParcel.CREATOR), com.welritor.vr.svrapi.ISvrCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            // presence flag followed by the parcel contents
            if (parcelResult != null) {
               reply.writeInt(1);
               parcelResult.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
               reply.writeInt(0);
            }

            return true;
         case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            return true;
         default:
            // Codes this switch does not know go to Binder's default handling, which reports them
            // as unhandled, so the Proxy's fallback to the default implementation can apply.
            return super.onTransact(code, data, reply, flags);
         }
      }

      private static class Proxy implements ISvrService {
         /**
          * Static, so one fallback serves every proxy of this interface in the process.
          */
         public static ISvrService sDefaultImpl;
         /**
          * The service's binder; every call made through this Proxy transacts on it.
          */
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

         public void doCommand(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeInt(command);
               data.writeStringList(args);
               data.writeTypedList(parcels);
               // A null callback is sent as a null binder, which the Stub turns back into a null
               // ISvrCallback.
               data.writeStrongBinder(callback != null ? callback.asBinder() : null);
               // Flags 0 make this a two-way call that blocks until the service has written its
               // reply.
               boolean handled = this.mRemote.transact(TRANSACTION_doCommand, data, reply, 0);
               if (!handled && Stub.getDefaultImpl() != null) {
                  // The fallback gets the caller's original objects, not copies read back from the
                  // Parcel.
                  Stub.getDefaultImpl().doCommand(command, args, parcels, callback);
                  return;
               }

               // Rethrows on the client side any exception the service recorded in the reply.
               reply.readException();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public int doIntCommand(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeInt(command);
               data.writeStringList(args);
               data.writeTypedList(parcels);
               data.writeStrongBinder(callback != null ? callback.asBinder() : null);
               boolean handled = this.mRemote.transact(TRANSACTION_doIntCommand, data, reply, 0);
               if (!handled && Stub.getDefaultImpl() != null) {
                  result = Stub.getDefaultImpl().doIntCommand(command, args, parcels, callback);
                  return result;
               }

               reply.readException();
               // The int follows the exception header that readException has just consumed,
               // matching the Stub's writeNoException then writeInt.
               result = reply.readInt();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public boolean doBooleanCommand(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeInt(command);
               data.writeStringList(args);
               data.writeTypedList(parcels);
               data.writeStrongBinder(callback != null ? callback.asBinder() : null);
               boolean handled = this.mRemote.transact(TRANSACTION_doBooleanCommand, data, reply, 0);
               if (!handled && Stub.getDefaultImpl() != null) {
                  result = Stub.getDefaultImpl().doBooleanCommand(command, args, parcels, callback);
                  return result;
               }

               reply.readException();
               // Any non-zero value counts as true, matching the Stub's 1 or 0 encoding.
               result = reply.readInt() != 0;
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public String doStringCommand(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            String result;
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeInt(command);
               data.writeStringList(args);
               data.writeTypedList(parcels);
               data.writeStrongBinder(callback != null ? callback.asBinder() : null);
               boolean handled = this.mRemote.transact(TRANSACTION_doStringCommand, data, reply, 0);
               if (!handled && Stub.getDefaultImpl() != null) {
                  result = Stub.getDefaultImpl().doStringCommand(command, args, parcels, callback);
                  return result;
               }

               reply.readException();
               // May be null when the service returned null.
               result = reply.readString();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public SvrParcel doParcelCommand(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            SvrParcel result;
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeInt(command);
               data.writeStringList(args);
               data.writeTypedList(parcels);
               data.writeStrongBinder(callback != null ? callback.asBinder() : null);
               boolean handled = this.mRemote.transact(TRANSACTION_doParcelCommand, data, reply, 0);
               if (!handled && Stub.getDefaultImpl() != null) {
                  result = Stub.getDefaultImpl().doParcelCommand(command, args, parcels, callback);
                  return result;
               }

               reply.readException();
               // Reads the presence flag the Stub writes: 0 yields null, any other value is
               // followed by the SvrParcel's contents, which CREATOR rebuilds into a new object.
               result = reply.readInt() != 0 ? SvrParcel.CREATOR.createFromParcel(reply) : null;
            } finally {
               // Recycled only after the result has been fully read, since the new SvrParcel is
               // built from reply.
               reply.recycle();
               data.recycle();
            }

            return result;
         }
      }
   }

   /**
    * Returns 0, false or null from every command and does nothing else; as an ISvrService it can
    * be passed to setDefaultImpl.
    */
   public static class Default implements ISvrService {
      public void doCommand(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) throws RemoteException {
      }

      public int doIntCommand(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) throws RemoteException {
         return 0;
      }

      public boolean doBooleanCommand(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) throws RemoteException {
         return false;
      }

      public String doStringCommand(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) throws RemoteException {
         return null;
      }

      public SvrParcel doParcelCommand(int command, List<String> args, List<SvrParcel> parcels, ISvrCallback callback) throws RemoteException {
         return null;
      }

      public IBinder asBinder() {
         return null;
      }
   }
}
