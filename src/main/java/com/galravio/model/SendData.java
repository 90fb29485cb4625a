/*
 * Builds protocol packets and sends them to one server over a SocketHelper. The constructor reads
 * the server address from saved settings, creates the socket and registers the caller's
 * SocketHandler. onStart then resets state, starts the socket and logs in with credentials held in
 * the shared SouceModel application. onSendData encodes each request type through
 * DBProtocol.GetCMDBytes and routes it one of three ways: the two login types go out at once with
 * sendData, other commands join the socket's send queue, and report requests wait in baobiaoList
 * until BaoBiaoDataHandler moves them to the queue one per call. onDestroy empties both lists and
 * drops the connection.
 */
package com.galravio.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import com.galravio.baobiao.BaoBiaoBean;
import com.galravio.socket.SocketHandler;
import com.galravio.socket.SocketHelper;
import com.galravio.tool.LoginSaveTools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/******************************************************************************************
 * @Description: 数据的发送，数据包的编码
 * 
 ****************************************************************************************/
@SuppressLint("ParserError")
public class SendData {

	/**
	 * Created once in the constructor and reused across cycles: onDestroy dismisses the connection
	 * and onStart starts it again.
	 */
	public SocketHelper socket;// 网络连接

	/**
	 * The application object, cast in the constructor; onLogin reads the center and vehicle
	 * credentials from it.
	 */
	public SouceModel soucemodel;

	private DBProtocol dBProtocol;// 协议格式

	/**
	 * Cleared by onDestroy; unlike baobiaoList, access to it here is not locked.
	 */
	public List<BaoBiaoBean> baobiaoDataList;// 接收返回报表数据集合

	Context context;// 上下文

	String ip;// ip地址

	int port;// 端口号
	
	Handler handler,myHandler;

	SocketHandler socketHandler;// 网络回调函数

	/**
	 * The application context must be a SouceModel or the cast throws ClassCastException.
	 */
	public SendData(Context context, SocketHandler socketHandler// 网络回调函数
			, boolean isSelectBaoBiao// 是否调用报表展示页面
	) {
		this.context = context;
		this.socketHandler = socketHandler;
		dBProtocol = new DBProtocol();
		soucemodel = (SouceModel) context.getApplicationContext();
		// Must run before the SocketHelper is built, since it fills ip and port.
		getIpPort();
		socket = new SocketHelper(context, ip, // ip地址
				port, // 端口号
				0// 服务器标识
		);
		socket.RegistSocketHandler(socketHandler);// 注册回调函数
		// Both lists are created here; onSendData, BaoBiaoDataHandler and onDestroy lock on
		// baobiaoList, so it must exist before any of them runs.
		baobiaoList = new ArrayList<byte[]>();
		baobiaoDataList = new ArrayList<BaoBiaoBean>();
	}

	/**
	 * Element 0 of the saved list is the IP and element 1 the port text; a non-numeric port makes
	 * parseInt throw NumberFormatException. With no saved list, ip is empty and port is 4503.
	 */
	void getIpPort() {
		List<String> list = new LoginSaveTools(context).getIpPort(1);
		if (list != null) {
			ip = list.get(0).trim();
			port = Integer.parseInt(list.get(1).trim());
		} else {
			ip = "";
			port = 4503;
		}
	}

	/**
	 * Calling onDestroy first means a restart discards queued reports and closes the previous
	 * connection before socket.start; the result is onLogin's.
	 */
	public boolean onStart() {
		onDestroy();
		socket.start();
		return onLogin();
	}

	/**
	 * Returns false, sending nothing, only when the center user name or password is null;
	 * otherwise it sends one login packet and returns true whatever the network outcome. Branches:
	 * not a vehicle login sends type 1 with the center credentials; a vehicle login with either
	 * vehicle credential null sends -1610612726L with the center credentials; a vehicle login with
	 * both present sends type 1 with the vehicle credentials.
	 */
	public boolean onLogin() {
		boolean result = true;
		if (soucemodel.sUserName == null || soucemodel.sUserPassWord == null) {
			result = false;
		} else {
			String[] data = { soucemodel.sUserName, soucemodel.sUserPassWord };
			if (!soucemodel.isLoginByVeh) {// 前向控制平台登陆
				onSendData(1L, data);// 以中心服务器用户权限登录
			} else {// 车辆平台登陆
				if (soucemodel.userByLoginVeh == null
						|| soucemodel.passByLoginVeh == null) {
					onSendData(-1610612726L, data);// 以车辆用户权限登录
				} else {
					data = new String[] { soucemodel.userByLoginVeh,
							soucemodel.passByLoginVeh };
					onSendData(1L, data);// 以中心服务器用户权限登录
				}
			}
		}
		return result;
	}

