/*
 * Base for remote calls whose reply is read as T. send wraps the API object in a JsonRequest and
 * queues it through ImageLoaderHelper. upload passes an InputStream, with the same callbacks, to
 * ApiCall. The address is UriRouter's API host followed by the subclass's path. The parameterised
 * constructor stamps id with the current millisecond time and attaches the shared CommonParams and
 * the caller's UserParam.
 */
package cn.ralnodor.footballD.remote;

import cn.ralnodor.footballD.remote.net.ImageLoaderHelper;
import cn.ralnodor.footballD.remote.net.JsonRequest;
import cn.ralnodor.footballD.remote.param.CommonParams;
import cn.ralnodor.footballD.remote.param.UserParam;
import cn.ralnodor.footballD.remote.transfer.ApiCall;

import com.android.volley.Response;

import java.io.InputStream;

public abstract class BaseApi<T> {
    public long id;
    public CommonParams common;
    public UserParam param;

    protected abstract String getApiPath();

    protected BaseApi(UserParam param) {
        id = System.currentTimeMillis();
        common = CommonParams.getIns();
        this.param = param;
    }

    /**
     * The no-argument form leaves id at 0 and common and param null.
     */
    protected BaseApi() {
    }

    public void send(Response.Listener<T> callback, Response.ErrorListener errorCallback) {
        ImageLoaderHelper.add(new JsonRequest<T>(this, callback, errorCallback));
    }

    protected UserParam getParam() {
        return param;
    }

    public String getApiUrl() {
        return UriRouter.buildApiUrl(getApiPath());
    }

    public void upload(InputStream is, Response.Listener<T> callback,
                       Response.ErrorListener errorCallback) {
        new ApiCall<T>(this, getApiPath(), is, callback, errorCallback);
    }
}
