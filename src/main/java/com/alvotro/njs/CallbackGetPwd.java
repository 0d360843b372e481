/*
 * Callback with an error string and an OnSetUserNamePassword value that take the mail and
 * password.
 */
package com.alvotro.njs;

public interface CallbackGetPwd {
    void call(String err, OnSetUserNamePassword setPWD);
}
