/*
 * Records stakeout positions in the inherited coordList and runs the completion callback
 * synchronously after each add. getPosition reports the latest one, or null when empty.
 */
package com.eldenia.map;

import com.eldenia.cs.Coordinate;

public class StakePosition extends BaseAction {
    public Runnable addCompletion;

    public StakePosition(Runnable addCompletion){
        super();
        this.addCompletion = addCompletion;
    }

    @Override
    public void addCoordinate(com.eldenia.cs.Coordinate pt) {
        coordList.add(pt);

        if(addCompletion!= null) addCompletion.run();
    }

    public Coordinate getPosition(){
        if(coordList.size() > 0) return (Coordinate) coordList.get(coordList.size()-1);
        return null;
    }
}
