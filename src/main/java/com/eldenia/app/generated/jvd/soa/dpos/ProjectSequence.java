/*
 * Holds four Boolean disable flags and a referenceId string, each with a plain getter and setter.
 * The flags are boxed, so an unset one is null, not false. if (getDisableEmail()) then throws
 * NullPointerException, while Boolean.TRUE.equals(getDisableEmail()) treats null as false. Nothing
 * here links referenceId to the field of the same name in ProjectItem.
 */
package com.eldenia.app.generated.jvd.soa.dpos;

public class ProjectSequence {
    private Boolean disableAlert;
    private Boolean disableEmail;
    private Boolean disablePointTracking;
    private Boolean disableSourceTracking;
    private String referenceId;

    public Boolean getDisableAlert(){
        return this.disableAlert;
    }

    public Boolean getDisableEmail(){
        return this.disableEmail;
    }

    public Boolean getDisablePointTracking(){
        return this.disablePointTracking;
    }

    public Boolean getDisableSourceTracking(){
        return this.disableSourceTracking;
    }

    public String getReferenceId(){
        return this.referenceId;
    }

    public void setDisableAlert(Boolean disableAlert){
        this.disableAlert = disableAlert;
    }

    public void setDisableEmail(Boolean disableEmail){
        this.disableEmail = disableEmail;
    }

    public void setDisablePointTracking(Boolean disablePointTracking){
        this.disablePointTracking = disablePointTracking;
    }

    public void setDisableSourceTracking(Boolean disableSourceTracking){
        this.disableSourceTracking = disableSourceTracking;
    }

    public void setReferenceId(String referenceId){
        this.referenceId = referenceId;
    }
}
