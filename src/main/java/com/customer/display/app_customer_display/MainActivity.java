/*
 * Concrete launcher activity for this package; every behavior is inherited from the base activity.
 */
package com.customer.display.app_customer_display;

public final class MainActivity extends com.melleto.main.MainActivity {
}
