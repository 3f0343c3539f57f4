/*
 * Describes one entry of a Project: a name, two id strings (originalId and referenceId) and its
 * own ProjectItemOptions. The options object is stored by reference. If one instance is set on
 * several items, it is shared, and a change made through any of them is seen by all.
 */
package com.eldenia.app.generated.jvd.soa.dpos;

public class ProjectItem {
    private String name;
    private ProjectItemOptions options;
    private String originalId;
    private String referenceId;

    public String getName(){
        return this.name;
    }

    public ProjectItemOptions getOptions(){
        return this.options;
    }

    public String getOriginalId(){
        return this.originalId;
    }

    public String getReferenceId(){
        return this.referenceId;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setOptions(ProjectItemOptions options){
        this.options = options;
    }

    public void setOriginalId(String originalId){
        this.originalId = originalId;
    }

    public void setReferenceId(String referenceId){
        this.referenceId = referenceId;
    }
}
