// Stand-in for the vendor's GL external-printer SDK (outside code, not served): an external printer
// driven by print calls.
package com.pax.gl.extprinter.inf;

import com.pax.gl.extprinter.entity.BarcodeLine;
import com.pax.gl.extprinter.entity.BitmapLine;
import com.pax.gl.extprinter.exception.CommException;
import com.pax.gl.extprinter.exception.PrintException;

public interface IExtPrinter {
    void reset() throws CommException, PrintException;

    void print(BitmapLine line) throws CommException, PrintException;

    void print(BarcodeLine line) throws CommException, PrintException;

    void feedPaper(int dots) throws CommException, PrintException;

    void cutPaper(int cutMode) throws CommException, PrintException;

    /** Print density for the prints that follow, in percent of the normal density (100). */
    void setGray(int level);
}
