/*
 * A BaseApi for paged replies. It carries a PageParam that starts as a fresh instance and can be
 * swapped, plus an abstract type used when reading each reply.
 */
package cn.ralnodor.footballD.remote;

import cn.ralnodor.footballD.remote.param.PageParam;
import cn.ralnodor.footballD.remote.param.UserParam;

import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;

public abstract class PagedApi<T> extends BaseApi<T>
{
    /**
     * Package-private, so classes in this package can read and replace it without the accessors.
     */
    PageParam page = new PageParam();
    // How the reply is read; not part of the request body.
    @JSONField(serialize = false)
    public abstract TypeReference getSubPojoType();

    protected PagedApi(UserParam param)
    {
        super(param);
    }

    public PageParam getPage()
    {
        return page;
    }

    public void setPage(PageParam page)
    {
        this.page = page;
    }
}
