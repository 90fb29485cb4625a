/*
 * Drives the platform socket connection. The constructor resolves the address and prepares the
 * DBProtocol_Center packer. start opens a SocketHelper, registers the SocketHandler and logs in,
 * and sendData turns a numeric command into a packet for that socket, doing nothing until start
 * has created it. closeCenter clears isThreadAlive, which ends the heartbeat loop, and dismisses
 * the connection.
 */
package com.galravio.model.center;

import android.content.Context;
import android.os.Handler;

import com.galravio.adapter.TreeNode;
import com.galravio.handler.Handlerhelp;
import com.galravio.model.SouceModel;
import com.galravio.socket.SocketHandler;
import com.galravio.socket.SocketHelper;
import com.galravio.tool.DEBug;
import com.galravio.tool.LoginSaveTools;
import com.galravio.vehcile.info.VehcileInfoActivity;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 平台连接操作类
 * <p>
 * 主要对连接平台、发送数据等操作进行封装
 * 
 * @filename SendData_Center.java
 * 
 */
public class SendData_Center {

	Handler handler;

	private SouceModel soucemodel;
	SocketHelper socket;
	private DBProtocol_Center dBProtocol;
	Context context;
	/**
	 * Loop flag for MyHertDataThread; login sets it and closeCenter clears it.
	 */
	boolean isThreadAlive = false;

	SocketHandler socketHandler;
	String ip;
	int port;

	int type;

	/**
	 * 构造函数
	 */
	public SendData_Center(Context context, SocketHandler socketHandler) {
		this.context = context;
		this.socketHandler = socketHandler;
		soucemodel = (SouceModel) context.getApplicationContext();
		dBProtocol = new DBProtocol_Center(context);// 协议打包
		getIpPort();
	}

	// 开始连接平台
	public void start(int handlerType) {
		type = handlerType;
		handler = Handlerhelp.instance.getHandler(type);
		// Each start builds a new socket, and the handler is looked up by handlerType.
		socket = new SocketHelper(context, ip, port, 1);
		socket.RegistSocketHandler(socketHandler);
		socket.start();
		login();// 提交登陆
	}

	// 执行登陆操作
	public void login() {
		isThreadAlive = true;
		// Vehicle login uses command 171 and the vehicle packer; otherwise account login uses 163.
		if (!soucemodel.isLoginByVeh)
			sendData(163L);// 登陆
		else
			sendData(171L);
	}

