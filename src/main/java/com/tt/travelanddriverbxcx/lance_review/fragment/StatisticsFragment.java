/*
 * Lists day, week or month statistics, chosen by the KEY_TYPE argument, in an XRecyclerView with
 * pull-to-refresh and load-more. Pages are fetched by cursor: each reply supplies a time stamp
 * that the next request sends as lastTime, plus a last-page flag that turns load-more off.
 * Pull-to-refresh calls reset to clear the cursor and the list before requesting again. Load-more
 * requests with the stored cursor and appends the rows. Each reply row becomes a BeanStatistics
 * tagged with the view type for the period.
 */
package com.tt.travelanddriverbxcx.lance_review.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.miletro.library.xrecyclerview.XRecyclerView;
import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.application.LocationApplication;
import com.tt.travelanddriverbxcx.config.Urls;
import com.tt.travelanddriverbxcx.lance_review.bean.BeanStatistics;
import com.tt.travelanddriverbxcx.lance_review.custom.CustomAdapter;
import com.tt.travelanddriverbxcx.lance_review.custom.CustomConstant;
import com.tt.travelanddriverbxcx.lance_review.httpservice.HttpBaseBean;
import com.tt.travelanddriverbxcx.lance_review.viewholder.HolderStatisticsDay;
import com.tt.travelanddriverbxcx.lance_review.viewholder.HolderStatisticsMonth;
import com.tt.travelanddriverbxcx.lance_review.viewholder.HolderStatisticsWeek;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 统计列表
 */
public class StatisticsFragment extends BasicFragment implements XRecyclerView.LoadingListener {
    public static final String KEY_TYPE = "key_type";
    private int type = CustomConstant.CODE_DAY;
    private XRecyclerView recyclerView;
    private CustomAdapter adapter;
    private View rootView;
    /**
     * Sent as page_limit on every request.
     */
    private final int DEFAULT_PAGE_NUM = 20;    //默认每页条数
    private int isLeaf = 1; //是否是最后一页,1表示没有了，0表示有效，如果没有了，应该禁掉，上拉刷新的效果
    /**
     * Cursor from the last reply; while it is null or empty the first page is requested.
     */
    private String timeStamp;   //历史基点

    public StatisticsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_statictics, container, false);
            initView();
        }
        return rootView;
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMore() {
        loadMore();
    }

    private void initView() {
        adapter = new CustomAdapter();
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.activity_statistics_rcv);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is cached, so a request is sent only while the list is empty; returning to a
        // filled list does not append the first page again.
        if (adapter.getItemCount() == 0) {
            requestStatistics();
        }
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        type = bundle.getInt(KEY_TYPE, CustomConstant.CODE_DAY);
    }

    /***
     * 发送请求
     */
    private void requestStatistics() {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", LocationApplication.uid);
        params.put("code", type);
        params.put("page_limit",DEFAULT_PAGE_NUM);
        // Worked order: the first call sends no lastTime; if the reply gives timeStampe T and
        // isLastPage 0, load-more stays on, and the next call sends lastTime T and appends the new
        // rows.
        if(!TextUtils.isEmpty(timeStamp)){
            params.put("lastTime", timeStamp);
        }

        doPost(Urls.GET_DRIVER_ANALYSIS, params, new DecorateCallback() {
            @Override
            protected void onRequestStar() {
            }

            @Override
            protected void onReqestSuccess(HttpBaseBean httpBaseBean) {
                if (httpBaseBean.getErrorCode() == 0) {
                    List<BeanStatistics> list = new ArrayList<BeanStatistics>(0);
                    Object totalList = httpBaseBean.getData().get("totalList");
                    // The last-page flag and cursor are stored before the rows are parsed, so they
                    // update even if parsing the list then fails.
                    isLeaf = Integer.parseInt(String.valueOf(httpBaseBean.getData().get("isLastPage")));
                    timeStamp = String.valueOf(httpBaseBean.getData().get("timeStampe"));
                    try {
                        // Maps the period code to the adapter's view type; a code outside 0 to 2
                        // leaves the tag at 0.
                        int tag = 0;
                        //0-日 1-周 2-月
                        if (type == CustomConstant.CODE_DAY) {
                            tag = HolderStatisticsDay.TYPE;
                        } else if (CustomConstant.CODE_WEEK == type) {
                            tag = HolderStatisticsWeek.TYPE;
                        } else if (CustomConstant.CODE_MONTH == type){
                            tag = HolderStatisticsMonth.TYPE;
                        }
                        JSONArray jsonArray = null;
                        // A missing totalList yields an empty list, which still updates load-more
                        // and appends nothing.
                        if (totalList != null) {
                            jsonArray = new org.json.JSONArray(totalList.toString());
                        }
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            BeanStatistics beanStatistics = new BeanStatistics(jsonArray.getJSONObject(i), tag);
                            list.add(beanStatistics);
                        }
                        //更新上拉刷新结构，如果是最后一页，取消掉上拉效果
                        recyclerView.setLoadingMoreEnabled(isLeaf==1?false:true);
                        adapter.addData(list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), "当前网络环境不好，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            protected void onRequestComplete() {
                // Both indicators are stopped after every request, whether it was a refresh or a
                // load.
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
            }

            @Override
            protected void onReqestError(Throwable throwable) {
                Toast.makeText(getContext(), "当前网络环境不好，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadMore() {
        requestStatistics();
    }

    /***
     * 重设
     */
    private void reset() {
        // Setting isLeaf to 0 assumes more pages until the next reply says otherwise; the adapter
        // is emptied before the new first page arrives.
        timeStamp = null;
        isLeaf = 0;
        adapter.clearData();
    }

    /***
     * 刷新页面 重设页面
     */
    private void refresh() {
        reset();
        requestStatistics();
    }

}
