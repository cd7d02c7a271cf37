/*
 * Fetches an int result plus a block of float values from another process through Binder. The
 * Proxy sends only the id and the array's length, or -1 for null. The Stub allocates a zero-filled
 * array of that length, lets its getData implementation fill it, and replies with the int followed
 * by the array. The Proxy copies the returned floats into the caller's own array, so that array
 * works as an output buffer. For example, getData(3, new float[4]) sends 3 and 4, and the four
 * values the service writes end up in the caller's array.
 */
package com.welritor.vr.svrapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISvrController extends IInterface {
   int getData(int id, float[] values) throws RemoteException;

   public abstract static class Stub extends Binder implements ISvrController {
      private static final String DESCRIPTOR = "com.welritor.vr.svrapi.ISvrController";
      static final int TRANSACTION_getData = 1;

      public Stub() {
         this.attachInterface(this, DESCRIPTOR);
      }

      public static ISvrController asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin != null && iin instanceof ISvrController ? (ISvrController)iin : new Proxy(obj);
         }
      }

      public static boolean setDefaultImpl(ISvrController impl) {
         // The fallback is static and set-once per process; later calls and null arguments return
         // false without replacing it.
         if (Proxy.sDefaultImpl == null && impl != null) {
            Proxy.sDefaultImpl = impl;
            return true;
         } else {
            return false;
         }
      }

      public static ISvrController getDefaultImpl() {
         return Proxy.sDefaultImpl;
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         float[] values;
         switch(code) {
         case TRANSACTION_getData:
            data.enforceInterface(DESCRIPTOR);
            int id = data.readInt();
            int length = data.readInt();
            // a negative length marks a null output array
            if (length < 0) {
               values = null;
            } else {
               // Only the length crosses the process boundary, never the caller's contents, so the
               // service always starts from an array of zeros.
               values = new float[length];
            }

            int result = this.getData(id, values);
            reply.writeNoException();
            reply.writeInt(result);
            // The array goes back after getData has filled it; a null array is written as length
            // -1.
            reply.writeFloatArray(values);
            return true;
         case INTERFACE_TRANSACTION:
            reply.writeString(DESCRIPTOR);
            return true;
         default:
            return super.onTransact(code, data, reply, flags);
         }
      }

      private static class Proxy implements ISvrController {
         public static ISvrController sDefaultImpl;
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

         public int getData(int id, float[] values) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
               data.writeInterfaceToken(DESCRIPTOR);
               data.writeInt(id);
               // Mirrors the Stub's decoding, so the two sides must keep the same convention.
               if (values == null) {
                  data.writeInt(-1);
               } else {
                  data.writeInt(values.length);
               }

               boolean handled = this.mRemote.transact(TRANSACTION_getData, data, reply, 0);
               if (!handled && Stub.getDefaultImpl() != null) {
                  // The fallback receives the caller's array directly and fills it in place, with
                  // no copy in between.
                  result = Stub.getDefaultImpl().getData(id, values);
                  return result;
               }

               reply.readException();
               result = reply.readInt();
               // Copies into values in place; Parcel.readFloatArray throws when the length in the
               // reply differs from values.length, so the service must return an array of the
               // length it was given.
               reply.readFloatArray(values);
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }
      }
   }

   public static class Default implements ISvrController {
      public int getData(int id, float[] values) throws RemoteException {
         return 0;
      }

      public IBinder asBinder() {
         return null;
      }
   }
}
