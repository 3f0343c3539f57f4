/*
 * Holds a data string and a mime string as plain settable fields. Nothing here encodes or decodes
 * data or checks that mime matches it, and both start null.
 */
package com.eldenia.app.generated.JvdUserCenter.Dto;

public class DownloadResult {
    private String data;
    private String mime;

    public String getData(){
        return this.data;
    }

    public String getMime(){
        return this.mime;
    }

    public void setData(String data){
        this.data = data;
    }

    public void setMime(String mime){
        this.mime = mime;
    }
}
