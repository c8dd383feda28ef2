/*
 * Callback that receives either the place the user chose or a failure Status.
 */
package com.google.android.gms.location.places.w;

import com.google.android.gms.common.api.Status;

public interface d {
    public void a(com.google.android.gms.location.places.f place);

    public void b(Status status);
}
