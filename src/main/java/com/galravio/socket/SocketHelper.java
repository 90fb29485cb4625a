/*
 * TCP client worked by several threads. start connects on a new thread, which then stays on as the
 * reader and cuts the stream into complete packets on recvQueue, where getData polls for them.
 * sendData writes directly once connected, while addSendData queues for the thread made by
 * startSendThread. Each thread keeps checking that it still owns the current socket or send slot,
 * so start and dismissConn can replace them at any time.
 */
package com.galravio.socket;

import android.content.Context;

import com.galravio.model.center.GPSSplit;
import com.galravio.tool.DEBug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/******************************************************************************************
 * @Description: TCP连接。serverFlag 0为数据服务器（包长前缀分包，请求30秒无返回为读超时），
 *               1为中心服务器（GPSSplit按0x29帧分包，不限读时间）
 ****************************************************************************************/
public class SocketHelper {
	/** 连接时限 */
	public static int CONNECT_TIMEOUT = 5000;
	/** 数据服务器返回时限 */
	public static int READ_TIMEOUT = 30000;

	Context context;
	String ip;
	int port;
	int serverFlag;
	SocketHandler socketHandler;

	private volatile Socket socket;
	private volatile OutputStream out;
	private volatile boolean alive;
	/**
	 * Replaced on each start and counted down on success and failure alike, so senders waiting on
	 * it never block past the connect attempt.
	 */
	private volatile CountDownLatch connected = new CountDownLatch(1);
	private volatile Thread sendThread;
	private final LinkedBlockingQueue<byte[]> sendQueue = new LinkedBlockingQueue<byte[]>();
	private final ConcurrentLinkedQueue<byte[]> recvQueue = new ConcurrentLinkedQueue<byte[]>();
	/** 未得到返回的最早请求时间，0为没有 */
	private volatile long requestTime;

	public SocketHelper(Context context, String ip, int port, int serverFlag) {
		this.context = context;
		this.ip = ip;
		this.port = port;
		this.serverFlag = serverFlag;
	}

	public void RegistSocketHandler(SocketHandler socketHandler) {
		this.socketHandler = socketHandler;
	}

	/** 后台连接，失败时回调ConnectTimeOut */
	public void start() {
		// Closing the previous connection makes its reader leave the loop, because socket no
		// longer equals the socket object that reader holds.
		dismissConn();
		alive = true;
		final CountDownLatch latch = new CountDownLatch(1);
		connected = latch;
		new Thread("socket-" + serverFlag) {
			public void run() {
				Socket s = new Socket();
				try {
					s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
					// A 1-second read timeout wakes the reader regularly, so it can check alive
					// and the pending-request timer.
					s.setSoTimeout(1000);
					// socket and out are set only after connect succeeds; until then, write finds
					// out null and reports a write error.
					socket = s;
					out = s.getOutputStream();
				} catch (Exception e) {
					DEBug.e("SocketHelper", "连接失败 " + ip + ":" + port + " " + e);
					alive = false;
					latch.countDown();
					if (socketHandler != null)
						socketHandler.ConnectionHnadler(ConnectEnum.ConnectTimeOut);
					return;
				}
				latch.countDown();
				receive(s);
			}
		}.start();
	}

