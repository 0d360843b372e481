/*
 * Reply callback taking an error object and the reply Message; NJSWrapper forwards server replies
 * to it.
 */
package com.alvotro.njs;

public interface Callback {
    void call(Object err, Message message);
}
