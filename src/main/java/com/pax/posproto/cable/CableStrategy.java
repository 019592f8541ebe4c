package com.pax.posproto.cable;

import com.pax.log.PaxLog;
import com.pax.poscomm.utils.BASE64Encoder;
import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.config.ProtoCfg;
import com.pax.posproto.strategy.generate.JsonStrategy;
import com.pax.posproto.utils.PJUtils;
import com.pax.posproto.utils.PaxStringUtil;
import com.pax.posproto.utils.ProtoCommUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import unnamed.Strings;

public class CableStrategy extends JsonStrategy {

	public File file;
	public FileInputStream inputStream;

	@Override
	public String getCommandStartStr() {
		return "\u0002";
	}

	@Override
	public String getCommandEndStrBeforeLrc() {
		return "}";
	}

	/**
	 * Strip STX and LRC at the start and at the end.
	 */
	public static String stripEnvelope(String data) {
		return data.length() > 2 ? Strings.strip(data, 1, 1) : data;
	}

	@Override
	public String getProgress(String response) {
		return super.getProgress(stripEnvelope(response));
	}

	@Override
	public String getJsonCmd(String response) {
		return super.getJsonCmd(stripEnvelope(response));
	}

	@Override
	public boolean checkLRC(String response) {
		if (!ProtoCommUtils.checkLrc(response)) {
			CommLog.v("LRC VERIFY ERROR");
			return false;
		}
		return true;
	}

	@Override
    public String packCancelCmd() {
        String cmd = packCancelJsonCmd();
        return getPJHeader().packPJHead(cmd, 0, "0", true);
    }

	@Override
	public String concatResponse(String response) {
		return super.concatResponse(stripEnvelope(response));
	}

	@Override
	public boolean isRequestValid(String str) {
		return super.isRequestValid(stripEnvelope(str));
	}

	@Override
	public boolean isMultiResponsePackets(String response) {
		return super.isMultiResponsePackets(stripEnvelope(response));
	}

	@Override
	public boolean isMultiRequestPackets(String response) {
		return super.isMultiRequestPackets(stripEnvelope(response));
	}

	@Override
	public String preProcessCmd(int seq, String cmd, int packSize) {
		String cmdData = cmd;
		try {
			if(ProtoCommUtils.getRequestCmdType(cmdData, ProtoCfg.ProtocolType.PJ).equals("UploadResourceFile")){
				String fileName = PJUtils.getJsonContent(cmdData,"data");
				if(fileName != null){
					if(this.file == null){
						this.file = new File(fileName);
					}
					if(this.inputStream == null){
						this.inputStream = new FileInputStream(file);
					}
    				byte[] buf = new byte[3000];
    				Arrays.fill(buf, 0, 3000, (byte) 0);
    				int readSize = inputStream.read(buf, 0, 3000);
    				String fileData = BASE64Encoder.encode(buf, 0, readSize);
    				cmdData = PaxStringUtil.replace (cmdData,fileName, fileData);
    			}
			}
            
        }catch (Exception e) {
            PaxLog.ttf(e);
            if (this.inputStream != null) {
				try{
					this.inputStream.close();
					this.inputStream = null;
					this.file = null;
				} catch (IOException e1) {
					PaxLog.t(e1);
				}
			}
			cmdData = null;
        }finally {
            if(seq == packSize - 1) {
				if (this.inputStream != null) {
					try {
						this.inputStream.close();
					} catch (IOException e1) {
						PaxLog.t(e1);
					}
				}
				this.inputStream = null;
				this.file = null;
			}
        }
        if(cmdData == null) {
            return null;
        }
        String termFlag = seq == packSize - 1 ? "0" : "1";
        return getPJHeader().packPJHead(cmdData, seq, termFlag, true);
    }
}
