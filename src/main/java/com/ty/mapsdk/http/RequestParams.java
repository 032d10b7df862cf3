/*
 * Holds one request's URL, fixed at construction, and a save path that stays null until it is set.
 * HttpHandler.download reads that path; get and post ignore it.
 */
package com.ty.mapsdk.http;

/**
 * One request: the URL, and for a download the file the body is saved to.
 */
public class RequestParams {
    private String url;
    private String saveFilePath;

    public RequestParams(String url){
        this.url = url ;
    }

    public String getUrl() {
        return url;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }
}
