package com.brivotra.mysdk.restful.model;

/**
 * Result of one HTTP request: the status (an HTTP code or a ProcessErrorCode value) and the body,
 * kept as success or error content.
 */
public class ConnectionResponse {

    private int statusCode;
    private String contentSuccess;
    private String contentError;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getContentSuccess() {
        return contentSuccess;
    }

    public void setContentSuccess(String contentSuccess) {
        this.contentSuccess = contentSuccess;
    }

    public void setContentError(String contentError) {
        this.contentError = contentError;
    }
}
