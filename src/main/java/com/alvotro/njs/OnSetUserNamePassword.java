/*
 * Callback taking a mail string and a password string.
 */
package com.alvotro.njs;

public interface OnSetUserNamePassword {
    void call(String mail, String pwd);
}
