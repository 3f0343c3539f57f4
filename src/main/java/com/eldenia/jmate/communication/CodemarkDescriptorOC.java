/*
 * Holds a detected mark's center and four corner outline, stamped with its creation time, and
 * reports whether that outline is recent and has nonzero size.
 */
package com.eldenia.jmate.communication;

import com.eldenia.jmate.communication.json.Point2d;

import java.util.Date;

public class CodemarkDescriptorOC {
    Point2d _center;
    Point2d[] _rect;
    Date _time;

    public CodemarkDescriptorOC(Point2d[] _rect, Point2d _center) {
        this._rect = _rect;
        this._center = _center;
        this._time = new Date();
    }

    public Point2d getCenter() {
        return _center;
    }

    public Point2d[] getRect() {
        return _rect;
    }

    /**
     * Age is in milliseconds since construction, and anything over 5 returns false; setRect does
     * not renew the stamp. Otherwise it needs exactly four corners whose first and third differ in
     * both x and y, so (10,10) and (10,4) give width 0 and false.
     */
    public boolean hasRect(){
        long seconds = _time!=null?(new Date().getTime()-_time.getTime()):1000;
        if( seconds>5 ){ // older than 5 ms
            return false;
        }

        double w = _rect!=null&&_rect.length==4?_rect[0].x-_rect[2].x:0;
        double h = _rect!=null&&_rect.length==4?_rect[0].y-_rect[2].y:0;
        return _rect!=null&&w!=0&&h!=0;
    }

    public void setCenter(Point2d center) {
        this._center = center;
    }

    public void setRect(Point2d[] rect) {
        this._rect = rect;
    }
}
