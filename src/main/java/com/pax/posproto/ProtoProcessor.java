/*
 * Drives one request/response exchange with a peripheral for a list of commands, and intercepts
 * progress reports that arrive during it. processCmd connects and lets subclasses and the strategy
 * rewrite each command. It then sends the command and, unless it is one packet of a multi-packet
 * request, reads the reply on the shared executor within one timeout budget. hookProgressIfNeeded
 * takes raw responses, acknowledges blocking reports and passes progress to the callback; for
 * status 2 it then waits for the app to supply follow-up commands. Subclasses supply connect,
 * sendRequest and readResponse, and the strategy supplies framing, ACK/NAK and cancel commands.
 */
package com.pax.posproto;

import androidx.annotation.Keep;

import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.entity.CommResponse;
import com.pax.poscomm.utils.CommLog;
import com.pax.poscomm.utils.StringUtils;
import com.pax.posproto.base.ProtoBase;
import com.pax.posproto.entity.ProtoResult;
import com.pax.posproto.entity.ReportStatus;
import com.pax.posproto.filter.ProtoFilter;
import com.pax.posproto.strategy.ProtoStrategy;
import com.pax.posproto.utils.ProtoCommUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@Keep
public abstract class ProtoProcessor extends ProtoBase {
    /**
     * Value that cancelFlag holds from the start of each processCmd until a cancel command is
     * written; sendCancelRequestIfNeeded also returns it when it sends nothing.
     */
    public static final int CANCEL_INIT_VALUE = -1;
    public ProtoStrategy protoStrategy;

    /**
     * Cancel write outcome for the current processCmd: -1 before any attempt, 0 after a successful
     * cancel write, -100 after a failed one. Volatile so a write made on one thread is seen by
     * others.
     */
    private volatile int cancelFlag;

    /**
     * Posts onProgress through submitTaskSafely and then clears the callback's hook commands, so
     * commands left from an earlier report are not picked up later.
     */
    private void callbackProgress(final String progress) {
        submitTaskSafely(new Runnable() {
            @Override
            public void run() {
                callback.onProgress(progress);

                // reset status
                callback.setHookCmds(null);
            }
        });
    }

    /**
     * <pre>Hook Query Progress</pre>
     *
     * @param resp the response
     * @return Flag to identify if hook progress take effect, true is hook take effect; while false is not take effect
     */
    public final boolean hookProgressIfNeeded(final String resp) {
        CommLog.print("hook resp:" + resp);

        // intercept progress
        String progress = protoStrategy.getProgress(resp);
        if (!StringUtils.isEmpty(progress)) {

            // resolve report status
            final String reportStatus = protoStrategy.getReportStatus(progress);
            CommLog.v("report status: " + reportStatus);
            // An unrecognised status string parses to null, and the response is then reported as
            // not handled.
            ReportStatus cmdStatus = ReportStatus.parse(reportStatus);
            if (cmdStatus == null) {
                // hook progress not take effect
                return false;
            }

            // callback progress
            if (cmdStatus.isDeprecated()) {
                callbackProgress(progress);
                return true;
            }

            //notify app report status
            if (cmdStatus.isBlock()) {
                // A fresh request object carries the ACK and any follow-up commands, so the
                // request that processCmd is using is not overwritten.
                final CommRequest request = CommRequest.createRequest(commProxy.getCommCfg().getType());

                // blocking mode
                switch (cmdStatus.statusCode) {
                    // Status 1: acknowledge, then report progress; the app is not asked for
                    // commands.
                    case 1:
                        sendACK(request);
                        callbackProgress(progress);
                        break;
                    // Status 2: after the ACK, a background task reports progress and polls
                    // callback.getHookCmds until the app supplies at least one non-empty command.
                    // Each non-empty command is sent with its own throwaway ProtoResult. Every
                    // entry is removed from the list as it is visited, and empty entries are
                    // dropped without ending the poll.
                    case 2:
                        // take another actions, ACK should be sent before another commands
                        sendACK(request);
                        submitTaskSafely(new Runnable() {
                            @Override
                            public void run() {
                                // reset status
                                callback.setHookCmds(null);

                                // callback progress
                                callback.onProgress(progress);

                                boolean isNeedStop = false;
                                do {
                                    checkTerminated();

                                    ArrayList<String> cmds = callback.getHookCmds();
                                    if (cmds != null && cmds.size() > 0) {
                                        // reset status
                                        callback.setHookCmds(null);

                                        for (Iterator<String> iterator = cmds.iterator(); iterator.hasNext(); ) {
                                            String cmd = iterator.next();

                                            if (!StringUtils.isEmpty(cmd)) {
                                                ProtoResult result = new ProtoResult();
                                                request.setData(cmd);
                                                CommLog.d(CommLog.convert2Hex(ProtoFilter.filter(cmd, 0, protocolType), 0));
                                                sendRequest(request, result);
                                                isNeedStop = true;
                                            }
                                            iterator.remove();
                                        }
                                    }
                                } while (!isNeedStop);
                            }
                        });
                        break;
                    // Status 0 and unknown codes send nothing, but the report still counts as
                    // handled.
                    case 0:
                    default:
                        break;
                }

                return true;
            } else {
                // callback progress
                callbackProgress(progress);
                return true;
            }
        }

        return false;
    }

