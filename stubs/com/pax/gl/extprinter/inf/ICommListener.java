// Stand-in for the vendor's GL external-printer SDK (outside code, not served): the byte link that the
// printer's ESC/POS output goes through.
package com.pax.gl.extprinter.inf;

import com.pax.gl.extprinter.exception.CommException;

public interface ICommListener {
    void onSend(byte[] data) throws CommException;

    byte[] onRecv(int length) throws CommException;

    void onReset();
}
