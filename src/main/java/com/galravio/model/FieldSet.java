/*
 * Decoded data-server reply; FieldContext holds the fields of all rows in one flat array, row
 * after row.
 */
package com.galravio.model;

/**
 * 数据服务器返回包：命令字、行数和按行排列的字段
 */
public class FieldSet {
	public int cmdKey;
	public int Count;
	public Object[] FieldContext;
}