	/*****************************************************************************************************
	 * 
	 * @param type
	 * @param data
	 * @Description : 按类型编码数据包，直接发送、加入发送队列或存入报表集合等待发送
	 * 
	 ****************************************************************************************************/
	public void onSendData(long type, String[] data) {

		// The third array gives a count per field and the fourth a length per field. Login fields
		// are measured in GB2312 bytes, so {"ab","密码"} gives lengths {2,4}, while most other types
		// use String.length(), which gives 2 for "密码". A type matching no branch sends nothing.
		if (type == 1L) {// 用户登陆使用前向用户名
			try {
				socket.sendData(dBProtocol.GetCMDBytes(
						1L, data,
						new int[] { 1, 1 },
						new int[] { data[0].getBytes("GB2312").length,
								data[1].getBytes("GB2312").length }));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (type == -1610612726L) {// 用户登陆使用车辆用户名
			try {
				socket.sendData(dBProtocol.GetCMDBytes(
						-1610612726L
						// 数据
						, data
						// 数据个数
						, new int[] { 1, 1 }
						// 数据所占长度
						, new int[] { data[0].getBytes("GB2312").length,
								data[1].getBytes("GB2312").length }));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (type == -1610612725L) {
			// Types -1610612725L, 5, 145, 1073741837 and 3 share one layout, counts {2} and
			// lengths {4}, and are queued with addSendData rather than sent at once.
			socket.addSendData(dBProtocol.GetCMDBytes(
					-1610612725L
					// 数据
					, data
					// 数据个数
					, new int[] { 2 }
					// 数据所占长度
					, new int[] { 4 }));
		} else if (type == 5L) {
			socket.addSendData(dBProtocol.GetCMDBytes(
					5L
					// 数据
					, data
					// 数据个数
					, new int[] { 2 }
					// 数据所占长度
					, new int[] { 4 }));
		} else if (type == 145L) {
			socket.addSendData(dBProtocol.GetCMDBytes(
					145L
					// 数据
					, data
					// 数据个数
					, new int[] { 2 }
					// 数据所占长度
					, new int[] { 4 }));
		} else if (type == 1073741837L) {
			socket.addSendData(dBProtocol.GetCMDBytes(
					1073741837L
					// 数据
					, data
					// 数据个数
					, new int[] { 2 }
					// 数据所占长度
					, new int[] { 4 }));
		} else if (type == 17L) {
			// Needs at least three elements; data[1] and data[2] are measured in characters.
			socket.addSendData(dBProtocol.GetCMDBytes(
					17L
					// 数据
					, data
					// 数据个数
					, new int[] { 2, 1, 1 }
					// 数据所占长度
					, new int[] { 4, data[1].length(), data[2].length() }));
		} else if (type == 3L) {
			socket.addSendData(dBProtocol.GetCMDBytes(
					3L
					// 数据
					, data
					// 数据个数
					, new int[] { 2 }
					// 数据所占长度
					, new int[] { 4 }));
		} else if (type == 19L) {
			// Needs at least four elements, each measured in characters.
			socket.addSendData(dBProtocol.GetCMDBytes(
					19L
					// 数据
					, data, new int[] { 1, 1, 1, 1 }
					// 数据所占长度
					, new int[] { data[0].length(), data[1].length(),
							data[2].length(), data[3].length() }));
		} else if (type == 34L) {
			socket.addSendData(dBProtocol.GetCMDBytes(
					34L
					// 数据
					, data, new int[] { 1 }
					// 数据所占长度
					, new int[] { data[0].length() }));
		} else if (type == -1610612721L) {
			// Any exception, such as a data array with fewer than two elements, leaves nothing
			// queued and nothing logged.
			try {
				socket.addSendData(dBProtocol.GetCMDBytes(
						-1610612721L, data,
						new int[] { 1, 1 }, new int[] {
								data[0].getBytes("GB2312").length,
								data[1].getBytes("GB2312").length }));
			} catch (Exception e) {

			}
		} else if (type == 20L) {// 报表数据请求
			// Report requests are not sent here. They wait in baobiaoList and BaoBiaoDataHandler
			// releases them one at a time.
			synchronized (baobiaoList) {
				baobiaoList
						.add(dBProtocol.GetCMDBytes(
								20L, data,
								new int[] { 1, 1, 1, 2 },
						// 数据所占长度
								new int[] { data[0].length(),
										data[1].length(), data[2].length(),
										4 }));

			}
		} else if (type == 18L) {// 报表数据请求
			// Types 18, 113, 15, 32, 33 and 35 follow type 20: they are encoded now and held in
			// baobiaoList under its lock.
			synchronized (baobiaoList) {
				baobiaoList
						.add(dBProtocol.GetCMDBytes(
								18L,
								data, new int[] { 2, 1, 1, 2, 2 },
								// 数据所占长度
								new int[] { 4, data[1].length(),
										data[2].length(), 4, 4 }));

			}
		} else if (type == 113L) {// 报表数据请求
			synchronized (baobiaoList) {
				baobiaoList
						.add(dBProtocol.GetCMDBytes(
								113L,
								data, new int[] { 2, 2, 1, 1 },
								// 数据所占长度
								new int[] { 4, 4, data[2].length(),
										data[3].length() }));

			}
		} else if (type == 15L) {// 报表数据请求
			synchronized (baobiaoList) {
				baobiaoList
						.add(dBProtocol.GetCMDBytes(
								15L,
								data, new int[] { 2, 1, 1, 2 },
								// 数据所占长度
								new int[] { 4, data[1].length(),
										data[2].length(), 4 }));

			}
		} else if (type == 32L) {// 报表数据请求
			synchronized (baobiaoList) {
				baobiaoList
						.add(dBProtocol.GetCMDBytes(
								32L,
								data, new int[] { 2, 1, 1 },
								// 数据所占长度
								new int[] { 4, data[1].length(),
										data[2].length() }));

			}
		} else if (type == 33L) {// 报表数据请求
			synchronized (baobiaoList) {
				baobiaoList
						.add(dBProtocol.GetCMDBytes(
								33L,
								data, new int[] { 2, 2, 1, 1 },
								// 数据所占长度
								new int[] { 4, 4, data[2].length(),
										data[3].length() }));

			}
		} else if (type == 35L) {// 报表数据请求
			synchronized (baobiaoList) {
				baobiaoList
						.add(dBProtocol.GetCMDBytes(
								35L,
								data, new int[] { 2, 1, 1 },
								// 数据所占长度
								new int[] { 4, data[1].length(),
										data[2].length() }));

			}
		} else if (type == 12L) {// 报表数据请求
			synchronized (baobiaoList) {// 数据集合建立联系，写数据加锁
				int length = 0;
				try {
					// Only data[1] is measured in GBK bytes: "车队A" gives 5 where length() gives 3.
					// If GBK is unsupported, length stays 0 and the packet is still stored.
					length = data[1].getBytes("GBK").length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Reads data[1], data[3], data[4] and data[6], so the array needs seven elements.
				byte[] sendData = dBProtocol.GetCMDBytes(
						12L,
						data,
						// 数据个数
						new int[] { 2, 1, 2, 1, 1, 2, 1 },
						// 数据所占长度
						new int[] { 4, length, 4, data[3].length(),
								data[4].length(), 4, data[6].length() });
				baobiaoList.add(sendData);
			}
		}
	}

	/**
	 * Takes the oldest stored report packet, moves it to the socket's send queue and returns true.
	 * It returns false, leaving the list unchanged, when the list is empty or socket is null.
	 * Callers set the pace by calling once for each packet they want released.
	 */
	public boolean BaoBiaoDataHandler() {
		boolean isSendData = false;
		synchronized (baobiaoList) {
			if (socket != null) {
				if (baobiaoList.size() > 0) {
					// get and remove run under the same lock, so an add from onSendData cannot
					// fall between them.
					socket.addSendData(baobiaoList.get(0));
					baobiaoList.remove(0);
					isSendData = true;
				}
			}
		}
		return isSendData;
	}

	/**
	 * Encoded report packets in arrival order; the list is also the monitor for every access to
	 * it.
	 */
	List<byte[]> baobiaoList;

	/**
	 * The null checks let this run safely even if called before the fields are set, as onStart
	 * does on its first call.
	 */
	public void onDestroy() {
		if (baobiaoList != null) {
			synchronized (baobiaoList) {
				baobiaoList.clear();
			}
		}
		if (baobiaoDataList != null) {
			baobiaoDataList.clear();
		}
		if (socket != null) {
			socket.dismissConn();
		}
	}
}
