/*
 * Holds a response status code, its message, a data payload as a string, and an id.
 */
package cn.ralnodor.footballD.remote.pojo;

public class ResultPojo {

    /**
     * 错误代
     */
    public Integer statusCode;

    /**
     * 错误描述信息
     */
    public String statusMsg;

    /**
     * 数据
     */
    public String data;

    /**
     * ID
     */
    public Long id;

    public ResultPojo(){
        super();
    }
}
