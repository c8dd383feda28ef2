/*
 * Sends each s call to the remote IMarkerDelegate binder as one transaction with a fixed code.
 * Getters pass the argument-free parcel from W() to a(code, data), read a single value from the
 * reply and recycle it. Setters fill the W() parcel and hand it to b(code, data), and no reply is
 * read here. Handles typed as dynamic a_2 cross as strong binders and come back through a_2.a_3.a.
 */
package com.google.android.gms.maps.model.n;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.b32;
import com.google.android.gms.internal.d32;
import com.google.android.gms.maps.model.LatLng;

public final class u extends b32 implements s {

    /**
     * The descriptor passed to b32 is the same string that t.a looks up with queryLocalInterface
     * before it builds this proxy.
     */
    u(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public final String C5() {
        Parcel parcel = a(8, W());
        String result = parcel.readString();
        parcel.recycle();
        return result;
    }

    @Override
    public final boolean E3() {
        Parcel parcel = a(10, W());
        boolean result = d32.a(parcel);
        parcel.recycle();
        return result;
    }

    @Override
    public final boolean K3() {
        Parcel parcel = a(13, W());
        boolean result = d32.a(parcel);
        parcel.recycle();
        return result;
    }

    @Override
    public final void N(String snippet) {
        Parcel parcel = W();
        parcel.writeString(snippet);
        // writeString accepts null and writes a negative length, which readString on the other
        // side turns back into null.
        b(7, parcel);
    }

    @Override
    public final float V4() {
        Parcel parcel = a(23, W());
        float result = parcel.readFloat();
        parcel.recycle();
        return result;
    }

    @Override
    public final void Z2() {
        b(12, W());
    }

    @Override
    public final String a() {
        Parcel parcel = a(2, W());
        String result = parcel.readString();
        parcel.recycle();
        return result;
    }

    /**
     * Rotation goes out on code 27, while the two-float overloads use 24 (a) and 19 (b). The
     * argument count picks the Java overload, and the code picks the remote call, so a(10f) sends
     * rotation and a(0.5f, 1f) sends code 24.
     */
    @Override
    public final void a(float rotation) {
        Parcel parcel = W();
        parcel.writeFloat(rotation);
        b(27, parcel);
    }

    @Override
    public final void a(float anchorX, float anchorY) {
        Parcel parcel = W();
        // anchorX is written before anchorY, and the remote side reads them in that order, so
        // swapping these two lines would swap the axes.
        parcel.writeFloat(anchorX);
        parcel.writeFloat(anchorY);
        b(24, parcel);
    }

    @Override
    public final void a(com.google.android.gms.dynamic.a_2 icon) {
        Parcel parcel = W();
        // d32.a writes the icon handle into the request, which then goes out on code 29.
        d32.a(parcel, icon);
        b(29, parcel);
    }

    @Override
    public final void a(LatLng position) {
        Parcel parcel = W();
        d32.a(parcel, position);
        b(3, parcel);
    }

    @Override
    public final void b(float anchorX, float anchorY) {
        Parcel parcel = W();
        parcel.writeFloat(anchorX);
        parcel.writeFloat(anchorY);
        b(19, parcel);
    }

    @Override
    public final int d() {
        Parcel parcel = a(17, W());
        int result = parcel.readInt();
        parcel.recycle();
        return result;
    }

    @Override
    public final boolean d(s markerDelegate) {
        Parcel parcel = W();
        d32.a(parcel, markerDelegate);
        // The variable is rebound to the reply parcel, so d32.a(parcel) reads one boolean from the
        // remote answer to code 16.
        parcel = a(16, parcel);
        boolean result = d32.a(parcel);
        parcel.recycle();
        return result;
    }

    @Override
    public final com.google.android.gms.dynamic.a_2 f() {
        Parcel parcel = a(30, W());
        // a_2.a_3.a turns the strong binder into an a_2 handle. The binder is read before recycle
        // because a recycled parcel must not be read.
        com.google.android.gms.dynamic.a_2 tag = com.google.android.gms.dynamic.a_2.a_3.a(parcel.readStrongBinder());
        parcel.recycle();
        return tag;
    }

    @Override
    public final String getTitle() {
        Parcel parcel = a(6, W());
        String result = parcel.readString();
        parcel.recycle();
        return result;
    }

    @Override
    public final boolean isVisible() {
        Parcel parcel = a(15, W());
        boolean result = d32.a(parcel);
        parcel.recycle();
        return result;
    }

    @Override
    public final void j(float alpha) {
        Parcel parcel = W();
        parcel.writeFloat(alpha);
        b(25, parcel);
    }

    @Override
    public final void k(float zIndex) {
        Parcel parcel = W();
        parcel.writeFloat(zIndex);
        b(22, parcel);
    }

    @Override
    public final void l(boolean draggable) {
        Parcel parcel = W();
        d32.a(parcel, draggable);
        b(9, parcel);
    }

    @Override
    public final LatLng l1() {
        Parcel parcel = a(4, W());
        // d32.a with LatLng.CREATOR rebuilds a LatLng from the reply on code 4 before the parcel
        // is recycled.
        LatLng position = d32.a(parcel, LatLng.CREATOR);
        parcel.recycle();
        return position;
    }

    @Override
    public final void m(boolean flat) {
        Parcel parcel = W();
        d32.a(parcel, flat);
        b(20, parcel);
    }

    @Override
    public final boolean p5() {
        Parcel parcel = a(21, W());
        boolean result = d32.a(parcel);
        parcel.recycle();
        return result;
    }

    @Override
    public final void q(com.google.android.gms.dynamic.a_2 tag) {
        Parcel parcel = W();
        d32.a(parcel, tag);
        b(18, parcel);
    }

    @Override
    public final void q1() {
        b(11, W());
    }

    @Override
    public final float q5() {
        Parcel parcel = a(26, W());
        float result = parcel.readFloat();
        parcel.recycle();
        return result;
    }

    @Override
    public final void remove() {
        // remove, like Z2 and q1, sends only the bare W() parcel. The codes 1, 12 and 11 alone
        // tell the remote side which action to run.
        b(1, W());
    }

    @Override
    public final void setTitle(String title) {
        Parcel parcel = W();
        parcel.writeString(title);
        b(5, parcel);
    }

    @Override
    public final void setVisible(boolean visible) {
        Parcel parcel = W();
        d32.a(parcel, visible);
        b(14, parcel);
    }

    @Override
    public final float t() {
        Parcel parcel = a(28, W());
        float result = parcel.readFloat();
        parcel.recycle();
        return result;
    }
}
