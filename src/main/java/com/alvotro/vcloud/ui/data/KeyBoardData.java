/*
 * Plain holder for one public integer height value.
 */
package com.alvotro.vcloud.ui.data;

public class KeyBoardData
{
	public int height;
}
