/*
 * Wraps a native transformation object behind the raw pointer in swigCPtr and forwards every call
 * to CSTransLibNETJNI with that pointer. swigCMemOwn decides whether delete frees the native
 * object, and finalize calls delete. forward and inverse pass three coordinates in, hand the
 * output arrays straight through, and return the native boolean.
 */
package com.eldenia.cstranslib;

public class CSTransBase {
  public long swigCPtr;
  public boolean swigCMemOwn;

  public CSTransBase(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static void SetDataPathUtf8(String path) {
    CSTransLibNETJNI.CSTransBase_SetDataPathUtf8(path);
  }

  /**
   * Gives 0 for a null wrapper, so static natives such as CSTransFactory.destroy can accept a
   * missing object.
   */
  public static long getCPtr(CSTransBase obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public CSTransBase clone() {
    long cPtr = CSTransLibNETJNI.CSTransBase_clone(swigCPtr, this);
    // The copy does not own its native object, so its delete only zeroes the pointer and never
    // frees it.
    return (cPtr == 0) ? null : new CSTransBase(cPtr, false);
  }

  public synchronized void delete() {
    if(swigCPtr != 0) {
      if(swigCMemOwn) {
	// Ownership is cleared before the native delete, under the lock, so repeated delete calls or a
	// later finalize free the object at most once.
	swigCMemOwn = false;
	CSTransLibNETJNI.delete_CSTransBase(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void finalize() {
    delete();
  }

  public boolean forward(double input_0, double input_1, double input_2, double[] output_0, double[] output_1,double[] output_2) {
    return CSTransLibNETJNI.CSTransBase_forward(swigCPtr, this, input_0, input_1, input_2, output_0, output_1, output_2);
  }

  public boolean forward_t(double input_0, double input_1, double input_2, double[] output_0, double[] output_1, double[] output_2, double[] output_3, double[] output_4) {
    return CSTransLibNETJNI.CSTransBase_forward_t(swigCPtr, this, input_0, input_1, input_2, output_0, output_1, output_2, output_3, output_4);
  }

  public boolean inverse(double input_0, double input_1, double input_2, double[] output_0, double[] output_1,double[] output_2) {
    return CSTransLibNETJNI.CSTransBase_inverse(swigCPtr, this, input_0, input_1, input_2, output_0, output_1, output_2);
  }

  public boolean inverse_t(double input_0, double input_1, double input_2, double[] output_0, double[] output_1, double[] output_2, double[] output_3, double[] output_4) {
    return CSTransLibNETJNI.CSTransBase_inverse_t(swigCPtr, this, input_0, input_1, input_2, output_0, output_1, output_2, output_3, output_4);
  }

}
