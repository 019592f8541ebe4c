/*
 * Unpacks a report reply, already cut into a string array, into a ReportResponse. The fields are
 * placed into a 32-slot value table according to the report format, and the slots are split into
 * groups. Each enabled fieldSpecs row then picks one piece, converts it and writes it to a
 * response field, an ExtData XML document or a TransTotal XML document. Tender counts and amounts
 * are summed along the way, and "KEY=value" entries from slot 17 are routed to nested response
 * objects. Both documents are then serialized without their root tags.
 */
package com.pax.renvanix;

import com.pax.poslink.device.ExtDataUtil;
import com.pax.poslink.device.TagMapBuilder;
import com.pax.poslink.util.LogStaticWrapper;

import app.printer.BluetoothPrinterComm;

import unnamed.Strings;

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

/**
 * The static tables are public, mutable arrays that unpackReport reads on every call, so changing
 * an entry changes how every later report is decoded by every instance.
 */
public final class ReportUnpacker {
    /**
     * Looked up with the key of each "KEY=value" entry from slot 17. A mapped key becomes an
     * ExtData element under the mapped name, so "TABLE=5" is written as <TableNum>5</TableNum>.
     * The keys TIC and ADDLRSPDATA are in the map only so they reach their own branches, which set
     * response fields and add no element.
     */
    public static final Map tagNameMap = TagMapBuilder.builder().put("TABLE", "TableNum").put("GUEST", "GuestNum")
            .put("TICKET", "TicketNum").put("DISAMT", "DisamtNum").put("CHGAMT", "ChgamtNum").put("SIGNSTATUS", "SignStatusNum")
            .put("FPS", "FPSOffline").put("FPSSIGN", "FPSSignStatusNum").put("FPSRECEIPT", "FPSReceiptModeNum")
            .put("REPORTSTATUS", "ReportStatusNum").put("TOKEN", "Token").put("ADDLRSPDATA", "AddlRspData")
            .put("MM_NAME", "MM_Name").put("HOSTECHODATA", "HostEchoData").put("VALCODE", "ValCode")
            .put("USERLANGUAGESTATUS", "UserLanguageStatus").put("GLOBALUID", "GlobalUID").put("TIC", "TIC").build();
    /**
     * Indexed by a fieldSpecs row's id (column 0): id 3 gives "CreditSaleCount" and id 13 gives
     * "CreditVoidCount". The name becomes the XML element for rows that target the documents, and
     * the totals code classifies by substrings of it. Blank entries fall on ids 145 to 229, whose
     * rows all target response fields, so no element is ever named from them.
     */
    public static final String[] resultFieldNames = {"ResultCode", "ResultTxt", "EDCType", "CreditSaleCount", "CreditSaleAmount",
            "CreditForcedCount", "CreditForcedAmount", "CreditReturnCount", "CreditReturnAmount", "CreditAuthCount",
            "CreditAuthAmount", "CreditPostAuthCount", "CreditPostAuthAmount", "CreditVoidCount", "CreditVoidAmount",
            "DebitSaleCount", "DebitSaleAmount", "DebitReturnCount", "DebitReturnAmount", "EBTSaleCount",
            "EBTSaleAmount", "EBTReturnCount", "EBTReturnAmount", "EBTWithdrawalCount", "EBTWithdrawalAmount",
            "EBTVoidCount", "EBTVoidAmount", "GiftSaleCount", "GiftSaleAmount", "GiftAuthCount", "GiftAuthAmount",
            "GiftPostAuthCount", "GiftPostAuthAmount", "GiftActivateCount", "GiftActivateAmount", "GiftIssueCount",
            "GiftIssueAmount", "GiftReloadCount", "GiftReloadAmount", "GiftReturnCount", "GiftReturnAmount",
            "GiftForcedCount", "GiftForcedAmount", "GiftCashoutCount", "GiftCashoutAmount", "GiftDeactivateCount",
            "GiftDeactivateAmount", "GiftVoidCount", "GiftVoidAmount", "GiftAdjustCount", "GiftAdjustAmount",
            "LoyaltyRedeemCount", "LoyaltyRedeemAmount", "LoyaltyIssueCount", "LoyaltyIssueAmount",
            "LoyaltyReloadCount", "LoyaltyReloadAmount", "LoyaltyReturnCount", "LoyaltyReturnAmount",
            "LoyaltyForcedCount", "LoyaltyForcedAmount", "LoyaltyActivateCount", "LoyaltyActivateAmount",
            "LoyaltyDectivateCount", "LoyaltyDeactivateAmount", "LoyaltyVoidCount", "LoyaltyVoidAmount",
            "CashSaleCount", "CashSaleAmount", "CashReturnCount", "CashReturnAmount", "CashVoidCount", "CashVoidAmount",
            "CheckSaleCount", "CheckSaleAmount", "CheckAdjustCount", "CheckAdjustAmount", "CheckVoidCount",
            "CheckVoidAmount", "TotalRecord", "RecordNumber", "PaymentType", "OrigPaymentType", "HostTraceNum",
            "BatchNum", "AuthCode", "HostCode", "HostResponse", "Message", "ApprovedAmount", "RemainingBalance",
            "ExtraBalance", "BogusAccountNum", "CardType", "CvResponse", "RefNum", "ECRRefNum", "Timestamp", "ClerkID",
            "ShiftID", "ReportType", "CreditCount", "CreditAmount", "DebitCount", "DebitAmount", "EBTCount",
            "EBTAmount", "GiftCount", "GiftAmount", "LoyaltyCount", "LoyaltyAmount", "CashCount", "CashAmount",
            "CHECKCount", "CHECKAmount", "PLEntryMode", "PLNameOnCard", "PLCardPresent", "PLZip", "PLPONumber",
            "PLCustCode", "AmountDue", "TipAmount", "CashBackAmount", "MerchantFee", "TaxAmount", "ExpDate", "EBTType",
            "VoucherNum", "NewAccountNo", "CVVMessage", "CheckSaleType", "CheckRoutingNum", "CheckNum", "CheckType",
            "CheckIDType", "CheckIDValue", "Birth", "PhoneNum", "TaxExempt", "TaxExemptID", "TableNum", "GuestNum",
            "TicketNum", "Line", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "DebitAuthCount", "DebitAuthAmount", "DebitPostAuthCount",
            "DebitPostAuthAmount", "EBTAuthCount", "EBTAuthAmount", "EBTPostAuthCount", "EBTPostAuthAmount"};
    // Per report format: the slot in the 32-entry value table that each incoming field goes to.
    public static final int[][] fieldIndexes = {{-1}, {0, 1, 2, 3, 4, 5, 17}, {-1},
            {0, 1, 2, 3, 6, 7, 8, 4, 9, 10, 11, 12, 13, 14, 15, 16, 17, 27}, {-1}, {0, 1, 2, 3, 8, 4, 9, 11, 12, 13},
            {-1}, {0, 1, 2, 3, 18, 19, 20, 21}, {-1}, {0, 1, 2, 3, 22, 23, 21, 24}, {-1}, {0, 1, 2, 3, 25, 26}, {-1},
            {0, 1, 2, 3, 8, 4, 9, 10, 11, 12, 13, 14, 15, 16, 17, 27, 28, 29}};
    // Each row: field id, source group, position in the group, conversion, target (0 = response field),
    // enabled flag, and two extra values used by some conversions.
    public static final int[][] fieldSpecs = {{0, 2, -1, 0, 0, 1, -1, -1}, {1, 3, -1, 0, 0, 1, -1, -1},
            {2, 4, -1, 9, 0, 1, -1, -1}, {3, 5, 0, 7, 1, 1, 0, 1}, {4, 5, 1, 7, 1, 1, 0, 1}, {5, 5, 2, 7, 1, 1, 0, 1},
            {6, 5, 3, 7, 1, 1, 0, 1}, {7, 5, 4, 7, 1, 1, 0, 1}, {8, 5, 5, 7, 1, 1, 0, 1}, {9, 5, 6, 7, 1, 1, 0, 1},
            {10, 5, 7, 7, 1, 1, 0, 1}, {11, 5, 8, 7, 1, 1, 0, 1}, {12, 5, 9, 7, 1, 1, 0, 1}, {13, 5, 10, 7, 1, 0, 0, 1},
            {14, 5, 11, 7, 1, 0, 0, 1}, {15, 5, 0, 7, 1, 1, 1, 2}, {16, 5, 1, 7, 1, 1, 1, 2}, {17, 5, 2, 7, 1, 1, 1, 2},
            {18, 5, 3, 7, 1, 1, 1, 2}, {230, 5, 4, 7, 1, 1, 1, 2}, {231, 5, 5, 7, 1, 1, 1, 2},
            {232, 5, 6, 7, 1, 1, 1, 2}, {233, 5, 7, 7, 1, 1, 1, 2}, {19, 5, 0, 7, 1, 1, 2, 4},
            {20, 5, 1, 7, 1, 1, 2, 4}, {21, 5, 2, 7, 1, 1, 2, 4}, {22, 5, 3, 7, 1, 1, 2, 4}, {23, 5, 4, 7, 1, 1, 2, 4},
            {24, 5, 5, 7, 1, 1, 2, 4}, {25, 5, 6, 7, 1, 0, 2, 4}, {26, 5, 7, 7, 1, 0, 2, 4}, {234, 5, 6, 7, 1, 1, 2, 4},
            {235, 5, 7, 7, 1, 1, 2, 4}, {236, 5, 8, 7, 1, 1, 2, 4}, {237, 5, 9, 7, 1, 1, 2, 4},
            {27, 5, 0, 7, 1, 1, 3, 5}, {28, 5, 1, 7, 1, 1, 3, 5}, {29, 5, 2, 7, 1, 1, 3, 5}, {30, 5, 3, 7, 1, 1, 3, 5},
            {31, 5, 4, 7, 1, 1, 3, 5}, {32, 5, 5, 7, 1, 1, 3, 5}, {33, 5, 6, 7, 1, 1, 3, 5}, {34, 5, 7, 7, 1, 1, 3, 5},
            {35, 5, 8, 7, 1, 1, 3, 5}, {36, 5, 9, 7, 1, 1, 3, 5}, {37, 5, 10, 7, 1, 1, 3, 5},
            {38, 5, 11, 7, 1, 1, 3, 5}, {39, 5, 12, 7, 1, 1, 3, 5}, {40, 5, 13, 7, 1, 1, 3, 5},
            {41, 5, 14, 7, 1, 1, 3, 5}, {42, 5, 15, 7, 1, 1, 3, 5}, {43, 5, 16, 7, 1, 1, 3, 5},
            {44, 5, 17, 7, 1, 1, 3, 5}, {45, 5, 18, 7, 1, 1, 3, 5}, {46, 5, 19, 7, 1, 1, 3, 5},
            {47, 5, 20, 7, 1, 0, 3, 5}, {48, 5, 21, 7, 1, 0, 3, 5}, {49, 5, 20, 7, 1, 1, 3, 5},
            {50, 5, 21, 7, 1, 1, 3, 5}, {51, 5, 0, 7, 1, 1, 4, 6}, {52, 5, 1, 7, 1, 1, 4, 6}, {53, 5, 2, 7, 1, 1, 4, 6},
            {54, 5, 3, 7, 1, 1, 4, 6}, {55, 5, 4, 7, 1, 1, 4, 6}, {56, 5, 5, 7, 1, 1, 4, 6}, {57, 5, 6, 7, 1, 1, 4, 6},
            {58, 5, 7, 7, 1, 1, 4, 6}, {59, 5, 8, 7, 1, 1, 4, 6}, {60, 5, 9, 7, 1, 1, 4, 6}, {61, 5, 10, 7, 1, 1, 4, 6},
            {62, 5, 11, 7, 1, 1, 4, 6}, {63, 5, 12, 7, 1, 1, 4, 6}, {64, 5, 13, 7, 1, 1, 4, 6},
            {65, 5, 14, 7, 1, 0, 4, 6}, {66, 5, 15, 7, 1, 0, 4, 6}, {67, 5, 0, 7, 1, 1, 5, 7},
            {68, 5, 1, 7, 1, 1, 5, 7}, {69, 5, 2, 7, 1, 1, 5, 7}, {70, 5, 3, 7, 1, 1, 5, 7}, {71, 5, 4, 7, 1, 0, 5, 7},
            {72, 5, 5, 7, 1, 0, 5, 7}, {73, 5, 0, 7, 1, 1, 6, 3}, {74, 5, 1, 7, 1, 1, 6, 3}, {75, 5, 2, 7, 1, 1, 6, 3},
            {76, 5, 3, 7, 1, 1, 6, 3}, {77, 5, 4, 7, 1, 0, 6, 3}, {78, 5, 5, 7, 1, 0, 6, 3},
            {79, 6, -1, 0, 0, 1, -1, -1}, {80, 7, -1, 0, 0, 1, -1, -1}, {81, 9, -1, 10, 0, 1, -1, -1},
            {82, 10, -1, 10, 0, 1, -1, -1}, {83, 8, 4, 0, 0, 1, -1, -1}, {84, 24, -1, 8, 0, 1, 8, 5},
            {85, 8, 2, 0, 0, 1, -1, -1}, {86, 8, 3, 0, 0, 1, -1, -1}, {87, 8, 0, 0, 0, 1, -1, -1},
            {88, 8, 1, 0, 0, 1, -1, -1}, {178, 8, 6, 0, 0, 1, -1, -1}, {207, 8, 7, 0, 0, 1, -1, -1},
            {208, 8, 8, 0, 0, 1, -1, -1}, {206, 8, 9, 0, 0, 1, -1, -1}, {209, 8, 10, 0, 0, 1, -1, -1},
            {212, 8, 11, 0, 0, 1, -1, -1}, {218, 8, 12, 0, 0, 1, -1, -1}, {89, 11, 0, 0, 0, 1, -1, -1},
            {90, 11, 6, 3, 0, 1, -1, -1}, {91, 11, 7, 3, 0, 1, -1, -1}, {92, 12, 0, 1, 0, 1, 16, 2},
            {115, 12, 1, 0, 1, 1, -1, -1}, {126, 12, 2, 0, 1, 1, -1, -1}, {127, 12, 3, 0, 1, 1, -1, -1},
            {128, 12, 4, 0, 1, 1, -1, -1}, {129, 12, 5, 0, 1, 1, -1, -1}, {93, 12, 6, 2, 0, 1, -1, -1},
            {116, 12, 7, 0, 1, 1, -1, -1}, {94, 12, 8, 0, 0, 1, -1, -1}, {130, 12, 9, 0, 1, 1, -1, -1},
            {117, 12, 10, 0, 1, 1, -1, -1}, {193, 12, 11, 0, 0, 1, -1, -1}, {194, 12, 12, 0, 0, 1, -1, -1},
            {228, 12, 13, 0, 0, 1, -1, -1}, {229, 12, 14, 0, 0, 1, -1, -1}, {95, 13, 0, 0, 0, 1, -1, -1},
            {96, 13, 1, 0, 0, 1, -1, -1}, {177, 13, 3, 0, 0, 1, -1, -1}, {210, 13, 4, 0, 0, 1, -1, -1},
            {211, 13, 5, 0, 0, 1, -1, -1}, {213, 13, 6, 0, 0, 1, -1, -1}, {227, 13, 7, 0, 0, 1, -1, -1},
            {97, 21, -1, 8, 0, 1, 13, 2}, {98, 14, 0, 0, 0, 1, -1, -1}, {99, 14, 1, 0, 0, 1, -1, -1},
            {100, 20, -1, 0, 0, 1, -1, -1}, {101, 22, 0, 0, 0, 1, -1, -1}, {102, 23, 0, 0, 0, 1, -1, -1},
            {103, 22, 1, 0, 0, 1, -1, -1}, {104, 23, 1, 0, 0, 1, -1, -1}, {105, 22, 2, 0, 0, 1, -1, -1},
            {106, 23, 2, 0, 0, 1, -1, -1}, {107, 22, 3, 0, 0, 1, -1, -1}, {108, 23, 3, 0, 0, 1, -1, -1},
            {109, 22, 4, 0, 0, 1, -1, -1}, {110, 23, 4, 0, 0, 1, -1, -1}, {111, 22, 5, 0, 0, 1, -1, -1},
            {112, 23, 5, 0, 0, 1, -1, -1}, {113, 22, 6, 0, 0, 1, -1, -1}, {114, 23, 6, 0, 0, 1, -1, -1},
            {118, 16, 9, 0, 1, 1, -1, -1}, {119, 15, 0, 0, 1, 1, -1, -1}, {120, 15, 1, 0, 1, 1, -1, -1},
            {121, 11, 1, 0, 1, 1, -1, -1}, {122, 11, 2, 0, 1, 1, -1, -1}, {123, 11, 3, 0, 1, 1, -1, -1},
            {124, 11, 4, 0, 1, 1, -1, -1}, {125, 11, 5, 0, 1, 1, -1, -1}, {192, 11, 9, 0, 0, 1, -1, -1},
            {214, 11, 10, 0, 0, 1, -1, -1}, {215, 11, 11, 0, 0, 1, -1, -1}, {216, 11, 12, 0, 0, 1, -1, -1},
            {217, 11, 13, 0, 0, 1, -1, -1}, {131, 16, 0, 0, 1, 1, -1, -1}, {132, 16, 1, 0, 1, 1, -1, -1},
            {133, 16, 3, 0, 1, 1, -1, -1}, {134, 16, 4, 0, 1, 1, -1, -1}, {135, 16, 5, 0, 1, 1, -1, -1},
            {136, 16, 6, 0, 1, 1, -1, -1}, {137, 16, 7, 0, 1, 1, -1, -1}, {138, 16, 8, 0, 1, 1, -1, -1},
            {139, 15, 2, 0, 1, 1, -1, -1}, {140, 15, 3, 0, 1, 1, -1, -1}, {144, 19, -1, 6, 1, 1, -1, -1},
            {145, 25, 0, 0, 0, 1, -1, -1}, {146, 25, 1, 0, 0, 1, -1, -1}, {147, 25, 2, 0, 0, 1, -1, -1},
            {148, 25, 3, 0, 0, 1, -1, -1}, {149, 25, 4, 0, 0, 1, -1, -1}, {150, 25, 5, 0, 0, 1, -1, -1},
            {151, 25, 6, 0, 0, 1, -1, -1}, {152, 25, 7, 0, 0, 1, -1, -1}, {161, 25, 8, 0, 0, 1, -1, -1},
            {162, 25, 9, 0, 0, 1, -1, -1}, {163, 25, 10, 0, 0, 1, -1, -1}, {164, 25, 11, 0, 0, 1, -1, -1},
            {165, 25, 12, 0, 0, 1, -1, -1}, {166, 25, 13, 0, 0, 1, -1, -1}, {167, 25, 14, 0, 0, 1, -1, -1},
            {168, 25, 15, 0, 0, 1, -1, -1}, {219, 25, 16, 0, 0, 1, -1, -1}, {220, 25, 17, 0, 0, 1, -1, -1},
            {221, 25, 18, 0, 0, 1, -1, -1}, {222, 25, 19, 0, 0, 1, -1, -1}, {153, 26, 0, 0, 0, 1, -1, -1},
            {154, 26, 1, 0, 0, 1, -1, -1}, {155, 26, 2, 0, 0, 1, -1, -1}, {156, 26, 3, 0, 0, 1, -1, -1},
            {157, 26, 4, 0, 0, 1, -1, -1}, {158, 26, 5, 0, 0, 1, -1, -1}, {159, 26, 6, 0, 0, 1, -1, -1},
            {160, 26, 7, 0, 0, 1, -1, -1}, {169, 26, 8, 0, 0, 1, -1, -1}, {170, 26, 9, 0, 0, 1, -1, -1},
            {171, 26, 10, 0, 0, 1, -1, -1}, {172, 26, 11, 0, 0, 1, -1, -1}, {173, 26, 12, 0, 0, 1, -1, -1},
            {174, 26, 13, 0, 0, 1, -1, -1}, {175, 26, 14, 0, 0, 1, -1, -1}, {176, 26, 15, 0, 0, 1, -1, -1},
            {223, 26, 16, 0, 0, 1, -1, -1}, {224, 26, 17, 0, 0, 1, -1, -1}, {225, 26, 18, 0, 0, 1, -1, -1},
            {226, 26, 19, 0, 0, 1, -1, -1}, {179, 27, 0, 0, 0, 1, -1, -1}, {180, 27, 1, 0, 0, 1, -1, -1},
            {181, 27, 2, 0, 0, 1, -1, -1}, {182, 27, 3, 0, 0, 1, -1, -1}, {183, 27, 4, 0, 0, 1, -1, -1},
            {184, 27, 5, 0, 0, 1, -1, -1}, {185, 27, 6, 0, 0, 1, -1, -1}, {186, 27, 7, 0, 0, 1, -1, -1},
            {187, 27, 8, 0, 0, 1, -1, -1}, {188, 27, 9, 0, 0, 1, -1, -1}, {189, 27, 10, 0, 0, 1, -1, -1},
            {190, 27, 11, 0, 0, 1, -1, -1}, {191, 27, 12, 0, 0, 1, -1, -1}, {195, 28, 0, 0, 0, 1, -1, -1},
            {196, 28, 1, 0, 0, 1, -1, -1}, {197, 28, 2, 0, 0, 1, -1, -1}, {198, 28, 3, 0, 0, 1, -1, -1},
            {199, 28, 4, 0, 0, 1, -1, -1}, {200, 29, 0, 0, 0, 1, -1, -1}, {201, 29, 1, 0, 0, 1, -1, -1},
            {202, 29, 2, 0, 0, 1, -1, -1}, {203, 29, 3, 0, 0, 1, -1, -1}, {204, 29, 4, 0, 0, 1, -1, -1},
            {205, 29, 5, 0, 0, 1, -1, -1}};
    /**
     * Reassigned with a new BluetoothPrinterComm(3) at the start of every unpackReport call;
     * nothing in this class reads it afterwards.
     */
    public BluetoothPrinterComm scratchBuffer = null;

