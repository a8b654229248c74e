package com.tools.photolab.effect.erase_tool;

/** State shared between the editor screens; importImage clears it. */
public class EditorSharedState {
    public static String primaryText = "";
    public static String secondaryText = "";
    public static Object data;
}
