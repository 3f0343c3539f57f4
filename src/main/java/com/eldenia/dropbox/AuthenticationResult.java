package com.eldenia.dropbox;

/**
 * What a finished DropBox authorization yields: the access token and the account it belongs to.
 */
public class AuthenticationResult {
    public String accessToken;
    public String userId;
    public String userName;
}
