/*
 * Wraps one named RMS record store, opened and created if absent at construction, and turns every
 * store failure into a quiet default: 0 for counts and ids, null for data, skipped writes. Each
 * value is one record; the typed helpers encode through ByteCodec and decode ints as four
 * big-endian bytes and booleans from a first byte of 1.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 记录存储工具
 * 封装 RMS API 并提供便捷方法
 */
public final class RecordStorage
{
	/**
	 * null when opening failed or after close; each method checks it before touching the store.
	 */
	public RecordStore store = null;
	private String name;

	public RecordStorage(String name)
	{
		this.name = name;
		open(name);
	}

	public final int getRecordCount()
	{
		if (store == null)
		{
			return 0;
		}
		try
		{
			return store.getNumRecords();
		}
		catch (RecordStoreNotOpenException e)
		{
			return 0;
		}
	}

	/**
	 * Returns the id the next addRecord would receive; RMS ids start at 1, so 0 means unavailable.
	 */
	public final int getNextRecordId()
	{
		if (store == null)
		{
			return 0;
		}
		try
		{
			return store.getNextRecordID();
		}
		catch (RecordStoreNotOpenException e)
		{
		}
		catch (RecordStoreException e)
		{
		}
		return 0;
	}

	public final void open(String storeName)
	{
		try
		{
			// On failure store keeps its previous value, null in the constructor.
			store = RecordStore.openRecordStore(storeName, true);
		}
		catch (RecordStoreException e)
		{
		}
	}

	public final void addRecord(byte[] data)
	{
		int offset = 0;
		int length;
		// A null array is added with length 0, as an empty record.
		if (data == null)
		{
			length = 0;
		}
		else
		{
			length = data.length;
		}
		if (store == null)
		{
			return;
		}
		try
		{
			store.addRecord(data, offset, length);
		}
		catch (RecordStoreNotOpenException e)
		{
		}
		catch (RecordStoreException e)
		{
		}
	}

	public final void setRecord(int id, byte[] data)
	{
		if (store == null)
		{
			return;
		}
		try
		{
			int length = 0;
			if (data != null)
			{
				length = data.length;
			}
			store.setRecord(id, data, 0, length);
		}
		catch (InvalidRecordIDException e)
		{
		}
		catch (RecordStoreNotOpenException e)
		{
		}
		catch (RecordStoreException e)
		{
		}
	}

	public final byte[] getRecord(int id)
	{
		byte[] data = null;
		if (store == null)
		{
			return null;
		}
		try
		{
			data = store.getRecord(id);
		}
		catch (InvalidRecordIDException e)
		{
		}
		catch (RecordStoreNotOpenException e)
		{
		}
		catch (RecordStoreException e)
		{
		}
		return data;
	}

	public final void deleteStore()
	{
		// RMS will not delete a store that is still open, so it is closed first.
		close();
		try
		{
			RecordStore.deleteRecordStore(name);
		}
		catch (RecordStoreException e)
		{
		}
	}

	public final void close()
	{
		try
		{
			if (store != null)
			{
				store.closeRecordStore();
				store = null;
			}
		}
		catch (RecordStoreNotOpenException e)
		{
		}
		catch (RecordStoreException e)
		{
		}
	}

	public final void addBoolean(boolean value)
	{
		addRecord(ByteCodec.booleanToBytes(value));
	}

	public final void addInt(int value)
	{
		addRecord(ByteCodec.intToBytes(value));
	}

	public final void setBoolean(int id, boolean value)
	{
		setRecord(id, ByteCodec.booleanToBytes(value));
	}

	public final void setInt(int id, int value)
	{
		setRecord(id, ByteCodec.intToBytes(value));
	}

	public final int readInt(int id)
	{
		byte[] data = getRecord(id);
		int result;
		// A missing record, a wrong length or a closed store reads as 0, the same as a stored 0.
		// Bytes 00 00 01 02 give 258.
		if (data != null && data.length == 4)
		{
			result = (data[0] & 255) << 24 | (data[1] & 255) << 16 | (data[2] & 255) << 8
					| data[3] & 255;
		}
		else
		{
			result = 0;
		}
		return result;
	}

	public final boolean readBoolean(int id)
	{
		byte[] data = getRecord(id);
		boolean value = false;
		if (data != null && data.length > 0 && data[0] == 1)
		{
			value = true;
		}
		return value;
	}
}