    // With edcType 0 the value is taken from the "&"/"=" separated totals; otherwise it is kept only for the matching type.
    public static String extractParam(int targetEdcType, int edcType, int group, String value, String totals, int position) {
        // Called only by conversion 7 in unpackReport. An edcType of 0 (ALL) means the totals
        // string carries every tender, and the value is looked up in it again instead of using the
        // value passed in.
        if (edcType == 0) {
            // Only the first seven "&" groups are used, one per tender in the order credit, debit,
            // EBT, gift, loyalty, cash, check, matching column 6 of the totals rows. Missing
            // groups become empty arrays, so a lookup into them returns "" and never throws.
            String[] groups = totals.split("&");
            String[][] groupParts = new String[7][];

            int i;
            for (i = 0; i < 7; ++i) {
                if (i < groups.length) {
                    groupParts[i] = groups[i].split("=");
                } else {
                    groupParts[i] = new String[0];
                }
            }

            // Example: totals "2=1500&1=300" with group 1 and position 0 gives "1". Position 2 in
            // the same group is past the end of ["1","300"] and gives "".
            if (group < 7 && position < groupParts[group].length) {
                return groupParts[group][position];
            } else {
                return "";
            }
        } else {
            // For one specific tender type, the value already picked for the row is kept only when
            // its target type matches. With edcType 1, a row targeting 2 (debit) returns "" and
            // one targeting 1 returns its value.
            return edcType == targetEdcType ? value : "";
        }
    }

