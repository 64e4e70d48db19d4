package com.so.oa.model;

/**
 * Login result handed to the game: state 1 success, 2 cancel, 3 failure (msg may say why).
 */
public class QGUserHolder {

    public int stateCode;
    public String msg;

    public int getStateCode() {
        return stateCode;
    }

    public void setStateCode(int stateCode) {
        this.stateCode = stateCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
