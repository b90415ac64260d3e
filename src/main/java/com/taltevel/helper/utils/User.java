/*
 * Process-wide fields with no synchronization; both are null until set.
 */
package com.taltevel.helper.utils;

/**
 * The player: serverId is set by the game, channelUserId by PluginInterface on login and logout.
 */
public class User {
    public static String serverId;
    public static String channelUserId;
}
