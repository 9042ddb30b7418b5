package cn.ralnodor.footballD.remote.param;

/**
 * UserParam is a flag interface only no actual method
 */
public interface UserParam {

}
