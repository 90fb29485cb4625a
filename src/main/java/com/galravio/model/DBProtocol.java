/*
 * Encodes data-server requests and decodes complete replies. The encoder builds the body first so
 * that the length prefix can be computed from it; the decoder reads fields one after another,
 * starting right after the 12-byte head.
 */
package com.galravio.model;

import com.galravio.model.center.DBProtocol_Center;

import java.util.ArrayList;
import java.util.Arrays;

/******************************************************************************************
 * @Description: 数据服务器协议。请求和返回是同一种包，DWORD都是大端：
 * 
 * DWORD 包长（其后字节数） | DWORD 命令字 | DWORD 行数 | 字段 ...
 * 
 * 每个字段：BYTE 类型 | DWORD 内容长度 | 内容。类型 1 文本（GB2312）、2 整数（DWORD）、
 * 4 双精度（8字节小端）、5 布尔（首字节最低位）。字段按行依次排列，请求只有一行。
 ****************************************************************************************/
public class DBProtocol {

	/** 包头长度：包长、命令字、行数 */
	public static final int HEAD = 12;

	/**
	 * 编码一个请求：命令字，各字段的值、类型和长度
	 */
	public byte[] GetCMDBytes(long iDBCmdKey, String[] data, int[] pType, int[] pLength) {
		ArrayList<Byte> body = new ArrayList<Byte>();
		body.addAll(DBProtocol_Center.DWORD(iDBCmdKey));
		body.addAll(DBProtocol_Center.DWORD(1));
		// data, pType and pLength are read in parallel, so data and pLength need at least
		// pType.length entries.
		for (int i = 0; i < pType.length; i++) {
			ArrayList<Byte> con = DBProtocol_Center.GetContextbytes(pLength[i], pType[i], data[i]);
			body.add((byte) pType[i]);
			body.addAll(DBProtocol_Center.DWORD(con.size()));
			body.addAll(con);
		}
		// The leading DWORD counts only the bytes after it. With one field whose content is 4
		// bytes, the body is 4+4+1+4+4 = 17 bytes and the whole packet is 21.
		ArrayList<Byte> all = DBProtocol_Center.DWORD(body.size());
		all.addAll(body);
		byte[] a = new byte[all.size()];
		for (int i = 0; i < a.length; i++) {
			a[i] = all.get(i);
		}
		return a;
	}

	/**
	 * 解码一个完整的返回包
	 */
	public FieldSet Analyze(byte[] buff) {
		FieldSet fieldSet = new FieldSet();
		fieldSet.cmdKey = (int) DBProtocol_Center.UnDWORD(Arrays.copyOfRange(buff, 4, 8));
		fieldSet.Count = (int) DBProtocol_Center.UnDWORD(Arrays.copyOfRange(buff, 8, 12));
		ArrayList<Object> fields = new ArrayList<Object>();
		int i = HEAD;
		// buff must include the 4-byte length prefix, so the command sits at offset 4 and the row
		// count at offset 8. Decoding stops once fewer than 5 bytes remain for a type and a
		// length, and the fields of every row end up in one flat list.
		while (i + 5 <= buff.length) {
			int type = buff[i];
			int len = (int) DBProtocol_Center.UnDWORD(Arrays.copyOfRange(buff, i + 1, i + 5));
			fields.add(DBProtocol_Center.GetContextObj(type, Arrays.copyOfRange(buff, i + 5, i + 5 + len)));
			i += 5 + len;
		}
		fieldSet.FieldContext = fields.toArray();
		return fieldSet;
	}
}
