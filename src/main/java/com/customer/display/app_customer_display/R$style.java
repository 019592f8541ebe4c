/*
 * Static int ids for the launch and normal themes, in a class that cannot be instantiated outside.
 */
package com.customer.display.app_customer_display;

public final class R$style {
    public static int LaunchTheme = 2131624098;
    public static int NormalTheme = 2131624099;
    private R$style() {
    }
}
