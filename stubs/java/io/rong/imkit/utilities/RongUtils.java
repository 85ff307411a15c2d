// Stand-in for RongCloud IMKit's RongUtils (io.rong.imkit.utilities): the screen size the app records.
package io.rong.imkit.utilities;

public class RongUtils {
    public static int screenWidth;
    public static int screenHeight;
}
