package com.eldenia.app.generated.JvdUserCenter.DPOS;

/**
 * Where a project's processing stands: status 0 queued, 1 processing, 2 finished, 3 and above
 * failed; progress in percent; info as the server's text. Any field may be null.
 */
public class DposProjectDtoState {
    private String info;
    private Integer progress;
    private Integer status;

    public String getInfo(){
        return this.info;
    }

    public Integer getProgress(){
        return this.progress;
    }

    public Integer getStatus(){
        return this.status;
    }
}
