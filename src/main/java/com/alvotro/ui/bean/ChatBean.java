/*
 * Holds one chat message for display: its text, an optional image title and tip, whether it is a
 * video, whether the current user sent it, its send time, and a send state drawn from the three
 * SENDMESSAGE_ constants.
 */
package com.alvotro.ui.bean;

public class ChatBean
{
	/**
	 * Send-state codes for sendMessageState. The setter accepts any int, so only these three
	 * values have a meaning defined here.
	 */
	public static final int SENDMESSAGE_SUCCESS = 1;
	public static final int SENDMESSAGE_ERROR   = 0;
	public static final int SENDMESSAGE_SENDING = 2;

	String  iamgeTip;

	String  iamgeTitle;

	String  content;

	boolean isVideo       = false;

	boolean isMyMsg;

	/**
	 * A new message counts as sent successfully unless its state is set otherwise.
	 */
	int sendMessageState = SENDMESSAGE_SUCCESS;

	long sendTime;

	public long getSendTime()
	{
		return sendTime;
	}

	public void setSendTime(long sendTime)
	{
		this.sendTime = sendTime;
	}

	public static int getSendmessageSuccess()
	{
		return SENDMESSAGE_SUCCESS;
	}

	public int getSendMessageState()
	{
		return sendMessageState;
	}

	public void setSendMessageState(int sendMessageState)
	{
		this.sendMessageState = sendMessageState;
	}

	public String getIamgeTitle()
	{
		return iamgeTitle;
	}

	public void setIamgeTitle(String iamgeTitle)
	{
		this.iamgeTitle = iamgeTitle;
	}

	public String getIamgeTip()
	{
		return iamgeTip;
	}

	public void setIamgeTip(String iamgeTip)
	{
		this.iamgeTip = iamgeTip;
	}

	public boolean isVideo()
	{
		return isVideo;
	}

	public void setIsVideo(boolean isVideo)
	{
		this.isVideo = isVideo;
	}

	public boolean isMyMsg()
	{
		return isMyMsg;
	}

	public void setIsMyMsg(boolean isMyMsg)
	{
		this.isMyMsg = isMyMsg;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

}
