package com.fennoro.adapter;

import com.afollestad.materialdialogs.MaterialDialog;

class EmptyDialogCallback extends MaterialDialog.ButtonCallback{
    final HardwareInfoDialogTask task;

    EmptyDialogCallback(HardwareInfoDialogTask hardwareInfoDialogTask){
        task = hardwareInfoDialogTask;
    }

    @Override public void b(MaterialDialog dialog) {
    }

    @Override public void c(MaterialDialog dialog) {
    }

    @Override public void d(MaterialDialog dialog) {
    }
}
