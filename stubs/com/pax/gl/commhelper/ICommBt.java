// Stand-in for the vendor's GL comm helper library (outside code, not served): a Bluetooth channel.
package com.pax.gl.commhelper;

public interface ICommBt extends IComm {
}
