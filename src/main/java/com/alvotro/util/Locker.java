/*
 * Contract for an object that is locked, then unlocked with a position and a tag.
 */
package com.alvotro.util;

public interface Locker {

	/**
	 *  锁定 
	 */
	void lock();
	
	/**
	 *  解锁
	 */
	void unlock(int position ,int tag);
	
}
