package com.pax.renvanix;

import com.pax.renvanix.device.ProtocolType;
import com.pax.poslink.util.LogStaticWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One exchange with the terminal: the requests to send in turn, the link's protocol, the timers,
 * the replies received, the status reports and the cancel state. Each link has its own subclass.
 */
public abstract class ProcessBase {
    /** Bytes of a resource file sent in one PJ upload request. */
    public static int PJ_DATA_SIZE = 4096;
    /** The command that asks the terminal to stop the exchange in progress. */
    public static final String CANCEL_COMMAND = "A14";
    public static final String RESULT_OK = "000000";

    public List<String> requestsList = new ArrayList<>();
    public ProtocolType protocolType = ProtocolType.PROTOCOL_TYPE_OLD;
    public ProcessTransResult transResult = new ProcessTransResult();
    /** Milliseconds to wait for each reply, and for the reply to the last request. */
    public int timeOut = 60000;
    public int lastPackageTimeOut = 60000;
    /** The reply to the current request, without its framing. */
    public String response = "";
    /** Every reply received, as it came. */
    public final List<String> responses = new ArrayList<>();
    /** 0: none; 1: cancel asked for; 2: cancel sent to the terminal. */
    public volatile int cancelFlag = 0;
    public boolean hasReportedStatus;
    public int reportedStatus;
    public ReportStatusListener reportStatusListener;

    private LogStaticWrapper.ILog log;
    private long timerStart = System.currentTimeMillis();

    public interface ReportStatusListener {
        void onReportStatus(int status);
    }

    public abstract ProcessTransResult process() throws Exception;

    public abstract void close() throws IOException;

    public void initTran() {
        transResult = new ProcessTransResult();
        response = "";
        cancelFlag = 0;
        hasReportedStatus = false;
        setTimerTick(0);
    }

    public LogStaticWrapper.ILog getLog() {
        return log != null ? log : LogStaticWrapper.getLog();
    }

    public void setLog(LogStaticWrapper.ILog log) {
        this.log = log;
    }

    /** Sets the milliseconds already counted on the reply timer. */
    public void setTimerTick(int tick) {
        timerStart = System.currentTimeMillis() - tick;
    }

    public int getTimerTick() {
        return (int) (System.currentTimeMillis() - timerStart);
    }

    public boolean isTimeout() {
        return timedOut(timeOut);
    }

    public boolean isTimeoutForLastPackage() {
        return timedOut(lastPackageTimeOut);
    }

    private boolean timedOut(int limit) {
        if (getTimerTick() < limit) {
            return false;
        }
        transResult.Code = ProcessTransResult.ProcessTransResultCode.TIMEOUT;
        transResult.Msg = "RENVANIX TIMEOUT: RECV DATA TIMEOUT";
        return true;
    }

    public void addResponse(String reply) {
        responses.add(reply);
    }

    public void clearResponses() {
        responses.clear();
    }

    /**
     * True when the requests left must not be sent: a cancel was asked for, or the reply does not
     * carry the success code (field 2 of a classic reply, every resultCode of a PJ one).
     */
    public boolean checkNeedAbort(String reply) {
        if (cancelFlag != 0 || reply == null) {
            return true;
        }
        if (protocolType == ProtocolType.PROTOCOL_TYPE_PJ) {
            Matcher codes = Pattern.compile("\"resultCode\"\\s*:\\s*\"([^\"]*)\"").matcher(reply);
            boolean found = false;
            while (codes.find()) {
                found = true;
                if (!RESULT_OK.equals(codes.group(1))) {
                    return true;
                }
            }
            return !found;
        }
        String[] fields = reply.split("\u001c");
        return fields.length < 3 || !RESULT_OK.equals(fields[2]);
    }

    public void packCancelCommand(StringBuffer buffer) {
        String body = CANCEL_COMMAND + "\u001c" + "1.64" + "\u0003";
        buffer.append('\u0002').append(body).append(RenvaNixCommon.lrc(body));
    }

    public void CancelTrans() {
        cancelFlag = 1;
    }
}