	private void receive(Socket s) {
		GPSSplit split = new GPSSplit();
		byte[] pending = new byte[0];
		byte[] buf = new byte[4096];
		try {
			InputStream in = s.getInputStream();
			while (alive && s == socket) {
				int n;
				try {
					n = in.read(buf);
				} catch (SocketTimeoutException e) {
					checkReadTimeOut();
					continue;
				}
				if (n < 0)
					break;
				byte[] data = Arrays.copyOf(buf, n);
				if (serverFlag == 1) {
					String[] strs = new String[n];
					for (int i = 0; i < n; i++)
						strs[i] = String.format("%02x", data[i] & 0xFF);
					synchronized (split.list) {
						split.list.clear();
						split.SplitNewData(data, strs);
						// Only what SplitNewData leaves in the freshly cleared list for this read
						// is queued.
						recvQueue.addAll(split.list);
					}
				} else {
					pending = concat(pending, data);
					while (pending.length >= 4) {
						int len = ((pending[0] & 0xFF) << 24) | ((pending[1] & 0xFF) << 16)
								| ((pending[2] & 0xFF) << 8) | (pending[3] & 0xFF);
						// The prefix is big-endian and does not count itself. Bytes 00 00 00 05
						// followed by 8 more give one 9-byte packet, prefix included, and the last
						// 3 bytes are kept for the next read.
						if (pending.length < 4 + len)
							break;
						recvQueue.add(Arrays.copyOf(pending, 4 + len));
						pending = Arrays.copyOfRange(pending, 4 + len, pending.length);
						// Any complete reply clears the pending-request timer.
						requestTime = 0;
					}
				}
			}
		} catch (IOException e) {
			DEBug.e("SocketHelper", "连接断开 " + e);
		}
	}

	private void checkReadTimeOut() {
		long t = requestTime;
		// Only the data server (flag 0) times out. With a request written at time 0 and nothing
		// back, the once-a-second check fires ReadTimeOut(true) just after 30 s and resets the
		// timer, so it fires once per wait.
		if (serverFlag == 0 && t != 0 && System.currentTimeMillis() - t > READ_TIMEOUT) {
			requestTime = 0;
			if (socketHandler != null)
				socketHandler.ReadTimeOut(true);
		}
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/** 连接建立后立即发送 */
	public void sendData(byte[] buffer) {
		if (buffer == null)
			return;
		try {
			// Waits up to 6000 ms (CONNECT_TIMEOUT plus 1000) for the connect attempt; if the
			// attempt failed or is still running, write reports WriteDataError.
			connected.await(CONNECT_TIMEOUT + 1000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			return;
		}
		write(buffer);
	}

	/**
	 * synchronized, so direct sendData calls and the send thread never interleave the bytes of two
	 * packets on the stream.
	 */
	private synchronized void write(byte[] buffer) {
		OutputStream o = out;
		try {
			if (o == null)
				throw new IOException("未连接");
			o.write(buffer);
			o.flush();
			// Only the first unanswered write starts the timer, so the timeout counts from the
			// oldest pending request.
			if (requestTime == 0)
				requestTime = System.currentTimeMillis();
		} catch (IOException e) {
			DEBug.e("SocketHelper", "发送失败 " + e);
			if (socketHandler != null)
				socketHandler.WriteDataError(buffer);
		}
	}

	/** 加入发送队列，由发送线程发送 */
	public void addSendData(byte[] buffer) {
		if (buffer != null)
			sendQueue.add(buffer);
	}

	public void startSendThread() {
		if (sendThread != null && sendThread.isAlive())
			return;
		sendThread = new Thread("socket-send-" + serverFlag) {
			public void run() {
				try {
					connected.await();
					while (alive && sendThread == this) {
						// The 200 ms poll limit lets the thread notice that alive went false or
						// that it was replaced.
						byte[] b = sendQueue.poll(200, TimeUnit.MILLISECONDS);
						if (b != null)
							write(b);
					}
				} catch (InterruptedException e) {
					// 连接关闭
				}
			}
		};
		sendThread.start();
	}

	/** 取一个完整的数据包，没有时为null */
	public byte[] getData() {
		return recvQueue.poll();
	}

	/** 关闭连接并结束线程；发送队列保留，重新连接后由发送线程发出 */
	public void dismissConn() {
		alive = false;
		// The interrupt wakes the send thread out of await or poll, and closing the socket below
		// unblocks the reader.
		Thread t = sendThread;
		sendThread = null;
		if (t != null)
			t.interrupt();
		Socket s = socket;
		socket = null;
		out = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
		// Packets not yet taken are dropped, so a new connection does not deliver stale data.
		recvQueue.clear();
		requestTime = 0;
	}
}
