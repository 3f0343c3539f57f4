/*
 * Operations a stakeout view offers: setting the target line, position, surface triangle and
 * target type, and zooming to the target.
 */
package com.eldenia.map;

import com.eldenia.cs.Coordinate;

public interface StakeoutComponent {
    public void setStakeLine(int type, com.eldenia.cs.Coordinate startPt, com.eldenia.cs.Coordinate stripePt, com.eldenia.cs.Coordinate gcsPt);
    public void setStakePosition(com.eldenia.cs.Coordinate gcsPt);
    public void setCurrentSurfaceTriangle(final int tid);
    public void setStakeTargetType(int type);
    public void zoomTarget();
}
