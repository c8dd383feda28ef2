/*
 * Forwards each v call to the remote IPolygonDelegate binder as one numbered transaction. Getters
 * send the W() parcel through a(code, data), read one value from the reply and recycle it. Setters
 * write their arguments into the W() parcel and pass it to b(code, data). Many arguments and
 * results are lists, so the Parcel method chosen for each decides its wire form.
 */
package com.google.android.gms.maps.model.n;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.b32;
import com.google.android.gms.internal.d32;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

import java.util.ArrayList;
import java.util.List;

public final class x extends b32 implements v {

  x(IBinder binder) {
    super(binder, "com.google.android.gms.maps.model.internal.IPolygonDelegate");
  }

  @Override
  public final List O2() {
    Parcel parcel = a(6, W());
    // d32.b builds the ArrayList from the reply. Its element types are not checked at compile
    // time, which matches the raw List that O2 returns.
    ArrayList result = d32.b(parcel);
    parcel.recycle();
    return result;
  }

  @Override
  public final boolean P0() {
    Parcel parcel = a(18, W());
    boolean result = d32.a(parcel);
    parcel.recycle();
    return result;
  }

  @Override
  public final List<PatternItem> S0() {
    Parcel parcel = a(26, W());
    // createTypedArrayList needs the CREATOR because typed lists carry no class names, and it
    // yields null when the reply encodes a null list.
    ArrayList result = parcel.createTypedArrayList(PatternItem.CREATOR);
    parcel.recycle();
    return result;
  }

  @Override
  public final String a() {
    Parcel parcel = a(2, W());
    String result = parcel.readString();
    parcel.recycle();
    return result;
  }

  @Override
  public final void a(float strokeWidth) {
    Parcel parcel = W();
    parcel.writeFloat(strokeWidth);
    b(13, parcel);
  }

  @Override
  public final void a(com.google.android.gms.dynamic.a_2 tag) {
    Parcel parcel = W();
    d32.a(parcel, tag);
    b(27, parcel);
  }

  @Override
  public final boolean a(v polygon) {
    Parcel parcel = W();
    d32.a(parcel, polygon);
    parcel = a(19, parcel);
    boolean result = d32.a(parcel);
    parcel.recycle();
    return result;
  }

  @Override
  public final void b(List<LatLng> points) {
    Parcel parcel = W();
    // writeTypedList writes a negative length for a null list and otherwise writes each LatLng
    // without its class name, so any reader of such a list must supply LatLng.CREATOR, as p0 does.
    parcel.writeTypedList(points);
    b(3, parcel);
  }

  @Override
  public final void b(boolean clickable) {
    Parcel parcel = W();
    d32.a(parcel, clickable);
    b(21, parcel);
  }

  @Override
  public final void c(List<PatternItem> pattern) {
    Parcel parcel = W();
    parcel.writeTypedList(pattern);
    b(25, parcel);
  }

  @Override
  public final void c(float zIndex) {
    Parcel parcel = W();
    parcel.writeFloat(zIndex);
    b(7, parcel);
  }

  @Override
  public final int d() {
    Parcel parcel = a(20, W());
    int result = parcel.readInt();
    parcel.recycle();
    return result;
  }

  /**
   * d(boolean) sends code 17 and d(int) sends code 9, so d(true) reaches this setter and d(1)
   * reaches the int one.
   */
  @Override
  public final void d(boolean geodesic) {
    Parcel parcel = W();
    d32.a(parcel, geodesic);
    b(17, parcel);
  }

  /**
   * d(int) on code 9 and j(int) on code 11 each carry a single int color. Calling the wrong name
   * compiles but sets the other remote value.
   */
  @Override
  public final void d(int color) {
    Parcel parcel = W();
    parcel.writeInt(color);
    b(9, parcel);
  }

  @Override
  public final void e(List holes) {
    Parcel parcel = W();
    // Unlike points and pattern, holes go through writeList, which tags each element with its
    // type. Nested lists and mixed supported values can therefore pass, and an unsupported value
    // makes Parcel throw.
    parcel.writeList(holes);
    b(5, parcel);
  }

  @Override
  public final com.google.android.gms.dynamic.a_2 f() {
    Parcel parcel = a(28, W());
    com.google.android.gms.dynamic.a_2 tag = com.google.android.gms.dynamic.a_2.a_3.a(parcel.readStrongBinder());
    parcel.recycle();
    return tag;
  }

  @Override
  public final float g1() {
    Parcel parcel = a(8, W());
    float result = parcel.readFloat();
    parcel.recycle();
    return result;
  }

  @Override
  public final int i0() {
    Parcel parcel = a(10, W());
    int result = parcel.readInt();
    parcel.recycle();
    return result;
  }

  @Override
  public final boolean isVisible() {
    Parcel parcel = a(16, W());
    boolean result = d32.a(parcel);
    parcel.recycle();
    return result;
  }

  @Override
  public final void j(int color) {
    Parcel parcel = W();
    parcel.writeInt(color);
    b(11, parcel);
  }

  @Override
  public final int j0() {
    Parcel parcel = a(12, W());
    int result = parcel.readInt();
    parcel.recycle();
    return result;
  }

  @Override
  public final void l(int type) {
    Parcel parcel = W();
    parcel.writeInt(type);
    b(23, parcel);
  }

  @Override
  public final int o3() {
    Parcel parcel = a(24, W());
    int result = parcel.readInt();
    parcel.recycle();
    return result;
  }

  @Override
  public final List<LatLng> p0() {
    Parcel parcel = a(4, W());
    ArrayList result = parcel.createTypedArrayList(LatLng.CREATOR);
    parcel.recycle();
    return result;
  }

  @Override
  public final float t() {
    Parcel parcel = a(14, W());
    float result = parcel.readFloat();
    parcel.recycle();
    return result;
  }

  @Override
  public final boolean v() {
    Parcel parcel = a(22, W());
    boolean result = d32.a(parcel);
    parcel.recycle();
    return result;
  }

  @Override
  public final void remove() {
    // remove sends the bare W() parcel under code 1, and the code alone selects the action.
    b(1, W());
  }

  @Override
  public final void setVisible(boolean visible) {
    Parcel parcel = W();
    d32.a(parcel, visible);
    b(15, parcel);
  }
}
