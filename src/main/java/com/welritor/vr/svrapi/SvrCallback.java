/*
 * Adds nothing to ISvrCallback.Stub; a subclass only has to implement callback.
 */
package com.welritor.vr.svrapi;

public abstract class SvrCallback extends ISvrCallback.Stub {
}
