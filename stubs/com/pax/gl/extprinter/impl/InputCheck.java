// Stand-in for the vendor's GL external-printer SDK (outside code, not served): input checks.
package com.pax.gl.extprinter.impl;

final class InputCheck {
    private InputCheck() {
    }

    static boolean checkInput(String value, String regex) {
        return value != null && value.matches(regex);
    }
}
