/*
 * Background loop for the center server. It marks the model as connecting, creates
 * SendData_Center, shares it on SouceModel and starts it, then polls the socket for packets and
 * decodes each one. Login results reach the callback as 107 or 108 through onProgressUpdate on the
 * UI thread. Position packets are stored on the model and posted as message 109 to the Handler
 * registered under type 4, and roll-call replies go out as 124 with the terminal ip.
 */
package com.galravio.model.center;

import android.content.Context;
import android.os.Handler;

import com.galravio.handler.Handlerhelp;
import com.galravio.model.CommonAsyncTask;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SouceModel;
import com.galravio.socket.ConnectEnum;
import com.galravio.socket.SocketHandler;
import com.galravio.tool.DEBug;

/**
 * 中心服务器连接任务：登录，接收并解析平台数据，把定位数据存入全局并推送给地图（Handler键4）
 */
public class CenterServerAsyncTask extends CommonAsyncTask implements SocketHandler {
	NomalServerImpl nomalServerImpl;
	SouceModel soucemodel;
	SendData_Center sendData_Center;
	DBProtocol_Center dBProtocol;
	/** 是否为重新连接 */
	boolean isReconn;

	public CenterServerAsyncTask(Context context, NomalServerImpl nomalServerImpl, boolean isReconn) {
		super(context);
		this.nomalServerImpl = nomalServerImpl;
		this.isReconn = isReconn;
		soucemodel = (SouceModel) context.getApplicationContext();
		dBProtocol = new DBProtocol_Center(context);
	}

	@Override
	protected String doInBackground(String... arg0) {
		soucemodel.centerType = SouceModel.CenterType.Connection;
		sendData_Center = new SendData_Center(context, this);
		soucemodel.sendData_Center = sendData_Center;
		// 按启动服务时的HandlerType查找Handler
		sendData_Center.start(context instanceof CenterServices ? ((CenterServices) context).type : 0);
		while (isThreadAlive) {
			byte[] buff = sendData_Center.socket.getData();
			if (buff == null) {
				try {
					// Sleeping 30 ms while the queue is empty keeps the poll from spinning. An
					// interrupt is swallowed, so only isThreadAlive going false ends the loop.
					Thread.sleep(30);
				} catch (InterruptedException e) {
				}
				continue;
			}
			FieldSet_Center fieldSet = dBProtocol.Analyze(buff);
			if (fieldSet == null)
				continue;
			if (fieldSet.isLoginSuc) {
				DEBug.i("中心服务器", "登录成功");
				soucemodel.centerType = SouceModel.CenterType.ConneSuc;
				publishProgress(new Object[][] { { 107, null } });
				// 登录成功后开启发送线程和心跳包线程
				sendData_Center.socket.startSendThread();
				// Heartbeats and queued sends start only after a login-success packet.
				sendData_Center.new MyHertDataThread().start();
			} else if (fieldSet.cmdKey == 186) {
				DEBug.i("中心服务器", "登录失败");
				soucemodel.centerType = SouceModel.CenterType.ConneFail;
				publishProgress(new Object[][] { { 108, null } });
			}
			if (fieldSet.FieldContext instanceof Position_Center) {
				soucemodel.addCenter_data(fieldSet);
				soucemodel.addWarn_data(fieldSet);
				Handler handler = Handlerhelp.instance.getHandler(4);
				if (handler != null)
					handler.sendMessage(handler.obtainMessage(109, fieldSet));
			}
			if (fieldSet.isDianMing) {
				publishProgress(new Object[][] { { 124, fieldSet.ip } });
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object[]... values) {
		if (nomalServerImpl != null)
			nomalServerImpl.NomalServerCallback((Integer) values[0][0], values[0][1]);
	}

	@Override
	public void ConnectionHnadler(ConnectEnum enumType) {
		// A connect timeout reports 108 and ends the receive loop.
		if (enumType == ConnectEnum.ConnectTimeOut) {
			soucemodel.centerType = SouceModel.CenterType.ConneFail;
			publishProgress(new Object[][] { { 108, null } });
			closeRoundProcessDialog();
		}
	}

	@Override
	public void ReadTimeOut(boolean is) {
	}

	@Override
	public void WriteDataError(byte[] buffer) {
		DEBug.e("中心服务器", "发送失败");
	}

	/** 关闭连接并结束接收循环 */
	public void CancelAsync() {
		// The connection is closed first and isThreadAlive is then cleared, because cancel(true)
		// alone only interrupts the sleep and the loop would keep going.
		if (sendData_Center != null)
			sendData_Center.closeCenter();
		closeRoundProcessDialog();
		cancel(true);
	}
}
