/*
 * Supplies the cells of a grid of six fixed leasing categories. Each cell is built from four
 * parallel arrays of drawable and string resource ids, all indexed by the cell's position. getView
 * reuses or inflates the cell layout, sizes it to the grid's current height divided by ROW_NUMBER,
 * and then fills two images and two text lines.
 */
package com.example.mbcorderapp.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.mbcorderapp.R;
import com.example.mbcorderapp.bean.CarLeasingMainGridItemBean;

import java.util.List;

public class CarLeasingMainGridItemAdapter extends BaseAdapter{

	private Context context;
	private List<CarLeasingMainGridItemBean> datas;
	private GridView main_grid;
	/**
	 * Number of rows that share the grid's height; with 2, a grid 800 px tall gives every cell a
	 * height of 400 px.
	 */
	public static int ROW_NUMBER = 2 ;
	
	public CarLeasingMainGridItemAdapter(Context ctx,GridView main_grid,List<CarLeasingMainGridItemBean> datas){
		this.context = ctx;
		this.main_grid = main_grid;
		this.datas = datas;
		
	}

	/**
	 * The four arrays are read at the same index, so they must keep the same length and the same
	 * category order.
	 */
	int[] panel_srcs = new int[]{R.drawable.panel_van,R.drawable.panel_dropoff,
			R.drawable.panel_pickup,R.drawable.panel_dayrental,
			R.drawable.panel_weddingcar,R.drawable.panel_halfdayrental};
	
	int[] image_srcs = new int[]{R.drawable.image_van,R.drawable.image_dropoff,
			R.drawable.image_pickup,R.drawable.image_dayrental,
			R.drawable.image_weddingcar,R.drawable.image_halfdayrental};
	
	int[] title_texts = new int[]{R.string.title_van,R.string.title_dropoff,
			R.string.title_pickup,R.string.title_dayrental,
			R.string.title_weddingcar,R.string.title_halfdayrental};
	
	int[] title2_texts = new int[]{R.string.title_van_english,R.string.title_dropoff_english,
			R.string.title_pickup_english,R.string.title_dayrental_english,
			R.string.title_weddingcar_english,R.string.title_halfdayrental_english};
	@Override
	public int getCount() {
		// The count comes from panel_srcs alone, so positions 0 to 5 index the other three arrays
		// as well.
		return panel_srcs.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the stable id, which fits because the category list never
		// changes.
		return position;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			// The layout is inflated without a parent, so its root layout params are not applied;
			// the params set below replace them.
			convertView = LayoutInflater.from(context).inflate(R.layout.carleasing_main_grid_item, null);
		}
	
		// each row takes an equal share of the grid's height
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,main_grid.getHeight()/ROW_NUMBER);
		// If the grid has not been laid out yet, getHeight() returns 0 and the cell gets zero
		// height.
		convertView.setLayoutParams(param);
		
		
		ImageView panel = (ImageView) convertView.findViewById(R.id.panel);
		// Images and texts are set on every bind because a recycled convertView may still show
		// another position's content.
		panel.setBackgroundResource(panel_srcs[position]);
		
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		image.setBackgroundResource(image_srcs[position]);
		
		TextView title = (TextView) convertView.findViewById(R.id.title);
		title.setText(title_texts[position]);
		
		TextView title2 = (TextView) convertView.findViewById(R.id.title2);
		title2.setText(title2_texts[position]);
		
		return convertView;
	}

	
}
