/*
 * Adds nothing to SimpleAdapter: for each map in data, the value under from[i] is bound to the
 * view with id to[i] in resource.
 */
package com.example.mbcorderapp.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 *        显示我的钱包(优惠券) ListView适配器
 *         
 */
public class MyListviewWalletAdapter extends SimpleAdapter {
	public MyListviewWalletAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
