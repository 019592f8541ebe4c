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
 * Turns the delimited fields of a payment response into PaymentResponse fields plus an ExtData XML
 * string. All tables are indexed by position, so reordering any of them changes which value lands
 * where.
 */
public final class ExtDataUnpacker {
    /**
     * Maps an ExtData key to the element name written to ExtData. TIC and ADDLRSPDATA are matched
     * here but go to response fields and produce no element. A key absent from this map is written
     * under its own name.
     */
    public static final Map fieldNameMap = com.pax.poslink.device.TagMapBuilder.builder().put("TABLE", "TableNum").put("GUEST", "GuestNum").put("TICKET", "TicketNum").put("DISAMT", "DisamtNum").put("CHGAMT", "ChgamtNum").put("SIGNSTATUS", "SignStatusNum").put("FPS", "FPSOffline").put("FPSSIGN", "FPSSignStatusNum").put("FPSRECEIPT", "FPSReceiptModeNum").put("REPORTSTATUS", "ReportStatusNum").put("TOKEN", "Token").put("ADDLRSPDATA", "AddlRspData").put("SIGNDATA", "SIGNDATA").put("PRINTLINE1", "PRINTLINE1").put("PRINTLINE2", "PRINTLINE2").put("PRINTLINE3", "PRINTLINE3").put("PRINTLINE4", "PRINTLINE4").put("PRINTLINE5", "PRINTLINE5").put("MM_NAME", "MM_Name").put("HOSTECHODATA", "HostEchoData").put("VALCODE", "ValCode").put("USERLANGUAGESTATUS", "UserLanguageStatus").put("GLOBALUID", "GlobalUID").put("REVERSEDAMT", "ReversedAmt").put("REVERSALSTATUSNUM", "ReversalStatusNum").put("TACDEFAULT", "TACDefault").put("TACDENIAL", "TACDenial").put("TACONLINE", "TACOnline").put("IACDEFAULT", "IACDefault").put("IACDENIAL", "IACDenial").put("IACONLINE", "IACOnline").put("TIC", "TIC").build();
    /**
     * Element names indexed by fieldTable column 0 (field id), used only for rows whose target
     * column is non-zero. Changing the order renames existing elements.
     */
    public static final String[] tagNames = new String[]{"AuthCode", "ApprovedAmount", "AvsResponse", "BogusAccountNum", "CardType", "CvResponse", "HostCode", "HostResponse", "Message", "RefNum", "RawResponse", "RemainingBalance", "ExtraBalance", "RequestedAmount", "ResultCode", "ResultTxt", "Timestamp", "SignatureResponse", "PLCardPresent", "PLStreet", "PLEntryMode", "PLNameOnCard", "PLZip", "PLPONumber", "PLCustCode", "AmountDue", "TipAmount", "CashBackAmount", "MerchantFee", "TaxAmount", "ExpDate", "EBTType", "VoucherNum", "NewAccountNo", "CVVMessage", "CheckSaleType", "CheckRoutingNum", "CheckNum", "CheckType", "CheckIDType", "CheckIDValue", "Birth", "PhoneNum", "ECRRefNum", "AVSMessage", "TaxExempt", "TaxExemptID", "MOTOECommerceMode", "MOTOECommerceTransType", "ECommerceSecureType", "MOTOECommerceOrderNum", "Installments", "CurrentInstallment", "HostTraceNum", "BatchNum", "InvNum", "TransactionIdentifier", "ServiceFee", "ZipCode", "Address1", "Address2", "MerchantTaxID", "DestinationZipCode", "ProductDescription", "VASCode", "VASData", "NDEFData", "RecordType", "ReversalTimeStamp", "HostResponseCode", "HostResponseMessage", "HostReferenceNumber", "GatewayTransactionID", "OrigAmount", "MaskedPAN", "BatchNo", "ReversalAuthCode", "OrigTransType", "OrigTransDateTime", "OrigTransAuthCode", "GiftCardType", "TransactionRemainingAmount", "DebitAccountType", "TranIntgClass", "GateWayTransaction", "HostDetailedMessage"};
    /**
     * One row per command: entry i names the value slot (0..23) that incoming field i is stored
     * in. A -1 entry drops the field, so commands whose row is {-1} fill no slot.
     */
    public static final int[][] fieldIndexMap = new int[][]{{-1}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 21, 22}, {-1}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 14, 15, 22}, {-1}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 14, 15, 22}, {-1}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 14, 15, 22}, {-1}, {0, 1, 2, 3, 4, 5, 6, 7, 8, 12, 14, 15, 22}, {-1}, {0, 1, 2, 3, 4, 5, 6, 8, 12, 14, 15, 22}, {-1}, {0, 1, 2, 3, 4, 5, 6, 13, 8, 12, 14, 15, 22}, {-1}, {0, 1, 2, 3, 16, 17, 18, 19, 20}, {-1}, {0, 1, 2, 3, 4, 5, 6, 8, 10, 12, 15, 22, 23}, {-1}, {0, 1, 2, 3, 17, 12}};
    // Columns: field id, group, sub index, conversion, target (0 = response field, else ExtData element),
    // enabled, secondary group, secondary sub index
    public static final int[][] fieldTable = new int[][]{{10, -1, -1, 0, 0, 0, -1, -1}, {17, -1, -1, 0, 1, 0, -1, -1}, {19, -1, -1, 0, 1, 0, -1, -1}, {14, 2, -1, 0, 0, 1, -1, -1}, {15, 3, -1, 0, 0, 1, -1, -1}, {7, 4, 0, 0, 0, 1, -1, -1}, {8, 4, 1, 0, 0, 1, -1, -1}, {0, 4, 2, 0, 0, 1, -1, -1}, {6, 4, 3, 0, 0, 1, -1, -1}, {53, 4, 4, 0, 1, 1, -1, -1}, {54, 4, 5, 0, 1, 1, -1, -1}, {56, 4, 6, 0, 1, 1, -1, -1}, {84, 4, 7, 0, 0, 1, -1, -1}, {85, 4, 8, 0, 0, 1, -1, -1}, {83, 4, 9, 0, 0, 1, -1, -1}, {86, 4, 10, 0, 0, 1, -1, -1}, {89, 4, 11, 0, 0, 1, -1, -1}, {95, 4, 12, 0, 0, 1, -1, -1}, {1, 6, 0, 0, 0, 1, -1, -1}, {13, 6, 0, 4, 0, 1, 6, 1}, {25, 6, 1, 0, 1, 1, -1, -1}, {26, 6, 2, 0, 1, 1, -1, -1}, {27, 6, 3, 0, 1, 1, -1, -1}, {28, 6, 4, 0, 1, 1, -1, -1}, {29, 6, 5, 0, 1, 1, -1, -1}, {11, 6, 6, 3, 0, 1, -1, -1}, {12, 6, 7, 3, 0, 1, -1, -1}, {57, 6, 8, 0, 1, 1, -1, -1}, {81, 6, 9, 0, 0, 1, -1, -1}, {91, 6, 10, 0, 0, 1, -1, -1}, {92, 6, 11, 0, 0, 1, -1, -1}, {93, 6, 12, 0, 0, 1, -1, -1}, {94, 6, 13, 0, 0, 1, -1, -1}, {3, 7, 0, 1, 0, 1, 13, 2}, {20, 7, 1, 0, 1, 1, -1, -1}, {30, 7, 2, 0, 1, 1, -1, -1}, {31, 7, 3, 0, 1, 1, -1, -1}, {32, 7, 4, 0, 1, 1, -1, -1}, {33, 7, 5, 0, 1, 1, -1, -1}, {4, 7, 6, 2, 0, 1, -1, -1}, {21, 7, 7, 0, 1, 1, -1, -1}, {5, 7, 8, 0, 0, 1, -1, -1}, {34, 7, 9, 0, 1, 1, -1, -1}, {18, 7, 10, 0, 1, 1, -1, -1}, {80, 7, 11, 0, 0, 1, -1, -1}, {82, 7, 12, 0, 0, 1, -1, -1}, {98, 7, 13, 0, 0, 1, -1, -1}, {99, 7, 14, 0, 0, 1, -1, -1}, {101, 7, 15, 0, 0, 1, -1, -1}, {102, 7, 16, 0, 0, 1, -1, -1}, {103, 7, 17, 0, 0, 1, -1, -1}, {9, 8, 0, 0, 0, 1, -1, -1}, {43, 8, 1, 0, 1, 1, -1, -1}, {16, 8, 2, 0, 0, 1, -1, -1}, {55, 8, 3, 0, 1, 1, -1, -1}, {87, 8, 4, 0, 0, 1, -1, -1}, {88, 8, 5, 0, 0, 1, -1, -1}, {90, 8, 6, 0, 0, 1, -1, -1}, {97, 8, 7, 0, 0, 1, -1, -1}, {2, 9, 0, 0, 0, 1, -1, -1}, {44, 9, 1, 0, 1, 1, -1, -1}, {58, 9, 2, 0, 1, 1, -1, -1}, {59, 9, 3, 0, 1, 1, -1, -1}, {60, 9, 4, 0, 1, 1, -1, -1}, {23, 10, 0, 0, 1, 1, -1, -1}, {24, 10, 1, 0, 1, 1, -1, -1}, {45, 10, 2, 0, 1, 1, -1, -1}, {46, 10, 3, 0, 1, 1, -1, -1}, {61, 10, 4, 0, 1, 1, -1, -1}, {62, 10, 5, 0, 1, 1, -1, -1}, {63, 10, 6, 0, 1, 1, -1, -1}, {47, 11, 0, 0, 1, 1, -1, -1}, {48, 11, 1, 0, 1, 1, -1, -1}, {49, 11, 2, 0, 1, 1, -1, -1}, {50, 11, 3, 0, 1, 1, -1, -1}, {51, 11, 4, 0, 1, 1, -1, -1}, {52, 11, 5, 0, 1, 1, -1, -1}, {35, 13, 0, 0, 1, 1, -1, -1}, {36, 13, 1, 0, 1, 1, -1, -1}, {37, 13, 3, 0, 1, 1, -1, -1}, {38, 13, 4, 0, 1, 1, -1, -1}, {39, 13, 5, 0, 1, 1, -1, -1}, {40, 13, 6, 0, 1, 1, -1, -1}, {41, 13, 7, 0, 1, 1, -1, -1}, {42, 13, 8, 0, 1, 1, -1, -1}, {22, 13, 9, 0, 1, 1, -1, -1}, {64, 14, 0, 0, 0, 1, -1, -1}, {65, 14, 1, 0, 0, 1, -1, -1}, {66, 14, 2, 0, 0, 1, -1, -1}, {67, 15, 0, 0, 0, 1, -1, -1}, {68, 15, 1, 0, 0, 1, -1, -1}, {69, 15, 2, 0, 0, 1, -1, -1}, {70, 15, 3, 0, 0, 1, -1, -1}, {71, 15, 4, 0, 0, 1, -1, -1}, {72, 15, 5, 0, 0, 1, -1, -1}, {73, 15, 6, 0, 0, 1, -1, -1}, {74, 15, 7, 0, 0, 1, -1, -1}, {75, 15, 8, 0, 0, 1, -1, -1}, {76, 15, 9, 0, 0, 1, -1, -1}, {77, 15, 10, 0, 0, 1, -1, -1}, {78, 15, 11, 0, 0, 1, -1, -1}, {79, 15, 12, 0, 0, 1, -1, -1}, {100, 22, 0, 0, 0, 1, -1, -1}, {104, 23, -1, 0, 0, 1, -1, -1}};
    public BluetoothPrinterComm helper = null;

    /**
     * Returns 0 once ExtData is built. Returns -1 on a table inconsistency or an unknown
     * conversion, and response fields set before that point stay set. A non-numeric value where a
     * number is parsed throws NumberFormatException out of this method.
     */
    public final int unpackPayment(int command, String[] fields, PaymentResponse result, int subCommand) {
        helper = new BluetoothPrinterComm(2);
        String[] value = new String[24];
        // Only min(fields.length, row length) fields are placed. Extra incoming fields are
        // ignored, and slots for missing ones stay "".
        int numFields = fields.length < fieldIndexMap[command].length ? fields.length : fieldIndexMap[command].length;
        // Every slot starts as "" so the split and the assignments below never meet null for slots
        // no field was routed to.
        for(int n = 0; n < 24; ++n) {
            value[n] = "";
        }

        int n;
        int n2;
        int pos;
        for(int i = 0; i < numFields; ++i) {
            n = fieldIndexMap[command][i];
            // Skips -1 and any out-of-range entry instead of throwing.
            if (n >= 0 && n < 24) {
                value[n] = fields[i];
            }
        }

        // Slots 16, 17 and 21 are copied whole, without splitting on the unit separator.
        result.EDCType = value[16];
        result.MaskedPAN = value[17];
        result.PayloadData = value[21];
        Document document = null;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            Log.exceptionLog(e);
            document = null;
        }

        Node node;
        // Every element below is appended under this single ExtData root, so the serialized text
        // always begins with the root tag.
        if (document != null) {
            node = document.createElement("ExtData");
            document.appendChild(node);
        } else {
            node = null;
        }

        String[][] data = new String[24][];
        String dataLen;
        for(int i = 0; i < 24; ++i) {
            data[i] = value[i].split("\u001F");
        }

        for(n = 0; n < fieldTable.length; ++n) {
            // Rows with column 5 equal to 0 are skipped entirely.
            if (fieldTable[n][5] != 0) {
                pos = fieldTable[n][2];
                if (pos >= 0 && (n2 = fieldTable[n][1]) >= 0) {
                    String[] group = data[n2];
                    // A sub index beyond the split group reads as "" rather than failing.
                    if (group.length > pos) {
                        dataLen = group[pos];
                    } else {
                        dataLen = "";
                    }
                } else {
                    // With no sub index, the whole unsplit slot is used (groups 2, 3 and 23 in the
                    // table). A negative group here is a table error and aborts with -1.
                    n2 = fieldTable[n][1];
                    if (n2 < 0) {
                        LogStaticWrapper.getLog().e("unpackPayment program error");
                        return -1;
                    }

                    dataLen = value[n2];
                }

                String extra;
                String[] parts;
                int elemID;
                int intValue;
                switch(fieldTable[n][3]) {
                    case 0:
                    // Conversions 0 and 3 pass the value through unchanged.
                    case 3:
                        break;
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

                        // Falls back to the secondary value only when the primary is under 4
                        // characters and the secondary has at least 4. The row for field 3 takes
                        // group 7 index 0 and falls back to group 13 index 2.
                        if (dataLen.length() < 4 && extra.length() >= 4) {
                            dataLen = extra;
                        }
                        break;
                    case 2:
                        if (dataLen.length() != 0) {
                            intValue = Integer.parseInt(dataLen);
                            // Codes 1..20 select cardTypeNames[code - 1], and 99 selects index 20;
                            // "3" becomes cardTypeNames[2]. Any other number returns -1. An empty
                            // value stays empty.
                            if (intValue >= 1 && intValue < 21 || intValue == 99) {
                                if (intValue == 99) {
                                    elemID = 20;
                                } else {
                                    elemID = intValue - 1;
                                }

                                dataLen = RenvaNixCommon.cardTypeNames[elemID];
                            } else {
                                LogStaticWrapper.getLog().e("unpackPayment error");
                                return -1;
                            }
                        }
                        break;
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

                        // Adds the two values as integers, with an empty side counted as 0. "1000"
                        // and "250" give "1250", and "" and "250" give "250". When both are empty
                        // the value stays "".
                        if (extra.length() != 0 || dataLen.length() != 0) {
                            if (dataLen.length() > 0) {
                                intValue = Integer.parseInt(dataLen);
                            } else {
                                intValue = 0;
                            }

                            elemID = intValue;
                            if (extra.length() > 0) {
                                elemID = intValue + Integer.parseInt(extra);
                            }

                            dataLen = Integer.toString(elemID);
                        }
                        break;
                    case 5:
                        // For sub-command 4, "V" becomes "T", "F" or "C" becomes "F", and anything
                        // else becomes "". For sub-command 9, only "V" becomes "T". Every other
                        // sub-command clears the value. Comparisons are case-sensitive.
                        if (subCommand == 4) {
                            if (dataLen.compareTo("V") != 0) {
                                if (dataLen.compareTo("F") == 0 || dataLen.compareTo("C") == 0) {
                                    dataLen = "F";
                                } else {
                                    dataLen = "";
                                }
                            } else {
                                dataLen = "T";
                            }
                        } else if (subCommand == 9 && dataLen.compareTo("V") == 0) {
                            dataLen = "T";
                        } else {
                            dataLen = "";
                        }
                        break;
                    default:
                        LogStaticWrapper.getLog().e("unpackPayment error");
                        return -1;
                }

                // Target 0 writes a PaymentResponse field chosen by the field id. Ids without a
                // case, such as 96, are silently dropped.
                if (fieldTable[n][4] == 0) {
                    int fieldId = fieldTable[n][0];
                    switch(fieldId) {
                        case 0:
                            result.AuthCode = dataLen;
                            break;
                        case 1:
                            result.ApprovedAmount = dataLen;
                            break;
                        case 2:
                            result.AvsResponse = dataLen;
                            break;
                        case 3:
                            result.BogusAccountNum = dataLen;
                            break;
                        case 4:
                            result.CardType = dataLen;
                            break;
                        case 5:
                            result.CvResponse = dataLen;
                            break;
                        case 6:
                            result.HostCode = dataLen;
                            break;
                        case 7:
                            result.HostResponse = dataLen;
                            break;
                        case 8:
                            result.Message = dataLen;
                            break;
                        case 9:
                            result.RefNum = dataLen;
                            break;
                        case 10:
                            result.RawResponse = dataLen;
                            break;
                        case 11:
                            result.RemainingBalance = dataLen;
                            break;
                        case 12:
                            result.ExtraBalance = dataLen;
                            break;
                        case 13:
                            result.RequestedAmount = dataLen;
                            break;
                        case 14:
                            result.ResultCode = dataLen;
                            break;
                        case 15:
                            result.ResultTxt = dataLen;
                            break;
                        case 16:
                            result.Timestamp = dataLen;
                            break;
                        case 64:
                            result.VASResponseInfo.VASCode = dataLen;
                            break;
                        case 65:
                            // Splits on the record separator into the VASData array, and a value
                            // without one becomes a one-element array. An empty value leaves
                            // VASData as it was.
                            if (!ZipUtils.isEmpty(dataLen)) {
                                if (dataLen.contains("\u001E")) {
                                    parts = dataLen.split("\u001E");
                                } else {
                                    parts = new String[1];
                                    parts[0] = dataLen;
                                }

                                result.VASResponseInfo.VASData = parts;
                            }
                            break;
                        case 66:
                            result.VASResponseInfo.NDEFData = dataLen;
                            break;
                        case 67:
                            result.TORResponseInfo.RecordType = dataLen;
                            break;
                        case 68:
                            result.TORResponseInfo.ReversalTimeStamp = dataLen;
                            break;
                        case 69:
                            result.TORResponseInfo.HostResponseCode = dataLen;
                            break;
                        case 70:
                            result.TORResponseInfo.HostResponseMessage = dataLen;
                            break;
                        case 71:
                            result.TORResponseInfo.HostReferenceNumber = dataLen;
                            break;
                        case 72:
                            result.TORResponseInfo.GatewayTransactionID = dataLen;
                            break;
                        case 73:
                            result.TORResponseInfo.OrigAmount = dataLen;
                            break;
                        case 74:
                            result.TORResponseInfo.MaskedPAN = dataLen;
                            break;
                        case 75:
                            result.TORResponseInfo.BatchNo = dataLen;
                            break;
                        case 76:
                            result.TORResponseInfo.ReversalAuthCode = dataLen;
                            break;
                        case 77:
                            result.TORResponseInfo.OrigTransType = dataLen;
                            break;
                        case 78:
                            result.TORResponseInfo.OrigTransDateTime = dataLen;
                            break;
                        case 79:
                            result.TORResponseInfo.OrigTransAuthCode = dataLen;
                            break;
                        case 80:
                            result.GiftCardType = dataLen;
                            break;
                        case 81:
                            result.TransactionRemainingAmount = dataLen;
                            break;
                        case 82:
                            result.DebitAccountType = dataLen;
                            break;
                        case 83:
                            result.TransactionIntegrityClass = dataLen;
                            break;
                        case 84:
                            result.GatewayTransactionID = dataLen;
                            break;
                        case 85:
                            result.HostDetailedMessage = dataLen;
                            break;
                        case 86:
                            result.RetrievalReferenceNumber = dataLen;
                            break;
                        case 87:
                            result.PaymentService2000 = dataLen;
                            break;
                        case 88:
                            result.AuthorizationResponse = dataLen;
                            break;
                        case 89:
                            result.IssuerResponseCode = dataLen;
                            break;
                        case 90:
                            result.ECRTransID = dataLen;
                            break;
                        case 91:
                            result.ApprovedTipAmount = dataLen;
                            break;
                        case 92:
                            result.ApprovedCashBackAmount = dataLen;
                            break;
                        case 93:
                            result.ApprovedMerchantFee = dataLen;
                            break;
                        case 94:
                            result.ApprovedTaxAmount = dataLen;
                            break;
                        case 95:
                            result.PaymentAccountReferenceID = dataLen;
                            break;
                        case 97:
                            result.HostTimeStamp = dataLen;
                            break;
                        case 98:
                            result.HostAccount = dataLen;
                            break;
                        case 99:
                            result.HostCardType = dataLen;
                            break;
                        case 100:
                            result.HostCredentialInfo.HostTID = dataLen;
                            break;
                        case 101:
                            result.Track1Data = dataLen;
                            break;
                        case 102:
                            result.Track2Data = dataLen;
                            break;
                        case 103:
                            result.Track3Data = dataLen;
                            break;
                        case 104:
                            // The pipe is escaped because split takes a regex. Entries are
                            // appended to TaxDetails without clearing it, and entries that
                            // TaxDetail.unpack turns into null are skipped.
                            String[] taxDetailArray = dataLen.split("\\|");
                            int count = taxDetailArray.length;

                            for(int i = 0; i < count; ++i) {
                                PaymentResponse.TaxDetail taxDetail = PaymentResponse.TaxDetail.unpack(taxDetailArray[i]);
                                if (taxDetail != null) {
                                    result.TaxDetails.add(taxDetail);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else if (dataLen.length() > 0 && fieldTable[n][5] > 0) {
                    // Empty values produce no element, so ExtData only lists fields that carry
                    // data.
                    elemID = fieldTable[n][0];
                    String[] names = tagNames;
                    String tag;
                    if (elemID >= names.length) {
                        tag = "";
                    } else {
                        tag = names[elemID].trim();
                    }

                    Node newElement = document.createElement(tag);
                    newElement.appendChild(document.createTextNode(dataLen));
                    node.appendChild(newElement);
                }
            }
        }

        // Group 12 holds KEY=VALUE entries of the extended data
        for(n = 0; n < data[12].length; ++n) {
            dataLen = data[12][n];
            // Splits at the first '=' only, so a value may itself contain '='. An entry without
            // '=' is ignored.
            pos = dataLen.indexOf("=");
            if (-1 != pos) {
                String key = dataLen.substring(0, pos);
                dataLen = dataLen.substring(pos + 1);
                // The && chain stops at the first group whose setAnnotatedField returns true, and
                // FleetCard is tried last. This runs for every key before the renaming below, so
                // each key is tested under its original name.
                if (!com.pax.poslink.device.ExtDataUtil.setAnnotatedField(key, dataLen, result.Restaurant) && !com.pax.poslink.device.ExtDataUtil.setAnnotatedField(key, dataLen, result.MultiMerchant) && !com.pax.poslink.device.ExtDataUtil.setAnnotatedField(key, dataLen, result.CardInfo) && !com.pax.poslink.device.ExtDataUtil.setAnnotatedField(key, dataLen, result.PaymentTransInfo) && !com.pax.poslink.device.ExtDataUtil.setAnnotatedField(key, dataLen, result.PaymentEmvTag)) {
                    com.pax.poslink.device.ExtDataUtil.setAnnotatedField(key, dataLen, result.FleetCard);
                }

                // Keys are matched case-sensitively against fieldNameMap.
                if (fieldNameMap.containsKey(key)) {
                    // TIC overwrites the value set earlier from field 83, and no element is
                    // written for it.
                    if ("TIC".equals(key)) {
                        result.TransactionIntegrityClass = dataLen;
                        continue;
                    }

                    if ("ADDLRSPDATA".equals(key)) {
                        // Items are assigned by position in the record-separator list, and items
                        // past position 24 are ignored. A value without a separator fills only
                        // ACI. No element is written for this key.
                        if (dataLen.contains("\u001E")) {
                            String[] items = dataLen.split("\u001E");

                            for(int elemID = 0; elemID < items.length; ++elemID) {
                                switch(elemID) {
                                    case 0:
                                        result.AddlRspData.ACI = items[elemID];
                                        continue;
                                    case 1:
                                        result.AddlRspData.TransID = items[elemID];
                                        continue;
                                    case 2:
                                        result.AddlRspData.CardLevelResult = items[elemID];
                                        continue;
                                    case 3:
                                        result.AddlRspData.SourceReasonCode = items[elemID];
                                        continue;
                                    case 4:
                                        result.AddlRspData.BankNetData = items[elemID];
                                        continue;
                                    case 5:
                                        result.AddlRspData.POSEntryModeChg = items[elemID];
                                        continue;
                                    case 6:
                                        result.AddlRspData.TranEditErrCode = items[elemID];
                                        continue;
                                    case 7:
                                        result.AddlRspData.DiscProcCode = items[elemID];
                                        continue;
                                    case 8:
                                        result.AddlRspData.DiscPOSEntry = items[elemID];
                                        continue;
                                    case 9:
                                        result.AddlRspData.DiscRespCode = items[elemID];
                                        continue;
                                    case 10:
                                        result.AddlRspData.POSData = items[elemID];
                                        continue;
                                    case 11:
                                        result.AddlRspData.DiscTransQualifier = items[elemID];
                                        continue;
                                    case 12:
                                        result.AddlRspData.DiscNRID = items[elemID];
                                        continue;
                                    case 13:
                                        result.AddlRspData.TrnmsnDateTime = items[elemID];
                                        continue;
                                    case 14:
                                        result.AddlRspData.OrigSTAN = items[elemID];
                                        continue;
                                    case 15:
                                        result.AddlRspData.CVVErrorCode = items[elemID];
                                        continue;
                                    case 16:
                                        result.AddlRspData.XCodeResp = items[elemID];
                                        continue;
                                    case 17:
                                        result.AddlRspData.AthNtwkID = items[elemID];
                                        continue;
                                    case 18:
                                        result.AddlRspData.TermEntryCapablt = items[elemID];
                                        continue;
                                    case 19:
                                        result.AddlRspData.POSEntryMode = items[elemID];
                                        continue;
                                    case 20:
                                        result.AddlRspData.ServCode = items[elemID];
                                        continue;
                                    case 21:
                                        result.AddlRspData.SpendQInd = items[elemID];
                                        continue;
                                    case 22:
                                        result.AddlRspData.WltID = items[elemID];
                                        continue;
                                    case 23:
                                        result.AddlRspData.LocalDateTime = items[elemID];
                                        continue;
                                    case 24:
                                        result.AddlRspData.EMVTags = items[elemID];
                                        continue;
                                    default:
                                        continue;
                                }
                            }
                        } else {
                            result.AddlRspData.ACI = dataLen;
                        }
                        continue;
                    }

                    // The element is created under the mapped name, so "TABLE" is written as
                    // "TableNum".
                    key = (String)fieldNameMap.get(key);
                }

                // The check runs after renaming, which works because SIGNDATA maps to itself. This
                // loop runs after the table loop, so RefNum and Timestamp were already assigned
                // (possibly "") and are never null here.
                if (key.equals("SIGNDATA")) {
                    if (result.RefNum.length() > 0 && result.Timestamp.length() > 0) {
                        Integer refNum = Integer.valueOf(result.RefNum);
                        // The reference number is zero-padded to four digits: Timestamp "T" with
                        // RefNum "7" gives "T_0007". A non-numeric RefNum throws
                        // NumberFormatException.
                        result.SigFileName = String.format("%s_%04d", result.Timestamp, refNum);
                    }

                    result.SignData = dataLen;
                }

                // Unlike the table rows, these entries are written even when the value is empty.
                Node newNode = document.createElement(key);
                newNode.appendChild(document.createTextNode(dataLen));
                node.appendChild(newNode);
            }
        }

        TransformerFactory tf = TransformerFactory.newInstance();
        String xml;

        serialize: {
            try {
                // Requests the JAXP secure-processing limits on the transformer.
                tf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
                Transformer t = tf.newTransformer();
                DOMSource domSource = new DOMSource(document);
                t.setOutputProperty("indent", "no");
                // Without the XML declaration, the text starts directly with "<ExtData>".
                t.setOutputProperty("omit-xml-declaration", "yes");
                ByteArrayOutputStream ignore = new ByteArrayOutputStream(1024);
                PrintWriter out = new PrintWriter(ignore);
                t.transform(domSource, new StreamResult(out));
                xml = ignore.toString(Charset.defaultCharset().name());
                // Leaves the block so the fallback assignment below only runs after an exception.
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

            // Any serialization failure yields an empty ExtData rather than an error result.
            xml = "";
        }

        // A root with no children serializes as "<ExtData/>", which is 10 characters, so it falls
        // under 12 and ExtData becomes "". The numbers 10 and 9 passed below match the lengths of
        // "</ExtData>" and "<ExtData>".
        if (xml.length() < 12) {
            result.ExtData = "";
        } else {
            result.ExtData = unnamed.Strings.strip(xml, 10, 9);
        }

        // Returns 0 even when some table rows produced empty values.
        return 0;
    }
}
