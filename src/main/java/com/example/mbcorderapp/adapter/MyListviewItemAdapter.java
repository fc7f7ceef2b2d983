/*
 * Binds order rows through SimpleAdapter's from/to mapping, then rewrites the order-state text
 * view. It reads the "state" entry of the row's map and maps the codes 1, 2, -1, 5 and 10 to a
 * label and a colour. Any other code keeps a default label, coloured like the row's get-on time
 * line.
 */
package com.example.mbcorderapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.mbcorderapp.R;

import java.util.List;
import java.util.Map;

/**
 *        显示我的订单 ListView适配器
 *         
 */
public class MyListviewItemAdapter extends SimpleAdapter {
    private List<Map<String, Object>> mDatas;
    public MyListviewItemAdapter(Context context, List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to) {
       
        super(context, data, resource, from, to);
        
        // Keeps the list that SimpleAdapter binds, so getView can read each row's "state" entry by
        // position.
        mDatas = (List)data;
    }
    
    public View getView(int position, View convertView, 
            ViewGroup parent) {
        View returnView = super.getView(position, convertView, parent);
        
        TextView tv_state = (TextView) returnView.findViewById(R.id.tv_myorder_state);

        // The map must hold a non-null "state"; toString() below throws NullPointerException
        // otherwise.
        Object state = mDatas.get(position).get("state");
        
        // Default text for any state not listed below. It is set on every bind because rows are
        // recycled.
        // The default colour is that of the row's other lines.
        tv_state.setText("未知");
        tv_state.setTextColor(((TextView) returnView.findViewById(R.id.txt_title_getontime)).getTextColors());
        
        // Comparing toString() lets an Integer 5 and a String "5" match alike; the codes are
        // distinct, so at most one branch applies, e.g. 5 gives 预订成功 in green.
        if(state.toString().equals("1")){
        	tv_state.setText("预订处理中");
        	tv_state.setTextColor(Color.RED);
        }
        
        if(state.toString().equals("2")){
        	tv_state.setText("无车可供");
        	tv_state.setTextColor(Color.RED);
        }
        
        if(state.toString().equals("-1")){
        	tv_state.setText("订单被取消");
        	tv_state.setTextColor(Color.GRAY);
        }
        
        if(state.toString().equals("5")){
        	tv_state.setText("预订成功");
        	tv_state.setTextColor(Color.GREEN);
        }
        
        if(state.toString().equals("10")){
        	tv_state.setText("订单完成");
        	tv_state.setTextColor(Color.YELLOW);
        }
        
        return returnView;
    }
}
