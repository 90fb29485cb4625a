package com.galravio.model.center;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * GPS数据协议分包工具类
 */
public class GPSSplit {
	byte[] TcpBuff;
	int iLenght = 0;
	int iLen = 0;
	public byte[] Tbuff;
	public List<byte[]> list = new ArrayList<byte[]>();

	/**
	 * Copies len+5 bytes from each 41,41 pair. A failure at one position is swallowed, so scanning
	 * goes on at the next byte.
	 */
	public boolean splite(byte[] buff, String[] strs) {
		if (buff != null) {
			try {
				for (int i = 0; i < buff.length; i++) {
					try {
						if (buff[i] == 41 && buff[i + 1] == 41) {
							int len = (buff[i + 3] & 0xFF) * 256 + (buff[i + 4] & 0xFF);
							if (len < 0) {
								// The bytes are read unsigned, big-endian, so this stays unused; the
								// hex strings give the same value, e.g. "01","2C" gives 0x012C = 300.
								len = Integer.parseInt(strs[i + 3] + strs[i + 4], 16);
							}
							byte[] b = new byte[len + 5];
							System.arraycopy(buff, i, b, 0, b.length);
							list.add(b);
						}
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return true;
			}
			return true;
		}
		return false;
	}

	// 分包合包
	public Boolean SplitNewData(byte[] data, String[] strs) {
		Boolean hasPacket = false;

		try {
			byte[] AllBuff;
			if (TcpBuff != null && TcpBuff.length > 0) {
				AllBuff = new byte[TcpBuff.length + data.length];
				System.arraycopy(TcpBuff, 0, AllBuff, 0, TcpBuff.length);
				System.arraycopy(data, 0, AllBuff, TcpBuff.length,
						data.length);
			} else {
				AllBuff = data;
			}
			// i is 1-based, so AllBuff[i-1] is the byte under test.
			for (int i = 1; i <= AllBuff.length; i++) {
				// Counts from AllBuff[i-1] to the end, e.g. 10 bytes and i=6 leaves 5, which are
				// kept for the next call.
				iLenght = AllBuff.length - i + 1; // 剩余长度
				if (iLenght < 6) { // 剩余长度小于6为不完整消息
					if (iLenght > 0) {
						TcpBuff = new byte[iLenght];
						for (iLen = 1; iLen <= iLenght; iLen++) {
							TcpBuff[iLen - 1] = AllBuff[iLen + i - 2];
						}
					}
					break;
				}
				// 符合GPS标准命令了
				if (AllBuff[i - 1] == 41 && AllBuff[i] == 41) {
					// The big-endian length sits at packet bytes 3 and 4, read unsigned, so the
					// hex-string fallback stays unused.
					int len = (AllBuff[i + 2] & 0xFF) * 256 + (AllBuff[i + 3] & 0xFF);
					if (len < 0) {
						len = Integer.parseInt(strs[i + 2] + strs[i + 3], 16);
					}
					// 判断是否为完整的数据
					if ((AllBuff.length - i >= len + 4)) {
						// 判断结束符是否为0x0D或0x0A
						if (AllBuff[len + i + 3] == 13 | AllBuff[len + i + 3] == 10) {
							Tbuff = new byte[len + 5];
							for (iLen = 1; iLen <= Tbuff.length; iLen++) {
								Tbuff[iLen - 1] = AllBuff[iLen + i - 2];
							}
							list.add(Tbuff);
							// After the loop's i++, scanning resumes right after the packet, and the rest
							// from there (index i) is kept.
							i = i + Tbuff.length - 1;
							TcpBuff = new byte[AllBuff.length - i];
							for (iLen = 0; iLen < TcpBuff.length; iLen++) {
								TcpBuff[iLen] = AllBuff[iLen
										+ i];
							}
							hasPacket = true;
						}
					} else if ((len + 4) <= 1024) {
						if (iLenght > 0) {
							TcpBuff = new byte[iLenght];
							for (iLen = 1; iLen <= iLenght; iLen++) {
								TcpBuff[iLen - 1] = AllBuff[iLen + i - 2];
							}
						} else {
							TcpBuff = new byte[1];
						}
						break;
					}
				}
			}
		} catch (Exception ex) {
			// Any exception discards the buffered bytes.
			TcpBuff = null;
			System.out.println("gpssplit:" + ex);
			hasPacket = false;
		}
		return hasPacket;
	}

	/**
	 * 字节数组转成十六进制字符串
	 */
	public String toHexString(byte[] b) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < b.length; ++i) {
			int n = b[i] & 0xff;
			if (n > 15)
				buffer.append(Integer.toHexString(n) + " ");
			else
				buffer.append("0" + Integer.toHexString(n) + " ");
		}
		return buffer.toString();
	}

}
