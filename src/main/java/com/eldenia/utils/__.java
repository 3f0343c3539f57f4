/*
 * Mutable holder of one object reference: `g` reads it and `s` replaces it. `toString` delegates
 * to the held object, so it needs a non-null reference.
 */
package com.eldenia.utils;

public class __ {
    public Object ref;
    public __(Object r) {
        ref = r;
    }
    public Object g() {
        return ref;
    }
    public void s(Object ref) {
        this.ref = ref;
    }
    @Override
    public String toString() {
        return ref.toString();
    }
}
