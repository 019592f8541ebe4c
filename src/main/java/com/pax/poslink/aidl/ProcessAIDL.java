package com.pax.poslink.aidl;

import app.check.GsonProvider;
import app.check.ZipUtils;

import com.google.gson.Gson;
import com.pax.poscomm.utils.BASE64Encoder;
import com.pax.renvanix.Log;
import com.pax.renvanix.RenvaNixCommon;
import com.pax.renvanix.aidl.IAIDLConnection;
import com.pax.renvanix.ProcessBase;
import com.pax.renvanix.ProcessTransResult;
import com.pax.renvanix.device.ProtocolType;
import com.pax.poslink.device.TaskExecutor;
import com.pax.poslink.internal.model.UpdateResourceJsonEntity;
import com.pax.poslink.util.LogStaticWrapper;

import connection.CancelTransactionTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ProcessAIDL extends ProcessBase {
    public final IAIDLConnection connection;

    public ProcessAIDL(IAIDLConnection connection) {
        this.connection = connection;
    }

    @Override
    public void CancelTrans() {
        if (!inTransaction) {
            return;
        }
        TaskExecutor.getInstance().runOnSecondary(new CancelTransactionTask(this));
    }

    @Override
    public void close() throws IOException {
        inTransaction = false;
        connection.disconnect();
    }

    public volatile boolean inTransaction = false;

    @Override
    public ProcessTransResult process() throws Exception {
        initTran();
        inTransaction = true;
        String connectResult = connection.connect(15000);
        clearResponses();
        FileInputStream fis = null;
        try {
            for (int i = 0; i < requestsList.size(); i++) {
                if (connectResult.equals("SUCC")) {
                    String request = requestsList.get(i);
                    String[] fields = request.split(",");
                    if ("A18".equals(fields[0])) {
                        if (fields.length < 3) {
                            transResult.Msg = "PACK ERROR ";
                            LogStaticWrapper.getLog().v(transResult.Msg);
                            return transResult;
                        }
                        File file = new File(fields[1]);
                        if (fis == null) {
                            fis = new FileInputStream(file);
                        }
                        String flag = "";
                        if (i != requestsList.size() - 1) {
                            flag += "1";
                        } else {
                            flag += "0";
                        }
                        request = buildRequest(i, fis, flag, fields);
                        if (request == null) {
                            transResult.Msg = "PACK ERROR ";
                            LogStaticWrapper.getLog().v(transResult.Msg);
                            return transResult;
                        }
                    }
                    LogStaticWrapper.getLog().v(Log.convert2Hex(request, 0));
                    String response = connection.doCommunication(request);
                    LogStaticWrapper.getLog().v(Log.convert2Hex(response, 1));
                    if (IAIDLConnection.ERROR_MSGS.contains(response)) {
                        transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
                        transResult.Msg = response;
                        return transResult;
                    }

                    if (protocolType == ProtocolType.PROTOCOL_TYPE_PJ) {
                        this.response = response;
                    } else {
                        //Get data only
                        this.response = response.substring(3, response.length() - 1);
                    }
                    addResponse(response);
                    if (checkNeedAbort(this.response)) {
                        break;
                    }
                    cancelFlag = 0;
                } else {
                    transResult.Code = ProcessTransResult.ProcessTransResultCode.ERROR;
                    transResult.Msg = connectResult;
                    return transResult;
                }
            }
        } catch (Exception e) {
            Log.exceptionLog(e);
            transResult.Msg = "PACK ERROR ";
            LogStaticWrapper.getLog().v(transResult.Msg);
            return transResult;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    Log.exceptionLog(e);
                }
            }
        }
        transResult.Code = ProcessTransResult.ProcessTransResultCode.OK;
        transResult.Msg = "SUCC";
        return transResult;
    }

    /*
    Packs the next chunk of the resource file.
    flag: 1 while more chunks follow, 0 for the last chunk
    */
    public final String buildRequest(int index, FileInputStream fis, String flag,
                                     String[] values) throws IOException {

        if (protocolType == ProtocolType.PROTOCOL_TYPE_PJ) {

            String offset = String.valueOf(index * PJ_DATA_SIZE);
            byte[] buff = new byte[PJ_DATA_SIZE];
            Arrays.fill(buff, 0, buff.length, (byte) 0x00);
            int hasRead = fis.read(buff, 0, buff.length);
            String data = BASE64Encoder.encode(buff, 0, hasRead);
            return packUpdateResourceJson(values[2], offset, flag, data, values[3]);
        } else {
            String packetStart = "A18";
            String version = "1.64";


            byte[] buf = new byte[0];
            try {
                buf = new byte[Integer.parseInt(values[4])];
            } catch (NumberFormatException ignore) {

            }
            Arrays.fill(buf, 0, buf.length, (byte) 0);
            int nRead = fis.read(buf, 0, buf.length);
            String data = BASE64Encoder.encode(buf, 0, nRead);

            int chunkSize = 0;
            try {
                chunkSize = Integer.parseInt(values[4]);
            } catch (NumberFormatException ignore) {

            }
            String offset = String.valueOf(index * chunkSize);

            StringBuilder sb = new StringBuilder(28 + data.length());
            sb.append(packetStart).append("\u001c");
            sb.append(version);

            sb.append("\u001c").append(offset).append("\u001c").append(data).append("\u001c").append(flag).append("\u001c").append(values[2]);
            sb.append("\u001c");
            sb.append(ZipUtils.isEmpty(values[3]) ? "0" : values[3]);
            sb.append("\u0003");

            char chLRC = RenvaNixCommon.lrc(sb.toString());
            sb.insert(0, "\u0002");
            sb.append(chLRC);
            return sb.toString();
        }
    }

    public static String packUpdateResourceJson(String command, String offset, String flag, String data, String targetDevice) {
        try {
            Gson gson = GsonProvider.createGson();
            UpdateResourceJsonEntity entity = new UpdateResourceJsonEntity();
            entity.setVersion("1.64");
            UpdateResourceJsonEntity.Request request = new UpdateResourceJsonEntity.Request();
            request.setCommand("UploadResourceFile");
            UpdateResourceJsonEntity.Properties properties = new UpdateResourceJsonEntity.Properties();
            properties.setData(data);
            properties.setOffset(offset);
            properties.setFlag(flag);
            properties.setPackageType(command);
            properties.setTargetDevice(ZipUtils.isEmpty(targetDevice)?"0":targetDevice);
            request.setProperties(properties);
            ArrayList<UpdateResourceJsonEntity.Request> requests = new ArrayList<>();
            requests.add(request);
            entity.setRequest(requests);
            return gson.toJson(entity);
        } catch (Exception e) {
            Log.exceptionLog(e);
            return "";
        }
    }
}
