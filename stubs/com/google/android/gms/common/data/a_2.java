// Stand-in for play-services' buffer over a DataHolder (obfuscated name a_2), which no served
// artifact holds under this name.
package com.google.android.gms.common.data;

public abstract class a_2<T> {
    protected final DataHolder v;

    protected a_2(DataHolder holder) {
        this.v = holder;
    }

    public abstract T get(int position);
}
