/*
 * Shows a paged list of cities ranked by the server, ten per page, and loads more rows as the list
 * is scrolled to its end. Requests and replies both go through handler. GETDATA sends getcityrank
 * with searchName, pageIndex and pageSize. UPDATEUI parses the reply, builds the adapter once,
 * advances pageIndex and hands the rows to UpdateUI. A search by player name or rank resets
 * pageIndex and makes the next reply replace the list. The search button is disabled while a
 * request is pending and enabled again once its reply is handled.
 */
package com.renlalia.v2;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalia.activity.CustomizeListActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.TaskItem;
import com.renlalia.client.UserRank;
import com.renlalia.client.WorldMapTile;
import com.renlalia.v2.application.MGameApplication;

import hy.ysg.uc.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopCityActivity extends CustomizeListActivity implements OnScrollListener {
    /**
     * Created from the first reply's rows; later pages are appended to it.
     */
    private UserRankAdapter adapter;
    private Button btn_search;
    private ProgressBar bar;
    /**
     * Rows per request. It is also used by bHaveMore and when a typed rank is converted to a page.
     */
    private int pageSize = 10;
    /**
     * Total entries reported by the latest reply. The starting value of 10 only matters before the
     * first reply.
     */
    private int totalCount = 10;
    /**
     * One-based number of the next page to ask for. It is advanced after each reply for as long as
     * bHaveMore holds.
     */
    private int pageIndex = 1;
    private final int UPDATEUI = 2;
    private final int GETDATA = 3;
    /**
     * Makes the next UpdateUI replace the list instead of appending to it, then scroll. It is
     * reset after that reply or when the typed rank is invalid.
     */
    private Boolean isSearch = false;
    /**
     * "*" means no name filter. Rank searches also send it.
     */
    private String searchName = "*";
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.top_list);
        // Compared with each row's owner in getView to highlight the current user's cities.
        userName = getUser_2().getUsername();
        bar = (ProgressBar) findViewById(R.id.progress_bar);

        btn_search = (Button) findViewById(R.id.toplist_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText rank_txt = (EditText) findViewById(R.id.top_list_rank);
                EditText name_txt = (EditText) findViewById(R.id.toplist_name);

                String sName = name_txt.getText().toString().trim();
                String strRank = rank_txt.getText().toString();

                // With both fields blank, the click is ignored and the button stays enabled.
                if (!sName.trim().equals("") || !strRank.trim().equals(""))
                {
                    btn_search.setEnabled(false);
                    isSearch = true;
                    // A typed name wins over a typed rank and always starts from page 1.
                    if (!sName.trim().equals(""))
                    {
                        searchName = sName;
                        pageIndex = 1;
                        handler.sendEmptyMessage(GETDATA);
                    }
                    else
                    { // 搜索名次

                        if (!strRank.trim().equals(""))
                        {
                            int rank;
                            // Unparsable input such as "12a" re-enables the button and clears the
                            // search flag without sending a request.
                            try {
                                rank = Integer.parseInt(strRank.trim());
                            } catch (NumberFormatException e) {
                                btn_search.setEnabled(true);
                                isSearch = false;
                                return;
                            }
                            // Utils.getRankPageIndex maps the rank and the page size to the page
                            // that should contain that rank.
                            pageIndex = Utils.getRankPageIndex(rank, pageSize);
                        }
                        else
                            pageIndex = 1;

                        searchName = "*";
                        handler.sendEmptyMessage(GETDATA);
                    }
                }
            }
        });

        getListView().setOnScrollListener(this);
        getListView().setItemsCanFocus(false);
        Button btn_close = (Button) findViewById(R.id.toplist_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // First request: page 1 with no name filter.
        handler.sendEmptyMessage(GETDATA);
    }

    LinearLayout loadingLayout;
    private ProgressBar progressBar;

    /**
     * Adds a footer with a spinner and the loading text under the list. It is called once, from
     * the first UpdateUI, and removed when the last rank has arrived.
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
        getListView().addFooterView(loadingLayout);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // A tap on the loading footer yields a null item and is ignored.
        UserRank ur = adapter.getItem(position);
        if (ur != null)
        {
            // The row's village id is pushed with command 767 alongside "world", and then the
            // client's "world" command listener is closed.
            int point = ur.getVillageID();
            Orderbroadcast.forwardCommandPush(767, new String[] { "world",
                    String.valueOf(point) });
            getClient().closeCommandListener("world");
        }
    }

    @Override
    public void dispactch(Message msg, String[] strs) {
        switch (msg.what) {
            case GETDATA:
                // The disabled button is what onScrollStateChanged checks to avoid sending a
                // second request before this one's reply is handled.
                btn_search.setEnabled(false);
                Orderbroadcast.sendCommand(this, 2, "getcityrank", new Object[] {
                        searchName, pageIndex, pageSize
                });
                break;
            case UPDATEUI:
                // strs[0] is split by Utils.getRankData. Index 0 gives the total count and index 2
                // the JSON list of UserRank rows.
                String[] arrData = Utils.getRankData(strs[0]);
                totalCount = Integer.parseInt(arrData[0]);

                ArrayList<UserRank> ls = (ArrayList<UserRank>) JsonParseUtil.parse(arrData[2],
                        UserRank.class);
                // A stored task under key 2 gets status 3, both sent to the server through
                // updatetaskstatus and set on the local item.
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

                // The adapter is built only from the first reply. Later replies are appended in
                // UpdateUI.
                if (!created) {
                    adapter = new UserRankAdapter(TopCityActivity.this, ls);
                }
                // For example, with totalCount 12 and pageSize 10: after page 1, 10 <= 21 holds,
                // so pageIndex becomes 2. After page 2, 20 <= 21 holds, so it becomes 3. bHaveMore
                // then gives 30 <= 21, which is false, so scrolling requests nothing more.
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
     * Flips to true after the first page is attached. From then on, UpdateUI appends instead of
     * setting up the list.
     */
    Boolean created = false;

    /**
     * The first call only hides the progress bar, adds the footer and attaches the adapter, which
     * already holds the rows. Later calls clear the list after a search and then append.
     */
    synchronized void UpdateUI(ArrayList<UserRank> list) {
        if (created)
        {
            if (isSearch) {
                adapter.clear();
            }

            for (UserRank r : list) {

                adapter.add(r);
            }

            if (isSearch) // 搜索 滚动
            {
                // The search flag is cleared here, so the following pages are appended instead of
                // replacing the list.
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
        // Drops the footer once a reply is empty or its last rank reaches totalCount, for example
        // a last rank of 12 with totalCount 12. The footer count check avoids removing it twice.
        if ((0 == list.size() || totalCount <= list.get(list.size() - 1).getRankID()
                .intValue()) && getListView().getFooterViewsCount() > 0)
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
        // True only while the list's last item is visible and another page remains according to
        // bHaveMore.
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
        // Fetching waits for the scroll to settle, so one gesture yields one request, and the
        // search button stays disabled while a page request is pending.
        if (shouldRefresh && btn_search.isEnabled() && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            handler.sendEmptyMessage(GETDATA);
        }
    }

    /**
     * Row adapter for the city list. It holds the list it was built with so that getItem can
     * bound-check positions.
     */
    class UserRankAdapter extends ArrayAdapter<UserRank> {
        private final static int mResource = R.layout.topcity_row;
        List<UserRank> ranklist = null;
        protected LayoutInflater mInflater;

        public UserRankAdapter(Context context, List<UserRank> objects) {
            super(context, mResource, objects);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ranklist = objects;
        }

        /**
         * Row subviews cached on the view's tag for reuse by recycled rows.
         */
        class Holder {
            TextView rank;
            TextView name;
            TextView pop;
            TextView point;
            TextView play;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            Holder holder;

            if (v == null) {
                v = mInflater.inflate(R.layout.topcity_row, null);
                holder = new Holder();
                holder.rank = (TextView) v.findViewById(R.id.topcity_top);
                holder.name = (TextView) v.findViewById(R.id.topcity_name);
                holder.pop = (TextView) v.findViewById(R.id.topcity_population);
                holder.play = (TextView) v.findViewById(R.id.topcity_player);
                holder.point = (TextView) v.findViewById(R.id.topcity_point);

                v.setTag(holder);
            }
            else {
                holder = (Holder) v.getTag();
            }

            UserRank rank = getItem(position);
            if (rank != null)
            {
                // String concatenation keeps the rank from being taken as a resource id by
                // setText.
                holder.rank.setText("" + rank.getRankID());
                holder.name.setText(rank.getName());
                // The village id is shown as "(x,y)" using WorldMapTile.getX and
                // WorldMapTile.getY.
                holder.point.setText("(" + WorldMapTile.getX(rank.getVillageID())
                        + "," + WorldMapTile.getY(rank.getVillageID()) + ")");
                // The population format string is filled in and rendered with Html.fromHtml.
                holder.pop.setText(Html.fromHtml(String.format(
                        getResources().getString(R.string.toplist_pop_format),
                        "" + rank.getPopulation())));
                // The player column shows the city owner's user name.
                holder.play.setText(rank.getUsername());

                // Cities owned by the current user are drawn red. Every other row is set back to
                // white, so recycled views do not keep the highlight.
                if (userName.equals(rank.getUsername()))
                {
                    holder.name.setTextColor(Color.RED);
                }
                else
                {
                    holder.name.setTextColor(Color.WHITE);
                }

            }
            return v;
        }

        @Override
        public UserRank getItem(int position) {
            // Returns null at or past the end of the list instead of throwing.
            if (position < ranklist.size())
                return ranklist.get(position);
            else
                return null;
        }
    }
}
