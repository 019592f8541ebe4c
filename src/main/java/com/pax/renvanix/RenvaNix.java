package com.pax.renvanix;

import com.pax.poslink.PaymentPacker;

import java.util.ArrayList;

/**
 * The payment API: set PaymentRequest (or BatchRequest), call ProcessTrans, then read
 * PaymentResponse (or BatchResponse). The request is used once: ProcessTrans clears it. A result
 * with Code OK means the terminal answered; whether it approved is in the response's ResultCode
 * ("000000").
 */
public class RenvaNix extends AbstractRenvaNix {
    static final String FS = "\u001c";
    static final String US = "\u001f";

    public PaymentRequest PaymentRequest;
    public PaymentResponse PaymentResponse;
    public BatchRequest BatchRequest;
    public BatchResponse BatchResponse;

    @Override
    public ProcessTransResult ProcessTrans() {
        ArrayList<String> frames = new ArrayList<>();
        ProcessTransResult result = new ProcessTransResult();
        if (PaymentRequest != null) {
            PaymentRequest request = PaymentRequest;
            PaymentRequest = null;
            PaymentResponse = new PaymentResponse();
            if (PaymentPacker.packPayment(request, frames) < 0) {
                result.Msg = "PACK ERROR";
                return result;
            }
            result = exchange(frames);
            if (result.Code == ProcessTransResult.ProcessTransResultCode.OK
                    && unpackPayment(reply.split(FS), PaymentResponse, request.TenderType) < 0) {
                result.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
                result.Msg = "UNPACK ERROR";
            }
        } else if (BatchRequest != null) {
            BatchRequest request = BatchRequest;
            BatchRequest = null;
            BatchResponse = new BatchResponse();
            if (request.TransType < 0) {
                result.Msg = "PACK ERROR";
                return result;
            }
            String trace = request.RefNum.isEmpty() ? request.ECRRefNum : request.ECRRefNum + US + request.RefNum;
            frames.add(frame(String.format("B%02d", request.TransType) + FS + "1.64" + FS + trace));
            result = exchange(frames);
            if (result.Code == ProcessTransResult.ProcessTransResultCode.OK) {
                unpackBatch(reply.split(FS), BatchResponse);
            }
        } else {
            result.Msg = "NO REQUEST";
        }
        return result;
    }

    /** STX, the body, ETX and the LRC of body and ETX. */
    public static String frame(String body) {
        String message = body + "\u0003";
        return "\u0002" + message + RenvaNixCommon.lrc(message);
    }

    /** A payment reply ("T01" ... "T19") through the ExtDataUnpacker row of its command. */
    static int unpackPayment(String[] fields, PaymentResponse response, int tenderType) {
        int command;
        try {
            command = fields[0].startsWith("T") ? Integer.parseInt(fields[0].substring(1)) : -1;
        } catch (NumberFormatException e) {
            command = -1;
        }
        if (command < 0 || command >= ExtDataUnpacker.fieldIndexMap.length) {
            return -1;
        }
        return new ExtDataUnpacker().unpackPayment(command, fields, response, tenderType);
    }

    /**
     * B01: result code and text, batch number, count, total, time, then the counts and the totals
     * per tender ("="-separated: credit, debit, EBT, gift, loyalty, cash, check).
     */
    static void unpackBatch(String[] fields, BatchResponse response) {
        response.ResultCode = at(fields, 2);
        response.ResultTxt = at(fields, 3);
        response.BatchNum = at(fields, 4);
        response.TotalCount = at(fields, 5);
        response.TotalAmount = at(fields, 6);
        response.Timestamp = at(fields, 7);
        String[] counts = at(fields, 8).split("=");
        String[] amounts = at(fields, 9).split("=");
        response.CreditCount = at(counts, 0);
        response.CreditAmount = at(amounts, 0);
        response.DebitCount = at(counts, 1);
        response.DebitAmount = at(amounts, 1);
        response.EBTCount = at(counts, 2);
        response.EBTAmount = at(amounts, 2);
        response.GiftCount = at(counts, 3);
        response.GiftAmount = at(amounts, 3);
        response.LoyaltyCount = at(counts, 4);
        response.LoyaltyAmount = at(amounts, 4);
        response.CashCount = at(counts, 5);
        response.CashAmount = at(amounts, 5);
        response.CHECKCount = at(counts, 6);
        response.CHECKAmount = at(amounts, 6);
    }

    private static String at(String[] values, int index) {
        return index < values.length ? values[index] : "";
    }
}