    /**
     * Hook called once on the whole command list after connecting and before the send loop; the
     * default changes nothing.
     */
    public void preProcessCmd(List<String> cmds) {
        //child can do sth as needed
    }

    /**
     * Protocol Sub Mechanism
     * <pre>
     *     Start - Send -Retry - Receive - TimeOut
     *
     * Start:    {@link ProtoProcessor#processCmd(List, int)}
     * Send:     {@link ProtoProcessor#sendRequest(CommRequest, ProtoResult)}
     * Retry:    {@link ProtoProcessor#sendNAK(CommRequest)}
     * Receive:  {@link ProtoProcessor#readResponse(CommResponse, ProtoResult)}
     * TimeOut:  {@link ProtoProcessor#sendCancelRequestIfNeeded(boolean)}
     *
     * </pre>
     *
     * @param cmds    Cmds to be processed.
     * @param timeout Base timeout for running cmds.
     */
    @Override
    @SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
    public final ProtoResult processCmd(final List<String> cmds, final int timeout)
            throws InterruptedException, ExecutionException, TimeoutException {
        // Reset so that a cancel written during an earlier call does not block sending one in this
        // call.
        cancelFlag = CANCEL_INIT_VALUE;
        final ProtoResult result = new ProtoResult();

        CommLog.v("Start connect");
        // Nothing is sent if connect fails; the result then carries whatever connect recorded.
        if (connect(result)) {
            String commType = commProxy.getCommCfg().getType();
            final CommRequest request = CommRequest.createRequest(commType);
            CommResponse response = CommResponse.createResponse(commType);

            preProcessCmd(cmds);
            checkTerminated();

            CommLog.v("Processing command start");
            // With a single command the reply is always read. With several, packets that
            // ProtoCommUtils marks as multi-request are sent without waiting for a reply.
            final boolean isOneCmd = cmds.size() == 1;
            for (int i = 0; i < cmds.size(); i++) {
                String cmd = cmds.get(i);
                // The strategy gets the index and total count, for example i=0 of 3, and may
                // rewrite the command. A null return rejects it and stops the whole list with
                // -336.
                cmd = protoStrategy.preProcessCmd(i, cmd, cmds.size());
                if (cmd == null) {
                    result.errCode = -336;
                    result.errMsg = "BAD REQUEST";
                    return result;
                } else {
                    CommLog.d(CommLog.convert2Hex(ProtoFilter.filter(cmd, 0, protocolType), 0));
                }

                request.setData(cmd);

                checkTerminated();
                Callable<Boolean> sendTask = new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return sendRequest(request, result);
                    }
                };
                long sendStart = System.currentTimeMillis();
                // sendRequest runs on execService. A timeout of 0 or less waits up to
                // Integer.MAX_VALUE ms, and an expired wait throws TimeoutException to the caller.
                // A false result returns early with whatever sendRequest recorded.
                Future sendFuture = execService.submit(sendTask);
                if (!(boolean) sendFuture.get(timeout > 0 ? timeout : Integer.MAX_VALUE,
                        TimeUnit.MILLISECONDS)) {
                    return result;
                }

                if (isOneCmd || !ProtoCommUtils.isMultiRequestPackets(cmd)) {
                    checkTerminated();
                    Callable<Boolean> readTask = new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            return readResponse(response, result);
                        }
                    };
                    Future readFuture = execService.submit(readTask);
                    // The read gets what is left of one budget measured from sendStart: with
                    // timeout 60000 and a send that lasted 2000 ms, the read may wait 58000 ms.
                    long timeToUse = timeout - (System.currentTimeMillis() - sendStart);
                    // The send used the whole budget. The read task is already submitted, so it is
                    // cancelled before it can read the next command's response.
                    if (timeout > 0 && timeToUse <= 0) {
                        readFuture.cancel(true);
                        throw new TimeoutException();
                    }
                    if (!(boolean) readFuture.get(timeout > 0 ? timeToUse : Integer.MAX_VALUE, TimeUnit.MILLISECONDS)) {
                        return result;
                    }

