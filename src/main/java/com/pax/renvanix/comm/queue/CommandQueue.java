package com.pax.renvanix.comm.queue;

import com.pax.renvanix.CommSetting;
import com.pax.poslink.util.LogStaticWrapper;

import java.util.Iterator;
import java.util.LinkedList;

public class CommandQueue {
    public static final LinkedList<QueueEntry> pending = new LinkedList<>();
    /**
     * Blocks the caller until no entry added earlier uses the same connection, or for at most
     * timeout ms. The entry stays in pending until remove is called with its sequence number.
     */
    public static void enqueue(final ConnectionMatcher matcher, final QueueEntry entry, int timeout) {
        if(entry == null) {
            return;
        }
        synchronized(CommandQueue.class) {
            synchronized (pending) {
                pending.add(entry);
            }
        }

        if(!isBlocked(matcher, entry)) {
            return;
        }

        LogStaticWrapper.getLog().v("Waiting for completion of last command: queueing=" + pending.size());
        // Polls every 10 ms until an earlier entry on the same connection is removed, the timeout
        // passes or the thread is interrupted.
        final long deadline = System.currentTimeMillis() + timeout;
        while(isBlocked(matcher,entry) && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(10);
            } catch(final InterruptedException ie) {
                LogStaticWrapper.getLog().exceptionLog(ie);
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Returns true while an entry queued earlier uses the same connection. Synchronized as add and
     * remove are, so it never reads the list while another thread changes it.
     */
    public static synchronized boolean isBlocked(final ConnectionMatcher  matcher, final QueueEntry entry) {
        // Pending keeps arrival order, so only earlier entries can block this one. Index 0 means
        // first in line, and -1 means not queued; neither blocks. indexOf falls back to identity
        // because QueueEntry does not override equals.
        final int index = pending.indexOf(entry);
        if(index > 0) {
            for(int i = 0; i < index; i++) {
                if(matcher.isSameConnection(pending.get(i), entry)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static synchronized void remove(QueueEntry entry) {
        if(entry == null) {
            return;
        }
        synchronized(pending) {
            final Iterator<QueueEntry> it  = pending.iterator();
            while(it.hasNext()) {
                final QueueEntry current = it.next();
                final int        seq  = current.getSequence();
               // Entries are matched by sequence number, not by identity. Only the first entry
               // with that number is removed.
               if(seq == entry.getSequence()) {
                   it.remove();
                   return;
               }
            }
        }
    }

    public static class QueueEntry {
        public final CommSetting setting;

        public QueueEntry(final CommSetting setting, int sequenceNum) {
            this.setting = setting;
            this.sequence = sequenceNum;
        }

        public final int sequence;

        public CommSetting getSetting() {
            return this.setting;
        }

        public int getSequence() {
            return this.sequence;
        }
    }
}
