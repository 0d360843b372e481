/*
 * Holds one live-list entry: a cover image URL, an avatar URL, a name, a title, a time, and the
 * funsCount, goodNumbers, seeNumbers and commentNumbers counters, each exposed through a plain
 * getter and setter.
 */
package com.alvotro.ui.bean;

public class LiveList
{
	String  imageLiveUrl;
	String  peopleUrl;
	/**
	 * The four counters are int and start at 0, so an entry with none of them set shows zero for
	 * each.
	 */
	int     funsCount     = 0;
	int     goodNumbers   = 0;
	int     seeNumbers    = 0;
	int     commentNumbers    = 0;
	String  name;
	/**
	 * Stored as a raw long; nothing here converts it or fixes its unit.
	 */
	long    time;
	String  title;
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public long getTime()
	{
		return time;
	}

	public void setTime(long time)
	{
		this.time = time;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public int getFunsCount()
	{
		return funsCount;
	}

	public void setFunsCount(int funsCount)
	{
		this.funsCount = funsCount;
	}

	public String getImageLiveUrl()
	{
		return imageLiveUrl;
	}

	public void setImageLiveUrl(String imageLiveUrl)
	{
		this.imageLiveUrl = imageLiveUrl;
	}

	public String getPeopleUrl()
	{
		return peopleUrl;
	}

	public void setPeopleUrl(String peopleUrl)
	{
		this.peopleUrl = peopleUrl;
	}

	public int getGoodNumbers()
	{
		return goodNumbers;
	}

	public void setGoodNumbers(int goodNumbers)
	{
		this.goodNumbers = goodNumbers;
	}

	public int getSeeNumbers()
	{
		return seeNumbers;
	}

	public void setSeeNumbers(int seeNumbers)
	{
		this.seeNumbers = seeNumbers;
	}

	public int getCommentNumbers()
	{
		return commentNumbers;
	}

	public void setCommentNumbers(int commentNumbers)
	{
		this.commentNumbers = commentNumbers;
	}
}
