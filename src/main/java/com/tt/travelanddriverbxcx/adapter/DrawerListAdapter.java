/*
 * Feeds a drawer list in which each row shows one label with an icon on its left, both taken from
 * two parallel arrays at the same position. Rows are recycled through a ViewHolder kept in the
 * view's tag, so findViewById runs only when a row is first inflated.
 */
package com.tt.travelanddriverbxcx.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tt.travelanddriverbxcx.R;

public class DrawerListAdapter extends BaseAdapter {
    private int[]  minicon;
    private String[] minstr;
    /**
     * The row count comes from minstr, so minicon needs at least as many entries, or getView
     * throws ArrayIndexOutOfBoundsException.
     */
    public DrawerListAdapter(@NonNull int[] minicon,@NonNull String[] minstr) {
        this.minicon=minicon;
        this.minstr=minstr;
    }

    @Override
    public int getCount() {
        return minstr.length;
    }

    @Override
    public String getItem(int position) {
        return minstr[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so only the position tells rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder currHolder;
        //缓存机制，减少findViewById事件的耗时
        if(convertView == null){

            //将布局文件转化为View
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.listviewitem_drawerlayouts, null);

            //绑定ViewHolder类
            currHolder = new ViewHolder();

            //实例化组件
            currHolder.tvOption = (TextView) convertView.findViewById(
                    R.id.tv_drawerlayoutmindingdan);

            //setTag使当前组件与相应的convertView实例绑定起来
            convertView.setTag(currHolder);
        }else{
            currHolder = (ViewHolder) convertView.getTag();
        }

        currHolder.tvOption.setText(minstr[position]);
        // The icon resource goes in the left slot, and the zeros leave top, right and bottom
        // empty; text and icon are set again each time, so a recycled row shows nothing from its
        // previous position.
        currHolder.tvOption.setCompoundDrawablesWithIntrinsicBounds(minicon[position], 0, 0, 0);
        return convertView;
    }
    private class ViewHolder{
        TextView tvOption;
    }
}
