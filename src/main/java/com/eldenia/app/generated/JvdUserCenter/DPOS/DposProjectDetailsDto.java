/*
 * Carries one project's details as a mutable bean of nineteen fields, each with a plain getter and
 * setter. No method reads, checks or combines another field, so the values stay exactly as a
 * caller set them. Every field is a reference type and starts null. Arrays and nested objects are
 * held by reference rather than copied. Field types differ from the similarly named ones in
 * ProjectOptions in places, so moving data between the two classes is left to the calling code.
 */
package com.eldenia.app.generated.JvdUserCenter.DPOS;

import com.eldenia.app.generated.jvd.soa.dpos.TaskResult;
import com.eldenia.app.generated.web.api.dpos.project.BasePoint;
import com.eldenia.app.generated.web.api.dpos.project.Item;
import com.eldenia.app.generated.web.api.dpos.project.Metrics;
import com.eldenia.app.generated.web.api.dpos.project.StatPoint;

public class DposProjectDetailsDto {
    private String backend;
    /**
     * bases, items and points are stored as the very arrays passed to their setters. Editing one
     * of those arrays after calling the setter also changes what this object returns.
     */
    private BasePoint[] bases;
    /**
     * createdAt is kept as raw text. Nothing here parses it or checks its format, so an empty or
     * malformed value is accepted unchanged.
     */
    private String createdAt;
    private String excludeStations;
    /**
     * id is a boxed Integer, so it stays null until set. Unboxing it into an int, as in int n =
     * getId(), throws NullPointerException while it is null.
     */
    private Integer id;
    private String infoOutput;
    private Item[] items;
    private Metrics metrics;
    private String name;
    private StatPoint[] points;
    /**
     * processingMode is a String here, while ProjectOptions holds the same-named field as a
     * ProcessingMode. Copying between the two needs a conversion that neither class performs.
     */
    private String processingMode;
    private String refId;
    /**
     * reportFormat is also a String here, against the ReportFormat type in ProjectOptions.
     */
    private String reportFormat;
    private TaskResult result;
    private String spcs83ZoneId;
    private DposProjectDtoState state;
    private String systemName;
    /**
     * tiltCompensation and upSampling are Booleans with three states: null, true or false. A test
     * such as if (getUpSampling()) throws NullPointerException when the flag was never set.
     */
    private Boolean tiltCompensation;
    private Boolean upSampling;

    public String getBackend(){
        return this.backend;
    }

    public BasePoint[] getBases(){
        return this.bases;
    }

    public String getCreatedAt(){
        return this.createdAt;
    }

    public String getExcludeStations(){
        return this.excludeStations;
    }

    public Integer getId(){
        return this.id;
    }

    public String getInfoOutput(){
        return this.infoOutput;
    }

    public Item[] getItems(){
        return this.items;
    }

    public Metrics getMetrics(){
        return this.metrics;
    }

    public String getName(){
        return this.name;
    }

    public StatPoint[] getPoints(){
        return this.points;
    }

    public String getProcessingMode(){
        return this.processingMode;
    }

    public String getRefId(){
        return this.refId;
    }

    public String getReportFormat(){
        return this.reportFormat;
    }

    public TaskResult getResult(){
        return this.result;
    }

    public String getSpcs83ZoneId(){
        return this.spcs83ZoneId;
    }

    public DposProjectDtoState getState(){
        return this.state;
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

    public void setBases(BasePoint[] bases){
        this.bases = bases;
    }

    public void setCreatedAt(String createdAt){
        this.createdAt = createdAt;
    }

    public void setExcludeStations(String excludeStations){
        this.excludeStations = excludeStations;
    }

    public void setId(Integer id){
        this.id = id;
    }

    public void setInfoOutput(String infoOutput){
        this.infoOutput = infoOutput;
    }

    public void setItems(Item[] items){
        this.items = items;
    }

    public void setMetrics(Metrics metrics){
        this.metrics = metrics;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setPoints(StatPoint[] points){
        this.points = points;
    }

    public void setProcessingMode(String processingMode){
        this.processingMode = processingMode;
    }

    public void setRefId(String refId){
        this.refId = refId;
    }

    public void setReportFormat(String reportFormat){
        this.reportFormat = reportFormat;
    }

    public void setResult(TaskResult result){
        this.result = result;
    }

    public void setSpcs83ZoneId(String spcs83ZoneId){
        this.spcs83ZoneId = spcs83ZoneId;
    }

    public void setState(DposProjectDtoState state){
        this.state = state;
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
