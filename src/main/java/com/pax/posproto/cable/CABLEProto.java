/*
 * Runs a cable link protocol on top of commProxy. Commands are written and then confirmed by a
 * one-byte ACK or NAK with bounded resends, and commands over 6000 characters are written in
 * chunks. Replies are read as framed packets, checked by LRC and answered with ACK or NAK;
 * continuation packets are joined into one body, progress packets do not use up attempts, and an
 * EOT is awaited at the end. The request and response fields are shared by all helpers:
 * sendRequest stores the request that later writes reuse, so a send must come before a read.
 */
package com.pax.posproto.cable;

import androidx.annotation.Keep;

import com.pax.poscomm.constant.CommConst;
import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.entity.CommResponse;
import com.pax.poscomm.utils.CommLog;
import com.pax.poscomm.utils.TimeUtils;
import com.pax.posproto.ProtoProcessor;
import com.pax.posproto.callback.ProtoCallback;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.constant.ErrorMessages;
import com.pax.posproto.entity.ProtoResult;
import com.pax.posproto.filter.ProtoFilter;
import com.pax.posproto.strategy.StrategyFactory;

import unnamed.Strings;

@Keep
public class CABLEProto extends ProtoProcessor {

    /**
     * Per-read timeouts given to commProxy: the short one while waiting for ACK or NAK after a
     * normal send, the long one after a chunked send.
     */
    private static final int TIMEOUT_S = 800;
    private static final int TIMEOUT_L = 1000;

    /**
     * The timeout grows with the read size: 1 gives 25/(132/33)=25/4=6, sizes 2 to 32 give 8, 64
     * gives 12, and 100 gives 25/(33/33)=25.
     */
    public static int computeTimeout(int recvlen) {
        return (25 / ((133 - recvlen) / 33));
    }

    private CommRequest request;
    private CommResponse response;

	@Override
	public boolean connect(ProtoResult protoResult) {
		int ret = commProxy.connect();
		// A non-negative result leaves protoResult unchanged; -10 is reported as an unsupported
		// comm type with errCode -16, and any other negative becomes -256 with a formatted
		// message.
		if (ret < 0) {
            if (ret == -10) {
                String type = commProxy.getCommCfg().getType();
                protoResult.errCode = -16;
                protoResult.errMsg = "Machine not support " + type.toUpperCase();
            } else {
	            protoResult.errCode = -256;
	            protoResult.errMsg = ErrorMessages.format(ret, "CONNECT ERROR");
            }
		}
		return protoResult.isSuccess();
	}

    @Override
    public synchronized void init(ProtoCfg protoCfg, ProtoCallback protoCallback) {
        super.init(protoCfg, protoCallback);
        protoStrategy = StrategyFactory.create(protocolType, "cable"); 
    }

    @Override
	public boolean readResponse(CommResponse response, ProtoResult ret) {
		return readData(response, ret);
	}

    @Override
    public boolean sendRequest(CommRequest request, ProtoResult ret) {
        return writeData(request, ret);
    }

    private boolean readData(CommResponse response, ProtoResult ret) {
        this.response = response;

		if (!readMultipleResponse(ret)) {
			return false;
		}

		return readEOT(ret);
	}

    private int readDataBytes(byte[] data, int n, int timeout) {
        // Reads up to n bytes into the caller's buffer; callers treat only a positive return as
        // bytes received.
        response.setReadByBuffer(data, n);
        response.setTimeout(timeout);
        return commProxy.read(response);
    }

    private boolean readEOT(ProtoResult ret) {
        // Only reads that return bytes count toward nonEotReads. After five non-EOT reads, this returns
        // false with errCode 0. Empty reads do not end the loop.
        for (int nonEotReads = 0; ;) {
            checkTerminated();
            // When the cancel check returns 0, a full response is read and acknowledged before the
            // EOT is awaited; -100 ends the read as a failed cancel write.
            int status = sendCancelRequestIfNeeded(true);
            if (status == -100) {
                ret.errMsg = "SEND CANCEL CMD ERROR";
                ret.errCode = -336;
                return false;
            }
            if (status == 0 && !readSingleResponse(ret)) {
                return false;
            }
            // One byte more than the EOT marker is requested; with a one-character marker len is 2
            // and computeTimeout gives 8.
            int len = protoStrategy.getEOT().length() + 1;
            byte[] data = new byte[len];
            int retLen = readDataBytes(data, len, computeTimeout(len));
            if (retLen > 0) {
                String recvStr = new String(data, 0, retLen, CommConst.BYTE_TO_STRING_CHARSET);
                CommLog.d(CommLog.convert2Hex(recvStr, 1));
                if (protoStrategy.checkEOT(recvStr)) {
                    ret.errCode = 0;
                    return true;
                } else if (nonEotReads > 3) {
	                ret.errCode = 0;
	                return false;
                } else {
                    nonEotReads++;
                    ret.errCode = -513;
                }
            }
        }
    }

