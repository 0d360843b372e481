/*
 * Empty class whose instances are passed to the native GetMediaInfo call.
 */
package com.alvotro.player;

public class VPlayerInfo {
}
