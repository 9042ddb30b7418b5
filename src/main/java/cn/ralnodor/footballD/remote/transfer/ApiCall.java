/*
 * Uploads an input stream on a TaskRunner task as soon as it is constructed, then decodes the
 * reply the same way JsonRequest does: DES-decrypt, gunzip when flagged, parse the ResultPojo
 * envelope, then parse its data into the type argument of the BaseApi subclass. Successful data
 * goes to the success listener. A status other than 2000000, an empty body, a network failure or a
 * parse failure goes to the error listener. Both listeners are called directly from the task, not
 * through a Volley queue.
 */
package cn.ralnodor.footballD.remote.transfer;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.net.ApiException;
import cn.ralnodor.footballD.remote.net.DesCipher;
import cn.ralnodor.footballD.remote.pojo.ResultPojo;
import cn.ralnodor.footballD.util.Logger;
import cn.ralnodor.footballD.util.TaskRunner;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import net.jodah.typetools.TypeResolver;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class ApiCall<T> {

    Class<T> pojoClass;

    Response.Listener<T> callback;

    BaseApi api;

    InputStream input;

    Response.ErrorListener errorListener;


    /**
     * This is the path passed on to FileTransfer.upload, which builds the full API URL from it.
     */
    String url;


    public ApiCall(BaseApi api, String url, InputStream input, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        this.api = api;
        this.callback = successListener;
        this.input = input;
        this.errorListener = errorListener;
        this.url = url;

        // The result type is resolved from the type argument the api's class gives to BaseApi, and
        // it is cast unchecked to Class<T>.
        this.pojoClass = (Class<T>) TypeResolver.resolveRawArgument(BaseApi.class, this.api.getClass());
        // The call starts inside the constructor, so every field the task reads must already be
        // assigned above this line.
        start();
    }

    private void start() {
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Since parseResponse catches its own exceptions, failures from upload are the
                    // ones expected to reach the catch below.
                    HttpResponse httpResponse = FileTransfer.upload(url, input);
                    parseResponse(httpResponse);
                } catch (Exception e) {
                    Logger.logDebug(" with exception");
                    e.printStackTrace();
                    errorListener.onErrorResponse(new VolleyError(e));
                }
            }
        });
    }

    protected void parseResponse(HttpResponse response) {
        Logger.logDebug("ing i am parse now");
        try {
            //判定正确状态
            String body = readBody(response);
            ResultPojo resultPojo = JSON.parseObject(body, ResultPojo.class);
            // Any status code other than this one is sent to the error listener as an ApiException
            // with the server's message and code.
            int resultCode = 2000000;
            if (resultCode != resultPojo.statusCode) {
                ApiException error = new ApiException(resultPojo.statusMsg, resultPojo.statusCode);
                errorListener.onErrorResponse(error);
                return;
            }

            //解析返回的实体

            Logger.logDebug("now data" + resultPojo.data);
            T newData = JSON.parseObject(resultPojo.data, pojoClass);
            callback.onResponse(newData);
        } catch (ApiException ae) {
            errorListener.onErrorResponse(ae);
        } catch (Exception e) {
            // The cause's message is logged when there is a cause, otherwise the exception's own
            // message, and e is then wrapped for the listener.
            if (e.getCause() != null) {
                Logger.logError("接口请求出错\n" +
                        "api:" + api.getApiUrl() + "\n" +
                        "error:" + e.getCause().getMessage());
            } else {
                e.printStackTrace();
                Logger.logError("接口请求出错\n" +
                        "api:" + api.getApiUrl() + "\n" +
                        "error:" + e.getMessage());
            }
            errorListener.onErrorResponse(new VolleyError(e));
        }
    }

    private static String readBody(HttpResponse response) throws Exception {
        byte[] data = EntityUtils.toByteArray(response.getEntity());
        if (data == null || data.length <= 0) {
            throw new ApiException("response data empty", 500);
        }
        byte[] decrypt = DesCipher.getInstance().decrypt(data);
        byte[] jsonBytes;
        // The flag is taken from the last response header with that name.
        Header gzipHeader = response.getLastHeader("");
        // the body is gzipped only when the header says "1"
        if (gzipHeader != null && "1".equals(gzipHeader.getValue())) {

            jsonBytes = gunzip(decrypt);
        } else {
            jsonBytes = decrypt;
        }
        return new String(jsonBytes, "UTF-8");
    }

    private static byte[] gunzip(byte[] gzipped) throws IOException {
        @SuppressWarnings("IOResourceOpenedButNotSafelyClosed") GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(gzipped));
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
}
