/*
 * One chat message: its type decides whether msgContent is text or an image address, and comFromMe
 * tells whether the doctor sent it. The time is kept both as display text and as milliseconds.
 * msgId and msgSystemDate have setters but no getters in this class.
 */
package com.valrarix.doctor.entity.consult.chat;

/**
 * 会话中的一条消息
 */
public class ChatMsgEntity {

	private String	msgId;
	private String	msgType;		// TM_T 文字，TM_I 图片
	private String	msgContent;		// 文字内容或图片地址
	private String	msgDate;		// 显示用的时间
	private long	msgSystemDate;	// 毫秒时间
	private String	msgFrom;
	private boolean	comFromMe;		// 是否医生自己发出

	public String getMsgFrom() {
		return msgFrom;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getMsgDate() {
		return msgDate;
	}

	public void setMsgDate(String msgDate) {
		this.msgDate = msgDate;
	}

	public void setMsgSystemDate(long msgSystemDate) {
		this.msgSystemDate = msgSystemDate;
	}

	public boolean isComFromMe() {
		return comFromMe;
	}

	public void setComFromMe(boolean comFromMe) {
		this.comFromMe = comFromMe;
	}
}
