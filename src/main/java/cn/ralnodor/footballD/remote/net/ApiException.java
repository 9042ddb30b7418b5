package cn.ralnodor.footballD.remote.net;

import com.b.a.t;

public class ApiException extends t {

    public int statusCode;

    public ApiException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }
}
