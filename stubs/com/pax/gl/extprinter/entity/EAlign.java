// Stand-in for the vendor's GL external-printer SDK (outside code, not served): line alignment.
package com.pax.gl.extprinter.entity;

public enum EAlign { LEFT, CENTER, RIGHT }
