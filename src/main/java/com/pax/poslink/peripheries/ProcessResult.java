/*
 * Pairs a six-character result code with a readable message for peripheral operations. Codes and
 * messages are public constants, and a static block joins them in CODE_MSG_MAP. The
 * single-argument constructor looks the message up there, while the two-argument one takes it as
 * given. Instances cannot change once built.
 */
package com.pax.poslink.peripheries;

import java.util.HashMap;
import java.util.Map;

public class ProcessResult {
    /**
     * CODE_OK "000000" is the only success code. Peripheral codes share the 2099 prefix, general
     * ones 2000 and 2001, and Bluetooth ones 2010, while CODE_UNKNOWN_ERROR stands apart.
     */
    public static final String CODE_OK = "000000";
    public static final String CODE_NOT_SUPPORT = "209900";
    public static final String CODE_OPEN_SCANNER_FAIL = "209902";
    public static final String CODE_CASH_DRAWER_ERROR = "209901";
    public static final String CODE_FORMAT_OF_PRINT_DATA_ERROR = "209905";
    public static final String CODE_PRINTER_MALFUNCTIONS = "209906";
    public static final String CODE_PRINTER_OVER_HEATS = "209907";
    public static final String CODE_PRINTER_VOLTAGE_TOO_LOW = "209908";
    public static final String CODE_PRINTING_IS_UNFINISHED = "209909";
    public static final String CODE_PRINTER_IS_BUSY = "209903";
    public static final String CODE_OUT_OF_PAPER = "209904";
    public static final String CODE_ERR_INVALID_ARGUMENT = "200098";
    public static final String CODE_CONN_ERROR = "200099";
    public static final String CODE_UNKNOWN_ERROR = "199999";
    public static final String CODE_DATA_PACKAGE_TOO_LONG = "209911";
    public static final String CODE_PRINTER_NOT_INSTALLED_FONT = "209910";
    public static final String CODE_ILLEGLAL_ARGUMENT = "209912";
    public static final String CODE_NO_PERMISSION_ERROR = "200101";
    public static final String CODE_NO_SUPPORT_ERROR = "200100";
    public static final String CODE_RPC_BUSY = "200102";
    public static final String CODE_COVER_OPEN = "209913";
    public static final String CODE_CUTTER_JAM = "209914";
    public static final String CODE_ERROR_UNSUPPORTED_ENCODING = "209915";
    public static final String CODE_FONT_FORMAT_ERR = "209916";
    public static final String CODE_FONT_NOT_EXIST = "209917";
    /**
     * CODE_PRINTER_BAR_ERROR has no MESSAGE constant and no map entry, so new
     * ProcessResult(CODE_PRINTER_BAR_ERROR) gets the fallback text.
     */
    public static final String CODE_PRINTER_BAR_ERROR = "209918";

    public static final String CODE_BLUETOOTH_ERR_CONN = "201001";
    public static final String CODE_BLUETOOTH_ERR_RECV = "201002";
    public static final String CODE_BLUETOOTH_ERR_SEND = "201003";

    /**
     * Message texts are joined to codes only by the map below, not by name; CODE_RPC_BUSY, for
     * one, maps to "Module disabled".
     */
    public static final String MESSAGE_OK = "OK";
    public static final String MESSAGE_NOT_SUPPORT = "Not Found. May Not Supported";
    public static final String MESSAGE_OPEN_SCANNER_FAIL = "Open Scanner Fail";
    public static final String MESSAGE_CASH_DRAWER_ERROR = "Open Cash Drawer Fail";
    public static final String MESSAGE_FORMAT_OF_PRINT_DATA_ERROR = "The format of print data packet error";
    public static final String MESSAGE_PRINTER_MALFUNCTIONS = "Printer malfunctions";
    public static final String MESSAGE_PRINTER_OVER_HEATS = "Printer over heats";
    public static final String MESSAGE_PRINTER_VOLTAGE_TOO_LOW = "Printer voltage is too low";
    public static final String MESSAGE_PRINTING_IS_UNFINISHED = "Printing is unfinished";
    public static final String MESSAGE_PRINTER_IS_BUSY = "Printer is busy";
    public static final String MESSAGE_OUT_OF_PAPER = "Out of paper";
    public static final String MESSAGE_ERR_INVALID_ARGUMENT = "Invalid argument error";
    public static final String MESSAGE_CONN_ERROR = "Connect error";
    public static final String MESSAGE_UNKNOWN_ERROR = "Unknown error";
    public static final String MESSAGE_DATA_PACKAGE_TOO_LONG = "Data package is too long";
    public static final String MESSAGE_PRINTER_NOT_INSTALLED_FONT = "The printer has not installed font library";
    public static final String MESSAGE_ILLEGLAL_ARGUMENT = "Illegal Argument";
    public static final String MESSAGE_NO_PERMISSION_ERROR = "No permission error";
    public static final String MESSAGE_NO_SUPPORT_ERROR = "Not support error";
    public static final String MESSAGE_RPC_BUSY = "Module disabled";
    public static final String MESSAGE_COVER_OPEN = "Cover open error";
    public static final String MESSAGE_CUTTER_JAM = "Cut jam error";
    public static final String MESSAGE_ERROR_UNSUPPORTED_ENCODING = "Unsupported encoding error";
    public static final String MESSAGE_FONT_FORMAT_ERR = "Font file format error";
    public static final String MESSAGE_FONT_NOT_EXIST = "Font not exist error";

