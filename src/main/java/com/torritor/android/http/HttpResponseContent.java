package com.torritor.android.http;

/**
 * Raw result of one HttpClient round trip: HTTP status (0 until a reply arrives), app result code,
 * body text and exception message.
 */
public class HttpResponseContent {
    private int statusCode;
    private int resultCode;
    private String content;
    private String exceptionMsg;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }
}
