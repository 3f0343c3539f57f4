/*
 * Serializable holder for a DPOS base: its id, log file, antenna ID, antenna height and
 * coordinate, passed between activities as an intent extra.
 */
package com.eldenia.opusprocess;

import com.eldenia.cs.Coordinate;

import java.io.File;
import java.io.Serializable;

public class DPOSBaseSetting implements Serializable, Cloneable
{
    private static final long serialVersionUID = 3L;

    public	String	dposid;
    public	File	file;
    public	String	antennaID;
    public	String	antennaHeight;
    public Coordinate _coordinate = null;

    @Override
    public DPOSBaseSetting clone()
    {
        DPOSBaseSetting clone = new DPOSBaseSetting();
        clone.dposid = this.dposid != null? new String(this.dposid): null;
        clone.file = this.file != null? new File(this.file.getPath()): null;
        clone.antennaID = this.antennaID != null? new String(this.antennaID): null;
        clone.antennaHeight = this.antennaHeight != null? new String(this.antennaHeight): null;
        clone._coordinate = this._coordinate != null? (Coordinate)this._coordinate.clone(): null;

        return clone;
    }

}
