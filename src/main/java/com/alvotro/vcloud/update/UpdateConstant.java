/*
 * Declares no members, so it holds no constants or state.
 */
package com.alvotro.vcloud.update;

public class UpdateConstant {
}
