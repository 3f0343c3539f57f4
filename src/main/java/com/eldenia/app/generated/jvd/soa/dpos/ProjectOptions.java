/*
 * Holds project-wide settings: backend, coordinate system, two distance-unit choices, excluded
 * stations, processing mode, report format, spcs83ZoneId, system name and two on/off flags.
 * Several of these also appear in DposProjectDetailsDto. There processingMode and reportFormat are
 * Strings, while here they use the ProcessingMode and ReportFormat types. Copying between the two
 * therefore needs a conversion that neither class performs. Every field is a plain reference with
 * no default.
 */
package com.eldenia.app.generated.jvd.soa.dpos;

import com.eldenia.app.generated.jvd.soa.dpos.solution.DistanceUnits;
import com.eldenia.app.generated.jvd.soa.dpos.solution.ProcessingMode;
import com.eldenia.app.generated.jvd.soa.dpos.solution.ReportFormat;

public class ProjectOptions {
    private String backend;
    private ProjectCoordinateSystem coordinateSystem;
    /**
     * Input units and report-text units are stored separately, so the two may differ. Nothing here
     * converts values from one to the other.
     */
    private DistanceUnits distanceUnitsInput;
    private DistanceUnits distanceUnitsReportText;
    /**
     * excludeStations is a single String, not an array. Any splitting into parts is left to
     * whatever reads it, and it is not parsed here.
     */
    private String excludeStations;
    private ProcessingMode processingMode;
    private ReportFormat reportFormat;
    private String spcs83ZoneId;
    private String systemName;
    /**
     * Both Boolean flags have three states: null when never set, true or false. Unboxing a null
     * one in a condition throws NullPointerException.
     */
    private Boolean tiltCompensation;
    private Boolean upSampling;

    public String getBackend(){
        return this.backend;
    }

    public ProjectCoordinateSystem getCoordinateSystem(){
        return this.coordinateSystem;
    }

    public DistanceUnits getDistanceUnitsInput(){
        return this.distanceUnitsInput;
    }

    public DistanceUnits getDistanceUnitsReportText(){
        return this.distanceUnitsReportText;
    }

    public String getExcludeStations(){
        return this.excludeStations;
    }

    public ProcessingMode getProcessingMode(){
        return this.processingMode;
    }

    public ReportFormat getReportFormat(){
        return this.reportFormat;
    }

    public String getSpcs83ZoneId(){
        return this.spcs83ZoneId;
    }

    public String getSystemName(){
        return this.systemName;
    }

    public Boolean getTiltCompensation(){
        return this.tiltCompensation;
    }

    public Boolean getUpSampling(){
        return this.upSampling;
    }

    public void setBackend(String backend){
        this.backend = backend;
    }

    public void setCoordinateSystem(ProjectCoordinateSystem coordinateSystem){
        this.coordinateSystem = coordinateSystem;
    }

    public void setDistanceUnitsInput(DistanceUnits distanceUnitsInput){
        this.distanceUnitsInput = distanceUnitsInput;
    }

    public void setDistanceUnitsReportText(DistanceUnits distanceUnitsReportText){
        this.distanceUnitsReportText = distanceUnitsReportText;
    }

    public void setExcludeStations(String excludeStations){
        this.excludeStations = excludeStations;
    }

    public void setProcessingMode(ProcessingMode processingMode){
        this.processingMode = processingMode;
    }

    public void setReportFormat(ReportFormat reportFormat){
        this.reportFormat = reportFormat;
    }

    public void setSpcs83ZoneId(String spcs83ZoneId){
        this.spcs83ZoneId = spcs83ZoneId;
    }

    public void setSystemName(String systemName){
        this.systemName = systemName;
    }

    public void setTiltCompensation(Boolean tiltCompensation){
        this.tiltCompensation = tiltCompensation;
    }

    public void setUpSampling(Boolean upSampling){
        this.upSampling = upSampling;
    }
}
