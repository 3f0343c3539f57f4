/*
 * Process-wide holder of the wizard's answers, shared by the wizard pages and the wizard
 * controller through a lazily created singleton.
 */
package com.eldenia.wizard;

public class WizardData {
  volatile public static WizardData _instance = null;

  public enum SurveyType {
    PPK,
    RTK_SURVEY,
    RTK_STAKEOUT
  }

  public enum RTKBase {
    RECEIVER,
    VRS,
    NETHUB
  }

  public SurveyType surveyType = SurveyType.RTK_SURVEY;
  public RTKBase rtkBase = RTKBase.RECEIVER;

  public boolean isPP() {
    return surveyType == SurveyType.PPK;
  }
  public boolean isRTKStakeout() {
    return surveyType == SurveyType.RTK_STAKEOUT;
  }
  public boolean isRTKSurvey() {
    return surveyType == SurveyType.RTK_SURVEY;
  }
  public boolean isRTK() {
    return surveyType == SurveyType.RTK_SURVEY || surveyType == SurveyType.RTK_STAKEOUT;
  }

  /**
   * A base needs configuring only for RTK work that does not use VRS, so PPK or VRS both give
   * false.
   */
  public boolean isNeedRTKBase() {
    return isRTK() && rtkBase != RTKBase.VRS;
  }

  /**
   * Dropping the instance makes the next getInstance return fresh defaults: RTK survey with a
   * receiver base.
   */
  synchronized public static void freeInstance() {
    _instance = null;
  }

  synchronized public static WizardData getInstance() {
    if (_instance == null) {
      _instance = new WizardData();
    }
    return _instance;
  }
}
