/*
 * Receives SDK device callbacks for every row of one DeviceAdapter and moves the UI work to the
 * adapter's main-looper handler, mostly through small Runnable tasks. It finishes the deferred
 * subscribe flow by scheduling ArmStatusSender, and it reports subscribe and custom-info results.
 * It also shows hardware info and passes received data to ReceiveDataTask, which writes
 * receivedLog.
 */
package com.fennoro.adapter;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.fennoro.R;
import com.fennoro.util.ToastUtil;

import java.util.concurrent.ConcurrentHashMap;

class DeviceListener extends GizWifiDeviceListener {

    final DeviceAdapter adapter;

    DeviceListener(DeviceAdapter adapter){
        this.adapter = adapter;
    }

    /** 用于设备连接更新时回调*/
    @Override
     public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
        super.didUpdateNetStatus(device, netStatus);
        // Sends only when all of these hold: the device is the one subscribeDevice left pending,
        // its loading dialog is still showing, and the new status is controlled. A device that is
        // merely online sends nothing.
        if (adapter.pendingDevice != null && adapter.pendingDevice.getDid().equals(device.getDid())
            && adapter.progressDialog != null && adapter.progressDialog.isShowing() && netStatus == GizWifiDeviceNetStatus.GizDeviceControlled) {
            // Runs one second later on the main looper. pendingDevice is not cleared, so each
            // qualifying update schedules its own send.
            adapter.handler.postDelayed(new ArmStatusSender(this, device), 1000);
        }
    }

    /**
     * 订阅回调（设备订阅结果）
     *  @param result 错误码 详见{@link GizWifiErrorCode}
     * @param device 设备实例
     */
    @Override
     public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
        // The task toasts only on failure. On success the loading dialog stays up, waiting for the
        // device's reply.
        adapter.handler.post(new ErrorToastTask(this, result));
    }

    /**
     * 修改设备自定义信息回调
     *  @param result 错误码 详见{@link GizWifiErrorCode}
     * @param device 设备实例
     */
    @Override
     public void didSetCustomInfo(final GizWifiErrorCode result, GizWifiDevice device) {
        // The SDK may call back on its own thread; the dialog, list and toast are UI work.
        adapter.handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter.progressDialog != null && adapter.progressDialog.isShowing()) {
                    adapter.progressDialog.dismiss();
                    adapter.progressDialog = null;
                }

                if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                    adapter.notifyDataSetChanged();
                    ToastUtil.showToast(adapter.context, R.string.operator_success);
                } else {
                    ToastUtil.showToastText(adapter.context, adapter.context.getResources().getString(R.string.operator_failed)
                        + " " + result);
                }
            }
        });
    }

    /**
     * 获取硬件信息回调
     *  @param result 错误码 详见{@link GizWifiErrorCode}
     * @param device 设备实例
     * @param hardwareInfo 硬件信息
     */
    @Override
     public void didGetHardwareInfo(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String,String> hardwareInfo) {
        // Built on the callback's thread; HardwareInfoDialogTask shows it on the main thread.
        // Missing keys print as "null".
        StringBuilder strBuilder = new StringBuilder();
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            strBuilder.append("Wifi Hardware Version:" + hardwareInfo.get("wifiHardVersion") + "\r\n");
            strBuilder.append("Wifi Software Version:" + hardwareInfo.get("wifiSoftVersion") + "\r\n");
            strBuilder.append("MCU Hardware Version:" + hardwareInfo.get("mcuHardVersion") + "\r\n");
            strBuilder.append("MCU Software Version:" + hardwareInfo.get("mcuSoftVersion") + "\r\n");
            strBuilder.append("Firmware Id:" + hardwareInfo.get("wifiFirmwareId") + "\r\n");
            strBuilder.append("Firmware Version:" + hardwareInfo.get("wifiFirmwareVer") + "\r\n");
            strBuilder.append("Product Key:" + hardwareInfo.get("productKey") + "\r\n");
            strBuilder.append("Device ID:" + device.getDid() + "\r\n");
            strBuilder.append("Device IP:" + device.getIPAddress() + "\r\n");
            strBuilder.append("Device MAC:" + device.getMacAddress() + "\r\n");
        } else {
            // On failure only the error code and the MAC are reported.
            strBuilder.append("获取失败，错误号：" + result + "  mac:" + device.getMacAddress());
        }

        adapter.handler.post(new HardwareInfoDialogTask(this, strBuilder));
    }

    /**
     * ReceiveDataTask overwrites it with the latest ARM_DISARM_LS payload as dash-joined unsigned
     * bytes, used only for its log line.
     */
    String receivedLog = "";

    /**
     * 用于设备接收数据时回调
     */
    @Override
     public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
        // All parsing and UI work happen in the task on the main thread.
        adapter.handler.post(new ReceiveDataTask(this, result, dataMap, sn, device));
    }
}
