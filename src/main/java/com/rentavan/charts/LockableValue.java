/*
 * Holds a nullable value with a lock flag: setIfUnlocked writes only while unlocked, setLocked
 * writes and locks, and setWithLock sets both as given, so a locked value ignores setIfUnlocked
 * until setWithLock(v, false) unlocks it.
 */
package com.rentavan.charts;

import android.support.annotation.Nullable;

class LockableValue<T> {
    @Nullable T value;
    boolean locked;

    /**
     * Starts unlocked, since a boolean field defaults to false.
     */
    LockableValue(@Nullable T value) {
        this.value = value;
    }

    void setWithLock(@Nullable T value, boolean locked) {
        this.value = value;
        this.locked = locked;
    }

    void setLocked(@Nullable T value) {
        this.value = value;
        this.locked = true;
    }

    void setIfUnlocked(@Nullable T value) {
        if (!this.locked) {
            this.value = value;
        }
    }

    /**
     * Equal when the values match, null matching null, and the lock flags match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LockableValue)) return false;

        LockableValue<?> other = (LockableValue<?>) o;
        return !(value != null ? !value.equals(other.value) : other.value != null)
            && (locked == other.locked);
    }

    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (value == null ? 0 : value.hashCode());
        result = 31 * result + (locked ? 1 : 0);
        return result;
    }
}
