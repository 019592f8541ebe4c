/*
 * Implements a request/response protocol processor over three transports, chosen by the server
 * comm type in the config: "socket", "http" and "cable". init reads that type and builds a
 * protoStrategy, which does all frame checks (start/end markers, LRC, ACK/NAK/EOT, multi-packet
 * status). preProcessCmd sets shortConnect for socket and http. sendRequest writes the request; on
 * socket and cable it then waits for an ACK byte and resends on NAK. readResponse then reads
 * frames until the strategy accepts them, answers ACK or NAK, joins multi-packet bodies and fills
 * ProtoResult. The cable path needs sendRequest first, because readSingleResponse ACKs and NAKs
 * through the currentRequest that sendRequest stores; pendingData carries unread socket bytes from
 * one readResponse call to the next.
 */
package com.pax.posproto.custom;

import com.pax.poscomm.constant.CommConst;
import com.pax.poscomm.custom.config.CUSTOMCfg;
import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.entity.CommResponse;
import com.pax.poscomm.utils.BASE64Encoder;
import com.pax.poscomm.utils.CommLog;
import com.pax.poscomm.utils.TimeUtils;
import com.pax.posproto.ProtoProcessor;
import com.pax.posproto.callback.ProtoCallback;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.constant.ErrorMessages;
import com.pax.posproto.entity.ProtoResult;
import com.pax.posproto.filter.ProtoFilter;
import com.pax.posproto.strategy.StrategyFactory;

import java.util.List;

import unnamed.Strings;

/**
 * commProxy, protoStrategy and protocolType come from ProtoProcessor, as do checkTerminated,
 * sendACK, sendNAK, sendCancelRequestIfNeeded and hookProgressIfNeeded.
 */
public class CUSTOMProto extends ProtoProcessor {
    /* 除hook功能外的通信参数 */
    // 通信类型
    public String commType;
    // 当前请求
    public CommRequest currentRequest; // 发送后缓存，接受数据沿用
    /**
     * Cable sendRequest sets this field to a new response, and cable readResponse sets it to the
     * caller's response; readDataBytes reads into it. The socket and http paths use their
     * parameter of the same name instead.
     */
    public CommResponse response;      // 接受数据沿用
    // 是否短连接
    public boolean shortConnect = false;
    // 短连接是否已连接
    public boolean connected = false;

    //socket暂存的消息
    public String pendingData = "";

    /**
     * 根据期望读取长度计算读超时
     */
    public static int computeTimeout(int len) {
        // Integer division throughout. For example, len 1 gives 132/33 = 4 and 25/4 = 6; len 2
        // gives 131/33 = 3, so 8; len 64 gives 69/33 = 2, so 12; len 100 gives 33/33 = 1, so 25.
        // The callers in this class stay within 1..100, or pass the EOT length plus one.
        return 25 / ((133 - len) / 33);
    }

    @Override
    public boolean connect(final ProtoResult result) {
        // A negative return sets errCode -256. Only a return of exactly 0 marks the link as
        // connected. A positive return sets neither an error nor connected, so the next
        // short-connect send will try to connect again.
        final int ret = commProxy.connect();
        if (ret < 0) {
            result.errCode = -256;
            result.errMsg = ErrorMessages.format(ret, "CONNECT ERROR");
        }
        connected = ret == 0;
        return result.isSuccess();
    }

    @Override
    public synchronized void init(ProtoCfg protoCfg, ProtoCallback callback) {
        super.init(protoCfg, callback);
        // The cast requires the connect config to be a CUSTOMCfg; any other type throws
        // ClassCastException. The strategy is built from this comm type, so this read must come
        // first.
        commType = ((CUSTOMCfg) protoCfg.commCfg().getConnectCfg()).getServerCommType();
        protoStrategy = StrategyFactory.create(protocolType, commType);
    }

    @Override
    public void preProcessCmd(final List<String> commandList) {
        // Cable never changes shortConnect. For socket and http, the first command decides it, so
        // commandList must not be empty.
        if (!commType.equals("socket") && !commType.equals("http")) {
            return;
        }
        shortConnect = protoStrategy.checkShortConnect(commandList.get(0));
    }

