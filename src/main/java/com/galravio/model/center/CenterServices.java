/*
 * Runs the platform connection as a started Android service. Each start request runs on one shared
 * worker thread, looks up a handler by the HandlerType extra, and opens a CenterServerAsyncTask
 * that reports back through NomalServerCallback. Codes 107 and 108 are forwarded to that handler,
 * and code 124 shows a roll-call toast. onDestroy flags the service and cancels the task.
 */
package com.galravio.model.center;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.galravio.handler.Handlerhelp;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SouceModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 平台连接的服务类。连接，接收和发送数据
 * 
 * @filename CenterServices.java
 */
public class CenterServices extends Service implements NomalServerImpl {
	/**
	 * Static single-thread pool, so start requests from every instance run one at a time in
	 * arrival order.
	 */
	private static ExecutorService fixedThreadPool = Executors.newFixedThreadPool(1);
	CenterServerAsyncTask centerServerAsyncTask;
	Handler handler;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null makes the service start-only, with no binding.
		return null;
	}

	@Override
	public void onCreate() {
		soucemodel = (SouceModel) getApplication();
		super.onCreate();
	}

	SouceModel soucemodel;

	int type;
	/**
	 * Volatile because onDestroy writes it on the main thread while the pooled runnable reads it.
	 */
	volatile boolean isDestroyed;

	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		if (intent == null) {
			return START_NOT_STICKY;
		} else {
			// A missing or zero HandlerType keeps the type from the previous start.
			if (intent.getIntExtra("HandlerType", 0) != 0) {
				type = intent.getIntExtra("HandlerType", 0);
			}
				fixedThreadPool.execute(new Runnable() {
					public void run() {
						handler = Handlerhelp.instance.getHandler(type);
						// A service destroyed before its turn on the pool opens nothing.
						if (!isDestroyed)
							openCenter(intent.getBooleanExtra("reconn", false));
					}
				});
			return super.onStartCommand(intent, flag, startId);
		}
	}

	@Override
	public void onDestroy() {
		isDestroyed = true;
		if (centerServerAsyncTask != null)
			centerServerAsyncTask.CancelAsync();
		centerServerAsyncTask = null;
		super.onDestroy();
	}

	/**
	 * 开始连接平台
	 * 
	 */
	void openCenter(boolean isReconn) {
		centerServerAsyncTask = new CenterServerAsyncTask(this, this, isReconn);
		// The task keeps reading while connected: on the serial executor it would hold back every
		// other task (login, history), so it runs on the pool.
		centerServerAsyncTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, "");
	}

	@Override
	public void NomalServerCallback(int msgType, Object info) {
		switch (msgType) {
		// Messages 107 and 108 are dropped while no handler has been looked up yet.
		case 107:
			if (handler != null)
				handler.sendMessage(handler.obtainMessage(107));
			break;
		case 108:
			if (handler != null)
				handler.sendMessage(handler.obtainMessage(108));
			break;
		case 124:
			// 点名信息
			String dianmingXml = info.toString();
			// 判断点名信息并做出相应提示
			if (soucemodel != null && dianmingXml != null && soucemodel.isDianMingSuc(dianmingXml)) {
				Toast.makeText(CenterServices.this,
						soucemodel.FindVeh(dianmingXml).sOwnerName + "  点名数据成功返回",
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
}
