/*
 * Base for Bluetooth connections. It takes the MAC address and timeout from the BLUETOOTHCfg
 * inside CommCfg and routes write and read through writeBuffer and readBuffer. Request text is
 * turned into bytes with the shared charset, and responses fill the caller's buffer up to its recv
 * length. A config update refreshes only the timeout, because the MAC address is fixed at
 * construction.
 */
package com.pax.poscomm.bluetooth;

import com.pax.poscomm.base.connection.ConnectionBase;
import com.pax.poscomm.bluetooth.config.BLUETOOTHCfg;
import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.constant.CommConst;
import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.entity.CommResponse;
import com.pax.poscomm.utils.CommLog;

public abstract class BluetoothConnection extends ConnectionBase implements BluetoothCapability {

    public final String macAddr;
    public int timeout;

    public BluetoothConnection(CommCfg commCfg){
        super(commCfg);
        BLUETOOTHCfg bluetoothCfg = commCfg.getConnectCfg();
        macAddr = bluetoothCfg.getMacAddr();
        // A timeout that is not positive falls back to 15000, so 0 or -1 both give 15000.
        timeout = bluetoothCfg.getTimeOut() > 0 ? bluetoothCfg.getTimeOut() : 15000;
        CommLog.d(getCommCfgStr(commCfg));
    }


    public String getCommCfgStr(CommCfg commSetting) {
        return "CommSetting{" +
                "type:" + commSetting.getType() +
                ", macAddress:" + macAddr +
                ", timeout:" + timeout +
                '}';
    }

    @Override
    public int write(CommRequest request) {
        return writeBuffer(request.getData().getBytes(CommConst.BYTE_TO_STRING_CHARSET), request.getTimeout());
    }

    @Override
    public int read(CommResponse response) {
        return readBuffer(response.getRecvBuffer(), response.getRecvLength(), response.getTimeout());
    }

    /**
     * The base versions send and receive nothing and return -150 and -200, so write and read fail
     * unless a subclass overrides them.
     */
    public int writeBuffer(byte[] buffer, int timeout) {
        return -150;
    }

    public int readBuffer(byte[] buffer, int length, int timeout) {
        return -200;
    }

    @Override
    public void updateConfig(CommCfg commCfg) {
        super.updateConfig(commCfg);
        // The base updateConfig swaps the config first, then the timeout is derived again with the
        // same 15000 fallback.
        BLUETOOTHCfg bluetoothCfg = commCfg.getConnectCfg();
        timeout = bluetoothCfg.getTimeOut() > 0 ? bluetoothCfg.getTimeOut() : 15000;
    }
}
