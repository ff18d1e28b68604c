/*
 * Shows and edits the attributes of ten defence zones of one device. The data extra is a
 * colon-separated list of at least twenty integers that fills two DefenceAttributeView grids: the
 * first holds each zone's style and the second its state. Tapping a style cell opens a five-choice
 * dialog, and tapping a state cell opens a confirmation. Both end in sendCommand, which shows a
 * loading dialog and writes a seven-byte payload. After start-up, the grids change only from the
 * device's cmd 148 and 149 reports, which the receiver applies before it closes the dialog.
 */
package com.fennoro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.fennoro.database.AppPreferences;
import com.fennoro.base.BaseActivity;
import com.fennoro.util.ToastUtil;
import com.fennoro.widget.DefenceAttributeView;

import java.util.concurrent.ConcurrentHashMap;

public class DefenceAttributeSetActivity extends BaseActivity {

    /**
     * Registered only for receiveData, and senders must hold App.RECEIVER_PERMISSION.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("receiveData")) {
                boolean bSuccess = intent.getBooleanExtra("result", false);
                int sn = intent.getIntExtra("sn", 0);
                int cmd = intent.getIntExtra("cmd", 0);

                // Broadcasts for other devices are dropped.
                GizWifiDevice deviceTemp = intent.getParcelableExtra("device");
                if (!device.getDid().equals(deviceTemp.getDid())) {
                    return;
                }

                // A failed write closes a pending loading dialog and shows a failure toast. Writes
                // from this screen use sn 0x1d, so they pass the sn 1 or more check.
                if (sn >= 1 && !bSuccess) {
                    if(dialog != null){
                        dialog.dismiss();
                        dialog = null;
                        ToastUtil.showToast(DefenceAttributeSetActivity.this.context, R.string.operator_failed);
                    }
                }

                // Only sn 0 broadcasts with a nonzero cmd are device reports.
                if (sn == 0 && cmd != 0) {
                    // cmd 148 carries a zone index and a style for the first grid. The view is
                    // updated even when nothing was pending, but only a pending command gets the
                    // toast.
                    if (cmd == 148) {
                        int index = intent.getIntExtra("index", 0);
                        int state = intent.getIntExtra("state", 0);
                        defenceView1.setCellStyle(index,state);

                        if(dialog == null){
                            return;
                        }

                        dialog.dismiss();
                        dialog = null;
                        ToastUtil.showToast(DefenceAttributeSetActivity.this.context, R.string.operator_success);
                    }else if (cmd == 149) {
                        int index = intent.getIntExtra("index", 0);
                        int type = intent.getIntExtra("type", 0);
                        defenceView2.setCellState(index, type);

                        if(dialog == null){
                            return;
                        }

                        dialog.dismiss();
                        dialog = null;
                        ToastUtil.showToast(DefenceAttributeSetActivity.this.context, R.string.operator_success);
                    }else if (cmd == 128) {
                        if(dialog != null){
                            dialog.dismiss();
                            dialog = null;
                            ToastUtil.showToast(DefenceAttributeSetActivity.this.context, R.string.error_device_password);
                        }
                    }
                }
            }
        }
    };

    DefenceAttributeView defenceView1;
    DefenceAttributeView defenceView2;
    /**
     * Holds either the style-choice dialog or the loading dialog. showModifyDialog and the
     * receiver both read it, and sendCommand replaces it.
     */
    MaterialDialog dialog;
    GizWifiDevice device;

    String data = "";
    /**
     * Guards unregisterReceiver, because the early finish in onCreate skips registration.
     */
    boolean registered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        device = getIntent().getParcelableExtra("device");
        data = getIntent().getStringExtra("data");
        // Missing or empty data closes the screen. The return skips setContentView.
        if (TextUtils.isEmpty(data)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_defence_attribute_set);
        // The receiver is registered only after the layout is set, on the path where data was
        // present.
        context.registerReceiver(receiver, new IntentFilter("receiveData"), App.RECEIVER_PERMISSION, null);
        registered = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    @Override
    protected void initViews() {
        // even fields hold the cell styles, odd fields the cell states
        String[] fields = data.split(":");

        defenceView1 = (DefenceAttributeView) findViewById(R.id.daView);
        defenceView1.setCellStyle(0, Integer.parseInt(fields[0]));
        defenceView1.setCellStyle(1, Integer.parseInt(fields[2]));
        defenceView1.setCellStyle(2, Integer.parseInt(fields[4]));
        defenceView1.setCellStyle(3, Integer.parseInt(fields[6]));
        defenceView1.setCellStyle(4, Integer.parseInt(fields[8]));
        defenceView1.setCellStyle(5, Integer.parseInt(fields[10]));
        defenceView1.setCellStyle(6, Integer.parseInt(fields[12]));
        defenceView1.setCellStyle(7, Integer.parseInt(fields[14]));
        defenceView1.setCellStyle(8, Integer.parseInt(fields[16]));
        defenceView1.setCellStyle(9, Integer.parseInt(fields[18]));
        // A style tap passes the zero-based position to showModifyDialog, and the current state is
        // not used.
        defenceView1.setOnButtonClickListener(new DefenceAttributeView.DefenceAttributeListener() {
            @Override
            public void onCellClick(View cell, int position, int currentState) {
                showModifyDialog(position);
            }
        });

        defenceView2 = (DefenceAttributeView) findViewById(R.id.daView2);
        defenceView2.setCellState(0, Integer.parseInt(fields[1]));
        defenceView2.setCellState(1, Integer.parseInt(fields[3]));
        defenceView2.setCellState(2, Integer.parseInt(fields[5]));
        defenceView2.setCellState(3, Integer.parseInt(fields[7]));
        defenceView2.setCellState(4, Integer.parseInt(fields[9]));
        defenceView2.setCellState(5, Integer.parseInt(fields[11]));
        defenceView2.setCellState(6, Integer.parseInt(fields[13]));
        defenceView2.setCellState(7, Integer.parseInt(fields[15]));
        defenceView2.setCellState(8, Integer.parseInt(fields[17]));
        defenceView2.setCellState(9, Integer.parseInt(fields[19]));
        // A state tap passes the current state, so the confirmation can ask whether to open or
        // close the zone.
        defenceView2.setOnButtonClickListener(new DefenceAttributeView.DefenceAttributeListener() {
            @Override
            public void onCellClick(View cell, int position, int currentState) {
                showConfirmDialog(position,currentState);
            }
        });
    }

