/*
 * Records one request's outcome: finish marks it done and overwrites any earlier code and message.
 * Before finish, isFinished is false, the code is 0 and the message null.
 */
package com.melvilia.mobhelper.pro.callback;

/**
 * 一次取号服务请求的结果状态
 */
public class SessionState {

    private boolean finished;
    private int code;
    private String message;

    public SessionState() {
    }

    public void finish(int code, String message) {
        this.finished = true;
        this.code = code;
        this.message = message;
    }

    public boolean isFinished() {
        return finished;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
