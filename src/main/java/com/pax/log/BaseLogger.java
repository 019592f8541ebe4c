/*
 * Abstract sink that subclasses fill in: six methods each take a tag and a message, and one also
 * takes a Throwable.
 */
package com.pax.log;

public abstract class BaseLogger {
    public abstract void v(String tag, String msg);

    public abstract void d(String tag, String msg);

    public abstract void i(String tag, String msg);

    public abstract void w(String tag, String msg);

    public abstract void e(String tag, String msg);

    public abstract void e(String tag, String msg, Throwable t);
}
