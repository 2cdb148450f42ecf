package com.brivotra.mysdk.restful.model;

/**
 * A request's parsed content, with the raw connection response and any processing error code.
 */
public class ResultResponse<T> {

    private ConnectionResponse connectionResponse;
    private T contentObject;
    private int processStatusCode;

    public ConnectionResponse getConnectionResponse() {
        return connectionResponse;
    }

    public void setConnectionResponse(ConnectionResponse connectionResponse) {
        this.connectionResponse = connectionResponse;
    }

    public T getContentObject() {
        return contentObject;
    }

    public void setContentObject(T contentObject) {
        this.contentObject = contentObject;
    }

    public void setProcessStatusCode(int processStatusCode) {
        this.processStatusCode = processStatusCode;
    }
}
