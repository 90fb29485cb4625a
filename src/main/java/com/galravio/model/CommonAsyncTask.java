/*
 * Subclasses override doInBackground with a loop that runs while isThreadAlive is true.
 * closeRoundProcessDialog is what ends that loop and removes the dialog, and it may be called more
 * than once.
 */
package com.galravio.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.galravio.common.R;

/**
 * 后台任务基类：可选的进度框，isThreadAlive控制子类的接收循环
 */
public class CommonAsyncTask extends AsyncTask<String, Object[], String> {
	protected Context context;
	/** 接收循环是否继续，closeRoundProcessDialog时置为false */
	protected volatile boolean isThreadAlive = true;
	private boolean isShowProgressDialog;
	private ProgressDialog progressDialog;

	public CommonAsyncTask(Context context) {
		this.context = context;
	}

	public void setShowProgressDialog(boolean isShowProgressDialog) {
		this.isShowProgressDialog = isShowProgressDialog;
	}

	@Override
	protected void onPreExecute() {
		// The dialog appears only if setShowProgressDialog(true) was called before execute and the
		// context is an Activity; it shows indeterminate progress and the user cannot cancel it.
		if (isShowProgressDialog && context instanceof Activity) {
			progressDialog = ProgressDialog.show(context, null, context.getString(R.string.loading), true, false);
		}
	}

	/**
	 * 关闭进度框并结束接收循环。AsyncTask.cancel不能覆盖，onCancelled要等doInBackground返回后才执行，
	 * 所以每个结束任务的地方都先调用这里
	 */
	public void closeRoundProcessDialog() {
		isThreadAlive = false;
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return null;
	}
}
