// Stand-in for the vendor's GL external-printer SDK (outside code, not served): a print element that
// turns itself into printer bytes.
package com.pax.gl.extprinter.impl;

import com.pax.gl.extprinter.exception.PrintException;

abstract class PrintElement {
    public abstract byte[] toBytes() throws PrintException;
}
