/*
 * Lists the player's message threads and keeps them in step with commands and incoming events.
 * Requests go out through Orderbroadcast.sendCommand with a code, and dispactch acts on messages
 * by code, reading the text payload from os. The flow starts in onCreate with GETMSGTHREAD, which
 * requests msgthreads under UPDATEUI; handling UPDATEUI builds list and the adapter and sets
 * isOpen. messageInfo holds the thread last clicked or long-pressed, and DELSUCCESS removes it,
 * 8258 updates it and the thread view opens it. list and the adapter share one list object, so a
 * change made through either shows in both.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalia.activity.CustomizeListActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MsgInfo;
import com.renlalia.client.MsgThread;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.List;

public class MailSystemViewActivity extends CustomizeListActivity implements AdapterView.OnItemLongClickListener {
    /**
     * Codes passed to Orderbroadcast.sendCommand and matched again in dispactch.
     */
    private final int UPDATEUI = 10;
    private final int DELSUCCESS = 12;

    private final int GETMSGTHREAD = 15;
    private UserRankAdapter adapter;
    private ProgressBar bar;
    private String dateFormat = "yy/MM/dd hh:mm";

    /**
     * Set once the first thread list is built; until then 7257 events are ignored, since list and
     * adapter would still be null.
     */
    private boolean isOpen = false;
    /**
     * Last thread chosen by click or long press; DELSUCCESS and 8258 act on it.
     */
    MsgThread messageInfo = null;
    ArrayList<MsgThread> list = null;
    private TextView tv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messaging_box_list);
        bar = (ProgressBar) findViewById(R.id.progress_bar);
        getListView().setOnItemLongClickListener(this);
        tv = (TextView) findViewById(R.id.textView1);
        // Goes through the handler, so the request itself is sent from dispactch.
        handler.sendEmptyMessage(GETMSGTHREAD);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View view, int arg2,
                                   long arg3) {
        // Kept so that the delete reply removes this exact thread.
        messageInfo = (MsgThread) arg0.getItemAtPosition(arg2);
        String msg = getString(R.string.msg_167);

        AlertDialog.Builder b = new AlertDialog.Builder(view.getContext()).setTitle(getResources().getString(R.string.loading_71))
                .setMessage(msg);
        b.setPositiveButton(getResources().getString(R.string.server_btnOK),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int whichButton) {
                        // Only sends the delete request; the row is removed when DELSUCCESS
                        // reaches dispactch.
                        Orderbroadcast.sendCommand(MailSystemViewActivity.this, DELSUCCESS, "delmsgbox", new Object[]{messageInfo.getID()});
                    }
                }).setNeutralButton(getResources().getString(R.string.server_btnCancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).create();
        b.show();

        // Returning true consumes the long press so the normal click does not run.
        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent i = new Intent();
        // The adapter wraps list, so the position maps to the same thread in both.
        messageInfo = adapter.getItem(position);

        i.setClass(this, MsgViewActivity.class);
        // Request code 88 and a returned box_id let onActivityResult mark this thread as read.
        i.putExtra("box_id", messageInfo.getID());
        i.putExtra("type", 1);
        i.putExtra("userId", messageInfo.getTargetUserID());
        i.putExtra("total", messageInfo.getTotal());
        String sender = messageInfo.getSendee();
        if (sender != null) {
            i.putExtra("name", sender);
        }

        i.putExtra("targetUserID", messageInfo.getTargetUserID());
        i.putExtra("fromActivity", TAG);

        startActivityForResult(i, 88);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (intent != null) {
            int bid = intent.getIntExtra("box_id", -1);
            Utils.debug("resultCode: " + requestCode + " bid:" + bid);
            // Needs a box id above zero, and the loop skips threads with ID 0. Example: box_id 42
            // sets the thread with ID 42 to read with 0 unread and refreshes the rows.
            if (resultCode == RESULT_OK && requestCode == 88 && bid > 0 && list != null) {
                for (MsgThread m : list) {
                    if (m.getID() != 0) {
                        if (m.getID() == bid) {
                            m.setReaded(true);
                            m.setUnread(0);
                            break;
                        }
                    }
                }

                Utils.debug("noti");
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void dispactch(Message msg, String[] os) {
        switch (msg.what) {
            case UPDATEUI: {
                // os[0] holds the thread list as JSON; this replaces list, and UpdateUI builds a
                // new adapter over it.
                list = (ArrayList<MsgThread>) JsonParseUtil.parse(String.valueOf(os[0]), MsgThread.class);
                // str_79 is the empty-list text and str_80 the text shown when threads exist;
                // DELSUCCESS and 7257 reuse the same pair.
                if (list.size() == 0) {
                    tv.setText(R.string.str_79);
                } else {
                    tv.setText(R.string.str_80);
                }

                UpdateUI();
                isOpen = true;
                break;
            }
            case DELSUCCESS:
                // Removes the thread chosen by the long press; when the last one goes, the empty
                // text str_79 returns.
                if (adapter != null && messageInfo != null) {
                    adapter.remove(messageInfo);
                    list.remove(messageInfo);
                    if (list.size() == 0) {
                        tv.setText(R.string.str_79);
                    }
                }
                break;
            case GETMSGTHREAD: {
                // Asks for all threads; the UPDATEUI case above parses the JSON that arrives in
                // os[0].
                Orderbroadcast.sendCommand(this, UPDATEUI, "msgthreads", new Object[]{});
                break;
            }
            case 7257: {
                // a new incoming message: update its thread or add a new one on top
                if (isOpen) {
                    MsgInfo msgInfo = (MsgInfo) JsonParseUtil.parse(os[0].toString(), MsgInfo.class);
                    MsgThread msgRecord = null;
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        MsgThread msgThead = list.get(i);
                        // Threads are matched by the other party's user ID, so each sender's
                        // messages gather in one thread. Example: a thread showing 2 unread of 5
                        // becomes 3 of 6 and takes the new text and time.
                        if (msgInfo.getUserID() == msgThead.getTargetUserID()) {
                            msgRecord = msgThead;
                            break;
                        }
                    }
                    if (msgRecord == null) {
                        msgRecord = new MsgThread();
                        // ID 0 marks a thread that has no server box yet; onActivityResult skips
                        // such threads.
                        msgRecord.setID(0);
                        msgRecord.setTargetUserID(msgInfo.getUserID());
                        msgRecord.setTotal(1);
                        msgRecord.setType(0);
                        msgRecord.setUnread(1);
                        msgRecord.setReaded(false);
                        msgRecord.setReceived(msgInfo.getReceived());
                        msgRecord.setTitle(msgInfo.getContent());

                        // Goes in at position 0 so the newest conversation is on top, and because
                        // the adapter wraps list it is added there too.
                        adapter.insert(msgRecord, 0);
                    } else {
                        msgRecord.setTotal(msgRecord.getTotal() + 1);
                        msgRecord.setUnread(msgRecord.getUnread() + 1);
                        msgRecord.setReaded(false);
                        msgRecord.setReceived(msgInfo.getReceived());
                        msgRecord.setTitle(msgInfo.getContent());
                        adapter.notifyDataSetChanged();
                    }
                    tv.setText(R.string.str_80);
                }
                break;
            }
            case 8258: {
                // Sets os[0] as the numeric ID and os[1] as the sendee of messageInfo; a
                // non-numeric os[0] throws NumberFormatException.
                messageInfo.setID(Integer.parseInt(String.valueOf(os[0])));
                messageInfo.setSendee(String.valueOf(os[1]));

                adapter.notifyDataSetChanged();
                break;
            }
        }
    }


    /**
     * Hides the spinner and installs a new adapter over list, and moves the selection to the top
     * when rows exist.
     */
    void UpdateUI() {
        bar.setVisibility(View.GONE);
        adapter = new UserRankAdapter(this, list);
        setListAdapter(adapter);
        if (list.size() > 0) {
            getListView().setSelection(0);
        }
    }

    /**
     * ranklist is the very list passed in, the activity's list, so getItem reads the same objects
     * the adapter edits.
     */
    class UserRankAdapter extends ArrayAdapter<MsgThread> {
        List<MsgThread> ranklist = null;
        private static final int mResource = R.layout.messaging_box_row;
        protected LayoutInflater mInflater;

        public UserRankAdapter(Context context, List<MsgThread> objects) {
            super(context, mResource, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ranklist = objects;
        }

        /**
         * Handles only the first matching prefix. The hungry-troops title is replaced whole by
         * tex_50 formatted with an empty argument, while each gift prefix is swapped for its
         * string and the rest is kept. Example: #gift_14d1_t# followed by text becomes str_30
         * followed by that text. A title with no known prefix comes back unchanged, and a null
         * title throws.
         */
        public String formatTitle(String title) {
            if (title.startsWith("#troops_hungry#")) {
                title = String.format(getResources().getString(R.string.tex_50), "");
            } else if (title.startsWith("#gift_firstpay_t#")) {
                title = title.replace("#gift_firstpay_t#", getString(R.string.str_28));
            } else if (title.startsWith("#gift_14d1_t#")) {
                title = title.replace("#gift_14d1_t#", getString(R.string.str_30));
            } else if (title.startsWith("#gift_14d2_t#")) {
                title = title.replace("#gift_14d2_t#", getString(R.string.str_32));
            } else if (title.startsWith("#gift_weektop1_t#")) {
                title = title.replace("#gift_weektop1_t#", getString(R.string.str_34));
            } else if (title.startsWith("#gift_weektop2_t#")) {
                title = title.replace("#gift_weektop2_t#", getString(R.string.str_36));
            } else if (title.startsWith("#gift_weektop3_t#")) {
                title = title.replace("#gift_weektop3_t#", getString(R.string.str_38));
            } else if (title.startsWith("#gift_monthtop1_t#")) {
                title = title.replace("#gift_monthtop1_t#", getString(R.string.str_40));
            } else if (title.startsWith("#gift_monthtop2_t#")) {
                title = title.replace("#gift_monthtop2_t#", getString(R.string.str_42));
            } else if (title.startsWith("#gift_monthtop3_t#")) {
                title = title.replace("#gift_monthtop3_t#", getString(R.string.str_44));
            }

            return title;
        }

        @Override
        public View getView(int pos, View v, ViewGroup p) {
            Holder holder;

            // Row views are recycled, and the Holder stored as the tag saves repeated findViewById
            // calls.
            if (v == null) {
                v = mInflater.inflate(mResource, null);
                holder = new Holder();
                holder.title = (TextView) v.findViewById(R.id.msg_box_title);
                holder.targetName = (TextView) v.findViewById(R.id.msg_box_name);
                holder.date = (TextView) v.findViewById(R.id.mail_date);
                holder.icon = (ImageView) v.findViewById(R.id.mail_icon);
                v.setTag(holder);
            } else {
                holder = (Holder) v.getTag();
            }

            MsgThread rank = getItem(pos);
            if (rank != null) {
                holder.title.setText(formatTitle(rank.getTitle()));
                String sen = rank.getSendee();
                // The label is the sendee, or New Message when there is none, then unread over
                // total; for example a thread made from one incoming message shows New Message
                // (1/1).
                holder.targetName.setText(String.valueOf(sen == null ? "New Message" : sen) + " (" + rank.getUnread() + "/" + rank.getTotal() + ")");
                // Read threads are white, and unread ones are yellow and bold.
                if (rank.getReaded()) {
                    holder.targetName.setTextColor(Color.WHITE);
                } else {
                    holder.targetName.getPaint().setFakeBoldText(true);
                    holder.targetName.setTextColor(Color.YELLOW);
                }
                // dateFormat uses hh, the 12-hour field.
                holder.date.setText(DateFormat.format(dateFormat, rank.getReceived()));
            }
            return v;
        }

        @Override
        public MsgThread getItem(int position) {
            return ranklist.get(position);
        }

        class Holder {
            TextView title,
                    targetName,
                    date;
            ImageView icon;
        }
    }
}
