package com.pax.renvanix;

import com.pax.renvanix.device.ProtocolType;
import com.pax.renvanix.network.IConnection;
import com.pax.renvanix.network.IOkHttpConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Response;

public final class RenvaNixProcess extends ProcessBase {
    public IConnection connection;
    public IOkHttpConnection okHttpConnection;

    public RenvaNixProcess(IConnection connection) {
        this.connection = connection;
    }

    public RenvaNixProcess(IOkHttpConnection okHttpConnection) {
        this.okHttpConnection = okHttpConnection;
    }

    @Override
    public final ProcessTransResult process() {
        FileInputStream fis = null;
        initTran();
        if (protocolType == ProtocolType.PROTOCOL_TYPE_PJ && null != okHttpConnection) {
            if (0 > okHttpConnection.initClient(timeOut)) {
                this.transResult.Msg = "CONNECT ERROR";
                getLog().e(transResult.Msg);
                return this.transResult;
            }
        }
        try {
            File file = null;
            // send requests one by one
            for (int i = 0; i < this.requestsList.size(); i++) {
                this.hasReportedStatus = false;
                this.response = "";
                this.setTimerTick(0);
                final String request = this.requestsList.get(i);
                String reqSend = request;
                String[] requestParams = request.split(",");
                boolean isA18Request = "A18".equals(requestParams[0]);

                if (isA18Request) {
                    if (requestParams.length < 3) {
                        this.transResult.Msg = "PACK ERROR " + "";
                        getLog().v(transResult.Msg);
                        return transResult;
                    }
                    if (null == file) {
                        file = new File(requestParams[1]);
                    }
                    if (null == fis) {
                        fis = new FileInputStream(file);
                    }
                    // IsEOD 0:discontinued, 1:continued
                    String isEod = i == requestsList.size() - 1 ? "" + "0" : "" + "1";
                    reqSend = this.buildPacket(i, fis, isEod, requestParams);
                    if (null == reqSend) {
                        this.transResult.Msg = "PACK ERROR " + "";
                        getLog().v(transResult.Msg);
                        return transResult;
                    }
                }

                if (this.protocolType == ProtocolType.PROTOCOL_TYPE_PJ && null != okHttpConnection) {
                    // PJ
                    Response response;
                    // the last package waits with its own timeout
                    if (i == requestsList.size() -1) {
                        response = okHttpConnection.postSync(reqSend, this.lastPackageTimeOut);
                    } else {
                        response = okHttpConnection.postSync(reqSend);
                    }

                    if (null == response) {
                        this.transResult.Msg = "RENVANIX COMMUNICATION ERROR: RECV DATA ERROR";
                        getLog().e(transResult.Msg);
                        return transResult;
                    }

                    if (response.code() == 200){
                        String responseMsg = response.body().string();
                        getLog().v(Log.convert2Hex(responseMsg, 1));
                        this.response = responseMsg;
                    }else {
                        this.transResult.Msg = "RENVANIX COMMUNICATION ERROR: RECV DATA ERROR" + ":" + response.code();
                        getLog().e(transResult.Msg);
                        return transResult;
                    }

                } else {
                    // Connect host
                    int retCode = connection.connect();
                    if (0 > retCode) {//connect error
                        if (-1 == retCode) {
                            this.transResult.Msg = "CONNECT ERROR";
                        } else if (-3 == retCode) {
                            this.transResult.Msg = "RENVANIX COMMSETTING ERROR: DEST IP INVALID";
                        } else {
                            this.transResult.Msg = "CONNECT ERROR";
                        }
                        getLog().e(transResult.Msg);
                        return transResult;
                    }

                    if (this.isTimeout()) {
                        getLog().e(transResult.Msg);
                        return transResult;
                    }

                    if (this.isTimeout()) {
                        getLog().e(transResult.Msg);
                        retCode = -1;
                    } else {
                        // send data
                        connection.send(reqSend);
                        retCode = 0;
                    }

                    if (0 > retCode) {//send error
                        getLog().e(transResult.Msg + retCode);
                        return transResult;
                    }

                    if (this.isTimeout()) {
                        getLog().e(transResult.Msg);
                        return transResult;
                    }

                    // receive response
                    retCode = readResponse(i == requestsList.size() - 1);
                    if (0 > retCode) {
                        if (-2 == retCode) {
                            this.transResult.Msg = "SESSION END";
                        } else if (-3 == retCode) {
                            this.transResult.Msg = "RENVANIX COMMUNICATION ERROR: RECV DATA ERROR";
                        } else {
                            if (-4 == retCode) {
                                this.transResult.Msg = "SOCKET RECV EOT ERROR";
                            } else {
                                if (-1 == retCode) {
                                    this.transResult.Msg = "RENVANIX TIMEOUT: RECV DATA TIMEOUT";
                                } else {
                                    this.transResult.Msg = "RENVANIX COMMUNICATION ERROR: RECV DATA ERROR";
                                }
                            }
                        }
                        getLog().e(transResult.Msg + retCode);
                        return transResult;
                    }

                    if (this.response.length() < 15) {
                        if (!"TIME OUT".equals(transResult.Code.toString())) {
                            this.transResult.Msg = "RENVANIX COMMUNICATION ERROR: RECV DATA ERROR";
                        }
                        getLog().e(transResult.Msg);
                        return transResult;
                    }

                    this.connection.close();
                    Thread.sleep(50);
                }

                // check if needs to abort the transaction
                if (this.checkNeedAbort(this.response)) {
                    break;
                }
                cancelFlag = 0;
            }
        } catch (Exception e) {
            Log.exceptionLog(e);
            this.transResult.Msg = "PACK ERROR " + "";
            getLog().v(transResult.Msg);
            return transResult;
        }finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (Exception e) {
                    Log.exceptionLog(e);
                }
            }
        }
        this.transResult.Code = ProcessTransResult.ProcessTransResultCode.OK;
        this.transResult.Msg = "SUCC";
        return this.transResult;
    }

    public final int readResponse(boolean islastPackage) throws IOException {
        byte[] buffer = new byte[1024];

        StringBuilder strBuffer = new StringBuilder();

        int bytesRead;
        String[] strResponse;
        final int RETRY = 6;
        // try 6 times
        for (int retry = 0; retry < RETRY; retry++) {
            // Wait for response, check Timeout
            this.getTimerTick();
            while (islastPackage ? !isTimeoutForLastPackage() : !isTimeout()) {
                if (1 == this.cancelFlag) {
                    StringBuffer reqCancel = new StringBuffer();
                    this.packCancelCommand(reqCancel);
                    this.connection.send(reqCancel.toString());
                    this.cancelFlag = 2;
                }

                try {
                    // have data to read
                    if (this.connection.ready()) {
                        break;
                    } else {
                        Thread.sleep(200);
                    }
                } catch (Exception e) {
                    Log.exceptionLog(e);
                }
            }
            // check timeout
            if (islastPackage ? isTimeoutForLastPackage() : isTimeout()) {
                getLog().e(transResult.Msg);
                return -1;
            }

            // receive
            try {
                while (true) {
                    if (islastPackage ? isTimeoutForLastPackage() : isTimeout()) {
                        throw new SocketTimeoutException();
                    }

                    // do recv
                    if ((bytesRead = this.connection.receive(buffer, 0, 1024)) == -1) {
                        break;
                    }

                    if (bytesRead > 0){
                        strBuffer.append(new String(buffer, 0, bytesRead, "iso-8859-1"));
                    }

                    Thread.sleep(40);

                    if (!this.connection.ready()) {
                        try {
                            String afterHeaders = strBuffer.substring(strBuffer.indexOf("\r\n\r\n"));
                            String withoutLrc = afterHeaders.substring(0,afterHeaders.length()-1);

                            if (withoutLrc.contains("\u0002") && withoutLrc.lastIndexOf("\u0003") == withoutLrc.length() - 1) {
                                break;
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                Log.exceptionLog(e);
            }

            getLog().v(Log.convert2Hex(strBuffer.toString(), 1));

            // no data
            if (strBuffer.length() <= 0) {
                this.transResult.Msg = "BAD REQEUST";
                getLog().e(transResult.Msg);
                return -3;
            }

            int index = strBuffer.indexOf(" ");
            if (index <= 0) {
                this.transResult.Msg = "BAD REQEUST";
                getLog().e(transResult.Msg);
                return -3;
            }

            if (!strBuffer.substring(index + 1, index + 4).equals("200")) {
                this.transResult.Msg = "RENVANIX TRANSACTION ERROR: EXCEPTIONAL HTTP STATUS CODE";
                getLog().e(transResult.Msg);
                return -3;
            }
            index = strBuffer.lastIndexOf("\r\n\r\n");

            strBuffer = new StringBuilder(strBuffer.substring(index + 4));
            String body = strBuffer.substring(3, strBuffer.length()-2);
            strResponse = body.split("\u001c");
            if(!"A35".equals(strResponse[0])) {
            	this.response = body;
            	// add response to queue
            	this.addResponse(strBuffer.toString());
            	return 0;
            }

            // A35 is a status report; keep waiting for the actual response
            this.reportedStatus = Integer.parseInt(strResponse[4]);
            this.hasReportedStatus = true;
            this.response = "";

            if(null != this.reportStatusListener)
                this.reportStatusListener.onReportStatus(reportedStatus);
        }
        return -3;
    }

    public final String buildPacket(int index, FileInputStream input, String isEOD, String[] params) {
        String data;
        if (protocolType == ProtocolType.PROTOCOL_TYPE_PJ) {
            String offset = String.valueOf(index * PJ_DATA_SIZE);
            data = RenvaNixPacker.readFileChunkBase64(input, PJ_DATA_SIZE);
            String packageType = params[2];
            String targetDevice = params[3];
            return RenvaNixPacker.buildResourceUploadJson(packageType, offset, isEOD, data, targetDevice);
        } else {
            int dataSize = 0;
            try {
                dataSize = Integer.parseInt(params[4]);
            } catch (NumberFormatException e) {
                // keep 0 when the size is not a number
            }
            data = RenvaNixPacker.readFileChunkBase64(input, dataSize);
            String packageType = params[2];
            String targetDevice = params[3];
            return RenvaNixPacker.buildA18Packet(index * dataSize, data, isEOD, packageType, targetDevice);
        }
    }

    @Override
    public final void close() throws IOException {
        if (null != this.connection) {
            this.connection.close();
        }
    }
}