    public void showModifyDialog(int index){
        // Opens only when no dialog is showing, loading dialog included, so a tap during a pending
        // command is ignored.
        if (dialog == null || (dialog != null && !dialog.isShowing())) {
            // The dialog is built but not yet shown, so the five choice listeners can be attached
            // first. It is shown at the end.
            dialog = new MaterialDialog.Builder(context).title(context.getResources().getString(R.string.modify_defence_attribute)).customView(R.layout.dialog_modify_defence_attri, true).build();
            dialog.setCanceledOnTouchOutside(true);
            View layout = dialog.getCustomView();
            TextView textView1  = (TextView)layout.findViewById(R.id.textView1);
            TextView textView2  = (TextView)layout.findViewById(R.id.textView2);
            TextView textView3  = (TextView)layout.findViewById(R.id.textView3);
            TextView textView4  = (TextView)layout.findViewById(R.id.textView4);
            TextView textView5  = (TextView)layout.findViewById(R.id.textView5);

            // Choices one to five send cmd 20 with the one-based zone as val and the choice number
            // as pos. For example, choice 3 on position 0 sends val 1 and pos 3.
            textView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The choice dialog is dismissed before sendCommand replaces the dialog field
                    // with the loading dialog.
                    dialog.dismiss();
                    sendCommand(20,index + 1,1);
                }
            });

            textView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    sendCommand(20,index + 1,2);
                }
            });

            textView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    sendCommand(20,index + 1,3);
                }
            });

            textView4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    sendCommand(20,index + 1,4);
                }
            });

            textView5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    sendCommand(20,index + 1,5);
                }
            });

            dialog.show();
        }
    }

    public void showConfirmDialog(final int index,final int state){
        String text = "";
        // State 0 asks to open the zone and any other state asks to close it. The zone number is
        // shown one-based.
        if(state == 0){
            text = context.getResources().getString(R.string.sure_to_open_defence) + ":" + (index + 1) + "?";
        }else{
            text = context.getResources().getString(R.string.sure_to_close_defence) + ":" + (index + 1) + "?";
        }

        new MaterialDialog.Builder(context).title("").content(text).positiveText(R.string.besure).negativeText(R.string.cancel).callback(new MaterialDialog.ButtonCallback(){
            @Override
            public void onPositive(MaterialDialog dialog) {
                // cmd 21 sends the zero-based index as val, unlike the one-based val of cmd 20.
                // pos is 1 to open the zone and 0 to close it.
                if(state == 0){
                    sendCommand(21,index,1);
                }else{
                    sendCommand(21,index,0);
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {

            }

            @Override
            public void onNeutral(MaterialDialog dialog) {

            }
        }).show();
    }

    // Payload: command byte, the four password digits, then both values
    public void sendCommand(int cmd, int val,int pos) {
        // The stored password must start with four decimal digits, or substring or parseInt
        // throws.
        String code = AppPreferences.getInstance().getDevicePassword(context, device.getDid());
        // cancelable(false) keeps the loading dialog up until the receiver dismisses it.
        dialog = new MaterialDialog.Builder(context).title(R.string.prompt).content(R.string.loading).progress(true, 0).cancelable(false).show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        int code1 = Integer.parseInt(code.substring(0, 1));
        int code2 = Integer.parseInt(code.substring(1, 2));
        int code3 = Integer.parseInt(code.substring(2, 3));
        int code4 = Integer.parseInt(code.substring(3, 4));

        ConcurrentHashMap<String, Object> hashMap = new ConcurrentHashMap<String, Object>();
        // Example: closing the zone at position 4 with password 1234 sends {21, 1, 2, 3, 4, 4, 0}.
        byte[] buffer = new byte[]{(byte) cmd, (byte) code1, (byte) code2, (byte) code3, (byte) code4, (byte) val, (byte) pos};
        hashMap.put("ARM_DISARM_LS", buffer);
        // Writes the buffer under the ARM_DISARM_LS key. Every write from this screen uses sn
        // 0x1d, so a failure reaches the receiver's sn 1 or more branch.
        device.write(hashMap, 0x1d);
    }


    @Override
    public void onClick(View v) {

    }
}
