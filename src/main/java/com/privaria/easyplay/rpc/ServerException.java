/*
 * Carries a server-side error text in errMsg and reports it through getMessage().
 */
package com.privaria.easyplay.rpc;

/**
 * 服务端异常
 */
@SuppressWarnings("unused")
public class ServerException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * 错误信息
     */
    private String errMsg;

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    /**
     * Returns errMsg alone, so getMessage() is null until setErrMsg runs.
     */
    @Override
    public String getMessage() {
        return errMsg;
    }
}
