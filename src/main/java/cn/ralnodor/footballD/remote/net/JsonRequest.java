/*
 * A Volley POST request that turns a BaseApi object into JSON, gzips it when it is over 1024
 * bytes, DES-encrypts it, and reverses these steps on the reply before unwrapping a ResultPojo
 * envelope. The encrypted body and its compression flag header are built once, by whichever of
 * getHeaders, getBodyContentType or getBody Volley calls first, and the others reuse them. On the
 * response side the envelope's status code is checked, then its data is parsed into the type
 * argument resolved from the BaseApi subclass or, for a PagedApi, into the type that api supplies.
 */
package cn.ralnodor.footballD.remote.net;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.PagedApi;
import cn.ralnodor.footballD.remote.pojo.ResultPojo;
import cn.ralnodor.footballD.util.Logger;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.jodah.typetools.TypeResolver;

import org.apache.http.entity.ByteArrayEntity;

public class JsonRequest<T> extends Request<T> {

    BaseApi api;

    Response.Listener<T> listener;

    Response.ErrorListener errorListener;

    Class<T> pojoClass;

    /**
     * prepareBody fills this with the compression flag, and Volley reads it through getHeaders.
     */
    HashMap<String, String> headers;

    /**
     * This stays null until prepareBody succeeds, and once it is set prepareBody does nothing
     * more.
     */
    ByteArrayEntity body;

    public JsonRequest(BaseApi api, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        super(Method.POST, api.getApiUrl(), errorListener);
        this.listener = successListener;
        this.errorListener = errorListener;
        this.api = api;
        this.headers = new HashMap<>();
        // The result type is resolved from the type argument the api's class gives to BaseApi, and
        // the unchecked cast assumes it matches T.
        this.pojoClass = (Class<T>) TypeResolver.resolveRawArgument(BaseApi.class, this.api.getClass());

        // set request timeout, 15 seconds.
        this.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                1.0F));
    }


    private void prepareBody() {
        if (body == null) {
            String bodyString = JSON.toJSONString(this.api);
            Logger.logVerbose("Request\nAPI:" + this.getUrl() + "\nBody:" + bodyString);
            try {
                byte[] gzippedBodyBytes;
                byte[] bodyBytes = bodyString.getBytes("UTF-8");
                // Bodies over 1024 bytes are gzipped and flagged "1", others are sent as is and
                // flagged "0"; e.g. a 1500-byte JSON is compressed and a 900-byte one is not.
                // Compression comes before encryption, and decodeBody undoes them in the reverse
                // order.
                if (bodyBytes.length > 1024) {
                    gzippedBodyBytes = gzip(bodyBytes);
                    headers.put("", "1");
                } else {
                    gzippedBodyBytes = bodyBytes;
                    headers.put("", "0");
                }
                byte[] desBody = DesCipher.getInstance().encrypt(gzippedBodyBytes);
                body = new ByteArrayEntity(desBody);
                body.setContentType("application/octet-stream");
            } catch (Exception e) {
                // On failure the listener is told and the request is cancelled, and body stays
                // null.
                deliverError(e);
            }
        }
    }

    /**
     * Wraps the exception's message and cause in a VolleyError for the listener, then cancels so
     * Volley delivers no response for this request.
     */
    private void deliverError(Exception e) {
        errorListener.onErrorResponse(new VolleyError(e.getMessage(), e.getCause()));
        this.cancel();
    }

    //region override methods of Request
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        prepareBody();
        return headers;
    }

    @Override
    public String getBodyContentType() {
        prepareBody();
        return body.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        prepareBody();
        // Each call copies the entity's bytes into a new array.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            body.writeTo(bos);
        } catch (IOException e) {
            deliverError(e);
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String body;
        try {
            // Decoding failures, including an empty body, are returned as a ParseError instead of
            // being thrown.
            body = decodeBody(response);
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
        Logger.logVerbose("Response\nAPI:" + this.getUrl() + "\nData:" + body);
        long startParsePojoClass = System.currentTimeMillis();
        // The envelope is parsed first and its data field is parsed a second time below, and the
        // two parse times are added together for the log.
        ResultPojo resultPojo = JSON.parseObject(body, ResultPojo.class);
        long timeConsumed = System.currentTimeMillis() - startParsePojoClass;
        Response<T> result;
        // Any status code other than 2000000 becomes an ApiException carrying the server's message
        // and code, and it goes to the error listener.
        if (2000000 != resultPojo.statusCode) {
            result = Response.error(new ApiException(resultPojo.statusMsg, resultPojo.statusCode));
        } else {
            startParsePojoClass = System.currentTimeMillis();
            T newData;
            if (this.api instanceof PagedApi) {
                // A PagedApi's result is parsed into the type returned by getSubPojoType instead
                // of the class resolved in the constructor.
                newData = (T) JSON.parseObject(resultPojo.data, ((PagedApi) this.api).getSubPojoType());
            } else {
                newData = JSON.parseObject(resultPojo.data, pojoClass);
            }
            timeConsumed += (System.currentTimeMillis() - startParsePojoClass);
            Logger.logVerbose("fast json parse spent " + timeConsumed + "");
            // Cache metadata is taken from the response headers.
            result = Response.success(newData, HttpHeaderParser.parseCacheHeaders(response));
        }
        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    //endregion

    //region http body encryption and decryption methods

    private static String decodeBody(NetworkResponse response) throws Exception {
        // A missing or empty body is rejected before decryption is attempted.
        byte[] data = response.data;
        if (data == null || data.length <= 0) {
            throw new Exception("response data empty");
        }
        byte[] decrypt = DesCipher.getInstance().decrypt(data);
        byte[] jsonBytes;
        // Decryption always comes first, and this flag only decides whether the plaintext is then
        // gunzipped.
        String gzipHeader = response.headers.get("");
        // the body is gzipped only when the header says "1"
        if (gzipHeader != null && "1".equals(gzipHeader)) {
            jsonBytes = gunzip(decrypt);
        } else {
            jsonBytes = decrypt;
        }
        return new String(jsonBytes, "UTF-8");
    }

    /**
     * Closing the gzip stream writes its trailer, so the bytes are read out only after close.
     */
    private static byte[] gzip(byte[] uncompressed) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        OutputStream gos = new GZIPOutputStream(bos);
        gos.write(uncompressed);
        gos.flush();
        gos.close();
        return bos.toByteArray();
    }

    /**
     * Reads in 4096-byte chunks until end of stream, and zero-length reads write nothing.
     */
    private static byte[] gunzip(byte[] gzipped) throws IOException {
        @SuppressWarnings("IOResourceOpenedButNotSafelyClosed") InputStream gis = new GZIPInputStream(new ByteArrayInputStream(gzipped));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buff = new byte[4096];
        int rc;
        while ((rc = gis.read(buff)) != -1) {
            if (rc > 0) {
                baos.write(buff, 0, rc);
            }
        }
        gis.close();
        return baos.toByteArray();
    }

    //endregion
}
