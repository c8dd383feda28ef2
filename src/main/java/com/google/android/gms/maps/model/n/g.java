/*
 * Declares the calls on a circle delegate, which i carries over a binder. Some calls take or
 * return a LatLng (f, X1), a double (a, k5) or a PatternItem list (c, S0). Others handle floats,
 * ints, flags, visibility, removal, a comparison with another g, and a
 * com.google.android.gms.dynamic.a_2 value passed to a and returned by f.
 */
package com.google.android.gms.maps.model.n;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

import java.util.List;

@com.google.android.gms.common.internal.a_2
public abstract interface g
  extends IInterface
{
  public abstract List<PatternItem> S0();
  
  public abstract LatLng X1();
  
  public abstract String a();
  
  public abstract void a(com.google.android.gms.dynamic.a_2 wrapper);
  
  public abstract void a(double value);
  
  public abstract void a(float value);
  
  public abstract boolean a(g other);
  
  public abstract void b(boolean value);
  
  public abstract void c(List<PatternItem> pattern);
  
  public abstract void c(float value);
  
  public abstract int d();
  
  public abstract void d(int value);
  
  public abstract com.google.android.gms.dynamic.a_2 f();
  
  public abstract void f(LatLng latLng);
  
  public abstract float g1();
  
  public abstract int i0();
  
  public abstract boolean isVisible();
  
  public abstract void j(int value);
  
  public abstract int j0();
  
  public abstract double k5();
  
  public abstract void remove();
  
  public abstract void setVisible(boolean visible);
  
  public abstract float t();
  
  public abstract boolean v();
}
