/*
 * Static int ids for the app's drawable resources: launcher foreground and monochrome images,
 * plain and round, plus background, launch background and splash. The private constructor keeps
 * the class from being instantiated elsewhere.
 */
package com.customer.display.app_customer_display;

public final class R$drawable {
    public static int background = 2131165263;
    public static int ic_launcher_foreground = 2131165279;
    public static int ic_launcher_foreground_melleto = 2131165280;
    public static int ic_launcher_foreground_round = 2131165281;
    public static int ic_launcher_monochrome = 2131165282;
    public static int ic_launcher_monochrome_round = 2131165283;
    public static int launch_background = 2131165284;
    public static int splash = 2131165299;
    private R$drawable() {
    }
}
