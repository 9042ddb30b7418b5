package cn.ralnodor.footballD.remote.net;

import cn.ralnodor.footballD.remote.BaseApi;
import cn.ralnodor.footballD.remote.PagedApi;
import cn.ralnodor.footballD.remote.pojo.ResultPojo;
import cn.ralnodor.footballD.util.Logger;

import com.b.a.j;
import com.b.a.l;
import com.b.a.m;
import com.b.a.o;
import com.b.a.t;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.entity.ByteArrayEntity;

public class JsonRequest<T> extends m<T> {

    BaseApi apiParam;

    o.b_2<T> listener;

    o.a_2 errorListener;

    Class<T> pojoClass;

    HashMap<String, String> headers;

    ByteArrayEntity body;

    public JsonRequest(BaseApi apiParam, o.b_2<T> successListener, o.a_2 errorListener) {
        super(1, apiParam.getApiUrl(), errorListener);
        this.listener = successListener;
        this.errorListener = errorListener;
        this.apiParam = apiParam;
        this.headers = new HashMap<>();
        this.pojoClass = (Class<T>) a.a.a.b_2.a(BaseApi.class, this.apiParam.getClass());

        // set request timeout, 15 seconds.
        this.a(new com.b.a.d(
                15000,
                0,
                1.0F));
    }


    private void prepareBody() {
        if (body == null) {
            String bodyString = com.a.a.a_2.a(this.apiParam);
            Logger.logVerbose("Request\nAPI:" + this.f() + "\nBody:" + bodyString);
            try {
                byte[] gzippedBodyBytes;
                byte[] bodyBytes = bodyString.getBytes("UTF-8");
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
                deliverError(e);
            }
        }
    }

    private void deliverError(Exception e) {
        errorListener.a(new t(e.getMessage(), e.getCause()));
        this.j();
    }

    //region override methods of class m
    @Override
    public Map<String, String> a() throws com.b.a.a_2 {
        prepareBody();
        return headers;
    }

    @Override
    public String b() {
        prepareBody();
        return body.getContentType().getValue();
    }

    @Override
    public byte[] c() throws com.b.a.a_2 {
        prepareBody();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            body.writeTo(bos);
        } catch (IOException e) {
            deliverError(e);
        }
        return bos.toByteArray();
    }

    @Override
    protected o<T> a(j response) {
        String body;
        try {
            body = decodeBody(response);
        } catch (Exception e) {
            return o.a(new l(e));
        }
        Logger.logVerbose("Response\nAPI:" + this.f() + "\nData:" + body);
        long startParsePojoClass = System.currentTimeMillis();
        ResultPojo resultPojo = com.a.a.a_2.a(body, ResultPojo.class);
        long timeConsumed = System.currentTimeMillis() - startParsePojoClass;
        o<T> result;
        if (2000000 != resultPojo.statusCode) {
            result = o.a(new ApiException(resultPojo.statusMsg, resultPojo.statusCode));
        } else {
            startParsePojoClass = System.currentTimeMillis();
            T newData;
            if (this.apiParam instanceof PagedApi) {
                newData = (T) com.a.a.a_2.a(resultPojo.data, ((PagedApi) this.apiParam).getSubPojoType());
            } else {
                newData = com.a.a.a_2.a(resultPojo.data, pojoClass);
            }
            timeConsumed += (System.currentTimeMillis() - startParsePojoClass);
            Logger.logVerbose("fast json parse spent " + timeConsumed + "");
            result = (o<T>) o.a(newData, com.b.a.a.e.a(response));
        }
        return result;
    }

    @Override
    protected void a(T response) {
        listener.a(response);
    }

    //endregion

    //region http body encryption and decryption methods

    private static String decodeBody(j response) throws Exception {
        byte[] data = response.b;
        if (data == null || data.length <= 0) {
            throw new Exception("response data empty");
        }
        byte[] decrypt = DesCipher.getInstance().decrypt(data);
        byte[] jsonBytes;
        String gzipHeader = response.c.get("");
        // the body is gzipped only when the header says "1"
        if (gzipHeader != null && "1".equals(gzipHeader)) {
            jsonBytes = gunzip(decrypt);
        } else {
            jsonBytes = decrypt;
        }
        return new String(jsonBytes, "UTF-8");
    }

    private static byte[] gzip(byte[] uncompressed) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        OutputStream gos = new GZIPOutputStream(bos);
        gos.write(uncompressed);
        gos.flush();
        gos.close();
        return bos.toByteArray();
    }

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
