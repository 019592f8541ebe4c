// Stand-in for the terminal API's modem dial settings (a device): line speed code, serial
// format code, dial attempts, timeout and dial mode.
package com.pax.api.model;

public class COMM_PARA {
    public byte SSETUP;
    public byte AsMode;
    public byte DTIMES;
    public byte TimeOut;
    public byte DP;
}
