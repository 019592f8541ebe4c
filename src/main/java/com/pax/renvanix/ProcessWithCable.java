/*
 * Lets TransactionProcessor run its exchange over a UART port by wrapping the port in CableLink,
 * an IConnection whose calls map straight onto the port's open, write, read and close. The one
 * piece of state is a single byte that ready() may read ahead; receive() hands it out before
 * reading the port again, so no byte is lost between the two calls.
 */
package com.pax.renvanix;

import com.pax.poslink.connection.INormalConnection;
import com.pax.poslink.uart.UartConnection;
import com.pax.renvanix.network.IConnection;

import java.io.IOException;

/**
 * TransactionProcessor's exchange over the serial cable.
 */
public class ProcessWithCable extends TransactionProcessor {
    public ProcessWithCable(UartConnection connection) {
        super(new CableLink(connection));
    }

    /** The serial port seen as a byte link; a byte read to answer ready() is kept for receive. */
    static final class CableLink implements IConnection {
        /**
         * Each port read is given this many milliseconds as its timeout, so receive() and ready()
         * come back soon when nothing has arrived.
         */
        private static final int POLL_MS = 20;
        private final INormalConnection port;
        private int kept = -1;

        CableLink(INormalConnection port) {
            this.port = port;
        }

        @Override
        public int connect() {
            return port.open() == 0 ? 0 : -1;
        }

        @Override
        public void send(String data) throws IOException {
            if (port.syncWrite(data, data.length()) < 0) {
                throw new IOException("serial write failed");
            }
        }

        @Override
        public int receive(byte[] buf, int offset, int length) throws IOException {
            // A byte read ahead by ready() comes back alone, even when length asks for more; kept
            // is -1 when no byte is held.
            if (kept >= 0 && length > 0) {
                buf[offset] = (byte) kept;
                kept = -1;
                return 1;
            }
            byte[] read = new byte[length];
            int n = port.syncRead(read, length, POLL_MS);
            if (n < 0) {
                throw new IOException("serial read failed");
            }
            System.arraycopy(read, 0, buf, offset, n);
            return n;
        }

        @Override
        public boolean ready() throws IOException {
            if (kept < 0) {
                byte[] one = new byte[1];
                if (receive(one, 0, 1) == 1) {
                    kept = one[0] & 0xff;
                }
            }
            return kept >= 0;
        }

        @Override
        public void close() {
            port.close();
        }
    }
}
