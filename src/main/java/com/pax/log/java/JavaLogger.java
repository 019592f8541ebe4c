/*
 * Adapts the BaseLogger calls to java.util.logging. Each message becomes "tag: msg" and is logged
 * at a LogLevel value through a logger that gets a ConsoleHandler using LogFormatter. initLogger
 * sets up that logger and must run before any logging method, which both constructors ensure.
 */
package com.pax.log.java;

import com.pax.log.BaseLogger;
import com.pax.log.LogUtils;

import logformat.LogFormatter;
import loglevel.LogLevel;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class JavaLogger extends BaseLogger {

    public volatile Logger logger;
    public volatile ConsoleHandler consoleHandler = null;

    public JavaLogger() {
        // 无参use匿名对象
        initLogger(null);
    }

    public JavaLogger(String name) {
        initLogger(name);
    }

    /**
     * A null msg becomes empty text while a null tag is appended as the word null, so
     * formatMessage(null, null) gives "null: ".
     */
    public static String formatMessage(String tag, String msg) {
        return new StringBuilder().append(tag).append(": ").append(msg != null ? msg : "").toString();
    }

    // 有可能被其他多线程使用到,使用synchronized修饰避免异常
    public final synchronized void initLogger(String name) {
        // An empty name gets a fresh anonymous logger; a non-empty name returns the logger shared
        // under that name.
        this.logger = LogUtils.isEmpty(name) ? Logger.getAnonymousLogger() : Logger.getLogger(name);

        // remove the previous handler
        if(this.consoleHandler != null) {
            this.logger.removeHandler(consoleHandler);
            this.consoleHandler.close();
        }

        this.consoleHandler = new ConsoleHandler();
        // The handler accepts every level, leaving filtering to the logger level set below.
        this.consoleHandler.setLevel(Level.ALL);
        this.consoleHandler.setFormatter(new LogFormatter(1));
        this.logger.addHandler(this.consoleHandler);

        // 不使用系统默认输出
        this.logger.setUseParentHandlers(false);

        // OFF and ALL please set to level.set
        this.logger.setLevel(Level.FINEST);
    }

    @Override
    public final void v(String tag, String msg) {
        logger.log(LogLevel.VERBOSE, formatMessage(tag, msg));
    }

    @Override
    public final void d(String tag, String msg) {
        logger.log(LogLevel.DEBUG, formatMessage(tag, msg));
    }

    @Override
    public final void i(String tag, String msg) {
        logger.log(LogLevel.INFO, formatMessage(tag, msg));
    }

    @Override
    public final void w(String tag, String msg) {
        logger.log(LogLevel.WARN, formatMessage(tag, msg));
    }

    @Override
    public final void e(String tag, String msg) {
        logger.log(LogLevel.ERROR, formatMessage(tag, msg));
    }

    @Override
    public final void e(String tag, String msg, Throwable t) {
        logger.log(LogLevel.ERROR, formatMessage(tag, msg), t);
    }
}
