/*
 * Main-thread task that toasts the failure text plus a space and the error code when the result is
 * not success. It does nothing on success.
 */
package com.fennoro.adapter;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.fennoro.R;
import com.fennoro.util.ToastUtil;

class ErrorToastTask implements Runnable {
    final DeviceListener listener;
    final GizWifiErrorCode result;

    ErrorToastTask(DeviceListener deviceListener, GizWifiErrorCode result){
        listener = deviceListener;
        this.result = result;
    }

    @Override
    public void run() {
        if (result != GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            ToastUtil.showToastText(listener.adapter.context, listener.adapter.context.getResources().getString(R.string.operator_failed)
                + " " + String.valueOf(result));
        }
    }
}
