/*
 * Collects coordinates for a text action. Each add passes through the base class, is appended to
 * coordList, and then starts the completion callback on a new thread instead of the caller's.
 */
package com.eldenia.map;

import com.eldenia.cs.Coordinate;

public class TextAction extends BaseAction {
    public Runnable addCompletion;

    public TextAction(Runnable addCompletion){
        super();
        this.addCompletion = addCompletion;
    }

    @Override
    public void addCoordinate(com.eldenia.cs.Coordinate pt) {
        super.addCoordinate(pt);

        coordList.add(pt);

        if(addCompletion!= null)
            if(addCompletion!= null) {Thread mThread = new Thread(addCompletion);mThread.start();}
    }

    /**
     * Returns the last stored entry as a Coordinate, or null when the list is null or empty.
     */
    public Coordinate getLastCoordinate(){
        return coordList !=null && coordList.size()!=0?(coordList.get(coordList.size()-1) instanceof Coordinate) ? (Coordinate)(coordList.get(coordList.size()-1)):(Coordinate)coordList.get(coordList.size()-1):null;
    }
}
