// Stand-in for play-services' entity buffer (obfuscated name n), which no served artifact holds
// under this name. An entity is a run of rows with the same value in the column named by b();
// a(row, count) builds it from its first row and its number of rows.
package com.google.android.gms.common.data;

import android.text.TextUtils;

import java.util.ArrayList;

public abstract class n<T> extends a_2<T> {
    protected n(DataHolder holder) {
        super(holder);
    }

    protected abstract T a(int row, int count);

    protected abstract String b();

    @Override
    public T get(int position) {
        ArrayList<Integer> starts = new ArrayList<>();
        String last = null;
        for (int row = 0; row < v.getCount(); row++) {
            String value = v.getString(b(), row, v.getWindowIndex(row));
            if (row == 0 || !TextUtils.equals(value, last)) {
                starts.add(row);
            }
            last = value;
        }
        int start = starts.get(position);
        int end = position + 1 < starts.size() ? starts.get(position + 1) : v.getCount();
        return a(start, end - start);
    }
}
