/*
 * Key names for stored settings and user data. MessageB's value is "CST", not its name, so
 * existing stored data is found under that value.
 */
package com.alvotro.njs;

public class StorageKey {
    public static final String PushEnabled = "PushEnabled";
    public static final String UserInfo="user_info";
    public static final String Username="username";
    public static final String PwdHash="pwd_hash";
    public static final String VCMServer="VCMServer";
    public static final String NJSServer="NJSServer";
    public static final String MessageA = "MessageA";
    public static final String MessageB = "CST";
}