    /**
     * 指定期望读数据长度的读函数，并将长度与缓存相关联
     */
    public final int readDataBytes(final byte[] buf, final int len, final int timeoutMS) {
        // The buffer and the expected length go into the shared response field, so the field must
        // already be set, as cable sendRequest does.
        response.setReadByBuffer(buf, len);
        response.setTimeout(timeoutMS);
        return commProxy.read(response);
    }

    @Override
    public boolean readResponse(final CommResponse response, final ProtoResult result) {
        if (commType.equals("socket")) {
            boolean success = false;
            final CommRequest ack = CommRequest.createRequest(commProxy.getCommCfg().getType());
            String recvStr;
            String buf;
            int frameStart;
            int rLen;
            String errMsg = "RECV DATA ERROR";
            final StringBuilder stringBuilder = new StringBuilder();
            // One 4096-byte buffer serves every read in this call; each read overwrites its start
            // and only rLen bytes are used.
            byte[] recvBuf = new byte[4096]; // socket收包一次收够就行，不要新建
            response.setReadByBuffer(recvBuf);
            // i advances only when an LRC check fails and a NAK is sent. When i reaches 5 the loop
            // stops with "RECV EOT ERROR", so five bad frames end the read. ACKed multi-packet
            // frames and hook-progress frames loop again without counting.
            for (int i = 0; i < 6; ) {
                if (i == 5) {
                    CommLog.e("Reach max retry counts, TIME OUT");
                    errMsg = "RECV EOT ERROR";
                    break;
                }
                checkTerminated();
                // Each attempt begins with bytes left over from an earlier frame, including ones
                // left by a previous readResponse call.
                buf = pendingData;
                final StringBuilder bufBuilder = new StringBuilder(buf);
                do {
                    checkTerminated();
                    sendCancelRequestIfNeeded(bufBuilder.length() == 0);
                    rLen = commProxy.read(response);
                    if (rLen > 0) {
                        recvStr = new String(response.getRecvBuffer(), 0, rLen, CommConst.BYTE_TO_STRING_CHARSET);
                        bufBuilder.append(recvStr);
                    }
                    try {
                        // A 40 ms pause after every read, whether or not data came.
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        CommLog.v(e.getMessage());
                    }

                    frameStart = bufBuilder.indexOf(protoStrategy.getCommandStartStr());
                    if (frameStart >= 0) {
                        // A second start marker after the first begins the next frame, unless it
                        // follows the end marker, where it is the LRC. Everything from the next
                        // frame on is carried into pendingData, which is a field and so survives
                        // into the next call.
                        int startStrIndex = bufBuilder.indexOf(protoStrategy.getCommandStartStr(), frameStart + 1);
                        if (startStrIndex > 0) {
                            if (protoStrategy.getCommandEndStrBeforeLrc().equals(bufBuilder.charAt(startStrIndex - 1) + "")) {
                                startStrIndex = bufBuilder.indexOf(protoStrategy.getCommandStartStr(), startStrIndex + 1);
                            }

                            if (startStrIndex > 0) {
                                pendingData = bufBuilder.substring(startStrIndex);
                                bufBuilder.delete(startStrIndex, bufBuilder.length());
                            } else {
                                pendingData = "";
                            }
                        }
                        else {
                            pendingData = "";
                        }
                    }
                }
                while (!(protoStrategy.isRequestValid(bufBuilder.toString())));

                buf = bufBuilder.toString(); // 包含了bufBuilder中的所有数据，后面只操作buf中的数据
                // Print raw data received
                CommLog.d(CommLog.convert2Hex(ProtoFilter.filter(buf, 1, protocolType), 1));
                // An EOT ends the exchange. It counts as success only if at least one response
                // packet was already collected, as when the last multi-packet part arrives before
                // the EOT.
                if (protoStrategy.checkEOT(buf)) {
                    success = stringBuilder.length() != 0;
                    if (!success) {
                        errMsg = "RECEIVED EOT RATHER THAN RESPONSE";
                    }
                    break;
                }

                // The LRC check and the status are taken from the filtered frame, not from the raw
                // buffer.
                String resp = protoStrategy.filterResponse(buf);

                if (protoStrategy.checkLRC(resp)) {
                    // A progress frame is consumed with no ACK and no retry counted; reading
                    // starts over for the real response.
                    if (hookProgressIfNeeded(resp)) {
                        continue;
                    }

                    stringBuilder.append(protoStrategy.concatResponse(resp));
                    final String status = protoStrategy.getCmdStatus(resp);
                    // The ACK goes out before the status decides whether more packets follow, so
                    // every valid data frame is acknowledged.
                    sendACK(ack);
                    if (!protoStrategy.isMultiResponsePackets(status)) {
                        success = true;
                        break;
                    }
                } else {
                    sendNAK(ack);
                    i++;
                }
            }
            if (success) {
                result.errCode = 0;
                result.body = stringBuilder.toString();
            } else {
                // -512 is shared by both read failures: too many bad LRCs, and an EOT that arrived
                // before any response.
                result.errCode = -512;
                result.errMsg = errMsg;
            }
            if (shortConnect) {
                commProxy.disconnect();
                connected = false;
            }
            try {
                // A fixed 300 ms pause, only on the socket path, after every response whether it
                // succeeded or failed.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                CommLog.e(e.getMessage());
            }
            return success;
        } else if (commType.equals("http")) {
            boolean success = false;
            String reply = null;
            String resp;
            String errMsg = "BAD REQUEST";
            final StringBuilder stringBuilder = new StringBuilder();
            // A new 1024-byte buffer for each readResponse call, reused by every read in it.
            byte[] recvBuf = new byte[1024];
            response.setReadByBuffer(recvBuf);
            while (true) {
                checkTerminated();
                final StringBuilder sbBuf = new StringBuilder();
                int httpHeaderEndIndex = -1;
                int rLen;

                do {
                    checkTerminated();
                    sendCancelRequestIfNeeded(sbBuf.length() == 0);
                    rLen = commProxy.read(response);
                    if (rLen > 0) {
                        sbBuf.append(new String(response.getRecvBuffer(), 0, rLen, CommConst.BYTE_TO_STRING_CHARSET));
                        httpHeaderEndIndex = sbBuf.indexOf("\r\n\r\n");
                    }
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        CommLog.e(e.getMessage());
                    }
                }
                // Reading continues until the blank-line header terminator is found and the body
                // passes isRequestValid. For PJ the body is checked without the four terminator
                // characters; other protocols check it with them.
                while (!(httpHeaderEndIndex >= 0)
                        || !(protoStrategy.isRequestValid(protocolType == ProtoCfg.ProtocolType.PJ ?
                        (sbBuf.substring(httpHeaderEndIndex + 4)) :
                        sbBuf.substring(httpHeaderEndIndex))));

                reply = sbBuf.toString();
                // Print raw data received
                CommLog.d(CommLog.convert2Hex(ProtoFilter.filter(reply, 1, protocolType), 1));

                // The status code follows the first space. For "HTTP/1.1 200 OK" the space is at 8
                // and "200" begins at 9, so it passes. Any other code, or no space, ends with BAD
                // REQUEST.
                int space = reply.indexOf(" ");
                if (space <= 0 || !reply.startsWith("200", space + 1)) {
                    errMsg = "BAD REQUEST";
                    break;
                }

                // The last terminator is used, so the body starts after the final blank line even
                // if more than one appears.
                httpHeaderEndIndex = reply.lastIndexOf("\r\n\r\n");
                resp = reply.substring(httpHeaderEndIndex + 4);
                // A progress body sends the loop back to read a whole new HTTP reply.
                if (hookProgressIfNeeded(resp)) {
                    continue;
                }
                resp = protoStrategy.concatResponse(resp);
                stringBuilder.append(resp);
                success = true;
                break;
            }

            if (success) {
                result.errCode = 0;
                result.body = stringBuilder.toString();
            } else {
                result.errCode = -512;
                result.errMsg = errMsg;
            }
            if (shortConnect) {
                commProxy.disconnect();
                connected = false;
            }
            // The http path never fills pendingData, but clears it so that no socket leftover
            // survives.
            pendingData = "";
            return success;
        } else if (commType.equals("cable")) {
            // From here on, readDataBytes reads into the caller's response object.
            this.response = response;
            boolean isMulti = false;
            final StringBuilder stringBuilder = new StringBuilder();
            String resp;
            // Each packet is framed and ACKed by readSingleResponse. Once a packet reports multi,
            // isMulti makes the next read return the raw frame, and this loop joins the frames.
            while (readSingleResponse(result, isMulti)) {
                resp = result.body;
                // Here the multi check is applied to the whole body; the socket path applies it to
                // the extracted status.
                isMulti = protoStrategy.isMultiResponsePackets(resp);
                // A single unsplit packet skips this branch and keeps the concatenated body from
                // readSingleResponse.
                if (isMulti || stringBuilder.toString().length() != 0) { // 分包或多次召唤，拼接包体
                    stringBuilder.append(protoStrategy.concatResponse(resp));
                    if (isMulti) {
                        continue;
                    }
                    result.body = stringBuilder.toString();
                }
                int errCnt = 0;
                while (true) {
                    checkTerminated();
                    // A status of -100 means the cancel could not be sent. A status of 0 leads to
                    // one more readSingleResponse, which replaces result.body.
                    int status = sendCancelRequestIfNeeded(true);
                    if (status == -100) {
                        result.errMsg = "SEND CANCEL CMD ERROR";
                        result.errCode = -336;
                        return false;
                    }
                    if (status == 0 && !readSingleResponse(result, false)) {
                        return false;
                    }

                    int rLen;
                    String recvStr;
                    // The buffer is one byte longer than the EOT. With a one-character EOT it is 2
                    // bytes, and computeTimeout(2) = 8.
                    final byte[] buf = new byte[protoStrategy.getEOT().length()+1];
                    rLen = readDataBytes(buf, buf.length, computeTimeout(buf.length));
                    if (rLen > 0) {
                        recvStr = new String(buf, 0, rLen, CommConst.BYTE_TO_STRING_CHARSET);
                        CommLog.d(CommLog.convert2Hex(recvStr, 1));

                        if (protoStrategy.checkEOT(recvStr)) {
                            result.errCode = 0;
                            break;
                        } else {
                            // Zero-length reads just loop. Each read that is not an EOT raises
                            // errCnt, and the fifth one returns false with errCode reset to 0.
                            if (errCnt > 3) {
                                result.errCode = 0;
                                return false;
                            }
                            errCnt++;
                            result.errCode = -513;
                        }
                    }
                }
                // Reached only after an EOT, once the body has been collected.
                return true;
            }
            // The first readSingleResponse failed; result already holds its error.
            return false;
        } else {
            return false;
        }
    }

    /**
     * 读单应答包
     */
    public final boolean readSingleResponse(final ProtoResult result, final boolean isMultiResp) {

        int frameStart;
        int rLen;
        final int initLen = 1;
        // expectLen doubles after each read that returns data and is capped at maxCount: 1, 2, 4,
        // ... 64, 100. It is not reset between attempts, so later reads ask for more bytes and
        // wait longer.
        int expectLen = initLen;
        final int maxCount = 100;
        String pending = "";
        // Five attempts. A bad LRC uses one up; a progress frame gives it back through i--.
        for (int i = 0; i < 5; i++) {
            String buf;
            buf = pending;
            final StringBuilder bufBuilder = new StringBuilder(buf);
            do {
                checkTerminated();
                // The same cancel handling as in the cable part of readResponse; a failed cancel
                // aborts at once with -336.
                int status = sendCancelRequestIfNeeded(bufBuilder.length() == 0);
                if (status == -100) {
                    result.errMsg = "SEND CANCEL CMD ERROR";
                    result.errCode = -336;
                    return false;
                }
                final byte[] readBuf = new byte[expectLen];
                rLen = readDataBytes(readBuf, readBuf.length, computeTimeout(expectLen));
                if (rLen > 0) {
                    bufBuilder.append(new String(readBuf, 0, rLen, CommConst.BYTE_TO_STRING_CHARSET));
                    expectLen = expectLen << 1;
                    if (expectLen > maxCount) {
                        expectLen = maxCount; // 最长只读maxCount个字节
                    }
                    frameStart = bufBuilder.indexOf(protoStrategy.getCommandStartStr());
                    if (frameStart >= 0) {
                        // As in the socket path, the next frame is moved into pending. Here
                        // pending is local, so the leftover only carries across the five attempts
                        // of this call.
                        int startStrIndex = bufBuilder.indexOf(protoStrategy.getCommandStartStr(), frameStart + 1);
                        if (startStrIndex > 0) {
                            if (protoStrategy.getCommandEndStrBeforeLrc().equals(bufBuilder.charAt(startStrIndex - 1) + "")) {
                                startStrIndex = bufBuilder.indexOf(protoStrategy.getCommandStartStr(), startStrIndex + 1);
                            }

                            if (startStrIndex > 0) {
                                pending = bufBuilder.substring(startStrIndex);
                                bufBuilder.delete(startStrIndex, bufBuilder.length());
                            } else {
                                pending = "";
                            }
                        }
                        else {
                            pending = "";
                        }
                    }
                }
            }
            while (!protoStrategy.isRequestValid(bufBuilder.toString()));

            buf = bufBuilder.toString();
            // Print raw data received
            CommLog.d(CommLog.convert2Hex(ProtoFilter.filter(buf, 1, protocolType), 1));

            // A one-character buffer that is an EOT means the terminal sent EOT where a response
            // frame was expected.
            if (buf.length() == initLen && protoStrategy.checkEOT(buf)) {
                result.errCode = -512;
                result.errMsg = "RECEIVED EOT RATHER THAN RESPONSE";
                return false;
            }

            if (!protoStrategy.checkLRC(buf)) {
                result.errCode = -512;
                result.errMsg = "LRC VERIFY ERROR";
                // The NAK is sent through the stored request, so cable sendRequest must have run
                // first.
                sendNAK(currentRequest);
                continue;
            }

            if (hookProgressIfNeeded(buf)) {
                i--;
                continue;
            }

            sendACK(currentRequest);
            result.errCode = 0;
            // Split or repeated-call frames are returned whole, so the caller can concatenate them
            // once.
            if (protoStrategy.isMultiRequestPackets(buf) || isMultiResp) { // 分包或多次召唤响应，只解帧，不拼接包体
                result.body = buf;
            } else {
                result.body = protoStrategy.concatResponse(buf);
            }
            return true;
        }

        // All five attempts failed; errCode and errMsg keep the last LRC error.
        return false;
    }

    @Override
    public boolean sendRequest(final CommRequest request, final ProtoResult result) {
        if (commType.equals("socket")) {
            // Short connections open lazily on the first send, and readResponse closes them.
            if (shortConnect && !connected) {
                if (!connect(result)) {
                    return false;
                }
                checkTerminated();
            }
            int i = 0;
            int rLen;
            CommResponse ackResponse;
            String recvStr;
            while (true) {
                rLen = commProxy.write(request);
                if (rLen < 0) {
                    result.errCode = -336;
                    result.errMsg = ErrorMessages.format(rLen, "SEND DATA ERROR");
                    return false;
                }

                ackResponse = CommResponse.createResponse(commProxy.getCommCfg().getType());
                // The read asks for ACK-length bytes into a buffer twice that size.
                ackResponse.setReadByBuffer(new byte[protoStrategy.getACK().length() * 2], protoStrategy.getACK().length());
                recvStr = "";
                long timeStamp = System.currentTimeMillis();
                do {
                    // After 9000 ms with no data, recvStr stays empty and goes to the ACK/NAK
                    // checks below as such.
                    if (TimeUtils.isTimeout(timeStamp, 9000)) {
                        break;
                    }
                    checkTerminated();
                    rLen = commProxy.read(ackResponse);
                    if (rLen > 0) {
                        recvStr = new String(ackResponse.getRecvBuffer(), 0, ackResponse.getRecvLength(), CommConst.BYTE_TO_STRING_CHARSET);
                        break;
                    }
                }
                while (true);
                // Print raw data received
                CommLog.d(CommLog.convert2Hex(recvStr, 1));
                if (protoStrategy.isACK(recvStr)) { // 正确回应
                    return true;
                } else if (!protoStrategy.isNAK(recvStr) || i > 2) { // 其它回应或多次错误
                    result.errCode = -336;
                    result.errMsg = "RECV ACK ERROR";
                    return false;
                }
                i++;
            }
        } else if (commType.equals("http")) {
            if (shortConnect && !connected) {
                if (!connect(result)) {
                    return false;
                }
                checkTerminated();
            }

            // 旧http协议Base64发送数据
            if (protocolType == ProtoCfg.ProtocolType.CLASSIC) {
                // The request's own data is replaced by its Base64 form before writing, so the
                // caller's request object is changed.
                request.setData(BASE64Encoder.encode(request.getData().getBytes(CommConst.SEND_BYTE_TO_STRING_CHARSET)));
            }

            final int ret = commProxy.write(request);
            if (ret < 0) {
                result.errCode = -336;
                result.errMsg = ErrorMessages.format(ret, "SEND DATA ERROR");
                return false;
            }
            // http waits for no ACK; the reply is read entirely in readResponse.
            return true;
        } else if (commType.equals("cable")) {
            int rLen;
            String recvStr;
            final int timeoutMS = 800;
            // Stored for readSingleResponse, which ACKs and NAKs through it. The fresh response is
            // later replaced by readResponse.
            currentRequest = request;
            response = CommResponse.createResponse(commProxy.getCommCfg().getType());
            String data = currentRequest.getData();
            if (data.length() > 6000) { // 大包拆包发包
                // Ceiling division. For example, 13000 characters give 2 with 1000 left over, so 3
                // parts: 0-6000, 6000-12000 and 12000 to the end.
                int partCount = data.length() / 6000;
                if (data.length() % 6000 != 0) {
                    partCount = partCount + 1;
                }

                int j = 0;
                while (true) {
                    String subData;
                    int index = 0;
                    for (int subIndex = 0; subIndex < partCount; subIndex++) {
                        if (subIndex == partCount - 1) {
                            subData = data.substring(index);
                        } else {
                            subData = data.substring(index, index + 6000);
                        }
                        checkTerminated();
                        // The request's data is overwritten by each part, so it holds the last
                        // part after the loop.
                        currentRequest.setData(subData);
                        rLen = commProxy.write(currentRequest);
                        if (rLen < 0) {
                            result.errMsg = "SEND DATA ERROR";
                            result.errCode = -336;
                            return false;
                        }

                        index = index + 6000;
                    }

                    // All parts share one ACK. Each 1-byte read waits up to 1000 ms, and the wait
                    // stops after 4000 ms in all. On NAK every part is sent again.
                    byte[] buf = new byte[2];
                    recvStr = "";
                    long timeStamp = System.currentTimeMillis();
                    while (true) {
                        checkTerminated();
                        rLen = readDataBytes(buf, 1, 1000);
                        if (rLen == 1) {
                            recvStr = new String(buf, 0, 1, CommConst.BYTE_TO_STRING_CHARSET);
                            break;
                        } else {
                            if (TimeUtils.isTimeout(timeStamp, 4000)) {
                                break;
                            }
                        }
                    }
                    CommLog.d(CommLog.convert2Hex(recvStr, 1));
                    if (protoStrategy.isACK(recvStr)) { // 正确回应
                        break;
                    } else if (!protoStrategy.isNAK(recvStr) || j > 2) { // 其它回应或多次错误
                        result.errMsg = "SEND DATA ERROR";
                        result.errCode = -336;
                        return false;
                    }
                    j++;
                }
                return true;
            } else {
                // Small requests are sent whole. 800 ms reads repeat until an ACK or NAK arrives
                // or 8000 ms pass; NAK retries follow the same j > 2 limit.
                int j = 0;
                while (true) {
                    // 获取回应
                    byte[] buf = new byte[2];
                    checkTerminated();
                    recvStr = ""; // recvStr清空
                    // The full data is set again before each write, so a resend always carries the
                    // whole request.
                    currentRequest.setData(data);
                    rLen = commProxy.write(currentRequest);
                    if (rLen < 0) {
                        result.errMsg = Strings.concat(rLen, "SEND DATA ERROR, RET = ");
                        result.errCode = -336;
                        return false;
                    }
                    long timeStamp = System.currentTimeMillis();
                    // timeStamp标志超时时间
                    do {
                        checkTerminated();
                        // rLen表示读到的有效数据
                        rLen = readDataBytes(buf, 1, timeoutMS);
                        if (rLen == 1) {
                            recvStr = new String(buf, 0, 1, CommConst.BYTE_TO_STRING_CHARSET);
                        }
                    } while (!protoStrategy.isACK(recvStr) && !protoStrategy.isNAK(recvStr) &&
                            !TimeUtils.isTimeout(timeStamp, 8000));
                    CommLog.d(CommLog.convert2Hex(recvStr, 1));
                    if (protoStrategy.isACK(recvStr)) { // 正确回应
                        return true;
                    } else if (!protoStrategy.isNAK(recvStr) || j > 2) { // 其它回应或多次错误
                        result.errMsg = "SEND DATA ERROR";
                        result.errCode = -336;
                        return false;
                    }
                    j++;
                }
            }
        } else {
            // Any other comm type fails without setting an error in result.
            return false;
        }
    }
}
