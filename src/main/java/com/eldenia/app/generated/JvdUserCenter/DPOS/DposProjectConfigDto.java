/*
 * Holds five separate settings as a mutable bean: two arrays, two option objects and one string.
 * Each is read and written through its own getter and setter, with no checks and no values derived
 * from other fields. Every field starts null and stays null until its setter runs. Callers
 * therefore have to handle null for anything that was not populated.
 */
package com.eldenia.app.generated.JvdUserCenter.DPOS;

import com.eldenia.app.generated.jvd.soa.dpos.ProjectItemOptions;
import com.eldenia.app.generated.jvd.soa.dpos.ProjectOptions;
import com.eldenia.app.generated.web.api.common.NameValue;
import com.eldenia.app.generated.web.api.dpos.project.ProjectConfigNetwork;

public class DposProjectConfigDto {
    /**
     * The setter stores the caller's array itself, not a copy, and the getter returns that same
     * reference. A later change to an element made through either side shows through getBackends.
     */
    private NameValue[] backends;
    private ProjectItemOptions defaultProjectItemOptions;
    private ProjectOptions defaultProjectOptions;
    private ProjectConfigNetwork[] networks;
    private String uploaderTicket;

    public NameValue[] getBackends(){
        return this.backends;
    }

    public ProjectItemOptions getDefaultProjectItemOptions(){
        return this.defaultProjectItemOptions;
    }

    public ProjectOptions getDefaultProjectOptions(){
        return this.defaultProjectOptions;
    }

    public ProjectConfigNetwork[] getNetworks(){
        return this.networks;
    }

    public String getUploaderTicket(){
        return this.uploaderTicket;
    }

    public void setBackends(NameValue[] backends){
        this.backends = backends;
    }

    public void setDefaultProjectItemOptions(ProjectItemOptions defaultProjectItemOptions){
        this.defaultProjectItemOptions = defaultProjectItemOptions;
    }

    public void setDefaultProjectOptions(ProjectOptions defaultProjectOptions){
        this.defaultProjectOptions = defaultProjectOptions;
    }

    public void setNetworks(ProjectConfigNetwork[] networks){
        this.networks = networks;
    }

    public void setUploaderTicket(String uploaderTicket){
        this.uploaderTicket = uploaderTicket;
    }
}
