/*
 * Shows the alarm messages stored for the most recently logged-in email in a RecyclerView. The
 * count and each bound row both query DatabaseFacade.getMessages afresh, so the rows follow the
 * database. refreshMessages posts notifyDataSetChanged to the main thread after the database
 * changes. Each record's pipe-separated messageData gives a device name, a type code and a value
 * that pick the row's text and colour, plus a time in seconds shown formatted.
 */
package com.fennoro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennoro.R;
import com.fennoro.database.AppPreferences;
import com.fennoro.database.DatabaseFacade;
import com.fennoro.database.MessageRecord;
import com.fennoro.util.AppUtil;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {
    Handler handler = new Handler(Looper.getMainLooper());
    Context context;
    LayoutInflater inflater;

    class MessageViewHolder extends RecyclerView.ViewHolder {
        public MessageViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
            timeText = (TextView) itemView.findViewById(R.id.text_time);
        }

        TextView nameText;
        TextView timeText;
    }

    @Override
    public int getItemCount() {
        // The list is queried again on each call instead of cached, so the count matches what
        // bindMessage reads only while the stored messages stay the same.
        List<MessageRecord> msgs = DatabaseFacade.getMessages(this.context, AppPreferences.getInstance().getRecentLoginEmail(this.context));
        return msgs.size();
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessage((MessageViewHolder)holder, position);
    }

    public void bindMessage(MessageViewHolder holder, int position) {
        // Same query as getItemCount; the position indexes into this freshly read list.
        MessageRecord rec = DatabaseFacade.getMessages(this.context, AppPreferences.getInstance().getRecentLoginEmail(this.context)).get(position);
        // fields: name|type|data|...|time in seconds
        String[]fields = rec.messageData.split("\\|");
        String name;
        // messageData needs at least five fields, with fields 1 and 2 decimal ints and field 4 a
        // long. Otherwise indexing or parsing throws while the row binds.
        int type = Integer.parseInt(fields[1]);
        int data1 = Integer.parseInt(fields[2]);
        // An empty name field falls back to the generic alarm_device text.
        if (!fields[0].equals("")) {
            name = fields[0];
        } else {
            name = this.context.getResources().getString(R.string.alarm_device);
        }
        // Reset to black on every bind because a recycled holder may still carry the blue or red
        // of an earlier row.
        holder.nameText.setTextColor(Color.BLACK);
        switch (type){
            // Types 0x3E and 0x3D are drawn in blue, and 0x3F, 0x3C and 0x83 with data1 3 in
            // red.
            case 0x3E:
                // data1 0 picks alarm_type11; any other value picks alarm_type10.
                if (data1 == 0){
                    holder.nameText.setText(name + ":" + context.getResources().getString(R.string.alarm_type11));
                }else {
                    holder.nameText.setText(name + ":" + context.getResources().getString(R.string.alarm_type10));
                }
                holder.nameText.setTextColor(Color.BLUE);
                // Stored seconds become milliseconds for formatTime: 1500000000 becomes
                // 1500000000000.
                holder.timeText.setText(AppUtil.formatTime(context, Long.parseLong(fields[4]) * 1000));
                break;
            case 0x3D:
                // data1 is printed as a number before the text: name "Door" with data1 5 gives
                // "Door:5" followed by alarm_type9.
                holder.nameText.setText(name + ":" + data1 + context.getResources().getString(R.string.alarm_type9));
                holder.nameText.setTextColor(Color.BLUE);
                holder.timeText.setText(AppUtil.formatTime(context, Long.parseLong(fields[4]) * 1000));
                break;
            case 0x3F:
                holder.nameText.setText(name + ":" + context.getResources().getString(R.string.alarm_type12));
                holder.nameText.setTextColor(Color.RED);
                holder.timeText.setText(AppUtil.formatTime(context, Long.parseLong(fields[4]) * 1000));
                break;
            case 0x83:
                // data1 values 0, 1 and 2 pick alarm_type1 to alarm_type3 and then reach the
                // shared time line after the if chain.
                if (data1 == 0){
                    holder.nameText.setText(name + ":" + context.getResources().getString(R.string.alarm_type1));
                }else if (data1 == 1){
                    holder.nameText.setText(name + ":" + context.getResources().getString(R.string.alarm_type2));
                }else if (data1 == 2){
                    holder.nameText.setText(name + ":" + context.getResources().getString(R.string.alarm_type3));
                }else if (data1 == 3){
                    holder.nameText.setText(name + ":" + context.getResources().getString(R.string.alarm_type4));
                    holder.nameText.setTextColor(Color.RED);
                    holder.timeText.setText(AppUtil.formatTime(context, Long.parseLong(fields[4]) * 1000));
                    // The data1 3 branch sets the time itself and leaves the switch here, skipping
                    // the time line below.
                    break;
                }
                holder.timeText.setText(AppUtil.formatTime(context, Long.parseLong(fields[4]) * 1000));
                break;
            case 0x3C:
                holder.nameText.setText(name + ":" + data1 + context.getResources().getString(R.string.alarm_type5));
                holder.nameText.setTextColor(Color.RED);
                holder.timeText.setText(AppUtil.formatTime(context, Long.parseLong(fields[4]) * 1000));
                break;
            default:
                // Any other type code gets alarm_type6 and keeps the black set before the switch.
                holder.nameText.setText(name + ":" + context.getResources().getString(R.string.alarm_type6));
                holder.timeText.setText(AppUtil.formatTime(context, Long.parseLong(fields[4]) * 1000));
                break;
        }
    }

    public MessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recycler_item_message, null);
        return new MessageViewHolder(view);
    }

    public MessageAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Redraws the list from the database. Callers may be on any thread; the redraw is posted to
     * the main looper.
     */
    public void refreshMessages() {
        // Posting lets code on any thread ask for a redraw, while notifyDataSetChanged itself runs
        // on the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
}
