/*
 * Holds one fixed-width record: a copied array of field widths and a parallel array of string
 * values. Values are filled by index, in sequence through a cursor, or by cutting a byte array at
 * the widths. On output each value is fitted to its width with the fill string by one of two
 * TextFormat routines, chosen by the end-fill flag.
 */
package com.fennobex.util;

public class FixedLengthRecord
{
	private int[] fields;
	private String[] values;
	private String fillStr;
	private boolean isMustEndFill = false; //判是否始终进行末尾字符处理

	public FixedLengthRecord(int[] fieldLength)
	{
		this(fieldLength, " ");
	}

	public FixedLengthRecord(int[] fieldLength, String fs)
	{
		setFieldLength(fieldLength);
		fillStr = fs;
	}

	private int currentFieldIndex;

	/**
	 * 添加字段的值； 注意：调用时需要按序添加
	 */
	public void addValue(String value)
	{
		// Fills the field at the cursor and then advances it. Past the last field this throws
		// ArrayIndexOutOfBoundsException until reset or setCurrentFieldIndex moves the cursor
		// back.
		setValue(currentFieldIndex++, value);
	}

	public int getRecordLength()
	{
		int length = 0;
		for (int i = 0; i < fields.length; i++)
		{
			length += fields[i];
		}
		return length;
	}

	public int getCurrentFieldIndex()
	{
		return currentFieldIndex;
	}

	public String getRecordString()
	{
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < fields.length; i++)
		{
			String value = isMustEndFill ? TextFormat.fixStringEndWithELide(values[i], fields[i], fillStr)
					: TextFormat.fixString(values[i], fields[i], fillStr);
			s.append(value);
		}
		return new String(s);
	}

	public String getValue(int index)
	{
		return isMustEndFill ? TextFormat.fixStringEndWithELide(values[index], fields[index], fillStr)
				: TextFormat.fixString(values[index], fields[index], fillStr);
	}

	public String[] getValues()
	{
		return values;
	}

	public void reset()
	{
		values = new String[fields.length];
		for (int i = 0; i < values.length; i++)
		{
			values[i] = "";
		}
		currentFieldIndex = 0;
	}

	public void setCurrentFieldIndex(int currentIndex)
	{
		currentFieldIndex = currentIndex;
	}

	private void setFieldLength(int[] len)
	{
		fields = new int[len.length];
		for (int i = 0; i < fields.length; i++)
		{
			fields[i] = len[i];
		}
		reset();
	}

	/**
	 * 根据记录的定长按字段解析该记录
	 */
	public void setRecordString(String s)
	{
		// Widths count bytes in the platform default charset, not characters.
		setRecordString(s.getBytes(), 0);
	}

	public void setRecordString(byte[] b)
	{
		setRecordString(b, 0);
	}

	/**
	 * e.g. widths {3,3} on the 5 bytes of "abcde" give "abc", then the clamp shortens the second
	 * field to "de".
	 */
	public void setRecordString(byte[] b, int offset)
	{
		int loc = 0;
		for (int i = 0; i < fields.length; i++)
		{
			int len = fields[i];
			if (loc + len > b.length - 1) // 防止最后一个字段溢出导致的异常
			{
				len = b.length - loc;
			}
			values[i] = new String(b, loc + offset, len);
			loc += len;
		}
	}

	/**
	 * 按字段的索引直接设置值；比逐序添加要准确。
	 * 
	 * @param index
	 *            字段的索引
	 * @param value
	 *            字段的值
	 */
	public void setValue(int index, String value)
	{
		values[index] = value;
	}

	public void setMustEndFill(boolean isMustEndFill)
	{
		this.isMustEndFill = isMustEndFill;
	}

}
