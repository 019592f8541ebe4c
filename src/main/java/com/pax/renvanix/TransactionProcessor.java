package com.pax.renvanix;

import com.pax.renvanix.network.IConnection;

import java.io.IOException;

/**
 * Classic frames over a byte link (TCP, SSL, and the serial cable through ProcessWithCable). Per
 * request: send the frame until the terminal ACKs it (NAK: send again, at most 3 times); read the
 * replies, NAK one whose LRC is wrong and ACK the others; an A35 reply is a status report and
 * the next one follows; the terminal ends the exchange with EOT. A cancel asked for while waiting
 * is sent on the same link.
 */
public class TransactionProcessor extends ProcessBase {
    static final char STX = 0x02;
    static final char ETX = 0x03;
    static final char EOT = 0x04;
    static final char ACK = 0x06;
    static final char NAK = 0x15;
    static final int SEND_TRIES = 3;

    public final IConnection connection;

    public TransactionProcessor(IConnection connection) {
        this.connection = connection;
    }

    @Override
    public ProcessTransResult process() {
        initTran();
        int ret = connection.connect();
        if (ret < 0) {
            transResult.Msg = ret == -3 ? "RENVANIX COMMSETTING ERROR: DEST IP INVALID" : "CONNECT ERROR";
            getLog().e(transResult.Msg);
            return transResult;
        }
        try {
            for (int i = 0; i < requestsList.size(); i++) {
                hasReportedStatus = false;
                response = "";
                setTimerTick(0);
                ret = exchange(requestsList.get(i), i == requestsList.size() - 1);
                if (ret < 0) {
                    if (ret == -2) {
                        transResult.Msg = "SESSION END";
                    } else if (ret == -4) {
                        transResult.Msg = "SOCKET RECV EOT ERROR";
                    } else if (ret == -5) {
                        transResult.Msg = "RENVANIX COMMUNICATION ERROR: SEND DATA ERROR";
                    }
                    getLog().e(transResult.Msg + ret);
                    return transResult;
                }
                if (checkNeedAbort(response)) {
                    break;
                }
                cancelFlag = 0;
            }
        } catch (IOException e) {
            Log.exceptionLog(e);
            transResult.Msg = "RENVANIX COMMUNICATION ERROR: RECV DATA ERROR";
            return transResult;
        } finally {
            connection.close();
        }
        transResult.Code = ProcessTransResult.ProcessTransResultCode.OK;
        transResult.Msg = "SUCC";
        return transResult;
    }

    /** 0, or -1 timeout, -2 link closed, -4 no EOT, -5 request never ACKed. */
    private int exchange(String request, boolean last) throws IOException {
        getLog().v(Log.convert2Hex(request, 0));
        for (int tries = 1; ; tries++) {
            connection.send(request);
            int c = readByte(last);
            if (c == ACK) {
                break;
            }
            if (c < 0) {
                return c;
            }
            if (c != NAK || tries == SEND_TRIES) {
                return -5;
            }
        }
        while (true) {
            StringBuilder frame = new StringBuilder();
            int c;
            do {
                c = readByte(last);
            } while (c >= 0 && c != STX);
            while (c >= 0 && c != ETX) {
                frame.append((char) c);
                c = readByte(last);
            }
            if (c >= 0) {
                frame.append(ETX);
                c = readByte(last);
            }
            if (c < 0) {
                return c;
            }
            getLog().v(Log.convert2Hex(frame + String.valueOf((char) c), 1));
            if (RenvaNixCommon.lrc(frame.substring(1)) != c || frame.length() < 5) {
                connection.send(String.valueOf(NAK));
                continue;
            }
            connection.send(String.valueOf(ACK));
            // STX, the multi-packet flag and FS come before the command; ETX and LRC end it
            String body = frame.substring(3, frame.length() - 1);
            String[] fields = body.split("\u001c");
            if ("A35".equals(fields[0]) && fields.length > 4) {
                reportedStatus = Integer.parseInt(fields[4]);
                hasReportedStatus = true;
                if (reportStatusListener != null) {
                    reportStatusListener.onReportStatus(reportedStatus);
                }
                continue;
            }
            response = body;
            addResponse(frame.toString() + (char) c);
            return readByte(last) == EOT ? 0 : -4;
        }
    }

    /** The next byte, or -1 on timeout, -2 when the link is closed. */
    private int readByte(boolean last) throws IOException {
        byte[] one = new byte[1];
        while (true) {
            if (cancelFlag == 1) {
                StringBuffer cancel = new StringBuffer();
                packCancelCommand(cancel);
                connection.send(cancel.toString());
                cancelFlag = 2;
            }
            if (connection.ready()) {
                int n = connection.receive(one, 0, 1);
                if (n < 0) {
                    return -2;
                }
                if (n == 1) {
                    return one[0] & 0xff;
                }
            } else if (last ? isTimeoutForLastPackage() : isTimeout()) {
                return -1;
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return -1;
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        connection.close();
    }
}
