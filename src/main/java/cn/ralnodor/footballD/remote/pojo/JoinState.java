package cn.ralnodor.footballD.remote.pojo;

/**
 * 是否参加竞猜
 *
 */
public class JoinState {
	/** 是否参加的状态 */
	public int isJoin;
}
