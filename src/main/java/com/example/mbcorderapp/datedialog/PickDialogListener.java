/*
 * Defines the callbacks through which a dialog reports choices; PickDialog calls onCancel for its
 * left button and onRightBtnClick for its right.
 */
package com.example.mbcorderapp.datedialog;

public  interface PickDialogListener {
	
	    void onCancel(); // 取消
	    void onRightBtnClick(); // 确定
	    void onLeftBtnClick();
	    void onListItemClick(int pos, String listItem); // 列表点击
	    void onListItemLongClick(int pos, String listItem); // 列表长击

}
