/*
 * Button callback for the hardware info dialog that ignores every button. The task reference is
 * stored but not read.
 */
package com.fennoro.adapter;

import com.afollestad.materialdialogs.MaterialDialog;

class EmptyDialogCallback extends MaterialDialog.ButtonCallback{
    final HardwareInfoDialogTask task;

    EmptyDialogCallback(HardwareInfoDialogTask hardwareInfoDialogTask){
        task = hardwareInfoDialogTask;
    }

    @Override public void onPositive(MaterialDialog dialog) {
    }

    @Override public void onNegative(MaterialDialog dialog) {
    }

    @Override public void onNeutral(MaterialDialog dialog) {
    }
}
