/*
 * Unpacks a payment response, received as an array of string fields, into a PaymentResponse and an
 * XML ExtData string. unpackPayment uses the fieldIndexMap row for the command to place each
 * incoming field in one of 24 slots, and splits each slot on the unit separator into subfields. It
 * then walks fieldTable to pick, convert and store each value, either on a result property or as a
 * child element of an ExtData DOM. Next, the KEY=VALUE entries in slot 12 are set on annotated
 * sub-objects, renamed through fieldNameMap and appended to that DOM. Finally the DOM is
 * serialized into result.ExtData.
 */
package com.pax.renvanix;

import com.pax.poslink.util.LogStaticWrapper;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import app.check.ZipUtils;
import app.printer.BluetoothPrinterComm;

/**
 * Holds the static lookup tables that unpackPayment reads, plus one instance field that each call
 * replaces.
 */
public final class ExtDataUnpacker {
    /**
     * Maps raw keys from the slot 12 KEY=VALUE list to the element names written into ExtData. For
     * example, "TABLE" becomes a "TableNum" element. "TIC" and "ADDLRSPDATA" are intercepted
     * before renaming, so their mapped names are never used as elements. Keys not in the map keep
     * their raw spelling.
     */
    public static final Map fieldNameMap = com.pax.poslink.device.TagMapBuilder.builder().put("TABLE", "TableNum").put("GUEST", "GuestNum").put("TICKET", "TicketNum").put("DISAMT", "DisamtNum").put("CHGAMT", "ChgamtNum").put("SIGNSTATUS", "SignStatusNum").put("FPS", "FPSOffline").put("FPSSIGN", "FPSSignStatusNum").put("FPSRECEIPT", "FPSReceiptModeNum").put("REPORTSTATUS", "ReportStatusNum").put("TOKEN", "Token").put("ADDLRSPDATA", "AddlRspData").put("SIGNDATA", "SIGNDATA").put("PRINTLINE1", "PRINTLINE1").put("PRINTLINE2", "PRINTLINE2").put("PRINTLINE3", "PRINTLINE3").put("PRINTLINE4", "PRINTLINE4").put("PRINTLINE5", "PRINTLINE5").put("MM_NAME", "MM_Name").put("HOSTECHODATA", "HostEchoData").put("VALCODE", "ValCode").put("USERLANGUAGESTATUS", "UserLanguageStatus").put("GLOBALUID", "GlobalUID").put("REVERSEDAMT", "ReversedAmt").put("REVERSALSTATUSNUM", "ReversalStatusNum").put("TACDEFAULT", "TACDefault").put("TACDENIAL", "TACDenial").put("TACONLINE", "TACOnline").put("IACDEFAULT", "IACDefault").put("IACDENIAL", "IACDenial").put("IACONLINE", "IACOnline").put("TIC", "TIC").build();
    /**
     * Indexed by the field id in column 0 of fieldTable, and used only for rows that target
     * ExtData. For example, field id 53 yields an element named "HostTraceNum", and field id 25
     * yields "AmountDue".
     */
    public static final String[] tagNames = new String[]{"AuthCode", "ApprovedAmount", "AvsResponse", "BogusAccountNum", "CardType", "CvResponse", "HostCode", "HostResponse", "Message", "RefNum", "RawResponse", "RemainingBalance", "ExtraBalance", "RequestedAmount", "ResultCode", "ResultTxt", "Timestamp", "SignatureResponse", "PLCardPresent", "PLStreet", "PLEntryMode", "PLNameOnCard", "PLZip", "PLPONumber", "PLCustCode", "AmountDue", "TipAmount", "CashBackAmount", "MerchantFee", "TaxAmount", "ExpDate", "EBTType", "VoucherNum", "NewAccountNo", "CVVMessage", "CheckSaleType", "CheckRoutingNum", "CheckNum", "CheckType", "CheckIDType", "CheckIDValue", "Birth", "PhoneNum", "ECRRefNum", "AVSMessage", "TaxExempt", "TaxExemptID", "MOTOECommerceMode", "MOTOECommerceTransType", "ECommerceSecureType", "MOTOECommerceOrderNum", "Installments", "CurrentInstallment", "HostTraceNum", "BatchNum", "InvNum", "TransactionIdentifier", "ServiceFee", "ZipCode", "Address1", "Address2", "MerchantTaxID", "DestinationZipCode", "ProductDescription", "VASCode", "VASData", "NDEFData", "RecordType", "ReversalTimeStamp", "HostResponseCode", "HostResponseMessage", "HostReferenceNumber", "GatewayTransactionID", "OrigAmount", "MaskedPAN", "BatchNo", "ReversalAuthCode", "OrigTransType", "OrigTransDateTime", "OrigTransAuthCode", "GiftCardType", "TransactionRemainingAmount", "DebitAccountType", "TranIntgClass", "GateWayTransaction", "HostDetailedMessage"};
    /**
     * Indexed by command, each row lists the slot in the 24-entry value array that receives each
     * incoming field, by position. For command 1, fields[13] lands in slot 14 and fields[15] in
     * slot 21. Rows of {-1} map their one field nowhere, because negative slots are skipped. The
     * command must be a valid row index, or the lookup throws.
     */
    public static final int[][] fieldIndexMap = new int[][]{{-1}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 21, 22}, {-1}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 14, 15, 22}, {-1}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 14, 15, 22}, {-1}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 14, 15, 22}, {-1}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 14, 15, 22}, {-1}, {0, 1, 2, 3, 4, 5, 6, 8, 12, 14, 15, 22}, {-1}, {0, 1, 2, 3, 4, 5, 6, 13, 8, 12, 14, 15, 22}, {-1}, {0, 1, 2, 3, 16, 17, 18, 19, 20}, {-1}, {0, 1, 2, 3, 4, 5, 6, 8, 10, 12, 15, 22, 23}, {-1}, {0, 1, 2, 3, 17, 12}};
    // Columns: field id, group, sub index, conversion, target (0 = response field, else ExtData element),
    // enabled, secondary group, secondary sub index
    public static final int[][] fieldTable = new int[][]{{10, -1, -1, 0, 0, 0, -1, -1}, {17, -1, -1, 0, 1, 0, -1, -1}, {19, -1, -1, 0, 1, 0, -1, -1}, {14, 2, -1, 0, 0, 1, -1, -1}, {15, 3, -1, 0, 0, 1, -1, -1}, {7, 4, 0, 0, 0, 1, -1, -1}, {8, 4, 1, 0, 0, 1, -1, -1}, {0, 4, 2, 0, 0, 1, -1, -1}, {6, 4, 3, 0, 0, 1, -1, -1}, {53, 4, 4, 0, 1, 1, -1, -1}, {54, 4, 5, 0, 1, 1, -1, -1}, {56, 4, 6, 0, 1, 1, -1, -1}, {84, 4, 7, 0, 0, 1, -1, -1}, {85, 4, 8, 0, 0, 1, -1, -1}, {83, 4, 9, 0, 0, 1, -1, -1}, {86, 4, 10, 0, 0, 1, -1, -1}, {89, 4, 11, 0, 0, 1, -1, -1}, {95, 4, 12, 0, 0, 1, -1, -1}, {1, 6, 0, 0, 0, 1, -1, -1}, {13, 6, 0, 4, 0, 1, 6, 1}, {25, 6, 1, 0, 1, 1, -1, -1}, {26, 6, 2, 0, 1, 1, -1, -1}, {27, 6, 3, 0, 1, 1, -1, -1}, {28, 6, 4, 0, 1, 1, -1, -1}, {29, 6, 5, 0, 1, 1, -1, -1}, {11, 6, 6, 3, 0, 1, -1, -1}, {12, 6, 7, 3, 0, 1, -1, -1}, {57, 6, 8, 0, 1, 1, -1, -1}, {81, 6, 9, 0, 0, 1, -1, -1}, {91, 6, 10, 0, 0, 1, -1, -1}, {92, 6, 11, 0, 0, 1, -1, -1}, {93, 6, 12, 0, 0, 1, -1, -1}, {94, 6, 13, 0, 0, 1, -1, -1}, {3, 7, 0, 1, 0, 1, 13, 2}, {20, 7, 1, 0, 1, 1, -1, -1}, {30, 7, 2, 0, 1, 1, -1, -1}, {31, 7, 3, 0, 1, 1, -1, -1}, {32, 7, 4, 0, 1, 1, -1, -1}, {33, 7, 5, 0, 1, 1, -1, -1}, {4, 7, 6, 2, 0, 1, -1, -1}, {21, 7, 7, 0, 1, 1, -1, -1}, {5, 7, 8, 0, 0, 1, -1, -1}, {34, 7, 9, 0, 1, 1, -1, -1}, {18, 7, 10, 0, 1, 1, -1, -1}, {80, 7, 11, 0, 0, 1, -1, -1}, {82, 7, 12, 0, 0, 1, -1, -1}, {98, 7, 13, 0, 0, 1, -1, -1}, {99, 7, 14, 0, 0, 1, -1, -1}, {101, 7, 15, 0, 0, 1, -1, -1}, {102, 7, 16, 0, 0, 1, -1, -1}, {103, 7, 17, 0, 0, 1, -1, -1}, {9, 8, 0, 0, 0, 1, -1, -1}, {43, 8, 1, 0, 1, 1, -1, -1}, {16, 8, 2, 0, 0, 1, -1, -1}, {55, 8, 3, 0, 1, 1, -1, -1}, {87, 8, 4, 0, 0, 1, -1, -1}, {88, 8, 5, 0, 0, 1, -1, -1}, {90, 8, 6, 0, 0, 1, -1, -1}, {97, 8, 7, 0, 0, 1, -1, -1}, {2, 9, 0, 0, 0, 1, -1, -1}, {44, 9, 1, 0, 1, 1, -1, -1}, {58, 9, 2, 0, 1, 1, -1, -1}, {59, 9, 3, 0, 1, 1, -1, -1}, {60, 9, 4, 0, 1, 1, -1, -1}, {23, 10, 0, 0, 1, 1, -1, -1}, {24, 10, 1, 0, 1, 1, -1, -1}, {45, 10, 2, 0, 1, 1, -1, -1}, {46, 10, 3, 0, 1, 1, -1, -1}, {61, 10, 4, 0, 1, 1, -1, -1}, {62, 10, 5, 0, 1, 1, -1, -1}, {63, 10, 6, 0, 1, 1, -1, -1}, {47, 11, 0, 0, 1, 1, -1, -1}, {48, 11, 1, 0, 1, 1, -1, -1}, {49, 11, 2, 0, 1, 1, -1, -1}, {50, 11, 3, 0, 1, 1, -1, -1}, {51, 11, 4, 0, 1, 1, -1, -1}, {52, 11, 5, 0, 1, 1, -1, -1}, {35, 13, 0, 0, 1, 1, -1, -1}, {36, 13, 1, 0, 1, 1, -1, -1}, {37, 13, 3, 0, 1, 1, -1, -1}, {38, 13, 4, 0, 1, 1, -1, -1}, {39, 13, 5, 0, 1, 1, -1, -1}, {40, 13, 6, 0, 1, 1, -1, -1}, {41, 13, 7, 0, 1, 1, -1, -1}, {42, 13, 8, 0, 1, 1, -1, -1}, {22, 13, 9, 0, 1, 1, -1, -1}, {64, 14, 0, 0, 0, 1, -1, -1}, {65, 14, 1, 0, 0, 1, -1, -1}, {66, 14, 2, 0, 0, 1, -1, -1}, {67, 15, 0, 0, 0, 1, -1, -1}, {68, 15, 1, 0, 0, 1, -1, -1}, {69, 15, 2, 0, 0, 1, -1, -1}, {70, 15, 3, 0, 0, 1, -1, -1}, {71, 15, 4, 0, 0, 1, -1, -1}, {72, 15, 5, 0, 0, 1, -1, -1}, {73, 15, 6, 0, 0, 1, -1, -1}, {74, 15, 7, 0, 0, 1, -1, -1}, {75, 15, 8, 0, 0, 1, -1, -1}, {76, 15, 9, 0, 0, 1, -1, -1}, {77, 15, 10, 0, 0, 1, -1, -1}, {78, 15, 11, 0, 0, 1, -1, -1}, {79, 15, 12, 0, 0, 1, -1, -1}, {100, 22, 0, 0, 0, 1, -1, -1}, {104, 23, -1, 0, 0, 1, -1, -1}};
    /**
     * Replaced with a fresh instance on every unpackPayment call.
     */
    public BluetoothPrinterComm helper = null;

    /**
     * Fills result from the response fields and returns 0. It returns -1 early, with result partly
     * filled, when a table row is inconsistent or a card type code is out of range. Non-numeric
     * text reaching Integer.parseInt or Integer.valueOf throws NumberFormatException to the
     * caller. subCommand only matters for conversion type 5.
     */
    public final int unpackPayment(int command, String[] fields, PaymentResponse result, int subCommand) {
        helper = new BluetoothPrinterComm(2);
        // Every slot starts as "", so a slot with no incoming field later splits into a single
        // empty subfield. Every lookup below then yields "" rather than null.
        String[] value = new String[24];
        // Uses the smaller of the two lengths. Extra incoming fields are dropped, and missing ones
        // leave their slots empty. For example, command 19 maps 6 fields, so if 10 arrive, the
        // last 4 are ignored.
        int numFields = fields.length < fieldIndexMap[command].length ? fields.length : fieldIndexMap[command].length;
        for(int n = 0; n < 24; ++n) {
            value[n] = "";
        }

        int n;
        int groupIndex;
        int pos;
        for(int i = 0; i < numFields; ++i) {
            n = fieldIndexMap[command][i];
            // Skips the -1 placeholders and anything outside the 24 slots.
            if (n >= 0 && n < 24) {
                value[n] = fields[i];
            }
        }

        // These three properties are copied from whole slots, before any subfield splitting.
        result.EDCType = value[16];
        result.MaskedPAN = value[17];
        result.PayloadData = value[21];
        Document document = null;
        try {
            // If no builder can be created, document and node stay null; the DOM calls further
            // down rely on a document being present.
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            Log.exceptionLog(e);
            document = null;
        }

        Node node;
        if (document != null) {
            node = document.createElement("ExtData");
            document.appendChild(node);
        } else {
            node = null;
        }

        String[][] data = new String[24][];
        String fieldValue;
        for(int i = 0; i < 24; ++i) {
            data[i] = value[i].split("\u001F");
        }

        // Each fieldTable row is processed in table order, and rows with a zero enabled column are
        // skipped. The columns are described above the table. Results from earlier rows, such as
        // RefNum and Timestamp, are already set when the slot 12 loop runs.
        for(n = 0; n < fieldTable.length; ++n) {
            if (fieldTable[n][5] != 0) {
                pos = fieldTable[n][2];
                // Because of short-circuit evaluation, groupIndex is only assigned here when pos
                // is non-negative. The else branch therefore reads it again itself.
                if (pos >= 0 && (groupIndex = fieldTable[n][1]) >= 0) {
                    String[] group = data[groupIndex];
                    // A missing subfield reads as "". For example, group 7 split into 3 parts with
                    // sub index 10 gives "".
                    if (group.length > pos) {
                        fieldValue = group[pos];
                    } else {
                        fieldValue = "";
                    }
                } else {
                    // A row with a negative sub index takes the whole unsplit slot. For example,
                    // ResultCode comes from all of slot 2, and tax details from all of slot 23.
                    groupIndex = fieldTable[n][1];
                    if (groupIndex < 0) {
                        // A row without a group cannot be resolved, so the table itself is
                        // inconsistent and unpacking stops.
                        LogStaticWrapper.getLog().e("unpackPayment program error");
                        return -1;
                    }

                    fieldValue = value[groupIndex];
                }

                String extra;
                String[] parts;
                int elemID;
                int intValue;
                switch(fieldTable[n][3]) {
                    // Types 0 and 3 pass the value through unchanged.
                    case 0:
                    case 3:
                        break;
                    // Type 1 falls back to a secondary subfield. It is used by field 3, which
                    // reads group 7 sub 0 and falls back to group 13 sub 2.
                    case 1:
                        if (fieldTable[n][6] < 0 || fieldTable[n][7] < 0) {
                            LogStaticWrapper.getLog().e("unpackPayment program error");
                            return -1;
                        }

                        parts = data[fieldTable[n][6]];
                        if (parts.length > fieldTable[n][7]) {
                            extra = parts[fieldTable[n][7]];
                        } else {
                            extra = "";
                        }

                        // The fallback applies only when the primary value is shorter than 4
                        // characters and the secondary has at least 4. For example, primary "12"
                        // and secondary "4321" give "4321", while primary "12" and secondary "43"
                        // keep "12".
                        if (fieldValue.length() < 4 && extra.length() >= 4) {
                            fieldValue = extra;
                        }
                        break;
                    // Type 2 turns a numeric card type code into a name. An empty value stays
                    // empty.
                    case 2:
                        if (fieldValue.length() != 0) {
                            intValue = Integer.parseInt(fieldValue);
                            // Codes 1 to 20 map to cardTypeNames[code - 1], and 99 maps to index
                            // 20. For example, "3" gives cardTypeNames[2], while "0" or "21" makes
                            // the method return -1.
                            if (intValue >= 1 && intValue < 21 || intValue == 99) {
                                if (intValue == 99) {
                                    elemID = 20;
                                } else {
                                    elemID = intValue - 1;
                                }

                                fieldValue = RenvaNixCommon.cardTypeNames[elemID];
                            } else {
                                LogStaticWrapper.getLog().e("unpackPayment error");
                                return -1;
                            }
                        }
                        break;
                    // Type 4 adds two numeric subfields. Field 13 (RequestedAmount) is computed as
                    // group 6 sub 0 plus group 6 sub 1, which are the same subfields read for
                    // ApprovedAmount and AmountDue.
                    case 4:
                        if (fieldTable[n][6] < 0 || fieldTable[n][7] < 0) {
                            LogStaticWrapper.getLog().e("unpackPayment program error");
                            return -1;
                        }

                        parts = data[fieldTable[n][6]];
                        if (parts.length > fieldTable[n][7]) {
                            extra = parts[fieldTable[n][7]];
                        } else {
                            extra = "";
                        }

                        // If both parts are empty, the value stays "". Otherwise an empty part
                        // counts as 0. For example, "1000" and "250" give "1250", and "" and "250"
                        // give "250".
                        if (extra.length() != 0 || fieldValue.length() != 0) {
                            if (fieldValue.length() > 0) {
                                intValue = Integer.parseInt(fieldValue);
                            } else {
                                intValue = 0;
                            }

                            elemID = intValue;
                            if (extra.length() > 0) {
                                elemID = intValue + Integer.parseInt(extra);
                            }

                            fieldValue = Integer.toString(elemID);
                        }
                        break;
                    // Type 5 depends on subCommand. For 4, "V" becomes "T", "F" or "C" becomes
                    // "F", and anything else becomes "". For 9, only "V" is kept, as "T". Every
                    // other subCommand yields "".
                    case 5:
                        if (subCommand == 4) {
                            if (fieldValue.compareTo("V") != 0) {
                                if (fieldValue.compareTo("F") == 0 || fieldValue.compareTo("C") == 0) {
                                    fieldValue = "F";
                                } else {
                                    fieldValue = "";
                                }
                            } else {
                                fieldValue = "T";
                            }
                        } else if (subCommand == 9 && fieldValue.compareTo("V") == 0) {
                            fieldValue = "T";
                        } else {
                            fieldValue = "";
                        }
                        break;
                    // An unknown conversion code means the table is inconsistent, so unpacking
                    // stops with -1.
                    default:
                        LogStaticWrapper.getLog().e("unpackPayment error");
                        return -1;
                }

                // Target 0 writes the converted value to a PaymentResponse property chosen by
                // field id. Ids without a case here are dropped silently.
                if (fieldTable[n][4] == 0) {
                    int fieldId = fieldTable[n][0];
                    switch(fieldId) {
                        case 0:
                            result.AuthCode = fieldValue;
                            break;
                        case 1:
                            result.ApprovedAmount = fieldValue;
                            break;
                        case 2:
                            result.AvsResponse = fieldValue;
                            break;
                        case 3:
                            result.BogusAccountNum = fieldValue;
                            break;
                        case 4:
                            result.CardType = fieldValue;
                            break;
                        case 5:
                            result.CvResponse = fieldValue;
                            break;
                        case 6:
                            result.HostCode = fieldValue;
                            break;
                        case 7:
                            result.HostResponse = fieldValue;
                            break;
                        case 8:
                            result.Message = fieldValue;
                            break;
                        case 9:
                            result.RefNum = fieldValue;
                            break;
                        case 10:
                            result.RawResponse = fieldValue;
                            break;
                        case 11:
                            result.RemainingBalance = fieldValue;
                            break;
                        case 12:
                            result.ExtraBalance = fieldValue;
                            break;
                        case 13:
                            result.RequestedAmount = fieldValue;
                            break;
                        case 14:
                            result.ResultCode = fieldValue;
                            break;
                        case 15:
                            result.ResultTxt = fieldValue;
                            break;
                        case 16:
                            result.Timestamp = fieldValue;
                            break;
                        case 64:
                            result.VASResponseInfo.VASCode = fieldValue;
                            break;
                        case 65:
                            // Several VAS data records, separated by the record separator, become
                            // one array element each. A value without a separator becomes a
                            // one-element array. When ZipUtils.isEmpty reports the value as empty,
                            // VASData is left as it was.
                            if (!ZipUtils.isEmpty(fieldValue)) {
                                if (fieldValue.contains("\u001E")) {
                                    parts = fieldValue.split("\u001E");
                                } else {
                                    parts = new String[1];
                                    parts[0] = fieldValue;
                                }

                                result.VASResponseInfo.VASData = parts;
                            }
                            break;
                        case 66:
                            result.VASResponseInfo.NDEFData = fieldValue;
                            break;
                        case 67:
                            result.TORResponseInfo.RecordType = fieldValue;
                            break;
                        case 68:
                            result.TORResponseInfo.ReversalTimeStamp = fieldValue;
                            break;
                        case 69:
                            result.TORResponseInfo.HostResponseCode = fieldValue;
                            break;
                        case 70:
                            result.TORResponseInfo.HostResponseMessage = fieldValue;
                            break;
                        case 71:
                            result.TORResponseInfo.HostReferenceNumber = fieldValue;
                            break;
                        case 72:
                            result.TORResponseInfo.GatewayTransactionID = fieldValue;
                            break;
                        case 73:
                            result.TORResponseInfo.OrigAmount = fieldValue;
                            break;
                        case 74:
                            result.TORResponseInfo.MaskedPAN = fieldValue;
                            break;
                        case 75:
                            result.TORResponseInfo.BatchNo = fieldValue;
                            break;
                        case 76:
                            result.TORResponseInfo.ReversalAuthCode = fieldValue;
                            break;
                        case 77:
                            result.TORResponseInfo.OrigTransType = fieldValue;
                            break;
                        case 78:
                            result.TORResponseInfo.OrigTransDateTime = fieldValue;
                            break;
                        case 79:
                            result.TORResponseInfo.OrigTransAuthCode = fieldValue;
                            break;
                        case 80:
                            result.GiftCardType = fieldValue;
                            break;
                        case 81:
                            result.TransactionRemainingAmount = fieldValue;
                            break;
                        case 82:
                            result.DebitAccountType = fieldValue;
                            break;
                        case 83:
                            result.TransactionIntegrityClass = fieldValue;
                            break;
                        case 84:
                            result.GatewayTransactionID = fieldValue;
                            break;
                        case 85:
                            result.HostDetailedMessage = fieldValue;
                            break;
                        case 86:
                            result.RetrievalReferenceNumber = fieldValue;
                            break;
                        case 87:
                            result.PaymentService2000 = fieldValue;
                            break;
                        case 88:
                            result.AuthorizationResponse = fieldValue;
                            break;
                        case 89:
                            result.IssuerResponseCode = fieldValue;
                            break;
                        case 90:
                            result.ECRTransID = fieldValue;
                            break;
                        case 91:
                            result.ApprovedTipAmount = fieldValue;
                            break;
                        case 92:
                            result.ApprovedCashBackAmount = fieldValue;
                            break;
                        case 93:
                            result.ApprovedMerchantFee = fieldValue;
                            break;
                        case 94:
                            result.ApprovedTaxAmount = fieldValue;
                            break;
                        case 95:
                            result.PaymentAccountReferenceID = fieldValue;
                            break;
                        case 97:
                            result.HostTimeStamp = fieldValue;
                            break;
                        case 98:
                            result.HostAccount = fieldValue;
                            break;
                        case 99:
                            result.HostCardType = fieldValue;
                            break;
                        case 100:
                            result.HostCredentialInfo.HostTID = fieldValue;
                            break;
                        case 101:
                            result.Track1Data = fieldValue;
                            break;
                        case 102:
                            result.Track2Data = fieldValue;
                            break;
                        case 103:
                            result.Track3Data = fieldValue;
                            break;
                        case 104:
                            // The pipe is escaped because split takes a regular expression. Each
                            // piece is parsed by TaxDetail.unpack, and pieces that yield null are
                            // skipped.
                            String[] taxDetailArray = fieldValue.split("\\|");

                            for(int i = 0; i < taxDetailArray.length; ++i) {
                                PaymentResponse.TaxDetail taxDetail = PaymentResponse.TaxDetail.unpack(taxDetailArray[i]);
                                if (taxDetail != null) {
                                    result.TaxDetails.add(taxDetail);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else if (fieldValue.length() > 0 && fieldTable[n][5] > 0) {
                    elemID = fieldTable[n][0];
                    String tag;
                    // The element name comes from tagNames by field id. An id beyond the array
                    // produces an empty name.
                    if (elemID >= tagNames.length) {
                        tag = "";
                    } else {
                        tag = tagNames[elemID].trim();
                    }

                    Node newElement = document.createElement(tag);
                    newElement.appendChild(document.createTextNode(fieldValue));
                    node.appendChild(newElement);
                }
            }
        }

        // Group 12 holds KEY=VALUE entries of the extended data
        for(n = 0; n < data[12].length; ++n) {
            // Entries look like "KEY=VALUE". The split happens at the first '=', so the value may
            // itself contain '='. For example, "A=b=c" gives key "A" and value "b=c". Entries
            // without '=' are ignored.
            fieldValue = data[12][n];
            pos = fieldValue.indexOf("=");
            if (-1 != pos) {
                String key = fieldValue.substring(0, pos);
                fieldValue = fieldValue.substring(pos + 1);
                // The value is offered to each sub-object in turn, stopping at the first one whose
                // setAnnotatedField returns true. FleetCard is tried last, and its result is not
                // checked.
                if (!com.pax.poslink.device.ExtDataUtil.setAnnotatedField(key, fieldValue, result.Restaurant) && !com.pax.poslink.device.ExtDataUtil.setAnnotatedField(key, fieldValue, result.MultiMerchant) && !com.pax.poslink.device.ExtDataUtil.setAnnotatedField(key, fieldValue, result.CardInfo) && !com.pax.poslink.device.ExtDataUtil.setAnnotatedField(key, fieldValue, result.PaymentTransInfo) && !com.pax.poslink.device.ExtDataUtil.setAnnotatedField(key, fieldValue, result.PaymentEmvTag)) {
                    com.pax.poslink.device.ExtDataUtil.setAnnotatedField(key, fieldValue, result.FleetCard);
                }

                if (fieldNameMap.containsKey(key)) {
                    // TIC overrides the TransactionIntegrityClass set from the table. The continue
                    // means no ExtData element is written for it.
                    if ("TIC".equals(key)) {
                        result.TransactionIntegrityClass = fieldValue;
                        continue;
                    }

                    // ADDLRSPDATA is expanded into AddlRspData rather than written as an ExtData
                    // element.
                    if ("ADDLRSPDATA".equals(key)) {
                        if (fieldValue.contains("\u001E")) {
                            String[] items = fieldValue.split("\u001E");

                            for(int item = 0; item < items.length; ++item) {
                                switch(item) {
                                    case 0:
                                        result.AddlRspData.ACI = items[item];
                                        continue;
                                    case 1:
                                        result.AddlRspData.TransID = items[item];
                                        continue;
                                    case 2:
                                        result.AddlRspData.CardLevelResult = items[item];
                                        continue;
                                    case 3:
                                        result.AddlRspData.SourceReasonCode = items[item];
                                        continue;
                                    case 4:
                                        result.AddlRspData.BankNetData = items[item];
                                        continue;
                                    case 5:
                                        result.AddlRspData.POSEntryModeChg = items[item];
                                        continue;
                                    case 6:
                                        result.AddlRspData.TranEditErrCode = items[item];
                                        continue;
                                    case 7:
                                        result.AddlRspData.DiscProcCode = items[item];
                                        continue;
                                    case 8:
                                        result.AddlRspData.DiscPOSEntry = items[item];
                                        continue;
                                    case 9:
                                        result.AddlRspData.DiscRespCode = items[item];
                                        continue;
                                    case 10:
                                        result.AddlRspData.POSData = items[item];
                                        continue;
                                    case 11:
                                        result.AddlRspData.DiscTransQualifier = items[item];
                                        continue;
                                    case 12:
                                        result.AddlRspData.DiscNRID = items[item];
                                        continue;
                                    case 13:
                                        result.AddlRspData.TrnmsnDateTime = items[item];
                                        continue;
                                    case 14:
                                        result.AddlRspData.OrigSTAN = items[item];
                                        continue;
                                    case 15:
                                        result.AddlRspData.CVVErrorCode = items[item];
                                        continue;
                                    case 16:
                                        result.AddlRspData.XCodeResp = items[item];
                                        continue;
                                    case 17:
                                        result.AddlRspData.AthNtwkID = items[item];
                                        continue;
                                    case 18:
                                        result.AddlRspData.TermEntryCapablt = items[item];
                                        continue;
                                    case 19:
                                        result.AddlRspData.POSEntryMode = items[item];
                                        continue;
                                    case 20:
                                        result.AddlRspData.ServCode = items[item];
                                        continue;
                                    case 21:
                                        result.AddlRspData.SpendQInd = items[item];
                                        continue;
                                    case 22:
                                        result.AddlRspData.WltID = items[item];
                                        continue;
                                    case 23:
                                        result.AddlRspData.LocalDateTime = items[item];
                                        continue;
                                    case 24:
                                        result.AddlRspData.EMVTags = items[item];
                                        continue;
                                    default:
                                        continue;
                                }
                            }
                        } else {
                            // Without a record separator, the whole value is taken as ACI.
                            result.AddlRspData.ACI = fieldValue;
                        }
                        continue;
                    }

                    // From here on, the mapped name replaces the raw key, both for the SIGNDATA
                    // check and for the element name.
                    key = (String)fieldNameMap.get(key);
                }

                if (key.equals("SIGNDATA")) {
                    // Needs RefNum and Timestamp, which were filled by the table loop above. The
                    // reference number is zero-padded to at least 4 digits: "7" gives "_0007", and
                    // "12345" gives "_12345". RefNum must parse as an int.
                    if (result.RefNum.length() > 0 && result.Timestamp.length() > 0) {
                        Integer refNum = Integer.valueOf(result.RefNum);
                        result.SigFileName = String.format("%s_%04d", result.Timestamp, refNum);
                    }

                    result.SignData = fieldValue;
                }

                // Every KEY=VALUE entry that reaches this point is also kept in ExtData under its
                // key, including SIGNDATA. The key must be a valid XML element name, or
                // createElement throws a DOMException.
                Node newNode = document.createElement(key);
                newNode.appendChild(document.createTextNode(fieldValue));
                node.appendChild(newNode);
            }
        }

        TransformerFactory tf = TransformerFactory.newInstance();
        String xml;

        serialize: {
            try {
                // Enables the standard secure-processing feature on the transformer factory before
                // any transformer is created.
                tf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
                Transformer transformer = tf.newTransformer();
                DOMSource domSource = new DOMSource(document);
                transformer.setOutputProperty("indent", "no");
                // Leaves out the XML declaration so the output starts directly with the ExtData
                // element.
                transformer.setOutputProperty("omit-xml-declaration", "yes");
                ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
                PrintWriter out = new PrintWriter(buffer);
                transformer.transform(domSource, new StreamResult(out));
                // The bytes written through the PrintWriter are decoded with the platform default
                // charset.
                xml = buffer.toString(Charset.defaultCharset().name());
                // Leaves the labeled block so that the empty-string fallback below is skipped on
                // success.
                break serialize;
            } catch (TransformerConfigurationException e) {
                Log.exceptionLog(e);
            } catch (IllegalArgumentException e) {
                Log.exceptionLog(e);
            } catch (TransformerException e) {
                Log.exceptionLog(e);
            } catch (UnsupportedEncodingException e) {
                Log.exceptionLog(e);
            }

            // Reached only after one of the caught exceptions, so any serialization failure
            // results in an empty ExtData.
            xml = "";
        }

        // Output shorter than 12 characters is stored as an empty ExtData. Longer output is passed
        // through Strings.strip with the arguments 10 and 9.
        if (xml.length() < 12) {
            result.ExtData = "";
        } else {
            result.ExtData = unnamed.Strings.strip(xml, 10, 9);
        }

        // Reaching this point means every table row and KEY=VALUE entry was processed.
        return 0;
    }
}
