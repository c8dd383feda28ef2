/*
 * Forwards the calls of this package's interface a_2 to the remote IPolylineDelegate binder, one
 * numbered transaction per method. Getters send the W() parcel through a(code, data), read one
 * value from the reply and recycle it. Setters write their arguments into the W() parcel and pass
 * it to b(code, data). Cap values are written by d32.a and read back through d32.a with
 * Cap.CREATOR, while points and pattern travel as typed lists.
 */
package com.google.android.gms.maps.model.n;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.b32;
import com.google.android.gms.internal.d32;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

import java.util.ArrayList;
import java.util.List;

public final class y extends b32
    implements a_2 {

  y(IBinder binder) {
    super(
        binder, "com.google.android.gms.maps.model.internal.IPolylineDelegate");
  }

  @Override
  public final List<PatternItem> U2() {
    Parcel parcel = a(26, W());
    ArrayList result = parcel.createTypedArrayList(
        PatternItem.CREATOR);
    parcel.recycle();
    return result;
  }

  @Override
  public final Cap f2() {
    Parcel parcel = a(20, W());
    // d32.a with Cap.CREATOR rebuilds a Cap from the reply. f2 uses code 20 and D5 uses code 22,
    // so swapping the two codes would return the other cap.
    Cap result = d32.a(parcel,
        Cap.CREATOR);
    parcel.recycle();
    return result;
  }

  @Override
  public final int d() {
    Parcel parcel = a(16, W());
    int result = parcel.readInt();
    parcel.recycle();
    return result;
  }

  @Override
  public final int m3() {
    Parcel parcel = a(24, W());
    int result = parcel.readInt();
    parcel.recycle();
    return result;
  }

  @Override
  public final int y5() {
    Parcel parcel = a(8, W());
    int result = parcel.readInt();
    parcel.recycle();
    return result;
  }

  @Override
  public final Cap D5() {
    Parcel parcel = a(22, W());
    Cap result = d32.a(parcel,
        Cap.CREATOR);
    parcel.recycle();
    return result;
  }

  @Override
  public final float getWidth() {
    Parcel parcel = a(6, W());
    float result = parcel.readFloat();
    parcel.recycle();
    return result;
  }

  @Override
  public final float t() {
    Parcel parcel = a(10, W());
    float result = parcel.readFloat();
    parcel.recycle();
    return result;
  }

  @Override
  public final void a(Cap startCap) {
    Parcel parcel = W();
    // a(Cap) sends code 21 and b(Cap) sends code 19. The parameter names mark them as start and
    // end caps, and because both take a Cap, only the name a or b picks between them.
    d32.a(parcel, startCap);
    b(21, parcel);
  }

  /**
   * Four overloads named a exist here: Cap on 21, float on 9, a_2 on 15 and dynamic a_2 on 27. The
   * argument's static type picks one, so a(5f) reaches this width setter, which differs from
   * getWidth on code 6.
   */
  @Override
  public final void a(float width) {
    Parcel parcel = W();
    parcel.writeFloat(width);
    b(9, parcel);
  }

  @Override
  public final void l(float zIndex) {
    Parcel parcel = W();
    parcel.writeFloat(zIndex);
    b(5, parcel);
  }

  @Override
  public final List<LatLng> p0() {
    Parcel parcel = a(4, W());
    ArrayList result = parcel.createTypedArrayList(
        LatLng.CREATOR);
    parcel.recycle();
    return result;
  }

  @Override
  public final void w(int color) {
    Parcel parcel = W();
    parcel.writeInt(color);
    b(7, parcel);
  }

  @Override
  public final void remove() {
    b(1, W());
  }

  /**
   * d(boolean) sends code 13 as clickable and b(boolean) sends code 17 as geodesic. Both write one
   * boolean via d32.a, so swapping the names at a call site compiles but changes the other
   * property.
   */
  @Override
  public final void d(boolean clickable) {
    Parcel parcel = W();
    d32.a(parcel, clickable);
    b(13, parcel);
  }

  @Override
  public final void b(Cap endCap) {
    Parcel parcel = W();
    d32.a(parcel, endCap);
    b(19, parcel);
  }

  @Override
  public final void b(List<LatLng> points) {
    Parcel parcel = W();
    // writeTypedList sends each LatLng without its class name, so p0 rebuilds the list with
    // LatLng.CREATOR.
    parcel.writeTypedList(points);
    b(3, parcel);
  }

  @Override
  public final boolean P0() {
    Parcel parcel = a(14, W());
    boolean result = d32.a(parcel);
    parcel.recycle();
    return result;
  }

  @Override
  public final void d(List<PatternItem> pattern) {
    Parcel parcel = W();
    parcel.writeTypedList(pattern);
    b(25, parcel);
  }

  @Override
  public final boolean v() {
    Parcel parcel = a(18, W());
    boolean result = d32.a(parcel);
    parcel.recycle();
    return result;
  }

  @Override
  public final void setVisible(boolean visible) {
    Parcel parcel = W();
    d32.a(parcel, visible);
    b(11, parcel);
  }

  @Override
  public final void b(boolean geodesic) {
    Parcel parcel = W();
    d32.a(parcel, geodesic);
    b(17, parcel);
  }

  @Override
  public final String a() {
    Parcel parcel = a(2, W());
    String result = parcel.readString();
    parcel.recycle();
    return result;
  }

  @Override
  public final boolean isVisible() {
    Parcel parcel = a(12, W());
    boolean result = d32.a(parcel);
    parcel.recycle();
    return result;
  }

  @Override
  public final void F(int jointType) {
    Parcel parcel = W();
    parcel.writeInt(jointType);
    // The joint type goes out as a plain int on code 23, while m3 reads an int back on code 24.
    b(23, parcel);
  }

  @Override
  public final boolean a(a_2 polyline) {
    Parcel parcel = W();
    d32.a(parcel, polyline);
    // The variable is rebound to the reply, so the boolean comes from the remote answer to code 15
    // and not from the request.
    parcel = a(15, parcel);
    boolean result = d32.a(parcel);
    parcel.recycle();
    return result;
  }

  @Override
  public final void a(com.google.android.gms.dynamic.a_2 tag) {
    Parcel parcel = W();
    d32.a(parcel, tag);
    b(27, parcel);
  }

  @Override
  public final com.google.android.gms.dynamic.a_2 f() {
    Parcel parcel = a(28, W());
    // a_2.a_3.a turns the strong binder from the reply into an a_2 handle before the reply is
    // recycled.
    com.google.android.gms.dynamic.a_2 result = com.google.android.gms.dynamic.a_2.a_3.a(
        parcel.readStrongBinder());
    parcel.recycle();
    return result;
  }
}