    public static final String MESSAGE_BLUETOOTH_ERR_CONN = "Bluetooth connection failed!";
    public static final String MESSAGE_BLUETOOTH_ERR_RECV = "Bluetooth failed to receive data";
    public static final String MESSAGE_BLUETOOTH_ERR_SEND = "Bluetooth failed to send data";
    /**
     * Lookup table from code to message, filled once in the static block before any constructor
     * can run; it is a plain HashMap, not wrapped as read-only.
     */
    public static final Map<String, String> CODE_MSG_MAP;

    static {
        // Initial capacity 18 is only a sizing hint; the 28 puts below grow the table as needed,
        // and since every key is distinct none overwrites another.
        Map<String, String> map = new HashMap<>(18);
        map.put(CODE_OK, MESSAGE_OK);
        map.put(CODE_NOT_SUPPORT, MESSAGE_NOT_SUPPORT);
        map.put(CODE_CASH_DRAWER_ERROR, MESSAGE_CASH_DRAWER_ERROR);
        map.put(CODE_OPEN_SCANNER_FAIL, MESSAGE_OPEN_SCANNER_FAIL);
        map.put(CODE_PRINTER_IS_BUSY, MESSAGE_PRINTER_IS_BUSY);
        map.put(CODE_OUT_OF_PAPER, MESSAGE_OUT_OF_PAPER);
        map.put(CODE_FORMAT_OF_PRINT_DATA_ERROR, MESSAGE_FORMAT_OF_PRINT_DATA_ERROR);
        map.put(CODE_PRINTER_MALFUNCTIONS, MESSAGE_PRINTER_MALFUNCTIONS);
        map.put(CODE_PRINTER_OVER_HEATS, MESSAGE_PRINTER_OVER_HEATS);
        map.put(CODE_PRINTER_VOLTAGE_TOO_LOW, MESSAGE_PRINTER_VOLTAGE_TOO_LOW);
        map.put(CODE_PRINTING_IS_UNFINISHED, MESSAGE_PRINTING_IS_UNFINISHED);
        map.put(CODE_PRINTER_NOT_INSTALLED_FONT, MESSAGE_PRINTER_NOT_INSTALLED_FONT);
        map.put(CODE_DATA_PACKAGE_TOO_LONG, MESSAGE_DATA_PACKAGE_TOO_LONG);
        map.put(CODE_ILLEGLAL_ARGUMENT, MESSAGE_ILLEGLAL_ARGUMENT);
        map.put(CODE_CONN_ERROR, MESSAGE_CONN_ERROR);
        map.put(CODE_ERR_INVALID_ARGUMENT, MESSAGE_ERR_INVALID_ARGUMENT);
        map.put(CODE_NO_PERMISSION_ERROR, MESSAGE_NO_PERMISSION_ERROR);
        map.put(CODE_NO_SUPPORT_ERROR, MESSAGE_NO_SUPPORT_ERROR);
        map.put(CODE_RPC_BUSY, MESSAGE_RPC_BUSY);
        map.put(CODE_COVER_OPEN, MESSAGE_COVER_OPEN);
        map.put(CODE_CUTTER_JAM, MESSAGE_CUTTER_JAM);
        map.put(CODE_ERROR_UNSUPPORTED_ENCODING, MESSAGE_ERROR_UNSUPPORTED_ENCODING);
        map.put(CODE_FONT_FORMAT_ERR, MESSAGE_FONT_FORMAT_ERR);
        map.put(CODE_FONT_NOT_EXIST, MESSAGE_FONT_NOT_EXIST);
        map.put(CODE_UNKNOWN_ERROR, MESSAGE_UNKNOWN_ERROR);
        map.put(CODE_BLUETOOTH_ERR_CONN, MESSAGE_BLUETOOTH_ERR_CONN);
        map.put(CODE_BLUETOOTH_ERR_RECV, MESSAGE_BLUETOOTH_ERR_RECV);
        map.put(CODE_BLUETOOTH_ERR_SEND, MESSAGE_BLUETOOTH_ERR_SEND);
        CODE_MSG_MAP = map;
    }

    /**
     * Looks the code up in CODE_MSG_MAP: "209904" yields "Out of paper", while an unlisted code
     * such as "209918", or null, yields "Unknown Error", whose capital E differs from
     * MESSAGE_UNKNOWN_ERROR's "Unknown error".
     */
    public ProcessResult(String code) {
        this.code = code;
        String string = CODE_MSG_MAP.get(code);
        this.message = (string == null ? "Unknown Error" : string);
    }

    /**
     * Stores both values unchecked; the message need not match CODE_MSG_MAP, and either may be
     * null.
     */
    public ProcessResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Final and set only by the constructors, so a result never changes after creation.
     */
    public final String code;
    public final String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
