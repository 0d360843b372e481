/*
 * Public class in this package that declares no members.
 */
package com.lanteMex.lib.webview;

public class JSBase {
}
