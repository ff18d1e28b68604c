/*
 * Shows the stored messages as a single-column list with a clear-all action, and reloads it
 * whenever a "refreshMessage" broadcast arrives. Being on screen counts as having read everything.
 * onResume always resets the shared unread count in AppPreferences to 0, and the broadcast handler
 * does so only while shown is true. The receiver is registered in onCreate and removed in
 * onDestroy, so the list also refreshes while paused, just without touching the count.
 */
package com.fennoro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fennoro.adapter.MessageAdapter;
import com.fennoro.database.AppPreferences;
import com.fennoro.database.DatabaseFacade;
import com.fennoro.base.BaseActivity;

public class MessageActivity extends BaseActivity {

    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    MessageAdapter adapter;
    TextView clearButton;
    MaterialDialog clearDialog;
    boolean receiverRegistered = false;
    /** True between onResume and onPause, while the list is on screen. */
    boolean shown = false;



    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // A span count of one makes the grid a plain vertical list.
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MessageAdapter(context);
        recyclerView.setAdapter(adapter);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is switched off; the list reloads only through refreshMessages calls.
        refreshLayout.setEnabled(false);

        clearButton = (TextView) findViewById(R.id.text_clear);
        clearButton.setOnClickListener(this);
    }

    public void registerRefreshReceiver(){
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("refreshMessage");
        // Registered for the activity's whole lifetime rather than only while resumed, so a list
        // hidden behind another screen still stays current.
        context.registerReceiver(refreshReceiver, intentfilter, App.RECEIVER_PERMISSION, null);
        receiverRegistered = true;
    }



    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("refreshMessage")) {
                // When the list is off screen, the count raised for the push is kept, so the
                // unread badge can still show it.
                if (shown)
                    AppPreferences.getInstance().setUnreadMsgCount(MessageActivity.this.context, 0);
                //update data list
                adapter.refreshMessages();
            }
        }
    };


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.text_clear:
                //remind user whether is to delete all messages
                clearDialog = new MaterialDialog.Builder(context)
                        .title(R.string.prompt)
                        .content(context.getResources().getString(R.string.sure_to_clear_message))
                        .positiveText(R.string.besure)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // Deletes only the messages stored for the most recently logged-in
                                // email, then reloads so the emptied list shows at once.
                                DatabaseFacade.deleteMessages(context, AppPreferences.getInstance().getRecentLoginEmail(context));
                                adapter.refreshMessages();
                            }

                            @Override
                            public void onNegative(MaterialDialog dialog) {

                            }

                            @Override
                            public void onNeutral(MaterialDialog dialog) {

                            }


                        })

                        .show();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        registerRefreshReceiver();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(receiverRegistered)
            context.unregisterReceiver(refreshReceiver);
    }


    @Override
    public void onPause() {
        super.onPause();
        shown = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers messages that arrived while paused: they are loaded, and the count is reset
        // because the user now sees them.
        adapter.refreshMessages();
        AppPreferences.getInstance().setUnreadMsgCount(context, 0);
        shown = true;
    }


}
