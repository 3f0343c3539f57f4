/*
 * Holds five strings (incomingProject, json, jsv3, pointReports and text), each set and read on
 * its own with no parsing. Even json is kept as raw text, so callers that need structure must
 * parse it themselves. Any field the producer did not fill stays null.
 */
package com.eldenia.app.generated.jvd.soa.dpos;

public class TaskResult {
    private String incomingProject;
    private String json;
    private String jsv3;
    private String pointReports;
    private String text;

    public String getIncomingProject(){
        return this.incomingProject;
    }

    public String getJson(){
        return this.json;
    }

    public String getJsv3(){
        return this.jsv3;
    }

    public String getPointReports(){
        return this.pointReports;
    }

    public String getText(){
        return this.text;
    }

    public void setIncomingProject(String incomingProject){
        this.incomingProject = incomingProject;
    }

    public void setJson(String json){
        this.json = json;
    }

    public void setJsv3(String jsv3){
        this.jsv3 = jsv3;
    }

    public void setPointReports(String pointReports){
        this.pointReports = pointReports;
    }

    public void setText(String text){
        this.text = text;
    }
}
