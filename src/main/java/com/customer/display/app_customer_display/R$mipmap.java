/*
 * Static int ids for the launcher icon mipmaps, standard and round, in a class that cannot be
 * instantiated outside.
 */
package com.customer.display.app_customer_display;

public final class R$mipmap {
    public static int ic_launcher = 2131492864;
    public static int ic_launcher_round = 2131492865;
    private R$mipmap() {  }
}
