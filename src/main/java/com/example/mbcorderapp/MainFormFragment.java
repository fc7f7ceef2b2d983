/*
 * Home-screen fragment whose layout holds an ad pager and four image buttons that open order
 * forms. onCreateView inflates its view. Once the host activity is created, onActivityCreated
 * finds the widgets through the activity, attaches the ad adapter and sets a listener on each
 * button. Each listener builds a new fragment and replaces whatever is in the host's
 * main_container; three of them pass an ordertype of "1", "2" or "3" to the same form fragment.
 */
package com.example.mbcorderapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.example.mbcorderapp.ads.FragmentAdapter;

public class MainFormFragment extends Fragment   {
 
    private ImageButton btnJCJJ;
    private ImageButton btnJCSJ,btnImage,btnRCYC;
    private View.OnClickListener l_showorderform=null;
    private View.OnClickListener l_showallorderform_1=null; //机场接机
    private View.OnClickListener l_showallorderform_2=null; //机场送机
    private View.OnClickListener l_showallorderform_3=null; //日常用车
    ViewPager  mPager;
    FragmentAdapter mAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle saveInstancestate) {
    	// attachToRoot is false because the fragment manager adds the returned view to the
    	// container itself.
    	return inflater.inflate(R.layout.mainform,container, false);
    }
    
     @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	 super.onActivityCreated(savedInstanceState);
    	 
    	 //设置顶部imagebutton的响应事件
    	 FragmentActivity hostActivity  = getActivity();
    	 // These lookups go through the host activity, so the ids are searched in its whole view
    	 // hierarchy, not only in this fragment's view.
    	 btnImage = (ImageButton) hostActivity.findViewById(R.id.btn_wechat_share);
    	 mPager = (ViewPager) hostActivity.findViewById(R.id.vp_main_ads);
    	 // Uses the child fragment manager, so the ad pages are nested inside this fragment and go
    	 // away with it.
    	 mAdapter=new FragmentAdapter(getChildFragmentManager(),hostActivity);
    	 mPager.setAdapter(mAdapter);
    	  	l_showorderform = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentManager  fragmentManager =getActivity().getSupportFragmentManager();
					MborderperformFragment  mbFragment=new MborderperformFragment();
					// An empty, non-null Bundle is given, so the order form gets arguments with no
					// entries.
					mbFragment.setArguments(new Bundle());
				    // None of these replacements updates the host activity's currentFragIndex,
				    // which keeps the value from the last switch made through the activity.
				    fragmentManager.beginTransaction().replace(R.id.main_container,mbFragment).commit();					
				}
			};
			
    	 btnImage.setOnClickListener(l_showorderform); //设置imagebutton的响应事件
    	 btnJCJJ=(ImageButton) hostActivity.findViewById(R.id.imageButton2); //机场接机
    	 l_showallorderform_1 =new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentManager  fragmentManager =getActivity().getSupportFragmentManager();
					AlltypecarorderformFragment  acfFragment=new AlltypecarorderformFragment();
					Bundle  data=new Bundle();
					data.putString("ordertype", "1"); //根据不同的id发送不同的参数到alltypecarorder.java中
					acfFragment.setArguments(data);
					fragmentManager.beginTransaction().replace(R.id.main_container,acfFragment).commit();
				}
			};
		btnJCJJ.setOnClickListener(l_showallorderform_1); //设置机场接机的响应事件	
	 
    	 btnJCSJ= (ImageButton) hostActivity.findViewById(R.id.imageButton3); //机场送机
    	 l_showallorderform_2=new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FragmentManager  fragmentManager =getActivity().getSupportFragmentManager();
					AlltypecarorderformFragment  acfFragment=new AlltypecarorderformFragment();
					Bundle  data=new Bundle();
					data.putString("ordertype", "2"); //根据不同的id发送不同的参数到Alltypecarorderform.java中
					acfFragment.setArguments(data);
					fragmentManager.beginTransaction().replace(R.id.main_container,acfFragment).commit();
				}
		};
		  btnJCSJ.setOnClickListener(l_showallorderform_2); //设置机场送机的响应事件
	      btnRCYC= (ImageButton) hostActivity.findViewById(R.id.imageButton4); //日常用车 
	      
	      l_showallorderform_3=new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FragmentManager  fragmentManager =getActivity().getSupportFragmentManager();
					AlltypecarorderformFragment  acfFragment=new AlltypecarorderformFragment();
					Bundle  data=new Bundle();
					data.putString("ordertype", "3");  //根据不同的id发送不同的参数到alltypecarorder.java中
					acfFragment.setArguments(data);
					fragmentManager.beginTransaction().replace(R.id.main_container,acfFragment).commit();
				}			
	        };
	      btnRCYC.setOnClickListener(l_showallorderform_3); //设置日常用车单的响应事件
     	
    }
}