    private boolean readMultipleResponse(ProtoResult ret) {
        int morePackets = 0;
        StringBuilder sb = new StringBuilder();
        String responseStr;
        do {
            // Packets from the second one onward are read with hasMultiPackets set, so their body
            // is left unjoined for the concatResponse call below.
            if (!readSingleResponse(ret, morePackets != 0)) {
                return false;
            }
            responseStr = ret.body;
            morePackets = protoStrategy.isMultiResponsePackets(responseStr) ? 1 : 0;
            // A lone packet returns with the body readSingleResponse already set; once a
            // continuation is seen, each packet's body goes through concatResponse and the joined
            // text replaces ret.body.
            if (morePackets == 0 && sb.toString().length() == 0) {
                return true;
            } else {
                sb = sb.append(protoStrategy.concatResponse(responseStr));
            }
        } while (morePackets != 0);
	    ret.body = sb.toString();
        return true;
    }

	private boolean readSingleResponse(ProtoResult ret) {
		return readSingleResponse(ret, false);
	}
	
    private boolean readSingleResponse(ProtoResult ret, boolean hasMultiPackets) {

        StringBuilder sb;
        // readSize is the read size. It doubles after each successful read, up to 100, and keeps its
        // value across attempts: 1, 2, 4 … 64, 100. This keeps computeTimeout within its range.
        int readSize = 1;
        String leftover = "";
        for (int attempt = 0; attempt < 5; attempt++) {
            // leftover holds text cut off after a start marker, and it seeds the next attempt's buffer.
            sb = new StringBuilder(leftover);
            do {
	            checkTerminated();
                
                // The cancel check is told whether nothing of a reply has been buffered yet in
                // this attempt.
                boolean nothingBuffered = sb.length() == 0;
                int statusCode = sendCancelRequestIfNeeded(nothingBuffered);
	            if (statusCode == -100) {
		            ret.errMsg = "SEND CANCEL CMD ERROR";
		            ret.errCode = -336;
		            return false;
	            }
                byte[] data = new byte[readSize];
                int retLen = readDataBytes(data, readSize, computeTimeout(readSize));
                if (retLen > 0) {
                    sb.append(new String(data, 0, retLen, CommConst.BYTE_TO_STRING_CHARSET));
                    readSize = Math.min(readSize << 1, 100);
                    // p1 is the first start marker and p2 the next one. If the character before p2
                    // is not the end marker, p2 begins a new frame, so the text from p2 is cut off
                    // into leftover. If it is the end marker, p2 sits where the LRC goes and
                    // belongs to this frame, so the cut moves to a third marker, p3, if one
                    // exists.
                    int p1 = sb.indexOf(protoStrategy.getCommandStartStr());
                    if (p1 >= 0) {
                        int p2 = sb.indexOf(protoStrategy.getCommandStartStr(), p1 + 1);
                        if (p2 > 0) {
                            if (!protoStrategy.getCommandEndStrBeforeLrc().equals(sb.charAt(p2 - 1) + "")) {
                                leftover = sb.substring(p2);
                                sb.delete(p2, sb.length());
                            } else {
                                int p3 = sb.indexOf(protoStrategy.getCommandStartStr(), p2 + 1);
                                if (p3 > 0) {
                                    leftover = sb.substring(p3);
                                    sb.delete(p3, sb.length());
                                } else {
	                                leftover = "";
                                }
                            }
                        } else {
	                            leftover = "";
                        }
                    }
                }
            } while (!protoStrategy.isRequestValid(sb.toString()));
            CommLog.d(CommLog.convert2Hex(ProtoFilter.filter(sb.toString(), 1, protocolType), 1));
            // A one-character buffer that is an EOT means the peer ended without sending a reply.
            if ((sb.toString().length() == 1) && protoStrategy.checkEOT(sb.toString())) {
                ret.errCode = -512;
                ret.errMsg = "RECEIVED EOT RATHER THAN RESPONSE";
                return false;
            }
            // A bad LRC is NAKed and the next attempt starts from leftover; after five bad packets
            // the method returns false with errCode -512 still set.
            if (!protoStrategy.checkLRC(sb.toString())) {
                ret.errCode = -512;
                ret.errMsg = "LRC VERIFY ERROR";
                sendNAK(request);
            } else if (hookProgressIfNeeded(sb.toString())) {
				attempt--;
                continue;
            } else {
                sendACK(request);
                ret.errCode = 0;
                // The body stays unjoined for multi-request packets and continuations; otherwise
                // concatResponse is applied to it.
                if (protoStrategy.isMultiRequestPackets(sb.toString()) || hasMultiPackets) {
	                ret.body = sb.toString();
                } else {
	                ret.body = protoStrategy.concatResponse(sb.toString());
                }
                return true;
            }
        }
        return false;
    }

