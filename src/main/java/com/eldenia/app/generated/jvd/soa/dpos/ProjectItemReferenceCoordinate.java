/*
 * Holds ten Number fields (x, y, z, epoch, cxx, cxy, cxz, cyy, cyz and czz), each with a plain
 * getter and setter. No field is derived from another, and nothing checks ranges or relations
 * between them. A value set on one, such as cxy, is not reflected in any other.
 */
package com.eldenia.app.generated.jvd.soa.dpos;

public class ProjectItemReferenceCoordinate {
    /**
     * As Numbers, these may hold any numeric subclass or stay null. Calling doubleValue() on one
     * that was never set throws NullPointerException rather than yielding 0.
     */
    private Number cxx;
    private Number cxy;
    private Number cxz;
    private Number cyy;
    private Number cyz;
    private Number czz;
    private Number epoch;
    private Number x;
    private Number y;
    private Number z;

    public Number getCxx(){
        return this.cxx;
    }

    public Number getCxy(){
        return this.cxy;
    }

    public Number getCxz(){
        return this.cxz;
    }

    public Number getCyy(){
        return this.cyy;
    }

    public Number getCyz(){
        return this.cyz;
    }

    public Number getCzz(){
        return this.czz;
    }

    public Number getEpoch(){
        return this.epoch;
    }

    public Number getX(){
        return this.x;
    }

    public Number getY(){
        return this.y;
    }

    public Number getZ(){
        return this.z;
    }

    public void setCxx(Number cxx){
        this.cxx = cxx;
    }

    public void setCxy(Number cxy){
        this.cxy = cxy;
    }

    public void setCxz(Number cxz){
        this.cxz = cxz;
    }

    public void setCyy(Number cyy){
        this.cyy = cyy;
    }

    public void setCyz(Number cyz){
        this.cyz = cyz;
    }

    public void setCzz(Number czz){
        this.czz = czz;
    }

    public void setEpoch(Number epoch){
        this.epoch = epoch;
    }

    public void setX(Number x){
        this.x = x;
    }

    public void setY(Number y){
        this.y = y;
    }

    public void setZ(Number z){
        this.z = z;
    }
}
