/*
 * Holds six separate strings, each with a plain getter and setter. There is no default, no
 * validation and no link between them. Nothing here builds, joins or checks these values, so any
 * required format, and any handling of a null left unset, falls to the code that reads them.
 */
package com.eldenia.app.generated.JvdUserCenter.DPOS;

public class DposServiceExtendedConfigDto {
    private String base;
    private String create;
    private String delete;
    private String query;
    private String ticket;
    private String upload;

    public String getBase(){
        return this.base;
    }

    public String getCreate(){
        return this.create;
    }

    public String getDelete(){
        return this.delete;
    }

    public String getQuery(){
        return this.query;
    }

    public String getTicket(){
        return this.ticket;
    }

    public String getUpload(){
        return this.upload;
    }

    public void setBase(String base){
        this.base = base;
    }

    public void setCreate(String create){
        this.create = create;
    }

    public void setDelete(String delete){
        this.delete = delete;
    }

    public void setQuery(String query){
        this.query = query;
    }

    public void setTicket(String ticket){
        this.ticket = ticket;
    }

    public void setUpload(String upload){
        this.upload = upload;
    }
}
