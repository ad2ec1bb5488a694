/*
 * Shows a fixed four-row wallet menu built from three parallel arrays, where index i of the icons,
 * titles and detail texts forms row i. getData turns the arrays into maps for a SimpleAdapter, and
 * item clicks act on the title at the clicked position: the account row opens another screen, the
 * others show a toast.
 */
package com.tt.travelanddriverbxcx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.tt.travelanddriverbxcx.R;
import com.tt.travelanddriverbxcx.activity.utils.CustomTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyWalletActivity extends BasicActivity {

    //ui
    private CustomTitleBar customTitleBar;
    private ListView lv_mywalletlv;
    private SimpleAdapter simpleAdapter;

    private List<Map<String,Object>> dataList;
    private Map<String,Object> map;

    /**
     * The three arrays must be the same length, since getData loops over the icons and indexes the
     * others with the same i.
     */
    private int[] myWalleticon = {R.mipmap.mywallet1,R.mipmap.mywallet2,R.mipmap.mywallet3,R.mipmap.mywallet4};
    private String[] myWalletstr={"邀请码","账户信息","优惠券","开发票"};
    private String[] myWalletstritem = {"获取乘车优惠","0.00元","2元","" };
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet);
        initView();
    }
    private void initView() {
        customTitleBar=(CustomTitleBar)findViewById(R.id.ct);
        lv_mywalletlv = (ListView)findViewById(R.id.lv_mywalletlv);
        // Each key is bound to the view id at the same position: the icon to the image view, the
        // title and detail text to the two text views.
        simpleAdapter =new SimpleAdapter(this,getData(),
                R.layout.istviewitem_mywallet,
                new String[]{"mywalleticon","mywalletstr","mywalletstritem"},
                new int[]{R.id.iv_mywalletitemiv,R.id.tv_mywalletitemtv,R.id.tv_mywallettvyouhui});
        lv_mywalletlv.setAdapter(simpleAdapter);//listview的setadapter


        customTitleBar.setOnTitleClickListener(new CustomTitleBar.TitleOnClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

        lv_mywalletlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions line up with the titles because the adapter was built in array order;
                // matching on the title text keeps each action tied to its row.
                if(myWalletstr[position].equals("邀请码")){
                    Toast.makeText(MyWalletActivity.this, "邀请码", Toast.LENGTH_SHORT).show();
                }else if(myWalletstr[position].equals("账户信息")){
                    Intent intent = new Intent(MyWalletActivity.this,AccountInformationActivity.class);
                    startActivity(intent);
                }else if(myWalletstr[position].equals("优惠券")){
                    Toast.makeText(MyWalletActivity.this, "优惠券", Toast.LENGTH_SHORT).show();
                }else if(myWalletstr[position].equals("开发票")){
                    Toast.makeText(MyWalletActivity.this, "开发票", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private List<Map<String,Object>> getData() {
        dataList=new ArrayList<Map<String,Object>>();
        for(int i=0;i<myWalleticon.length;i++){
            // A new map per row is needed, since reusing one map would make every row show the
            // last entry's values.
            map=new HashMap<String,Object>();
            map.put("mywalleticon",myWalleticon[i]);
            map.put("mywalletstr",myWalletstr[i]);
            // Entries 1 and 2 are overwritten on every pass before being read, so row 1 shows
            // 5500.00元 (5500 joined with ".00" and "元") and row 2 shows 10元, not their starting
            // texts.
            myWalletstritem[1] = 5500+".00"+"元";
            myWalletstritem[2] = 10+"元";
            map.put("mywalletstritem",myWalletstritem[i]);
            dataList.add(map);
        }
        return dataList;
    }
}
