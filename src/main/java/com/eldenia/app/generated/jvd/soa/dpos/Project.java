/*
 * Describes a project as a name, an array of ProjectItem entries, project-wide ProjectOptions, a
 * ProjectSequence, and a ProjectItemOptions held as sharedOptions. Each ProjectItem also carries
 * its own ProjectItemOptions. This class does not merge sharedOptions into those or choose between
 * the two, so any precedence is decided by the code that reads them.
 */
package com.eldenia.app.generated.jvd.soa.dpos;

public class Project {
    private ProjectItem[] items;
    private String name;
    private ProjectOptions projectOptions;
    private ProjectSequence projectSequence;
    private ProjectItemOptions sharedOptions;

    public ProjectItem[] getItems(){
        return this.items;
    }

    public String getName(){
        return this.name;
    }

    public ProjectOptions getProjectOptions(){
        return this.projectOptions;
    }

    public ProjectSequence getProjectSequence(){
        return this.projectSequence;
    }

    public ProjectItemOptions getSharedOptions(){
        return this.sharedOptions;
    }

    public void setItems(ProjectItem[] items){
        this.items = items;
    }

    public void setName(String name){
        this.name = name;
    }

    public void setProjectOptions(ProjectOptions projectOptions){
        this.projectOptions = projectOptions;
    }

    public void setProjectSequence(ProjectSequence projectSequence){
        this.projectSequence = projectSequence;
    }

    public void setSharedOptions(ProjectItemOptions sharedOptions){
        this.sharedOptions = sharedOptions;
    }
}
