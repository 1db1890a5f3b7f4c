/*
 * Keeps one public static boolean, true at start, that callers flip or overwrite directly.
 */
package com.melrovan.ultraman.client.input;

public class ClientToggle {
    public static boolean GEO_REPLACE_ENABLED = true;
    public static void toggleGeoArm() { GEO_REPLACE_ENABLED = !GEO_REPLACE_ENABLED; }
    public static void setGeoArmEnabled(boolean v) { GEO_REPLACE_ENABLED = v; }
}
