/*
 * Checks CommandQueue ordering: an entry waits while an earlier entry with the same link type and
 * port is still queued, but a different port or type goes straight through. Entries are reached
 * through static calls and outlive a test unless removed. That is why each test removes all its
 * entries in finally and uses ports of its own.
 */
package com.pax.renvanix.comm.queue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pax.renvanix.CommSetting;

import org.junit.Test;

/** D5: commands on one link run one after another; other links don't wait. */
public class CommandQueueTest {
    private static CommandQueue.QueueEntry entry(String type, String port, int sequence) {
        CommSetting setting = new CommSetting();
        setting.setType(type);
        setting.setDestIP("127.0.0.1");
        setting.setDestPort(port);
        return new CommandQueue.QueueEntry(setting, sequence);
    }

    @Test(timeout = 20000)
    public void sameLinkWaitsForTheEarlierCommand() throws Exception {
        TypedConnectionMatcher matcher = new TypedConnectionMatcher();
        CommandQueue.QueueEntry first = entry("TCP", "10009", 1);
        CommandQueue.QueueEntry second = entry("TCP", "10009", 2);
        CommandQueue.QueueEntry otherPort = entry("TCP", "10010", 3);
        CommandQueue.QueueEntry otherType = entry("HTTP", "10009", 4);
        CommandQueue.enqueue(matcher, first, 60000);
        // It has the same type and port as first, so this enqueue blocks until first is removed;
        // running it on its own thread lets the test go on.
        Thread waiting = new Thread(() -> CommandQueue.enqueue(matcher, second, 60000));
        waiting.start();
        try {
            long start = System.currentTimeMillis();
            CommandQueue.enqueue(matcher, otherPort, 60000);
            CommandQueue.enqueue(matcher, otherType, 60000);
            // Neither enqueue waited, since one differs by port and the other by type.
            assertTrue(System.currentTimeMillis() - start < 1000);
            waiting.join(200);
            // Still blocked after 200 ms, because first is still queued.
            assertTrue(waiting.isAlive());
            CommandQueue.remove(first);
            waiting.join(2000);
            assertFalse(waiting.isAlive());
        } finally {
            CommandQueue.remove(first);
            CommandQueue.remove(second);
            CommandQueue.remove(otherPort);
            CommandQueue.remove(otherType);
        }
    }

    /** An earlier command that is never removed holds the next one up for its timeout only. */
    @Test(timeout = 20000)
    public void waitEndsAtTheTimeout() {
        TypedConnectionMatcher matcher = new TypedConnectionMatcher();
        CommandQueue.QueueEntry stuck = entry("TCP", "10011", 5);
        CommandQueue.QueueEntry next = entry("TCP", "10011", 6);
        try {
            CommandQueue.enqueue(matcher, stuck, 60000);
            long start = System.currentTimeMillis();
            // 300 ms is the wait limit for next, so stuck holds it only that long, well under the
            // 5-second bound.
            CommandQueue.enqueue(matcher, next, 300);
            assertTrue(System.currentTimeMillis() - start < 5000);
        } finally {
            CommandQueue.remove(stuck);
            CommandQueue.remove(next);
        }
    }
}
