/*
 * Shows a two-button dialog from the dialog_telphone layout and forwards the chosen button to a
 * PickDialogListener. The constructor only stores the context, title and listener. The view is
 * inflated and its buttons are wired later, in onCreate, when the dialog is first shown.
 */
package com.example.mbcorderapp.datedialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.mbcorderapp.R;

public class PickDialog extends AlertDialog {

	private Context context;
	private Button btn_cancel;
	private Button btn_tel;
	private String title;
	private PickDialogListener pickDialogListener;

	public PickDialog(Context context, String title,PickDialogListener pickDialogListener) {
		super(context);
		this.context = context;
		this.title = title;
		this.pickDialogListener = pickDialogListener;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		LinearLayout view = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.dialog_telphone, null);
		btn_cancel = (Button) view.findViewById(R.id.btn_dlgphone_left);
		btn_tel = (Button) view.findViewById(R.id.btn_dlgphone_right);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				// The dialog is dismissed before the callback runs. The left button leads to
				// onCancel, and any other click (the right button) leads to onRightBtnClick.
				if (!(v == btn_cancel)) {
					
					// The listener must be non-null, because it is called here without a check.
					pickDialogListener.onRightBtnClick();
				} else {
					pickDialogListener.onCancel();
				}

			}
		};
		btn_cancel.setOnClickListener(listener);
		btn_tel.setOnClickListener(listener);

		setCanceledOnTouchOutside(true);
		// Touching outside the dialog or pressing back only dismisses it; the listener's onCancel
		// is not called in that case.
		OnCancelListener cl = new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				dismiss();
			}
		};
		setOnCancelListener(cl);
		setContentView(view);

	}

}
