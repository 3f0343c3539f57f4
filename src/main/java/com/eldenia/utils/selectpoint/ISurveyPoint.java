/*
 * Contract of four methods that add points from different sources, each given the top activity;
 * one also takes a point list id.
 */
package com.eldenia.utils.selectpoint;

import com.eldenia.utils.JavadActivity;

public interface ISurveyPoint {
  abstract public void addSurveyPoint(JavadActivity topActivity);
  abstract public void addCatalogPoint(JavadActivity topActivity);
  abstract public void addDesignPoint(JavadActivity topActivity);
  abstract public void addPointListPoints(JavadActivity topActivity, long pointListId);
}
