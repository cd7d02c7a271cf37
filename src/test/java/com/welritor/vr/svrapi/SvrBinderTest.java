/*
 * Robolectric tests of the AIDL-style service, callback and controller interfaces and of the
 * Parcelable wrappers passed through them. remote wraps a stub in a second Binder that only
 * forwards transact, so asInterface builds a proxy and every argument and result crosses a real
 * Parcel. The service stub records each call and, when given a callback, calls it through the
 * callback's own proxy, so both directions are marshalled. The last test writes several wrappers
 * into one Parcel and reads them back in the same order.
 */
package com.welritor.vr.svrapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SvrBinderTest {

    /** The stub as seen from another process: no local interface, every call through transact. */
    private static IBinder remote(final Binder stub) {
        // A plain Binder has no attached interface, so queryLocalInterface returns null and
        // asInterface must build a proxy.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // The code and parcels are forwarded unchanged to the stub's own transact, which
                // unmarshals them.
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    private static SvrParcel strings(String... s) {
        // Builds the nested shape used as a parcel argument: a string list inside a string array
        // wrapper inside a parcel wrapper.
        return SvrParcel.wrap(SvrStringArray.wrap(new ArrayList<>(Arrays.asList(s))));
    }

    @Test
    public void serviceAndCallbackThroughTransact() throws Exception {
        final List<String> seen = new ArrayList<>();
        final List<String> heard = new ArrayList<>();
        ISvrService.Stub stub = new ISvrService.Stub() {
            String take(int c, List<String> a, List<SvrParcel> p, ISvrCallback cb) throws RemoteException {
                // A callback that came through the proxy is not a Binder, so it shows as remote. A
                // local Binder would show local, and null adds nothing.
                seen.add(c + " " + a + " " + p + (cb instanceof Binder ? " local" : cb != null ? " remote" : ""));
                if (cb != null) {
                    // The callback id is c plus 100, so call 1 is heard as 101 and call 5 as 105.
                    cb.callback(c + 100, a, p);
                }
                return "s" + c;
            }

            public void doCommand(int c, List<String> a, List<SvrParcel> p, ISvrCallback cb) throws RemoteException {
                take(c, a, p, cb);
            }

            public int doIntCommand(int c, List<String> a, List<SvrParcel> p, ISvrCallback cb) throws RemoteException {
                take(c, a, p, cb);
                return c * 10;
            }

            public boolean doBooleanCommand(int c, List<String> a, List<SvrParcel> p, ISvrCallback cb) throws RemoteException {
                take(c, a, p, cb);
                return c == 3;
            }

            public String doStringCommand(int c, List<String> a, List<SvrParcel> p, ISvrCallback cb) throws RemoteException {
                String s = take(c, a, p, cb);
                // Code 8 returns null to check that a null string survives the reply.
                return c == 8 ? null : s;
            }

            public SvrParcel doParcelCommand(int c, List<String> a, List<SvrParcel> p, ISvrCallback cb) throws RemoteException {
                take(c, a, p, cb);
                // Echoes the string arguments back as a parcel, or null when they were null, which
                // call 7 checks.
                return a == null ? null : strings(a.toArray(new String[0]));
            }
        };
        assertNull(ISvrService.Stub.asInterface(null));
        // The stub holds its own local interface, so asInterface returns it unchanged instead of a
        // proxy.
        assertSame(stub, ISvrService.Stub.asInterface(stub));
        ISvrService proxy = ISvrService.Stub.asInterface(remote(stub));
        assertFalse(proxy instanceof Binder);
        ISvrCallback cb = ISvrCallback.Stub.asInterface(remote(new SvrCallback() {
            public void callback(int id, List<String> strings, List<SvrParcel> parcels) {
                heard.add(id + " " + strings + " " + parcels);
            }
        }));
        assertFalse(cb instanceof Binder);

        List<String> args = Arrays.asList("a", "b");
        proxy.doCommand(1, args, Arrays.asList(strings("p", "q")), cb);
        // 2 times 10 gives 20. Null lists and a null callback cross as null and are recorded as "2
        // null null".
        assertEquals(20, proxy.doIntCommand(2, null, null, null));
        assertTrue(proxy.doBooleanCommand(3, args, null, null));
        assertFalse(proxy.doBooleanCommand(4, args, null, null));
        assertEquals("s5", proxy.doStringCommand(5, null, null, cb));
        // The result is a new object read from the reply, so this relies on the wrappers' equals.
        assertEquals(strings("a", "b"), proxy.doParcelCommand(6, args, null, null));
        assertNull(proxy.doParcelCommand(7, null, null, null));
        assertNull(proxy.doStringCommand(8, null, null, null));
        assertEquals("[1 [a, b] [[p, q]] remote, 2 null null, 3 [a, b] null, 4 [a, b] null, 5 null null remote, "
                + "6 [a, b] null, 7 null null, 8 null null]", seen.toString());
        // Only calls 1 and 5 passed a callback, so only they are heard, each with its arguments
        // unchanged.
        assertEquals("[101 [a, b] [[p, q]], 105 null null]", heard.toString());
    }

    @Test
    public void controllerFillsTheCallersArray() throws Exception {
        ISvrController proxy = ISvrController.Stub.asInterface(remote(new ISvrController.Stub() {
            public int getData(int id, float[] values) {
                // The stub fills its own copy of the array, and the proxy must copy the values
                // back to the caller: id 7 gives 7, 8, 9 and returns 14.
                for (int i = 0; i < values.length; i++) {
                    values[i] = id + i;
                }
                return id * 2;
            }
        }));
        assertFalse(proxy instanceof Binder);
        float[] values = {-1f, -1f, -1f};
        assertEquals(14, proxy.getData(7, values));
        assertArrayEquals(new float[]{7f, 8f, 9f}, values, 0f);
    }

    @Test
    public void wrappersReadBackWhatTheyWrote() {
        SvrByteArray bytes = SvrByteArray.wrap(new byte[]{1, 2, 3});
        SvrStringArray names = SvrStringArray.wrap(new ArrayList<>(Arrays.asList("x", "y")));
        // Mixed element types must read back as their own classes, which the class check below
        // proves.
        SvrParcelArray<Parcelable> array = new SvrParcelArray<>(new ArrayList<Parcelable>(Arrays.asList(bytes, names)));
        SvrParcel<SvrParcelArray> parcel = new SvrParcel<>(array);
        Parcel p = Parcel.obtain();
        try {
            bytes.writeToParcel(p, 0);
            names.writeToParcel(p, 0);
            // A wrapper around a null list reads back with a null value, not an empty list.
            new SvrStringArray(null).writeToParcel(p, 0);
            array.writeToParcel(p, 0);
            SvrParcelArray.wrap(new ArrayList<>()).writeToParcel(p, 0);
            parcel.writeToParcel(p, 0);
            // Rewinds to the start. Reads must follow the write order exactly, because the Parcel
            // holds the wrappers one after another.
            p.setDataPosition(0);
            assertArrayEquals(new byte[]{1, 2, 3}, SvrByteArray.CREATOR.createFromParcel(p).getValue());
            assertEquals(names, SvrStringArray.CREATOR.createFromParcel(p));
            assertNull(SvrStringArray.CREATOR.createFromParcel(p).getValue());
            SvrParcelArray read = SvrParcelArray.CREATOR.createFromParcel(p);
            assertEquals(array, read);
            assertEquals(Arrays.asList(SvrByteArray.class, SvrStringArray.class),
                    Arrays.asList(read.getValue().get(0).getClass(), read.getValue().get(1).getClass()));
            // An empty array reads back with size 0.
            assertEquals(0, SvrParcelArray.CREATOR.createFromParcel(p).getValue().size());
            assertEquals(parcel, SvrParcel.CREATOR.createFromParcel(p));
            // No bytes left means each CREATOR consumed exactly what its writeToParcel wrote.
            assertEquals(0, p.dataAvail());
        } finally {
            p.recycle();
        }
    }
}
