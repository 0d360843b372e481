/*
 * Holds a volatile counter; isDoubleChecked reports, under this object's lock, whether it is
 * exactly 2.
 */
package com.alvotro.entity;

/**
 * 双重校验锁
 */
public class DoubleCheckClass{
    //Volatile修饰的成员变量在每次被线程访问时，都强迫从共享内存中重读变量
    public volatile int doubleCheckNum = 0;
    public synchronized boolean isDoubleChecked(){
        return doubleCheckNum == 2 ? true : false;
    }
}