                    // A reply body shorter than 15 characters is rejected as -512 and stops the
                    // remaining commands.
                    if (result.body.length() < 15) {
                        result.errCode = -512;
                        result.errMsg = "RECV DATA ERROR";
                        return result;
                    }
                }
            }
            CommLog.v("Processing command end");
        }

        // Every send and read shares this one result object, so at the end it holds what the last
        // processed command left in it.
        return result;
    }

    /**
     * send ACK
     */
    public final int sendACK(CommRequest request) {
        // Overwrites the caller's request data with the strategy's ACK frame and returns the value
        // from commProxy.write.
        request.setData(protoStrategy.getACK());
        CommLog.d(CommLog.convert2Hex(request.getData(), 0));

        return commProxy.write(request);
    }

    /**
     * send NAK
     */
    public final int sendNAK(CommRequest request) {
        // Same pattern as sendACK, but with the strategy's NAK frame.
        request.setData(protoStrategy.getNAK());
        CommLog.d(CommLog.convert2Hex(request.getData(), 0));

        return commProxy.write(request);
    }

    /**
     * connect peripheral
     */
    public abstract boolean connect(ProtoResult result);

    /**
     * send request to peripheral
     * <pre> return true if success </pre>
     */
    public abstract boolean sendRequest(CommRequest request, ProtoResult result);

    /**
     * read response from peripheral
     * <pre> return false if error occurs </pre>
     */
    public abstract boolean readResponse(CommResponse response, ProtoResult result);

    /**
     * send the cancel command to cancel current query/action if needed
     *
     * @param isTimeOut the flag of cancel query
     */
    public final int sendCancelRequestIfNeeded(boolean isTimeOut) {
        // Sends only when isCancel() holds, the call is a timeout cancel, and no cancel has yet
        // been written successfully in this processCmd. A failed write sets -100 so a later call
        // may try again; a successful one sets 0 and blocks repeats.
        if (cancelFlag != 0 && isCancel() && isTimeOut) {
            CommRequest request = CommRequest.createRequest(commProxy.getCommCfg().getType());

            String cancelCmd = protoStrategy.packCancelCmd();
            // The subclass hook may rewrite what is sent, while the log line below shows the
            // command as it was before the hook.
            request.setData(handleCancelRequest(cancelCmd));
            CommLog.d(CommLog.convert2Hex(cancelCmd, 0));
            int writeRet = commProxy.write(request);
            cancelFlag = writeRet < 0 ? -100 : 0;

            return cancelFlag;
        }
        return CANCEL_INIT_VALUE;
    }

    /**
     * child can override this method to modify the cancel request before it is sent.
     */
    public String handleCancelRequest(String cancelRequest) {
        return cancelRequest;
    }
}
