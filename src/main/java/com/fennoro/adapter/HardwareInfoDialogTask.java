/*
 * Main-thread task that clears the adapter's loading dialog, then shows the hardware text from
 * DeviceListener in a one-button dialog.
 */
package com.fennoro.adapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fennoro.R;

class HardwareInfoDialogTask implements Runnable{

    DeviceListener listener;
    StringBuilder builder;

    HardwareInfoDialogTask(DeviceListener deviceListener, StringBuilder strBuilder){
        listener = deviceListener;
        builder = strBuilder;
    }

    @Override
    public void run() {
        // Nulling the field as well as dismissing keeps later callbacks from dismissing this
        // dialog again.
        if (listener.adapter.progressDialog != null) { listener.adapter.progressDialog.dismiss();
            listener.adapter.progressDialog = null;
        }
        new MaterialDialog.Builder(listener.adapter.context)
                    .title(R.string.prompt)
                    .content(builder.toString())
                    .positiveText(R.string.besure)
                    .callback(new EmptyDialogCallback(this)).show();
    }
}
