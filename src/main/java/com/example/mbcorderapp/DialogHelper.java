package com.example.mbcorderapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {

	public static void Confirm(Context ctx, int titleId, int msgId, int okId,
			DialogInterface.OnClickListener okListener, int cancelId,
			DialogInterface.OnClickListener cancelListener) {
		Confirm(ctx, ctx.getText(titleId), ctx.getText(msgId), ctx.getText(okId),
				okListener, ctx.getText(cancelId), cancelListener);
	}

	/**
	 * Shows a dialog that only its buttons close. A null listener makes its button just close the
	 * dialog; a null cancelText leaves the cancel button out.
	 */
	public static void Confirm(Context ctx, CharSequence title, CharSequence msg,
			CharSequence okText, DialogInterface.OnClickListener okListener,
			CharSequence cancelText, DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(title)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener)
				.show();
	}
}
