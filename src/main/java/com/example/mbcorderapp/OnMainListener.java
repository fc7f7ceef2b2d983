/*
 * Single no-argument callback that an implementer runs as its main action.
 */
package com.example.mbcorderapp;

public interface OnMainListener{
	public  void onMainAction();
}
