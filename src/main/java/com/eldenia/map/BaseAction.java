/*
 * Base for map point-picking actions: subclasses collect items in the shared coordList and
 * override the empty hooks to add points and draw them.
 */
package com.eldenia.map;

import android.graphics.Canvas;

import com.eldenia.cs.Coordinate;

import java.util.ArrayList;

public abstract class BaseAction {
    public ArrayList coordList; //Can contains Coordinates and MapObjects

    public BaseAction(){
        coordList = new ArrayList();
    }
    public void addCoordinate(final Coordinate c){};

    public void clearCoordinates(){
        if(coordList != null)
            coordList.clear();
    }

    public void freeResource(){};

    public void Draw(Canvas canvas){};
}
