/*
 * Lists the boards below one parent forum id and lets the user subscribe to or drop each board,
 * with subscriptions kept in a local database. onCreateView sets up the adapter and starts
 * initData once. initData fetches the boards on a worker thread and posts a full replacement of
 * boardList to the main thread. The nested adapter reads the outer boardList for its rows. It
 * compares each row against boardsLocal, the locally stored boards, to choose the button look, and
 * a button click writes to or deletes from the database. setFid must be called before the view is
 * created, because the request reads fid.
 */
package com.welririx.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welririx.activity.R;
import com.welririx.data.Commons;
import com.welririx.database.MopDataBaseServer;
import com.welririx.json.MopJsonParser;
import com.welririx.manager.AppException;
import com.welririx.model.ForumBoard;
import com.welririx.model.RequestObject;
import com.welririx.net.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description：话题广场列表
 */
public class MoreBoardFragment extends Fragment {

    public List<ForumBoard> boardList = new ArrayList<ForumBoard>();
    private MoreBoardListAdapter adapter;
    private String fid;
    /**
     * Set to true on the worker thread and cleared by the handler. It keeps a recreated view from
     * starting a second fetch while one is still pending.
     */
    private Boolean isLoading = false;

    public void setFid(String fid) {
        // fid is sent as the "fup" request parameter.
        this.fid = fid;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View extendVew = inflater.inflate(R.layout.activity_more_board_list,
                container, false);
        ListView listView = (ListView) extendVew.findViewById(R.id.board_list);


        adapter = new MoreBoardListAdapter(getActivity());
        listView.setAdapter(adapter);

        if (!isLoading) {
            initData();
        }
        return extendVew;
    }

    private void initData() {
        new Thread() {

            @Override
            public void run() {
                super.run();
                isLoading = true;

                String url = "http://" + Commons.DOMAIN + Commons.PAGE;

                try {
                    RequestObject ro = new RequestObject();
                    // This request sends no cookie and leaves the stored cookie unchanged.
                    ro.setWithCookie(false);
                    ro.setUpdateCookie(false);
                    ro.setUrl(url);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("mod", "forum");
                    params.put("do", "column");
                    params.put("fup", fid);
                    ro.setSimpleParams(params);

                    String result = NetUtil.get(ro);

                    List<ForumBoard> tempboardList = MopJsonParser.jsonStringToArrayList(
                            result, ForumBoard.class);

                    // Changed on the main thread, where the list view reads the list.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            boardList.clear();
                            boardList.addAll(tempboardList);
                            adapter.notifyDataSetChanged();
                        }
                    });

                    // Queued after the post above, so the handler's notify and isLoading reset run
                    // after boardList is filled.
                    handler.sendEmptyMessage(0);

                } catch (AppException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = e;
                    handler.sendMessage(msg);
                }

            }

        }.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    // The null check lets a -1 message with no exception still clear isLoading.
                    if (msg.obj != null) {
                        ((AppException) msg.obj).makeToast(getActivity());
                    }
                    isLoading = false;
                    break;
                case 0:
                    adapter.notifyDataSetChanged();
                    isLoading = false;
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * @description:板块列表适配器
     */
    class MoreBoardListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mLayoutInflater;

        private MopDataBaseServer boardServer;
        /**
         * Union of the locally stored boards for this domain from getBookingBoardList with 1 and
         * with 2. It is loaded in the constructor and reloaded after every button click.
         */
        List<ForumBoard> boardsLocal;
        List<ForumBoard> serverBoardList = new ArrayList<ForumBoard>();

        public MoreBoardListAdapter(Context context) {
            this.context = context;
            this.mLayoutInflater = LayoutInflater.from(context);
            this.boardServer = MopDataBaseServer.Instance();
            this.boardsLocal = boardServer.getBookingBoardList(Commons.DOMAIN, 1);
            this.boardsLocal.addAll(boardServer.getBookingBoardList(Commons.DOMAIN, 2));
        }

        @Override
        public int getCount() {
            // The row count comes from the outer boardList, so the rows follow the latest server
            // reply. serverBoardList plays no part in the count.
            return boardList.size();
        }

        @Override
        public Object getItem(int position) {
            // There are no item objects or ids. Rows are built directly from boardList by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is not reused: each call inflates a new row and builds a new holder, so
            // no state carries over from a previous row.
            View view = mLayoutInflater.inflate(
                    R.layout.acivity_more_board_list_item, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_more_board_list_item_name);
            viewHolder.btnAction = (Button) view.findViewById(R.id.btn_more_board_list_item_action);
            viewHolder.view = view.findViewById(R.id.v_activity_more_board_list_item);

            // Each local board whose fid matches this row sets the button. isSubscribed 2 picks
            // the green background and any other value picks yellow. A row with no local match
            // keeps the layout's default button.
            String serverBoardFid = boardList.get(position).getFid();
            for (int i = 0; i < boardsLocal.size(); i++) {
                String localFid = boardsLocal.get(i).getFid();
                int isSubscribed = boardsLocal.get(i).getIsSubscribed();
                if (localFid.equals(serverBoardFid)) {
                    if (isSubscribed == 2) {
                        viewHolder.btnAction.setText("取消");
                        viewHolder.btnAction.setBackgroundResource(R.drawable.selector_shape_green);
                    } else {
                        viewHolder.btnAction.setText("取消");
                        viewHolder.btnAction.setBackgroundResource(R.drawable.selector_shape_yellow);
                    }
                }
            }
            viewHolder.tv_name.setText(boardList.get(position).getName());
            viewHolder.btnAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is chosen by the button's current label. "订阅" stores the board
                    // with isSubscribed 1 and the current domain; any other label deletes the
                    // board by fid. The clicked row's button is then updated directly.
                    String btnName = viewHolder.btnAction.getText().toString();
                    if ("订阅".equals(btnName)) {
                        List<ForumBoard> list = new ArrayList<ForumBoard>();
                        ForumBoard fb = boardList.get(position);
                        fb.setIsSubscribed(1);
                        fb.setDomain(Commons.DOMAIN);
                        list.add(fb);
                        boardServer.insertBoardList(list);
                        viewHolder.btnAction.setText("取消");
                        viewHolder.btnAction.setBackgroundResource(R.drawable.selector_shape_yellow);
                    } else {
                        boardServer.deleteBoardByFid(boardList.get(position).getFid());
                        viewHolder.btnAction.setText("订阅");
                        viewHolder.btnAction.setBackgroundResource(R.drawable.selector_shape_green);
                    }
                    // boardsLocal is reloaded so rows built later match the database. No
                    // notifyDataSetChanged is called, so rows already on screen keep their looks.
                    boardsLocal = boardServer.getBookingBoardList(Commons.DOMAIN, 1);
                    boardsLocal.addAll(boardServer.getBookingBoardList(Commons.DOMAIN, 2));
                }
            });
            return view;
        }

        /**
         * Holds one row's views. A new holder is made for every getView call.
         */
        class ViewHolder {
            TextView tv_name;
            Button btnAction;
            View view;
        }
    }
}
