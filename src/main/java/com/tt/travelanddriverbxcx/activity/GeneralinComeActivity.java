/*
 * Lists the driver's income entries from seven fixed sample arrays. An inner adapter builds row i
 * from entry i of every array and reuses row views through a tag-held holder, and the title bar's
 * left button closes the screen.
 */
package com.tt.travelanddriverbxcx.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.activity.utils.CustomTitleBar;

/**总收入界面
 */
public class GeneralinComeActivity extends BasicActivity {
    //外面的ListView
    private ListView lv_generalincome;
    //示例数据，共7条
    private String[] generalincomstr1 = {"昨天","周五","周四","周二","周二","周一","周一"};//第一行标题
    /**
     * Every array must have at least as many entries as generalincomstr1, because getCount uses
     * its length and getView reads all seven arrays at the same position.
     */
    private String[] generalincomstr2 = {"12:30","18:05","14:20","13:14","10:30","10:30","10:30"};//计时的时间
    private String[] generalincomstr3 = {"+100","+120","+20","+60","32","32","32"};//金额
    private String[] generalincomstr4 = {"海泰","海泰","海泰","海泰","海泰","海泰","海泰"};//开始地点
    private String[] generalincomstr5 = {"南开","南开","南开","南开","南开","南开","南开"};//结束地点
    private String[] generalincomstr6 = {"李先生","李先生","李先生","李先生","李先生","李先生","李先生"};//来自乘客
    private String[] generalincomstr7 = {"1h","1.5h","0.2h","0.5h","0.3h","0.3h","0.3h"};//耗时
    private CustomTitleBar customTitleBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generalincome);
        initView();
    }

    private void initView() {
        lv_generalincome = (ListView)findViewById(R.id.lv_generalincome);
        // The adapter reads the arrays directly, so rows show them as they are when each row is
        // drawn.
        lv_generalincome.setAdapter(new MyAdapter());
        customTitleBar = (CustomTitleBar) findViewById(R.id.ct);
        customTitleBar.setOnTitleClickListener(new CustomTitleBar.TitleOnClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            // The right title button has no action.
            @Override
            public void onRightClick() {

            }
        });
    }

    public class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Row count comes from the first array alone, seven with the sample data.
            return generalincomstr1.length;
        }

        @Override
        public Object getItem(int i) {
            // No item object or stable id is supplied; rows are drawn from the arrays by position
            // only.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder viewHolder = null;
            // A recycled row reuses the holder stored in its tag, so findViewById runs only for
            // newly inflated rows.
            if (view ==null){
                // Inflated with a null parent, so the row is not attached to the list here; the
                // list adds it itself.
                view = LayoutInflater.from(GeneralinComeActivity.this).inflate(R.layout.listviewitem_generalincome,null);
                viewHolder = new ViewHolder();
                viewHolder.rv_generalincomeitemyesterday = (TextView) view.findViewById(R.id.rv_generalincomeitemyesterday);
                viewHolder.tv_generalincomeitemtimer = (TextView) view.findViewById(R.id.tv_generalincomeitemtimer);
                viewHolder.tv_generalincomeprice = (TextView) view.findViewById(R.id.tv_generalincomeprice);
                viewHolder.tv_generalincomestartaddress = (TextView) view.findViewById(R.id.tv_generalincomestartaddress);
                viewHolder.tv_generalincomeendaddress = (TextView) view.findViewById(R.id.tv_generalincomeendaddress);
                viewHolder.tv_generalincomezongname = (TextView) view.findViewById(R.id.tv_generalincomezongname);
                viewHolder.tv_generalincomezontime = (TextView) view.findViewById(R.id.tv_generalincomezontime);
                view.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Every field is set on each call, so a recycled row never keeps a previous row's
            // text.
            viewHolder.rv_generalincomeitemyesterday.setText(generalincomstr1[i]);
            viewHolder.tv_generalincomeitemtimer.setText(generalincomstr2[i]);
            viewHolder.tv_generalincomeprice.setText(generalincomstr3[i]);
            viewHolder.tv_generalincomestartaddress.setText(generalincomstr4[i]);
            viewHolder.tv_generalincomeendaddress.setText(generalincomstr5[i]);
            viewHolder.tv_generalincomezongname.setText(generalincomstr6[i]);
            viewHolder.tv_generalincomezontime.setText(generalincomstr7[i]);
            return view;
        }

    }
    /**
     * Holds the seven text views of one row; being static, it keeps no reference to the activity.
     */
    public static class ViewHolder{
        private TextView rv_generalincomeitemyesterday,tv_generalincomeitemtimer,tv_generalincomeprice
                ,tv_generalincomestartaddress,tv_generalincomeendaddress,tv_generalincomezongname,
                tv_generalincomezontime;

    }

}
