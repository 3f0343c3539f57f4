/*
 * Holds per-item settings: antenna height and its type, antenna model, three antenna offsets,
 * collect mode, processing mode and a reference coordinate. The field types elsewhere show the
 * same class also used as Project.sharedOptions and as the default in DposProjectConfigDto. No
 * method here converts units, checks ranges or combines fields.
 */
package com.eldenia.app.generated.jvd.soa.dpos;

import com.eldenia.app.generated.jvd.soa.dpos.solution.AntennaHeightType;
import com.eldenia.app.generated.jvd.soa.dpos.solution.CollectMode;

public class ProjectItemOptions {
    /**
     * The offsets and height are declared as Number, so any numeric subclass can be stored.
     * Readers choose the conversion themselves: an Integer 2 and a Double 2.0 both read back as
     * 2.0 through doubleValue(). A field left null throws NullPointerException on that call.
     */
    private Number antennaEastOffset;
    private Number antennaHeight;
    private AntennaHeightType antennaHeightType;
    private String antennaModel;
    private Number antennaNorthOffset;
    private Number antennaVerticalOffset;
    private CollectMode collectMode;
    /**
     * processingMode is a String here but a ProcessingMode in ProjectOptions. No conversion
     * between them happens in either class.
     */
    private String processingMode;
    private ProjectItemReferenceCoordinate referenceCoordinate;

    public Number getAntennaEastOffset(){
        return this.antennaEastOffset;
    }

    public Number getAntennaHeight(){
        return this.antennaHeight;
    }

    public AntennaHeightType getAntennaHeightType(){
        return this.antennaHeightType;
    }

    public String getAntennaModel(){
        return this.antennaModel;
    }

    public Number getAntennaNorthOffset(){
        return this.antennaNorthOffset;
    }

    public Number getAntennaVerticalOffset(){
        return this.antennaVerticalOffset;
    }

    public CollectMode getCollectMode(){
        return this.collectMode;
    }

    public String getProcessingMode(){
        return this.processingMode;
    }

    public ProjectItemReferenceCoordinate getReferenceCoordinate(){
        return this.referenceCoordinate;
    }

    public void setAntennaEastOffset(Number antennaEastOffset){
        this.antennaEastOffset = antennaEastOffset;
    }

    public void setAntennaHeight(Number antennaHeight){
        this.antennaHeight = antennaHeight;
    }

    public void setAntennaHeightType(AntennaHeightType antennaHeightType){
        this.antennaHeightType = antennaHeightType;
    }

    public void setAntennaModel(String antennaModel){
        this.antennaModel = antennaModel;
    }

    public void setAntennaNorthOffset(Number antennaNorthOffset){
        this.antennaNorthOffset = antennaNorthOffset;
    }

    public void setAntennaVerticalOffset(Number antennaVerticalOffset){
        this.antennaVerticalOffset = antennaVerticalOffset;
    }

    public void setCollectMode(CollectMode collectMode){
        this.collectMode = collectMode;
    }

    public void setProcessingMode(String processingMode){
        this.processingMode = processingMode;
    }

    public void setReferenceCoordinate(ProjectItemReferenceCoordinate referenceCoordinate){
        this.referenceCoordinate = referenceCoordinate;
    }
}
