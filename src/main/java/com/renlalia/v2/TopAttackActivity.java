/*
 * Shows a paged leaderboard of players ranked by attack over a chosen time span, ten rows per
 * page, and loads more rows as the list is scrolled to its end. Every load goes through handler.
 * GETDATA sends a rank command built from searchName, pageIndex and pageSize. UPDATEUI parses the
 * reply, builds the adapter on the first reply, advances pageIndex and calls UpdateUI to append or
 * replace rows. Searching by name or rank, or switching the time span, resets pageIndex and marks
 * the next reply to clear the list. The search button doubles as the in-flight flag: it is
 * disabled when a request is sent and enabled again once its reply is handled.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renlalia.activity.CustomizeListActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.ImageDownloadTask;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.TaskItem;
import com.renlalia.client.UserRank;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopAttackActivity extends CustomizeListActivity implements OnScrollListener {

    /**
     * Null until the first UPDATEUI reply. It is built once from that page's rows, and later pages
     * are added to it.
     */
    private UserRankAdapter adapter;
    private Button btn_search;
    private ProgressBar bar;
    /**
     * Rows requested per page. It is also used by bHaveMore and when a typed rank is turned into a
     * page number.
     */
    private int pageSize = 10;
    /**
     * Total number of ranked entries, taken from arrData[0] of each reply. The starting value of
     * 10 only matters before the first reply.
     */
    private int totalCount = 10;
    /**
     * One-based number of the next page to request. UPDATEUI increments it after each page for as
     * long as bHaveMore holds.
     */
    private int pageIndex = 1;
    private final int UPDATEUI = 2;
    private final int GETDATA = 3;
    /**
     * Set by a search so that UpdateUI empties the list before adding the reply and then scrolls.
     * It is cleared once that reply is shown, or straight away if the typed rank cannot be parsed.
     */
    private Boolean isSearch = false;
    /**
     * Name filter sent with every request. "*" is sent when no name is given, for rank searches
     * and after a time-span change.
     */
    private String searchName = "*";
    /**
     * Set when the time span changes, so that the next UpdateUI drops the old span's rows before
     * appending the new ones.
     */
    private boolean isClean;

    /**
     * Time-span code sent with the request and set from the radio group: radio0 gives 2, radio1
     * gives 3, radio2 gives 0 and radio3 gives 1. A value of 0 selects the getattackrank command
     * instead of gettopbytime.
     */
    private int timeType = 2;
    private String userName;
    /**
     * Read once in onCreate. While it is false, getView leaves each row's avatar view untouched.
     */
    private boolean enableSNS = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags and the no-title request come before setContentView, because Android
        // requires window features to be requested before content is set.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.top_list);
        enableSNS = Utils.isEnableSNS();
        // Kept so that getView can colour the current user's own row red.
        userName = getUser_2().getUsername();
        getListView().setOnScrollListener(this);
        final TextView tv = (TextView) findViewById(R.id.title);
        tv.setText(getTitle(getString(R.string.tex_67)));
        bar = (ProgressBar) findViewById(R.id.progress_bar);

        btn_search = (Button) findViewById(R.id.toplist_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.debug(TAG, "onClick");

                EditText rank_txt = (EditText) findViewById(R.id.top_list_rank);
                EditText name_txt = (EditText) findViewById(R.id.toplist_name);

                String sName = name_txt.getText().toString().trim();
                String strRank = rank_txt.getText().toString();

                // A search needs a name or a rank. When both fields are blank, the click does
                // nothing and the button stays enabled.
                if (!sName.trim().equals("") || !strRank.trim().equals(""))
                {
                    btn_search.setEnabled(false);

                    isSearch = true;

                    // A name takes precedence: when both fields are filled, the rank is ignored
                    // and the search starts from page 1.
                    if (!sName.trim().equals(""))
                    {
                        pageIndex = 1;
                        searchName = sName;
                        handler.sendEmptyMessage(GETDATA);
                    }
                    else
                    { // 搜索名次

                        if (!strRank.trim().equals(""))
                        {
                            int rank;
                            // A non-numeric rank such as "abc" re-enables the button, clears the
                            // search flag and returns without sending a request.
                            try {
                                rank = Integer.parseInt(strRank.trim());
                            } catch (NumberFormatException e) {
                                btn_search.setEnabled(true);
                                isSearch = false;
                                return;
                            }
                            // Jumps straight to the page that holds the typed rank;
                            // Utils.getRankPageIndex works it out from the rank and the page size.
                            pageIndex = Utils.getRankPageIndex(rank, pageSize);
                        }
                        else
                        {
                            pageIndex = 1;
                        }

                        searchName = "*";
                        handler.sendEmptyMessage(GETDATA);
                    }
                }

            }
        });

        Button btn_close = (Button) findViewById(R.id.toplist_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }

        });

        RadioGroup rg = (RadioGroup) findViewById(R.id.radioGroup1);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The radio id picks both the timeType code and the span label shown in the title.
                switch (checkedId) {
                    case R.id.radio0:
                        timeType = 2;
                        tv.setText(getTitle(getString(R.string.tex_67)));
                        break;
                    case R.id.radio1:
                        timeType = 3;
                        tv.setText(getTitle(getString(R.string.tex_66)));
                        break;
                    case R.id.radio2:
                        timeType = 0;
                        tv.setText(getTitle(getString(R.string.tex_65)));
                        break;
                    case R.id.radio3:
                        timeType = 1;
                        tv.setText(getTitle(getString(R.string.tex_68)));
                        break;
                }

                // Each span change restarts from page 1 with no name filter and marks the list to
                // be cleared. Unlike a search, it does not set isSearch, so the list is not
                // scrolled.
                isClean = true;
                searchName = "*";
                pageIndex = 1;
                handler.sendEmptyMessage(GETDATA);
            }
        });

        getListView().setItemsCanFocus(false);
        // Initial load: page 1 of the default span (timeType 2) with no name filter.
        handler.sendEmptyMessage(GETDATA);
    }

    /**
     * Builds the heading by filling tex_64 with the send_troop_attack string and the span label
     * passed in.
     */
    public String getTitle(String title) {
        return getString(R.string.tex_64, getString(R.string.send_troop_attack), title);
    }

    LinearLayout loadingLayout;
    private ProgressBar progressBar;

    /**
     * Builds a footer row holding a spinner and the loading text and adds it below the list.
     * UpdateUI calls this only on the first reply and removes the footer once the last rank is
     * shown.
     */
    void addRefreshfoot() {
        LinearLayout searchLayout = new LinearLayout(this);
        searchLayout.setOrientation(LinearLayout.HORIZONTAL);
        progressBar = new ProgressBar(this);
        progressBar.setPadding(0, 0, 15, 0);
        searchLayout.addView(progressBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(this);
        textView.setText(getResources().getString(R.string.loading));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        searchLayout.addView(textView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        searchLayout.setGravity(Gravity.CENTER);

        loadingLayout = new LinearLayout(this);
        loadingLayout.addView(searchLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        loadingLayout.setGravity(Gravity.CENTER);
        // Kept in loadingLayout so that UpdateUI can later pass the same view to removeFooterView.
        getListView().addFooterView(loadingLayout);

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Positions past the loaded rows get null from getItem, so the click is ignored. For
        // example, the loading footer sits at position 10 when ten rows are shown.
        UserRank rank = adapter.getItem(position);
        if (rank != null)
        {
            Intent intent = new Intent();
            // Opens HeroActivity for the tapped player, passing the player's name under the
            // "username" extra.
            intent.putExtra("username", rank.getUsername());
            intent.setClass(this, HeroActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void dispactch(Message msg, String[] strs) {
        switch (msg.what) {
            case GETDATA:
                // Disabling the button marks a request as in flight. onScrollStateChanged sends
                // nothing more until UPDATEUI enables it again.
                btn_search.setEnabled(false);
                if (timeType == 0) {
                    Orderbroadcast.sendCommand(this, 2, "getattackrank", new Object[] {
                            searchName, pageIndex, pageSize
                    });
                }
                else {
                    // gettopbytime sends the same three paging values followed by 1 and the
                    // timeType code.
                    Orderbroadcast.sendCommand(this, 2, "gettopbytime", new Object[] {
                            searchName, pageIndex, pageSize, 1, timeType
                    });
                }
                break;
            case UPDATEUI:
                // Utils.getRankData splits strs[0]. Element 0 holds the total count and element 2
                // holds the JSON rows for UserRank; element 1 is not read here.
                String[] arrData = Utils.getRankData(strs[0]);
                totalCount = Integer.parseInt(arrData[0]);

                ArrayList<UserRank> ls = (ArrayList<UserRank>) JsonParseUtil.parse(arrData[2],
                        UserRank.class);
                // If the user has a task stored under key 2, status 3 is sent for it through
                // updatetaskstatus and also set on the local item.
                Map<Integer, TaskItem> map = MGameApplication.Instance().getUser_2().getTaskMap();
                if (null != map)
                {
                    TaskItem task = map.get(2);
                    if (null != task)
                    {
                        Orderbroadcast.sendCommand("updatetaskstatus",
                                task.getTaskID(), 3);
                        task.setTaskStatus(3);
                        map.remove(task);
                    }
                }

                // Only the first reply builds the adapter from its rows. Later replies reach the
                // existing adapter through UpdateUI.
                if (!created) {
                    adapter = new UserRankAdapter(TopAttackActivity.this, ls);
                }
                // Example with totalCount 25 and pageSize 10: after page 3 arrives, 30 <= 34
                // holds, so pageIndex becomes 4. bHaveMore then gives 40 <= 34, which is false, so
                // scrolling requests nothing further.
                if (bHaveMore())
                {
                    pageIndex++;
                }

                UpdateUI(ls);

                btn_search.setEnabled(true);

                break;
        }
    }

    /**
     * False until the first page is shown. UpdateUI uses it to choose between attaching the list
     * and appending to it.
     */
    Boolean created = false;

    /**
     * On the first call the adapter already holds the rows, so this only hides the progress bar,
     * adds the footer and attaches the adapter. Later calls clear the list when a search or span
     * change asks for it, then append.
     */
    synchronized void UpdateUI(ArrayList<UserRank> list) {
        if (created)
        {
            if (isSearch)
            {
                adapter.clear();
            }

            if (isClean)
            {
                adapter.clear();
                isClean = false;
            }

            // Rows are appended to the list that backs the adapter, so getItem's bounds check also
            // covers them.
            for (UserRank r : list)
                adapter.add(r);

            if (isSearch) // 搜索 滚动
            {
                // After a search, the view's content is scrolled with scrollTo(1, 0) and the flag
                // is cleared, so that later pages append normally.
                getListView().scrollTo(1, 0);
                isSearch = false;
            }
        }
        else {
            bar.setVisibility(View.GONE);
            addRefreshfoot();
            setListAdapter(adapter);
            created = true;
        }
        // The footer goes when a reply is empty or its last rank reaches totalCount, for example a
        // last rank of 25 with totalCount 25. The footer count check stops a second removal.
        if ((0 == list.size() || totalCount <= list.get(list.size() - 1).getRankID().intValue())
                && getListView().getFooterViewsCount() > 0)
        {
            getListView().removeFooterView(loadingLayout);
        }
    }

    // true while the current page still starts within totalCount
    Boolean bHaveMore() {
        return pageIndex * pageSize <= totalCount + pageSize - 1 ? true : false;
    }

    private Boolean shouldRefresh;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Recomputed on every scroll callback. It is true only while the list's last item, the
        // footer when present, is on screen and bHaveMore still holds.
        shouldRefresh = false;
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (bHaveMore())
            {
                shouldRefresh = true;
            }
            else {
                shouldRefresh = false;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The load is deferred until scrolling stops, so a fling fires a single request rather
        // than one per scroll callback.
        // The search button stays disabled while a page request is pending, so no second request
        // is sent before the reply arrives.
        if (shouldRefresh && btn_search.isEnabled()
                && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            btn_search.setEnabled(false);
            handler.sendEmptyMessage(GETDATA);
        }
    }

    /**
     * Row adapter for the attack list. It keeps its own reference to the list it was given, so
     * that getItem can return null past the loaded rows.
     */
    class UserRankAdapter extends ArrayAdapter<UserRank> {
        private final static int mResource = R.layout.topattack_row;
        List<UserRank> ranklist = null;
        protected LayoutInflater mInflater;

        public UserRankAdapter(Context context, List<UserRank> objects) {
            super(context, mResource, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ranklist = objects;
        }

        /**
         * Caches each row's subviews on the view's tag, so recycled rows skip findViewById.
         */
        class Holder {
            TextView rank;
            TextView name;
            TextView pop;
            TextView ally;
            TextView attack;
            ImageView avatar;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            Holder holder;

            // A row is inflated only when ListView offers no recycled view to reuse.
            if (v == null) {
                v = mInflater.inflate(R.layout.topattack_row, null);
                holder = new Holder();
                holder.rank = (TextView) v.findViewById(R.id.topattack_top);
                holder.name = (TextView) v.findViewById(R.id.topattack_name);
                holder.pop = (TextView) v.findViewById(R.id.topattack_population);
                holder.ally = (TextView) v.findViewById(R.id.topattack_ally);
                holder.attack = (TextView) v.findViewById(R.id.topattack_point);
                holder.avatar = (ImageView) v.findViewById(R.id.player_avatar);
                v.setTag(holder);
            }
            else {
                holder = (Holder) v.getTag();
            }

            UserRank rank = getItem(position);
            if (rank != null)
            {
                // The "" + turns the Integer rank into text; passing an int to setText would be
                // read as a resource id.
                holder.rank.setText("" + rank.getRankID());
                holder.name.setText(rank.getUsername());
                // Each format string is filled in and then passed through Html.fromHtml, so any
                // markup in the resource is rendered as styled text.
                holder.attack.setText(Html.fromHtml(String.format(
                        getResources().getString(R.string.toplist_attack_format),
                        rank.getAttackPoint())));
                holder.pop.setText(Html.fromHtml(String.format(
                        getResources().getString(R.string.toplist_pop_format),
                        "" + rank.getPopulation())));
                // Rows without an alliance get empty text, so a recycled row does not keep a
                // previous player's alliance.
                if (rank.getAllianceName() != null && !rank.getAllianceName().equals(""))
                {
                    holder.ally.setText(Html.fromHtml(String.format(
                            getResources().getString(R.string.toplist_ally_format),
                            rank.getAllianceName())));
                }
                else {
                    holder.ally.setText("");
                }

                // Both branches set a colour, so a recycled row that once showed the current user
                // does not stay red.
                if (userName.equals(rank.getUsername()))
                {
                    holder.name.setTextColor(Color.RED);
                }
                else
                {
                    holder.name.setTextColor(Color.WHITE);
                }

                holder.ally.setTextColor(Color.YELLOW);

                // Bound players get their avatar downloaded from the URL built by
                // Utils.getAvatarUrl into the row's image view. Unbound players get the tab_fight
                // drawable.
                if (enableSNS)
                {

                    if (rank.getBind() > 0)
                    {
                        String avatarUrl = Utils.getAvatarUrl(rank.getUsername(), 2);
                        new ImageDownloadTask().execute(avatarUrl, holder.avatar);
                    }
                    else
                    {
                        holder.avatar.setImageResource(R.drawable.tab_fight);
                    }

                }

            }
            return v;
        }

        @Override
        public UserRank getItem(int position) {
            // Positions at or beyond the list's size return null rather than throwing, and
            // onListItemClick and getView rely on this.
            if (position < ranklist.size())
                return ranklist.get(position);
            else
                return null;
        }
    }
}
