/*
 * Turn the point chosen in SelectPoint2Activity into a localization design point or survey point
 * with the same name and a cloned coordinate, or a null coordinate when the selection has none.
 */
package com.eldenia.selectpoint;

import com.eldenia.cws.localization.CSDesignPoint;
import com.eldenia.cws.localization.CSSurveyPoint;
import com.eldenia.storage.SelectedPoint;

public class SelectPointActivityIdenticalPoints extends SelectPoint2Activity {

    public static CSDesignPoint getSelectedDesignPoint() {
        // A current selection is required, since sp is dereferenced without a check.
        SelectedPoint sp = SelectPoint2Activity.getSelectedPoint();
        CSDesignPoint middleDesignPoint = new CSDesignPoint();
        middleDesignPoint.name = sp.name;
        middleDesignPoint.c = sp.getCooordinate() != null ? sp.getCooordinate().clone() : null;
        return middleDesignPoint;
    }

    public static CSSurveyPoint getSelectedSurveyPoint() {
        SelectedPoint sp = SelectPoint2Activity.getSelectedPoint();
        CSSurveyPoint surveyPoint = new CSSurveyPoint();
        surveyPoint.name = sp.name;
        surveyPoint.c = sp.getCooordinate() != null ? sp.getCooordinate().clone() : null;
        return surveyPoint;
    }

}
