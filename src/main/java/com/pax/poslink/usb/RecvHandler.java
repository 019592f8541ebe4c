package com.pax.poslink.usb;

import usbsupport.PosReceiver;

/**
 * Receives the POS terminal's reply to a request: a frame STX ... ETX LRC, or a lone NAK or EOT.
 * The ACK that acknowledges the request is passed over.
 */
public class RecvHandler {

    private static final char STX = 0x02;
    private static final char ETX = 0x03;
    private static final char EOT = 0x04;
    private static final char NAK = 0x15;

    /**
     * Appends the reply to response.
     * @return its length; -1 on a link error; -2 when timeout ms pass first.
     */
    public static int doRecv(StringBuffer response, int timeout, PosReceiver receiver) {
        long end = System.currentTimeMillis() + timeout;
        StringBuilder reply = new StringBuilder();
        byte[] one = new byte[1];
        long left;
        while ((left = end - System.currentTimeMillis()) > 0) {
            int read = receiver.read(one, 1, (int) left);
            if (read < 0) {
                return -1;
            }
            if (read == 0) {
                continue;
            }
            char c = (char) (one[0] & 0xFF);
            if (reply.length() == 0 && c != STX) {
                if (c == NAK || c == EOT) {
                    response.append(c);
                    return 1;
                }
                continue;
            }
            reply.append(c);
            // complete once the char after ETX, the LRC, is in
            if (reply.length() > 2 && reply.charAt(reply.length() - 2) == ETX) {
                response.append(reply);
                return reply.length();
            }
        }
        return -2;
    }
}
