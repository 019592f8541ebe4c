// Stand-in for the terminal API's contactless reader settings (a device): the exchange settings
// that piccSetup takes.
package com.pax.api.model;

public class PICC_PARA {
    public byte picc_cmd_exchange_set_w;
    public byte picc_cmd_exchange_set_val;
}