	// 按命令类型发送数据
	public void sendData(long cmd) {
		if (soucemodel == null) {
			soucemodel = (SouceModel) context.getApplicationContext();
		}
		if (socket != null) {
			// Commands 1048583 and 1048584 send the 0x29-framed open and close packet for the IP
			// in controlGasIP; 2097159 and 2097160 send the 0x7E-framed one for controlTerminNo.
			if (cmd == 1048583L) {
				socket.addSendData(sendPkg(true,VehcileInfoActivity.controlGasIP));// 提交电子数油量
			} else if (cmd == 1048584L) {
				socket.addSendData(sendPkg(false,VehcileInfoActivity.controlGasIP));// 取消电子数油量
			}else if(cmd==2097159L){
				socket.addSendData(sendBBPkg(true,VehcileInfoActivity.controlTerminNo));// 提交电子数油量
			} else if (cmd == 2097160L) {
				socket.addSendData(sendBBPkg(false,VehcileInfoActivity.controlTerminNo));// 取消电子数油量
			}
			 else if (cmd == 163L) {
				// 发送登录
				try {
					// Login goes through socket.sendData rather than addSendData, and passes the
					// GB2312 byte lengths of user name and password beside the strings.
					socket.sendData(dBProtocol.GetCMDBytes(
							163L, "000.000.000.000",
							new String[] { soucemodel.sUserName,
									soucemodel.sUserPassWord }, new int[] { 1,
									1 }, new int[] {
									soucemodel.sUserName.getBytes("GB2312").length,
									soucemodel.sUserPassWord
											.getBytes("GB2312").length }));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (cmd == 171L) {
				try {
					socket.sendData(dBProtocol.GetCMDBytesForVehLogin(
							171L, "000.000.000.000",
							new String[] {}, new String[] {
									soucemodel.sUserName,
									soucemodel.sUserPassWord }, new int[] { 1,
									1 }, new int[] {
									soucemodel.sUserName.getBytes("GB2312").length,
									soucemodel.sUserPassWord
											.getBytes("GB2312").length }));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (cmd == 164L) {
				socket.addSendData(dBProtocol.GetCMDBytes(
						164L, "000.000.000.000", new String[] {},
						new int[] { 1 }, new int[] { 0 }));
			} else if (cmd == 177L) {
				socket.addSendData(dBProtocol.GetCMDBytes(
						177L, "000.000.000.000", new String[] {},
						new int[] { 1 }, new int[] { 0 }));
			} else if (cmd == 238L) {
				socket.addSendData(dBProtocol.GetCMDBytesForVehLogin(
						238L, "00.00.00.00",
						new String[] {}, new String[] {}, new int[] { 1 },
						new int[] { 0 }));
			} else if (cmd==48L) {
				// Roll call is sent only for a selected node that is not a team, and only if a
				// packet was built.
				TreeNode selectedNode = soucemodel.node;
				if (selectedNode != null && !selectedNode.isTeam) {
					byte[] dianming = dBProtocol.GetDianMing(selectedNode);
					if (dianming != null)
						socket.addSendData(dianming);
				}
			} else if (cmd == 177L) {// 开启心跳包线程
				new MyHertDataThread().start();
			}
		}
	}
	
	
	/**
	 *以表的方式打开关闭油量电子数
	 */
	private byte[] sendPkg(boolean isOpen,String strIp){
		byte[] buf;
		if (isOpen) {
			// Open is 11 bytes with command 0x38 and length field 6; close is 12 bytes with 0x39,
			// length 7 and an extra byte 12 at index 9. Either way the length equals total size
			// minus 5, the same rule GPSSplit uses to cut packets.
			buf = new byte[11];
			buf[2] = (byte) 0x38;
			buf[3] = 0x00;
			buf[4] = 0x06;			
		} else {
			buf = new byte[12];
			buf[2] = (byte) 0x39;
			buf[3] = 0x00;
			buf[4] = 0x07;			
		}
		buf[0] = 0x29;
		buf[1] = 0x29;
		String[] strs = strIp.split("\\.");
		// Each dotted decimal part fills one byte, so 192 is stored as 0xC0.
		buf[5] = (byte) Integer.parseInt(strs[0], 10);
		buf[6] = (byte) Integer.parseInt(strs[1], 10);
		buf[7] = (byte) Integer.parseInt(strs[2], 10);
		buf[8] = (byte) Integer.parseInt(strs[3], 10);
		// The check byte is the XOR of every byte before it, followed by 0x0D.
		if (isOpen) {
			
		} else {
			buf[9] = 12;
			buf[10] = getXorValue(buf, 0, 10);
			buf[11] = (byte) 0x0D;
		}			
		if (isOpen) {
			buf[9] = getXorValue(buf, 0, 9);
			buf[10] = (byte) 0x0D;
		} else {
			
		}
		return buf;
	}
	
	
	
	/**
	 *以0x7E帧格式打开关闭油量电子数
	 */
	private byte[] sendBBPkg(boolean isOpen,String strTermin){
		// Reads the static controlTerminNo directly; the method returns null when it is unset.
		String controlTerminNo=VehcileInfoActivity.controlTerminNo;
		if(controlTerminNo!=null){
			byte buf[] = new byte[16];
			buf[0] = 0x7e;
			buf[1] = (byte) 0x81;
			buf[2] = 0x05;
			buf[3] = 0x00;
			buf[4] = 0x01;
			// 终端号补足12位，每两位一个字节
			while (controlTerminNo.length() < 12) {
				controlTerminNo = "0" + controlTerminNo;
			}
			// Each pair is parsed as hex, e.g. 12345 is padded to 000000012345 and yields bytes 00
			// 00 00 01 23 45.
			for (int i = 0; i < 6; i++) {
				buf[5 + i] = (byte) Integer.parseInt(controlTerminNo.substring(2 * i,
						(i + 1) * 2), 16);
			}
			buf[11] = 0x00;
			buf[12] = 0x00;
			if(!isOpen){
				buf[13] = (byte) 0x64;
			}
			else{
				buf[13] = (byte) 0x65;
			}
			// The XOR covers indices 1 to 13, leaving out both 0x7E markers.
			buf[14] = getXorValue(buf, 1, 13);
			buf[15] = 0x7e;
			return buf;
		}
		return null;
	}

	/**
	 * 异或计算_获得异或值
	 * 
	 * @param bytes
	 *            字节数组
	 */
	private byte getXorValue(byte[] bytes, int start, int count) {
		// XORs count bytes beginning at start; count 1 returns bytes[start] alone, and the two
		// 0x29 header bytes with count 2 give 0.
		int value = bytes[start] & 0xFF;
		for (int i = 1; i < count; i++) {
			value = value ^ (bytes[start + i] & 0xFF);
		}
		return (byte) (value & 0xFF);
	}

	/**
	 * 发送结束数据
	 */
	public void sendLastData() {
		sendData(164L);
	}

	/**
	 * 获得平台IP和端口号
	 */
	void getIpPort() {
		LoginSaveTools saveTools = new LoginSaveTools(context);
		List<String> ips = saveTools.getIpPort(2);
		if (ips != null) {
			// The saved list holds the IP at index 0 and the port at index 1. An empty IP or port 0
			// falls back to the SouceModel address.
			ip = ips.get(0).trim();
			port = Integer.parseInt(ips.get(1).trim());
			if ("".equals(ip) || port == 0) {
				ip = soucemodel.sCenterIP;
				port = Integer.parseInt(soucemodel.sCenterPort);
			}
		} else {
			// With no saved list the SouceModel address is used too.
			ip = soucemodel.sCenterIP;
			port = Integer.parseInt(soucemodel.sCenterPort);
		}
	}

	/**
	 * 关闭连接
	 */
	public void closeCenter() {
		isThreadAlive = false;
		// Without a socket only the flag is cleared.
		if (socket != null)
			socket.dismissConn();
	}

	/**
	 * 心跳包数据发送线程
	 * 
	 */
	class MyHertDataThread extends Thread {
		@Override
		public void run() {
			while (isThreadAlive) {
				try {
					DEBug.e("MyHertDataThread....", "发送心跳报...............");
					// Sleeps before each send, so the first heartbeat goes out a minute after the
					// thread starts, and a cleared flag is seen only after the current sleep.
					Thread.sleep(60 * 1000);
					sendData(177L);
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop goes on while the flag is set.
					e.printStackTrace();
				}
			}
			super.run();
		}
	}

}
