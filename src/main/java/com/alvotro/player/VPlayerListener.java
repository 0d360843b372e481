/*
 * Callback type passed to the native player by VPlayer.SetListener; its one method takes three
 * integers.
 */
package com.alvotro.player;

public interface VPlayerListener {
    public void Notify(int ID,int Code,int MessVal); 
}