	private int sendCmd(String cmd) {
        // This overwrites the stored request's data, so after a chunked send the request holds the
        // last chunk.
        request.setData(cmd);
        return commProxy.write(request);
    }

    private boolean writeData(CommRequest request, ProtoResult ret) {
		this.request = request;
		this.response = CommResponse.createResponse(commProxy.getCommCfg().getType());
	    return sendLimit(ret);
    }

    private boolean sendLimit(ProtoResult ret) {
        String cmd = request.getData();
        // Example: 13000 characters give 13000/6000=2 plus one for the remainder, so 3 chunks: 0
        // to 6000, 6000 to 12000, and 12000 to the end. Exactly 6000 characters go through
        // sendNormal.
        if (cmd.length() > 6000) {
            int chunkCount = cmd.length() / 6000;
            if (cmd.length() % 6000 != 0) {
                chunkCount++;
            }
            // All chunks are resent on NAK, for at most four rounds; a reply byte is awaited only
            // after the last chunk, not after each one.
            for (int i = 0; i <= 3; i++) {
                int offset = 0;
	            for (int j = 0; j < chunkCount; j++) {
		            String subStr;
		            if (j == chunkCount - 1) {
			            subStr = cmd.substring(offset);
		            } else {
			            subStr = cmd.substring(offset, offset + 6000);
		            }
		            checkTerminated();
		            int retVal = sendCmd(subStr);

		            if (retVal < 0) {
			            ret.errMsg = "SEND DATA ERROR";
			            ret.errCode = -336;
			            return false;
		            }
		            offset += 6000;
	            }
                byte[] data = new byte[2];
                long startTime = System.currentTimeMillis();
                String str = "";
                // Waits for one byte, with each read limited by TIMEOUT_L and the whole wait by
                // 4000; a timeout leaves str empty.
                while (true) {
                    checkTerminated();
                    int retLen = readDataBytes(data, 1, TIMEOUT_L);
                    if (retLen == 1) {
                        str = new String(data, 0, 1, CommConst.BYTE_TO_STRING_CHARSET);
                        break;
                    } else if (TimeUtils.isTimeout(startTime, 4000)) {
                        str = "";
                        break;
                    }
                }
                CommLog.d(CommLog.convert2Hex(str, 1));
                if (protoStrategy.isACK(str)) {
                    return true;
                } else if (!protoStrategy.isNAK(str)) {
                    break;
                }
            }
            ret.errMsg = "SEND DATA ERROR";
            ret.errCode = -336;
            return false;
        }
	    return sendNormal(cmd, ret);
    }
    
    private boolean sendNormal(String cmd, ProtoResult ret) {
        // The same command is written up to four times while the reply is NAK.
        for (int i = 0; i <= 3; i++) {
            byte[] data = new byte[2];
			checkTerminated();
			int statusCode = sendCmd(cmd);
			if (statusCode < 0) {
				ret.errMsg = Strings.concat(statusCode, "SEND DATA ERROR, RET = ");
				ret.errCode = -336;
				return false;
			}
            long startTime = System.currentTimeMillis();
            String str = "";
            // Unlike the chunked path, bytes other than ACK or NAK are skipped, and reading goes
            // on until ACK, NAK or 8000 has elapsed.
            do {
	            checkTerminated();
				int retLen = readDataBytes(data, 1, TIMEOUT_S);
	            if (retLen == 1) {
                    str = new String(data, 0, 1, CommConst.BYTE_TO_STRING_CHARSET);
                }
            } while ((!protoStrategy.isACK(str) && !protoStrategy.isNAK(str))
                    && !TimeUtils.isTimeout(startTime, 8000));
            CommLog.d(CommLog.convert2Hex(str, 1));
            if (protoStrategy.isACK(str)) {
                return true;
            } else if (!protoStrategy.isNAK(str)) {
                break;
            }
        }
        ret.errMsg = "SEND DATA ERROR";
        ret.errCode = -336;
        return false;
    }

}
