/*
 * Builds the home page of the main screen and routes each control elsewhere. The grid's adapter is
 * attached only after layout. A tile click asks the hosting MainActivity to show its order form
 * with the tile's type. The other buttons start their own activities, and contact opens a dialog
 * whose right button calls the service line. The action bar is hidden both when the view is made
 * and on each resume.
 */
package com.example.mbcorderapp.view;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.example.mbcorderapp.MainActivity;
import com.example.mbcorderapp.MapqueryActivity;
import com.example.mbcorderapp.R;
import com.example.mbcorderapp.UsercenterActivity;
import com.example.mbcorderapp.WechateShareActivity;
import com.example.mbcorderapp.adapter.CarLeasingMainGridItemAdapter;
import com.example.mbcorderapp.ads.FragmentAdapter;
import com.example.mbcorderapp.bean.CarLeasingMainGridItemBean;
import com.example.mbcorderapp.datedialog.PickDialog;
import com.example.mbcorderapp.datedialog.PickDialogListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Home page: ad pager, six order tiles and the user, map, contact and share buttons. Tile p opens
 * the order form with ordertype p + 1.
 */
public class CarLeasingMainPage extends Fragment {

	private static final String SERVICE_PHONE = "4000000000"; /// 客服电话
	/**
	 * Only the count matters: the grid shows one tile per bean.
	 */
	private static final int TILE_COUNT = 6;
	private ViewPager mPager;
	private GridView mGrid;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.carleasing_main_page, container, false);
		hideActionBar();

		mPager = (ViewPager) view.findViewById(R.id.vp_main_ads);
		// The child fragment manager owns the ad pages, so they follow this fragment's lifecycle
		// rather than the activity's.
		mPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), getActivity()));

		final Context context = getActivity();
		final List<CarLeasingMainGridItemBean> datas = new ArrayList<CarLeasingMainGridItemBean>();
		for (int i = 0; i < TILE_COUNT; i++) {
			datas.add(new CarLeasingMainGridItemBean());
		}
		mGrid = (GridView) view.findViewById(R.id.main_grid);
		// The adapter sizes its rows from the grid's height, known only after layout.
		mGrid.post(new Runnable() {
			public void run() {
				mGrid.setAdapter(new CarLeasingMainGridItemAdapter(context, mGrid, datas));
			}
		});
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Bundle b = new Bundle();
				// The cast needs this page to be hosted by MainActivity. Position 0 gives
				// ordertype 1, and position 5 gives 6.
				b.putInt("ordertype", position + 1);
				((MainActivity) getActivity()).setShowView(MainActivity.FRAME_ORDERFORM, b);
			}
		});

		view.findViewById(R.id.user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), UsercenterActivity.class));
			}
		});
		view.findViewById(R.id.map).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MapqueryActivity.class));
			}
		});
		view.findViewById(R.id.contact).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PickDialog(getActivity(), SERVICE_PHONE, l_call).show();
			}
		});
		view.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), WechateShareActivity.class));
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repeated on each resume, so the bar is hidden again whenever the page comes back into
		// view.
		hideActionBar();
	}

	private void hideActionBar() {
		ActionBar actionBar = getActivity().getActionBar();
		// getActionBar returns null when the activity's theme has no action bar.
		if (actionBar != null) {
			actionBar.hide();
		}
	}

	/// 拨打客服电话; the dialog closes itself on every other choice
	private PickDialogListener l_call = new PickDialogListener() {
		public void onRightBtnClick() {
			// ACTION_CALL dials at once, without the dialer's confirmation, and needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + SERVICE_PHONE));
			startActivity(intent);
		}

		public void onCancel() {
		}

		public void onLeftBtnClick() {
		}

		public void onListItemClick(int pos, String listItem) {
		}

		public void onListItemLongClick(int pos, String listItem) {
		}
	};
}
