/*
 * A VolleyError that also carries the numeric status code returned by the server.
 */
package cn.ralnodor.footballD.remote.net;

import com.android.volley.VolleyError;

public class ApiException extends VolleyError {

    public int statusCode;

    public ApiException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }
}
