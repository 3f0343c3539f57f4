/*
 * Holds one static call, Init, that forwards to the native library and keeps no state.
 */
package com.eldenia.cstranslib;

public abstract class CSTransHTDP {
  public static void Init() {
      CSTransLibNETJNI.CSTransHTDP_Init();
  }
}
