/*
 * Pairs a location string with an array of Service entries. The setters store what they are given,
 * so the array is shared with the caller rather than copied, and both fields stay null until set.
 */
package com.eldenia.app.generated.JvdUserCenter.DPOS;

import com.eldenia.app.generated.web.api.dpos.project.Service;

public class DposServiceConfigDto {
    private String location;
    private Service[] services;

    public String getLocation(){
        return this.location;
    }

    public Service[] getServices(){
        return this.services;
    }

    public void setLocation(String location){
        this.location = location;
    }

    public void setServices(Service[] services){
        this.services = services;
    }
}
