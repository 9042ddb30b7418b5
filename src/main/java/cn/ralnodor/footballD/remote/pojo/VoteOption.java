/*
 * Plain holder that pairs a guess option's id with its display text, both set through the
 * constructor.
 */
package cn.ralnodor.footballD.remote.pojo;

/**
 * 竞猜选项
 *
 */
public class VoteOption {
	/** 选项Id */
	public Integer optionId;
	/** 选项内容 */
	public String optionContent;
	
	public VoteOption(Integer optionId, String optionContent) {
		this.optionId = optionId;
		this.optionContent = optionContent;
	}
}
