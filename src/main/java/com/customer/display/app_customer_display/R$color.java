/*
 * Holds the app's color resource id as a static int; the private constructor blocks outside
 * instantiation.
 */
package com.customer.display.app_customer_display;

public final class R$color {
    public static int ic_launcher_background = 2131034165;
    private R$color() {  }
}