    /**
     * Fills response in place and returns 0, or returns -1 as soon as a row is malformed, a card
     * type code is unknown, or the EDC type cannot be resolved. On -1 the response keeps every
     * field written by earlier rows, while ExtData, TransTotal and the summed tender totals are
     * left unset. reportFormat must be 0 to 13. edcTypeIndex is used only when the reply carries
     * no EDC type.
     */
    public final int unpackReport(int reportFormat, String[] fields, ReportResponse response, int edcTypeIndex) {
        this.scratchBuffer = new BluetoothPrinterComm(3);
        // Slots are indexed by the values in fieldIndexes, and fieldSpecs column 1 refers to them.
        // Every slot starts as "" so that a slot not supplied by the format reads as empty rather
        // than null.
        String[] values = new String[32];
        int[] formatIndexes = fieldIndexes[reportFormat];
        // Takes the smaller of the field count and the format's mapping length. Fields beyond the
        // mapping are dropped, and a short array leaves the remaining slots "".
        int count = (fields.length >= formatIndexes.length) ? formatIndexes.length : fields.length;

        int i;
        for (i = 0; i < 32; ++i) {
            values[i] = "";
        }

        // Example for format 1: fields[0] to fields[5] go to slots 0 to 5 and fields[6] goes to
        // slot 17. Formats whose mapping is {-1} keep no field at all, so every row of the pass
        // then reads "".
        for (i = 0; i < count; ++i) {
            int target = fieldIndexes[reportFormat][i];
            if (target >= 0 && target < 32) {
                values[target] = fields[i];
            }
        }

        Node totalRoot = null;
        Document document;
        try {
            // On a ParserConfigurationException the document stays null. The later element
            // creation calls on it are not guarded.
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            Log.exceptionLog(e);
            document = null;
        }

        Node extDataRoot;
        if (document != null) {
            // Rows targeting XML with ordinary conversions, the Line pieces of conversion 6 and
            // the slot-17 extra data all land under this root.
            extDataRoot = document.createElement("ExtData");
            document.appendChild(extDataRoot);
        } else {
            extDataRoot = null;
        }

        Document totalDocument;
        try {
            // A separate document keeps the per-tender totals (conversion 7 rows) apart from
            // ExtData, so each can be serialized and stripped on its own.
            totalDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            Log.exceptionLog(e);
            totalDocument = null;
        }

        if (totalDocument != null) {
            // Only totals fields are appended here; each becomes a child named from
            // resultFieldNames.
            totalRoot = totalDocument.createElement("TransTotal");
            totalDocument.appendChild(totalRoot);
        }

        // Only slots 0 to 29 get split pieces; slots 30 and 31 can be read only whole, through a
        // row with position -1.
        String[][] parts = new String[30][];
        for (i = 0; i < 30; ++i) {
            if (i != 22 && i != 23 && (i != 5 && i != 25 && i != 26)) {
                parts[i] = values[i].split("\u001f");
            } else {
                parts[i] = values[i].split("=");
            }
        }

        // Running sums per tender, filled only by conversion 7 rows whose value is non-empty.
        // Values are parsed with Integer.parseInt, so an amount is summed as a whole number of
        // whatever unit the reply uses.
        int creditCount = 0;
        int creditAmount = 0;
        int debitCount = 0;
        int debitAmount = 0;
        int ebtAmount = 0;
        int ebtCount = 0;
        int giftAmount = 0;
        int giftCount = 0;
        int loyaltyAmount = 0;
        int loyaltyCount = 0;
        int cashAmount = 0;
        int cashCount = 0;
        int checkAmount = 0;
        int checkCount = 0;
        // Each stays -1 until at least one total of that tender is seen. Only then are that
        // tender's response count and amount replaced by the sums after the loop.
        int creditFound = -1;
        int debitFound = -1;
        int ebtFound = -1;
        int giftFound = -1;
        int loyaltyFound = -1;
        int cashFound = -1;
        int checkFound = -1;

        // Each fieldSpecs row is: field id, source slot, piece position (-1 for the whole slot),
        // conversion kind, target (0 for a response field, 1 for XML), enabled flag, and two extra
        // values. Rows run in table order, which matters: the id 2 row sets response.EDCType
        // before any totals row reads it.
        for (int row = 0; row < fieldSpecs.length; ++row) {
            int[] spec = fieldSpecs[row];
            // Disabled rows, such as ids 13 and 14, are skipped entirely and leave no value, no
            // element and no sum.
            if (spec[5] != 0) {
                int position = spec[2];
                int group;
                String value;
                // The group assignment happens inside the condition, so group is set only when
                // position is non-negative. Example: row {83, 8, 4, ...} reads parts[8][4] into
                // HostTraceNum, and a slot split into fewer than five pieces gives "".
                if (position >= 0 && (group = spec[1]) >= 0) {
                    String[] groupParts = parts[group];
                    if (groupParts.length > position) {
                        value = groupParts[position];
                    } else {
                        value = "";
                    }
                } else {
                    // A negative slot with a negative position cannot address anything, so
                    // unpackReport stops with -1 after logging.
                    if (spec[1] < 0) {
                        LogStaticWrapper.getLog().e("unpackReport program error");
                        return -1;
                    }

                    // Whole-slot reads index the 32-entry values array, so slots 30 and 31 stay
                    // reachable here even though parts stops at 29.
                    value = values[spec[1]];
                }

                // Column 3 selects the conversion. Each case either adjusts value or ends the
                // whole call with -1, and the default also ends with -1, so a row with an unknown
                // kind aborts the report.
                switch (spec[3]) {
                    // Kinds 0 and 3 pass the picked value through unchanged.
                    case 0:
                    case 3:
                        break;
                    // Replaces a value of fewer than four characters with the piece at slot column
                    // 6 and position column 7, if that piece has at least four. Row 92 reads
                    // parts[12][0]: with "12" there and "4111" at parts[16][2], BogusAccountNum
                    // becomes "4111", but with "" at parts[16][2] it stays "12".
                    case 1:
                        if (spec[6] >= 0 && spec[7] >= 0) {
                            String[] groupParts = parts[spec[6]];
                            String fallback;
                            if (groupParts.length > spec[7]) {
                                fallback = groupParts[spec[7]];
                            } else {
                                fallback = "";
                            }

                            if (value.length() < 4 && fallback.length() >= 4) {
                                value = fallback;
                            }
                            break;
                        }

                        // A kind-1 row without both fallback coordinates ends the call with -1
                        // and, unlike the other error exits, logs nothing.
                        return -1;
                    // An empty value is left as is; anything else must be a card type code.
                    case 2:
                        if (value.length() != 0) {
                            int code = 0;

                            try {
                                // A non-numeric value keeps code at 0 and is then mapped exactly
                                // as "0" is.
                                code = Integer.parseInt(value);
                            } catch (NumberFormatException ignored) {
                            }

                            // Codes 1 to 20 map to cardTypeNames[code - 1], so "03" becomes
                            // cardTypeNames[2], while 0 maps to entry 17.
                            if (code >= 0 && code < 21) {
                                if (code == 0) {
                                    value = RenvaNixCommon.cardTypeNames[17];
                                } else {
                                    value = RenvaNixCommon.cardTypeNames[code - 1];
                                }
                            } else if (code == 99) {
                                value = RenvaNixCommon.cardTypeNames[8];
                            } else {
                                LogStaticWrapper.getLog().e("unpackReport format error");
                                return -1;
                            }
                        }
                        break;
                    case 6:
                        if (value.length() > 0) {
                            String[] lines = value.split("\u001f");

                            for (int n = 0; n < lines.length; ++n) {
                                Node line = document.createElement("Line");
                                line.appendChild(document.createTextNode(lines[n]));
                                extDataRoot.appendChild(line);
                            }
                        }
                        break;
                    // Totals conversion. An empty value skips the lookup entirely, so with ALL a
                    // field is extracted only when the "="-split slot 5 reaches the row's
                    // position.
                    case 7:
                        if (value.length() > 0) {
                            int edcType;
                            // response.EDCType was written by the id 2 row earlier in this same
                            // loop, already converted to a name by kind 9.
                            if (response.EDCType.length() > 0) {
                                String edcName = response.EDCType;
                                // This numbering matches column 7 of the totals rows: 1 credit, 2
                                // debit, 3 check, 4 EBT, 5 gift, 6 loyalty, 7 cash. It differs
                                // from the two-digit codes of kind 9, where "03" is EBT and "07"
                                // is CHECK.
                                if (edcName.compareTo("ALL") == 0) {
                                    edcType = 0;
                                } else if (edcName.compareTo("CREDIT") == 0) {
                                    edcType = 1;
                                } else if (edcName.compareTo("DEBIT") == 0) {
                                    edcType = 2;
                                } else if (edcName.compareTo("CHECK") == 0) {
                                    edcType = 3;
                                } else if (edcName.compareTo("EBT") == 0) {
                                    edcType = 4;
                                } else if (edcName.compareTo("GIFT") == 0) {
                                    edcType = 5;
                                } else if (edcName.compareTo("LOYALTY") == 0) {
                                    edcType = 6;
                                } else if (edcName.compareTo("CASH") == 0) {
                                    edcType = 7;
                                } else {
                                    edcType = -1;
                                }

                                // A non-empty name outside this list ends the call with -1 instead
                                // of dropping the totals.
                                if (edcType == -1) {
                                    LogStaticWrapper.getLog().e("unpackReport edc type error");
                                    return -1;
                                }
                            } else {
                                // When the reply carried no EDC type, or kind 9 turned an unknown
                                // code into "", the caller's edcTypeIndex decides, and a negative
                                // one aborts with -1.
                                if (edcTypeIndex < 0) {
                                    LogStaticWrapper.getLog().e("unpackReport edc type missing");
                                    return -1;
                                }

                                edcType = edcTypeIndex;
                            }

                            // Passes the row's target type (column 7), the resolved type, the
                            // tender group (column 6), the current value, the raw totals slot 5
                            // and the position. Example: EDC type CREDIT and slot 5 "2=1500"; row
                            // 3 (group 0, target 1) keeps "2", while debit row 15 (target 2) gets
                            // "".
                            value = extractParam(spec[7], edcType, spec[6], value, values[5], spec[2]);
                        }
                        break;
                    // Overrides the whole-slot value with the piece at slot column 6 and position
                    // column 7 whenever that piece is non-empty. Row 84 sets BatchNum from slot 24
                    // unless parts[8][5] holds something, and row 97 takes the Timestamp from
                    // parts[13][2] the same way.
                    case 8:
                        if (spec[6] >= 0 && spec[7] >= 0) {
                            String[] groupParts = parts[spec[6]];
                            String fallback;
                            if (groupParts.length > spec[7]) {
                                fallback = groupParts[spec[7]];
                            } else {
                                fallback = "";
                            }

                            if (fallback.length() > 0) {
                                value = fallback;
                            }
                            break;
                        }

                        // Reached only for a kind-8 row without both coordinates.
                        LogStaticWrapper.getLog().e("unpackReport timestamp error");
                        return -1;
                    // Turns a two-digit EDC code into its name, so "01" becomes "CREDIT" and "07"
                    // becomes "CHECK". An unrecognised code becomes "" rather than an error, which
                    // later makes the totals rows fall back to edcTypeIndex.
                    case 9:
                        if (value.length() > 0) {
                            if (value.compareTo("00") == 0) {
                                value = "ALL";
                            } else if (value.compareTo("01") == 0) {
                                value = "CREDIT";
                            } else if (value.compareTo("02") == 0) {
                                value = "DEBIT";
                            } else if (value.compareTo("03") == 0) {
                                value = "EBT";
                            } else if (value.compareTo("04") == 0) {
                                value = "GIFT";
                            } else if (value.compareTo("05") == 0) {
                                value = "LOYALTY";
                            } else if (value.compareTo("06") == 0) {
                                value = "CASH";
                            } else if (value.compareTo("07") == 0) {
                                value = "CHECK";
                            } else {
                                value = "";
                            }
                        }
                        break;
                    // As with card types, a value that does not parse is treated as code 0.
                    case 10:
                        if (value.length() > 0) {
                            int code = 0;

                            try {
                                code = Integer.parseInt(value);
                            } catch (NumberFormatException ignored) {
                            }

                            // Codes 0 to 38 index paymentTypeNames, trimmed of padding, and 99
                            // gives "REVERSAL". Any other code, such as 40, clears the value to ""
                            // without aborting.
                            if (code >= 0 && code < 39) {
                                value = RenvaNixCommon.paymentTypeNames[code].trim();
                            } else if (code == 99) {
                                value = "REVERSAL";
                            } else {
                                value = "";
                            }
                        }
                        break;
                    default:
                        LogStaticWrapper.getLog().e("unpackReport payment type error");
                        return -1;
                }

                // Re-reads the same row; no conversion above alters it.
                spec = fieldSpecs[row];
                // Target 0 rows set a response field chosen by the row's id through three nested
                // switches. An id with no case is dropped without error. The nested objects
                // reached here (TORResponseInfo, AVSInformation, MOTOECommerce) must already exist
                // on response, or the assignment throws NullPointerException.
                if (spec[4] == 0) {
                    switch (spec[0]) {
                        case 0:
                            response.ResultCode = value;
                            break;
                        case 1:
                            response.ResultTxt = value;
                            break;
                        case 2:
                            response.EDCType = value;
                            break;
                        default:
                            // Ids 79 to 114: record, host and payment fields, then the plain
                            // per-tender counts and amounts from slots 22 and 23. The summing
                            // after the loop overwrites these counts and amounts for any tender
                            // that had totals.
                            switch (spec[0]) {
                                case 79:
                                    response.TotalRecord = value;
                                    break;
                                case 80:
                                    response.RecordNumber = value;
                                    break;
                                case 81:
                                    response.PaymentType = value;
                                    break;
                                case 82:
                                    response.OrigPaymentType = value;
                                    break;
                                case 83:
                                    response.HostTraceNum = value;
                                    break;
                                case 84:
                                    response.BatchNum = value;
                                    break;
                                case 85:
                                    response.AuthCode = value;
                                    break;
                                case 86:
                                    response.HostCode = value;
                                    break;
                                case 87:
                                    response.HostResponse = value;
                                    break;
                                case 88:
                                    response.Message = value;
                                    break;
                                case 89:
                                    response.ApprovedAmount = value;
                                    break;
                                case 90:
                                    response.RemainingBalance = value;
                                    break;
                                case 91:
                                    response.ExtraBalance = value;
                                    break;
                                case 92:
                                    response.BogusAccountNum = value;
                                    break;
                                case 93:
                                    response.CardType = value;
                                    break;
                                case 94:
                                    response.CvResponse = value;
                                    break;
                                case 95:
                                    response.RefNum = value;
                                    break;
                                case 96:
                                    response.ECRRefNum = value;
                                    break;
                                case 97:
                                    response.Timestamp = value;
                                    break;
                                case 98:
                                    response.ClerkID = value;
                                    break;
                                case 99:
                                    response.ShiftID = value;
                                    break;
                                case 100:
                                    response.ReportType = value;
                                    break;
                                case 101:
                                    response.CreditCount = value;
                                    break;
                                case 102:
                                    response.CreditAmount = value;
                                    break;
                                case 103:
                                    response.DebitCount = value;
                                    break;
                                case 104:
                                    response.DebitAmount = value;
                                    break;
                                case 105:
                                    response.EBTCount = value;
                                    break;
                                case 106:
                                    response.EBTAmount = value;
                                    break;
                                case 107:
                                    response.GiftCount = value;
                                    break;
                                case 108:
                                    response.GiftAmount = value;
                                    break;
                                case 109:
                                    response.LoyaltyCount = value;
                                    break;
                                case 110:
                                    response.LoyaltyAmount = value;
                                    break;
                                case 111:
                                    response.CashCount = value;
                                    break;
                                case 112:
                                    response.CashAmount = value;
                                    break;
                                case 113:
                                    response.CHECKCount = value;
                                    break;
                                case 114:
                                    response.CHECKAmount = value;
                                    break;
                                default:
                                    // Ids 145 to 229: per-brand counts and amounts from slots 25
                                    // and 26, then transaction-of-record, AVS, MOTO and host
                                    // detail fields.
                                    switch (spec[0]) {
                                        case 145:
                                            response.VisaCount = value;
                                            break;
                                        case 146:
                                            response.MasterCardCount = value;
                                            break;
                                        case 147:
                                            response.AMEXCount = value;
                                            break;
                                        case 148:
                                            response.DinersCount = value;
                                            break;
                                        case 149:
                                            response.DiscoverCount = value;
                                            break;
                                        case 150:
                                            response.JCBCount = value;
                                            break;
                                        case 151:
                                            response.enRouteCount = value;
                                            break;
                                        case 152:
                                            response.ExtendedCount = value;
                                            break;
                                        case 153:
                                            response.VisaAmount = value;
                                            break;
                                        case 154:
                                            response.MasterCardAmount = value;
                                            break;
                                        case 155:
                                            response.AMEXAmount = value;
                                            break;
                                        case 156:
                                            response.DinersAmount = value;
                                            break;
                                        case 157:
                                            response.DiscoverAmount = value;
                                            break;
                                        case 158:
                                            response.JCBAmount = value;
                                            break;
                                        case 159:
                                            response.enRouteAmount = value;
                                            break;
                                        case 160:
                                            response.ExtendedAmount = value;
                                            break;
                                        case 161:
                                            response.VisaFleetCount = value;
                                            break;
                                        case 162:
                                            response.MasterCardFleetCount = value;
                                            break;
                                        case 163:
                                            response.FleetOneCount = value;
                                            break;
                                        case 164:
                                            response.FleetwideCount = value;
                                            break;
                                        case 165:
                                            response.FuelmanCount = value;
                                            break;
                                        case 166:
                                            response.GascardCount = value;
                                            break;
                                        case 167:
                                            response.VoyagerCount = value;
                                            break;
                                        case 168:
                                            response.WrightExpressCount = value;
                                            break;
                                        case 169:
                                            response.VisaFleetAmount = value;
                                            break;
                                        case 170:
                                            response.MasterCardFleetAmount = value;
                                            break;
                                        case 171:
                                            response.FleetOneAmount = value;
                                            break;
                                        case 172:
                                            response.FleetwideAmount = value;
                                            break;
                                        case 173:
                                            response.FuelmanAmount = value;
                                            break;
                                        case 174:
                                            response.GascardAmount = value;
                                            break;
                                        case 175:
                                            response.VoyagerAmount = value;
                                            break;
                                        case 176:
                                            response.WrightExpressAmount = value;
                                            break;
                                        case 177:
                                            response.InvNum = value;
                                            break;
                                        case 178:
                                            response.TransactionIdentifier = value;
                                            break;
                                        case 179:
                                            response.TORResponseInfo.RecordType = value;
                                            break;
                                        case 180:
                                            response.TORResponseInfo.ReversalTimeStamp = value;
                                            break;
                                        case 181:
                                            response.TORResponseInfo.HostResponseCode = value;
                                            break;
                                        case 182:
                                            response.TORResponseInfo.HostResponseMessage = value;
                                            break;
                                        case 183:
                                            response.TORResponseInfo.HostReferenceNumber = value;
                                            break;
                                        case 184:
                                            response.TORResponseInfo.GatewayTransactionID = value;
                                            break;
                                        case 185:
                                            response.TORResponseInfo.OrigAmount = value;
                                            break;
                                        case 186:
                                            response.TORResponseInfo.MaskedPAN = value;
                                            break;
                                        case 187:
                                            response.TORResponseInfo.BatchNo = value;
                                            break;
                                        case 188:
                                            response.TORResponseInfo.ReversalAuthCode = value;
                                            break;
                                        case 189:
                                            response.TORResponseInfo.OrigTransType = value;
                                            break;
                                        case 190:
                                            response.TORResponseInfo.OrigTransDateTime = value;
                                            break;
                                        case 191:
                                            response.TORResponseInfo.OrigTransAuthCode = value;
                                            break;
                                        case 192:
                                            response.TransactionRemainingAmount = value;
                                            break;
                                        case 193:
                                            response.GiftCardType = value;
                                            break;
                                        case 194:
                                            response.DebitAccountType = value;
                                            break;
                                        case 195:
                                            response.AVSInformation.AVSApprovalCode = value;
                                            break;
                                        case 196:
                                            response.AVSInformation.AVSMessage = value;
                                            break;
                                        case 197:
                                            response.AVSInformation.ZipCode = value;
                                            break;
                                        case 198:
                                            response.AVSInformation.Address = value;
                                            break;
                                        case 199:
                                            response.AVSInformation.Address2 = value;
                                            break;
                                        case 200:
                                            response.MOTOECommerce.MOTOECommerceMode = value;
                                            break;
                                        case 201:
                                            response.MOTOECommerce.TransactionType = value;
                                            break;
                                        case 202:
                                            response.MOTOECommerce.SecureType = value;
                                            break;
                                        case 203:
                                            response.MOTOECommerce.OrderNumber = value;
                                            break;
                                        case 204:
                                            response.MOTOECommerce.Installments = value;
                                            break;
                                        case 205:
                                            response.MOTOECommerce.CurrentInstallment = value;
                                            break;
                                        case 206:
                                            response.TransactionIntegrityClass = value;
                                            break;
                                        case 207:
                                            response.GatewayTransactionID = value;
                                            break;
                                        case 208:
                                            response.HostDetailedMessage = value;
                                            break;
                                        case 209:
                                            response.RetrievalReferenceNumber = value;
                                            break;
                                        case 210:
                                            response.PaymentService2000 = value;
                                            break;
                                        case 211:
                                            response.AuthorizationResponse = value;
                                            break;
                                        case 212:
                                            response.IssuerResponseCode = value;
                                            break;
                                        case 213:
                                            response.ECRTransID = value;
                                            break;
                                        case 214:
                                            response.ApprovedTipAmount = value;
                                            break;
                                        case 215:
                                            response.ApprovedCashBackAmount = value;
                                            break;
                                        case 216:
                                            response.ApprovedMerchantFee = value;
                                            break;
                                        case 217:
                                            response.ApprovedTaxAmount = value;
                                            break;
                                        case 218:
                                            response.PaymentAccountReferenceID = value;
                                            break;
                                        case 219:
                                            response.InteracCount = value;
                                            break;
                                        case 220:
                                            response.CUPCount = value;
                                            break;
                                        case 221:
                                            response.MaestroCount = value;
                                            break;
                                        case 222:
                                            response.SinclairCount = value;
                                            break;
                                        case 223:
                                            response.InteracAmount = value;
                                            break;
                                        case 224:
                                            response.CUPAmount = value;
                                            break;
                                        case 225:
                                            response.MaestroAmount = value;
                                            break;
                                        case 226:
                                            response.SinclairAmount = value;
                                            break;
                                        case 227:
                                            response.HostTimeStamp = value;
                                            break;
                                        case 228:
                                            response.HostAccount = value;
                                            break;
                                        case 229:
                                            response.HostCardType = value;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                            }
                    }
                } else {
                    // Target 1 rows with a non-empty value become ExtData elements, except kind 6,
                    // already emitted as Line elements, and kind 7, which goes to TransTotal
                    // below.
                    if (value.length() > 0 && spec[5] > 0 && spec[3] != 6 && spec[3] != 7) {
                        int nameIndex = spec[0];
                        // The element is named from the row's id; an id past the end of
                        // resultFieldNames produces the name "".
                        Node element = document.createElement(nameIndex >= resultFieldNames.length ? "" : resultFieldNames[nameIndex].trim());
                        element.appendChild(document.createTextNode(value));
                        extDataRoot.appendChild(element);
                    } else if (value.length() > 0 && spec[5] > 0 && spec[3] == 7) {
                        int nameIndex = spec[0];
                        String name;
                        if (nameIndex >= resultFieldNames.length) {
                            name = "";
                        } else {
                            name = resultFieldNames[nameIndex].trim();
                        }

                        Node element = totalDocument.createElement(name);
                        element.appendChild(totalDocument.createTextNode(value));
                        totalRoot.appendChild(element);
                        // Tenders are tested in the order Credit, Debit, EBT, Gift, Loyalty, Cash,
                        // Check, and the first matching substring wins. "GiftCashoutAmount" is
                        // therefore summed as gift, not cash.
                        if (name.contains("Credit")) {
                            // Every Credit count adds, including auth and post-auth counts. A
                            // value that fails to parse, including one beyond int range, leaves
                            // parsed at 0 and adds nothing.
                            if (name.contains("Count")) {
                                int parsed = 0;
                                try {
                                    parsed = Integer.parseInt(value);
                                    creditCount += parsed;
                                } catch (NumberFormatException e) {
                                    creditCount += parsed;
                                } catch (Exception e) {
                                    Log.exceptionLog(e);
                                }
                            } else if (name.contains("Amount")) {
                                // Return amounts reduce the tender amount. Example:
                                // CreditSaleAmount 1500 and CreditReturnAmount 300 give a
                                // CreditAmount of 1200.
                                if (name.contains("Return")) {
                                    int parsed = 0;
                                    try {
                                        parsed = Integer.parseInt(value);
                                        creditAmount -= parsed;
                                    } catch (NumberFormatException e) {
                                        creditAmount -= parsed;
                                    } catch (Exception e) {
                                        Log.exceptionLog(e);
                                    }
                                } else if (!name.contains("CreditAuthAmount")) {
                                    int parsed = 0;
                                    try {
                                        parsed = Integer.parseInt(value);
                                        creditAmount += parsed;
                                    } catch (NumberFormatException e) {
                                        creditAmount += parsed;
                                    } catch (Exception e) {
                                        Log.exceptionLog(e);
                                    }
                                }
                            }

                            // Marks that credit totals were seen, so the sums replace
                            // response.CreditCount and response.CreditAmount after the loop, even
                            // when every sum is 0.
                            creditFound = 0;
                        } else if (name.contains("Debit")) {
                            // Debit counts all add, auth and post-auth ones included.
                            if (name.contains("Count")) {
                                int parsed = 0;
                                try {
                                    parsed = Integer.parseInt(value);
                                    debitCount += parsed;
                                } catch (NumberFormatException e) {
                                    debitCount += parsed;
                                } catch (Exception e) {
                                    Log.exceptionLog(e);
                                }
                            } else if (name.contains("Amount")) {
                                // Apart from returns, every Debit amount adds, and DebitAuthAmount
                                // is not excluded as the credit auth amount is.
                                if (name.contains("Return")) {
                                    int parsed = 0;
                                    try {
                                        parsed = Integer.parseInt(value);
                                        debitAmount -= parsed;
                                    } catch (NumberFormatException e) {
                                        debitAmount -= parsed;
                                    } catch (Exception e) {
                                        Log.exceptionLog(e);
                                    }
                                } else {
                                    int parsed = 0;
                                    try {
                                        parsed = Integer.parseInt(value);
                                        debitAmount += parsed;
                                    } catch (NumberFormatException e) {
                                        debitAmount += parsed;
                                    } catch (Exception e) {
                                        Log.exceptionLog(e);
                                    }
                                }
                            }

                            debitFound = 0;
                        } else if (name.contains("EBT")) {
                            // EBT follows the debit rules: every count adds, returns subtract and
                            // all other amounts add.
                            if (name.contains("Count")) {
                                int parsed = 0;
                                try {
                                    parsed = Integer.parseInt(value);
                                    ebtCount += parsed;
                                } catch (NumberFormatException e) {
                                    ebtCount += parsed;
                                } catch (Exception e) {
                                    Log.exceptionLog(e);
                                }
                            } else if (name.contains("Amount")) {
                                if (name.contains("Return")) {
                                    int parsed = 0;
                                    try {
                                        parsed = Integer.parseInt(value);
                                        ebtAmount -= parsed;
                                    } catch (NumberFormatException e) {
                                        ebtAmount -= parsed;
                                    } catch (Exception e) {
                                        Log.exceptionLog(e);
                                    }
                                } else {
                                    int parsed = 0;
                                    try {
                                        parsed = Integer.parseInt(value);
                                        ebtAmount += parsed;
                                    } catch (NumberFormatException e) {
                                        ebtAmount += parsed;
                                    } catch (Exception e) {
                                        Log.exceptionLog(e);
                                    }
                                }
                            }

                            ebtFound = 0;
                        } else if (name.contains("Gift")) {
                            // Gift counts all add, regardless of transaction kind.
                            if (name.contains("Count")) {
                                int parsed = 0;
                                try {
                                    parsed = Integer.parseInt(value);
                                    giftCount += parsed;
                                } catch (NumberFormatException e) {
                                    giftCount += parsed;
                                } catch (Exception e) {
                                    Log.exceptionLog(e);
                                }
                            } else if (name.contains("Amount")) {
                                // Return, reload, activate and issue amounts subtract and all
                                // others add. contains is case-sensitive, so
                                // "GiftDeactivateAmount" holds "activate" in lower case and is
                                // added, not subtracted.
                                if (!name.contains("Return") && !name.contains("Reload") && !name.contains("Activate")
                                        && !name.contains("Issue")) {
                                    // Only the exact name GiftAuthAmount is skipped, so
                                    // GiftPostAuthAmount still adds.
                                    if (!name.equals("GiftAuthAmount")) {
                                        int parsed = 0;
                                        try {
                                            parsed = Integer.parseInt(value);
                                            giftAmount += parsed;
                                        } catch (NumberFormatException e) {
                                            giftAmount += parsed;
                                        } catch (Exception e) {
                                            Log.exceptionLog(e);
                                        }
                                    }
                                } else {
                                    int parsed = 0;
                                    try {
                                        parsed = Integer.parseInt(value);
                                        giftAmount -= parsed;
                                    } catch (NumberFormatException e) {
                                        giftAmount -= parsed;
                                    } catch (Exception e) {
                                        Log.exceptionLog(e);
                                    }
                                }
                            }

                            giftFound = 0;
                        } else if (name.contains("Loyalty")) {
                            // Loyalty counts all add.
                            if (name.contains("Count")) {
                                int parsed = 0;
                                try {
                                    parsed = Integer.parseInt(value);
                                    loyaltyCount += parsed;
                                } catch (NumberFormatException e) {
                                    loyaltyCount += parsed;
                                } catch (Exception e) {
                                    Log.exceptionLog(e);
                                }
                            } else if (name.contains("Amount")) {
                                // Same subtracting set as gift, and "LoyaltyDeactivateAmount" is
                                // likewise added because of the lower-case "activate".
                                if (!name.contains("Return") && !name.contains("Reload") && !name.contains("Activate")
                                        && !name.contains("Issue")) {
                                    // Unlike gift, any loyalty amount whose name contains "Auth"
                                    // is skipped.
                                    if (!name.contains("Auth")) {
                                        int parsed = 0;
                                        try {
                                            parsed = Integer.parseInt(value);
                                            loyaltyAmount += parsed;
                                        } catch (NumberFormatException e) {
                                            loyaltyAmount += parsed;
                                        } catch (Exception e) {
                                            Log.exceptionLog(e);
                                        }
                                    }
                                } else {
                                    int parsed = 0;
                                    try {
                                        parsed = Integer.parseInt(value);
                                        loyaltyAmount -= parsed;
                                    } catch (NumberFormatException e) {
                                        loyaltyAmount -= parsed;
                                    } catch (Exception e) {
                                        Log.exceptionLog(e);
                                    }
                                }
                            }

                            loyaltyFound = 0;
                        } else if (name.contains("Cash")) {
                            // Cash counts all add; only names that reached this branch, not gift
                            // cashout, are summed here.
                            if (name.contains("Count")) {
                                int parsed = 0;
                                try {
                                    parsed = Integer.parseInt(value);
                                    cashCount += parsed;
                                } catch (NumberFormatException e) {
                                    cashCount += parsed;
                                } catch (Exception e) {
                                    Log.exceptionLog(e);
                                }
                            } else if (name.contains("Amount")) {
                                // Cash return amounts subtract; sale and void amounts add.
                                if (name.contains("Return")) {
                                    int parsed = 0;
                                    try {
                                        parsed = Integer.parseInt(value);
                                        cashAmount -= parsed;
                                    } catch (NumberFormatException e) {
                                        cashAmount -= parsed;
                                    } catch (Exception e) {
                                        Log.exceptionLog(e);
                                    }
                                } else {
                                    int parsed = 0;
                                    try {
                                        parsed = Integer.parseInt(value);
                                        cashAmount += parsed;
                                    } catch (NumberFormatException e) {
                                        cashAmount += parsed;
                                    } catch (Exception e) {
                                        Log.exceptionLog(e);
                                    }
                                }
                            }

                            cashFound = 0;
                        } else if (name.contains("Check")) {
                            // Check counts all add.
                            if (name.contains("Count")) {
                                int parsed = 0;
                                try {
                                    parsed = Integer.parseInt(value);
                                    checkCount += parsed;
                                } catch (NumberFormatException e) {
                                    checkCount += parsed;
                                } catch (Exception e) {
                                    Log.exceptionLog(e);
                                }
                            } else if (name.contains("Amount")) {
                                // Check return amounts subtract, and every other check amount
                                // adds.
                                if (name.contains("Return")) {
                                    int parsed = 0;
                                    try {
                                        parsed = Integer.parseInt(value);
                                        checkAmount -= parsed;
                                    } catch (NumberFormatException e) {
                                        checkAmount -= parsed;
                                    } catch (Exception e) {
                                        Log.exceptionLog(e);
                                    }
                                } else {
                                    int parsed = 0;
                                    try {
                                        parsed = Integer.parseInt(value);
                                        checkAmount += parsed;
                                    } catch (NumberFormatException e) {
                                        checkAmount += parsed;
                                    } catch (Exception e) {
                                        Log.exceptionLog(e);
                                    }
                                }
                            }

                            checkFound = 0;
                        }
                    }
                }
            }
        }

        // Group 17 holds "KEY=value" extra data entries.
        String[] extraParts = parts[17];
        for (i = 0; i < extraParts.length; ++i) {
            String entry = extraParts[i];
            // Only the first "=" separates, so "MM_NAME=a=b" gives key "MM_NAME" and data "a=b".
            // Entries without "=" are skipped entirely.
            int separator = entry.indexOf("=");
            if (separator != -1) {
                String key = entry.substring(0, separator);
                String data = entry.substring(separator + 1);
                // The entry is offered to each nested response object in turn, and the && chain
                // stops at the first call that returns true. FleetCard is tried last, and its
                // result is not checked.
                if (!ExtDataUtil.setAnnotatedField(key, data, response.Restaurant)
                        && !ExtDataUtil.setAnnotatedField(key, data, response.MultiMerchant)
                        && !ExtDataUtil.setAnnotatedField(key, data, response.CardInfo)
                        && !ExtDataUtil.setAnnotatedField(key, data, response.ReportTransInfo)
                        && !ExtDataUtil.setAnnotatedField(key, data, response.ReportEmvTag)) {
                    ExtDataUtil.setAnnotatedField(key, data, response.FleetCard);
                }

                Node element;
                // Whether or not a nested object took the entry, it is also handled by the
                // branches below, so a key can both set a field and appear in ExtData.
                if (tagNameMap.containsKey(key)) {
                    // TIC sets TransactionIntegrityClass directly and adds no ExtData element.
                    if ("TIC".equals(key)) {
                        response.TransactionIntegrityClass = data;
                    } else if ("ADDLRSPDATA".equals(key)) {
                        if (data.contains("\u001e")) {
                            String[] items = data.split("\u001e");

                            for (int n = 0; n < items.length; ++n) {
                                switch (n) {
                                    case 0:
                                        response.AddlRspData.ACI = items[n];
                                        break;
                                    case 1:
                                        response.AddlRspData.TransID = items[n];
                                        break;
                                    case 2:
                                        response.AddlRspData.CardLevelResult = items[n];
                                        break;
                                    case 3:
                                        response.AddlRspData.SourceReasonCode = items[n];
                                        break;
                                    case 4:
                                        response.AddlRspData.BankNetData = items[n];
                                        break;
                                    case 5:
                                        response.AddlRspData.POSEntryModeChg = items[n];
                                        break;
                                    case 6:
                                        response.AddlRspData.TranEditErrCode = items[n];
                                        break;
                                    case 7:
                                        response.AddlRspData.DiscProcCode = items[n];
                                        break;
                                    case 8:
                                        response.AddlRspData.DiscPOSEntry = items[n];
                                        break;
                                    case 9:
                                        response.AddlRspData.DiscRespCode = items[n];
                                        break;
                                    case 10:
                                        response.AddlRspData.POSData = items[n];
                                        break;
                                    case 11:
                                        response.AddlRspData.DiscTransQualifier = items[n];
                                        break;
                                    case 12:
                                        response.AddlRspData.DiscNRID = items[n];
                                        break;
                                    case 13:
                                        response.AddlRspData.TrnmsnDateTime = items[n];
                                        break;
                                    case 14:
                                        response.AddlRspData.OrigSTAN = items[n];
                                        break;
                                    case 15:
                                        response.AddlRspData.CVVErrorCode = items[n];
                                        break;
                                    case 16:
                                        response.AddlRspData.XCodeResp = items[n];
                                        break;
                                    case 17:
                                        response.AddlRspData.AthNtwkID = items[n];
                                        break;
                                    case 18:
                                        response.AddlRspData.TermEntryCapablt = items[n];
                                        break;
                                    case 19:
                                        response.AddlRspData.POSEntryMode = items[n];
                                        break;
                                    case 20:
                                        response.AddlRspData.ServCode = items[n];
                                        break;
                                    case 21:
                                        response.AddlRspData.SpendQInd = items[n];
                                        break;
                                    case 22:
                                        response.AddlRspData.WltID = items[n];
                                        break;
                                    case 23:
                                        response.AddlRspData.LocalDateTime = items[n];
                                        break;
                                    case 24:
                                        response.AddlRspData.EMVTags = items[n];
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            response.AddlRspData.ACI = data;
                        }
                    } else {
                        // Mapped keys are renamed before becoming elements, so ValCode, Token and
                        // the other mapped names appear in ExtData instead of the raw keys.
                        key = (String) tagNameMap.get(key);
                        element = document.createElement(key);
                        element.appendChild(document.createTextNode(data));
                        extDataRoot.appendChild(element);
                    }
                } else {
                    // An unmapped key is used verbatim as the element name, so "FOO=1" becomes
                    // <FOO>1</FOO>. Repeated keys produce repeated elements.
                    element = document.createElement(key);
                    element.appendChild(document.createTextNode(data));
                    extDataRoot.appendChild(element);
                }
            }
        }

        // Sums replace whatever rows 101 to 114 wrote, but only for tenders that had at least one
        // totals field. A tender with none keeps the slot 22/23 values.
        if (creditFound != -1) {
            response.CreditCount = Integer.toString(creditCount);
            response.CreditAmount = Integer.toString(creditAmount);
        }

        if (debitFound != -1) {
            response.DebitCount = Integer.toString(debitCount);
            response.DebitAmount = Integer.toString(debitAmount);
        }

        if (ebtFound != -1) {
            response.EBTCount = Integer.toString(ebtCount);
            response.EBTAmount = Integer.toString(ebtAmount);
        }

        if (giftFound != -1) {
            response.GiftCount = Integer.toString(giftCount);
            response.GiftAmount = Integer.toString(giftAmount);
        }

        if (loyaltyFound != -1) {
            response.LoyaltyCount = Integer.toString(loyaltyCount);
            response.LoyaltyAmount = Integer.toString(loyaltyAmount);
        }

        if (cashFound != -1) {
            response.CashCount = Integer.toString(cashCount);
            response.CashAmount = Integer.toString(cashAmount);
        }

        if (checkFound != -1) {
            response.CHECKCount = Integer.toString(checkCount);
            response.CHECKAmount = Integer.toString(checkAmount);
        }

        // ExtData is serialized to a string through an identity Transformer.
        TransformerFactory factory = TransformerFactory.newInstance();
        String extData;
        try {
            // Secure processing is switched on before the transformer is created. A factory
            // rejecting the feature raises TransformerConfigurationException, which ends in an
            // empty ExtData.
            factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            Transformer transformer = factory.newTransformer();
            DOMSource source = new DOMSource(document);
            // With no indentation and no XML declaration, the output starts with the root
            // element's opening tag, which the stripping below relies on.
            transformer.setOutputProperty("indent", "no");
            transformer.setOutputProperty("omit-xml-declaration", "yes");
            ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
            // PrintWriter over an OutputStream encodes with the platform default charset, so the
            // bytes are decoded here with that same charset.
            PrintWriter writer = new PrintWriter(stream);
            transformer.transform(source, new StreamResult(writer));
            extData = stream.toString(Charset.defaultCharset().name());
        } catch (TransformerConfigurationException e) {
            Log.exceptionLog(e);
            extData = "";
        } catch (IllegalArgumentException e) {
            Log.exceptionLog(e);
            extData = "";
        } catch (TransformerException e) {
            Log.exceptionLog(e);
            extData = "";
        } catch (UnsupportedEncodingException e) {
            Log.exceptionLog(e);
            extData = "";
        }

        // Strip the surrounding <ExtData> and </ExtData> tags.
        if (extData.length() < 19) {
            // 19 is the combined length of "<ExtData>" (9) and "</ExtData>" (10), so anything
            // shorter cannot hold both tags and gives "".
            response.ExtData = "";
        } else {
            // The 10 and 9 match the lengths of the closing and opening ExtData tags that surround
            // the content.
            response.ExtData = Strings.strip(extData, 10, 9);
        }

        // TransTotal is serialized with the same settings as ExtData, using its own factory.
        TransformerFactory totalFactory = TransformerFactory.newInstance();
        String transTotal;
        try {
            factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            Transformer transformer = totalFactory.newTransformer();
            DOMSource source = new DOMSource(totalDocument);
            transformer.setOutputProperty("indent", "no");
            transformer.setOutputProperty("omit-xml-declaration", "yes");
            ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
            PrintWriter writer = new PrintWriter(stream);
            transformer.transform(source, new StreamResult(writer));
            // toString() with no argument also decodes with the platform default charset, the same
            // one PrintWriter encoded with.
            transTotal = stream.toString();
        } catch (TransformerConfigurationException e) {
            // Failures are logged and give an empty TransTotal.
            Log.exceptionLog(e);
            transTotal = "";
        } catch (IllegalArgumentException e) {
            Log.exceptionLog(e);
            transTotal = "";
        } catch (TransformerException e) {
            Log.exceptionLog(e);
            transTotal = "";
        }

        // Strip the surrounding <TransTotal> and </TransTotal> tags.
        if (transTotal.length() < 25) {
            // 25 is the combined length of "<TransTotal>" (12) and "</TransTotal>" (13); shorter
            // output gives "".
            response.TransTotal = "";
        } else {
            // The 13 and 12 are the lengths of the closing and opening TransTotal tags around the
            // totals elements.
            response.TransTotal = Strings.strip(transTotal, 13, 12);
        }
        // 0 is returned only after every row, the extra data, the tender sums and both documents
        // have been applied to response.
        return 0;
    }
}
