/*
 * Declares the calls made on a polyline delegate: reading and writing its LatLng points,
 * PatternItem list, Cap values, width, other floats, ints and flags, plus visibility, removal and
 * a com.google.android.gms.dynamic.a_2 value. The nested a_3 turns an IBinder into this interface.
 */
package com.google.android.gms.maps.model.n;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.c32;
import com.google.android.gms.maps.model.Cap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

import java.util.List;

@com.google.android.gms.common.internal.a_2
public interface a_2
  extends IInterface
{
  Cap D5();
  
  void F(int value);
  
  boolean P0();
  
  List<PatternItem> U2();
  
  String a();
  
  void a(Cap cap);
  
  void a(float value);
  
  void a(com.google.android.gms.dynamic.a_2 wrapper);
  
  boolean a(a_2 other);
  
  void b(Cap cap);
  
  void b(List<LatLng> points);
  
  void b(boolean value);
  
  int d();
  
  void d(List<PatternItem> pattern);
  
  void d(boolean value);
  
  com.google.android.gms.dynamic.a_2 f();
  
  Cap f2();
  
  float getWidth();
  
  boolean isVisible();
  
  void l(float value);
  
  int m3();
  
  List<LatLng> p0();
  
  void remove();
  
  void setVisible(boolean visible);
  
  float t();
  
  boolean v();
  
  void w(int value);
  
  int y5();
  
  public abstract class a_3 extends c32 implements a_2 {
    /**
     * Returns null for a null binder. When the binder is local and already implements a_2 under
     * the polyline descriptor, that object is returned as is; any other binder is wrapped in a new
     * y.
     */
    public static a_2 a(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface iInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
        if (iInterface instanceof a_2) {
            return (a_2) iInterface;
        }
        return new y(iBinder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
		{
			throw new NoSuchMethodError();
		}
	}
}
