/*
 * Wraps an outcome as a success flag, an error and an array of AccessTokenResponseDto results,
 * each set on its own. Nothing keeps them consistent: success may be null, and error and result
 * can both be set or both be empty. Readers must check each field.
 */
package com.eldenia.app.generated.JvdUserCenter.Inventory;

import com.eldenia.app.generated.jvd.soa.common.ErrorInfo;

public class AccessTokenController_AccessTokenControllerResponse {
    private ErrorInfo error;
    private AccessTokenResponseDto[] result;
    private Boolean success;

    public ErrorInfo getError(){
        return this.error;
    }

    public AccessTokenResponseDto[] getResult(){
        return this.result;
    }

    public Boolean getSuccess(){
        return this.success;
    }

    public void setError(ErrorInfo error){
        this.error = error;
    }

    public void setResult(AccessTokenResponseDto[] result){
        this.result = result;
    }

    public void setSuccess(Boolean success){
        this.success = success;
    }
}
