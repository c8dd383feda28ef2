/*
 * Declares the bitmap descriptor factory calls. Each method returns a
 * com.google.android.gms.dynamic.a_2, built from a String, a Bitmap, a float, an int or no
 * argument. f is the proxy that carries these calls over a binder.
 */
package com.google.android.gms.maps.model.n;

import android.graphics.Bitmap;
import android.os.IInterface;

@com.google.android.gms.common.internal.a_2
public abstract interface b_2
  extends IInterface
{
  public abstract com.google.android.gms.dynamic.a_2 Q(String name);
  
  public abstract com.google.android.gms.dynamic.a_2 S(String name);
  
  public abstract com.google.android.gms.dynamic.a_2 b(Bitmap bitmap);
  
  public abstract com.google.android.gms.dynamic.a_2 b4();
  
  public abstract com.google.android.gms.dynamic.a_2 e(float value);
  
  public abstract com.google.android.gms.dynamic.a_2 u(String name);
  
  public abstract com.google.android.gms.dynamic.a_2 y(int value);
}
