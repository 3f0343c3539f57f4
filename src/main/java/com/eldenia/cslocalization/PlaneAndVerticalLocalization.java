/*
 * Static entry point that passes two double vectors and a parameter object to the native routine
 * and returns its int result unchanged. getCPtr turns any null argument into address 0.
 */
package com.eldenia.cslocalization;

public abstract class PlaneAndVerticalLocalization {
  public static int CalcPlaneAndVerticalLocalization(DblVec localXvec, DblVec localYVec, LocalizationParametrs params) {
    return CSLocalizationJNI.PlaneAndVerticalLocalization_CalcPlaneAndVerticalLocalization(DblVec.getCPtr(localXvec), localXvec, DblVec.getCPtr(localYVec), localYVec, LocalizationParametrs.getCPtr(params), params);
  }

}
