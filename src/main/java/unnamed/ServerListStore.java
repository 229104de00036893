/*
 * Keeps a list of server URLs in memory and in the SERVERLIST_DB record store, and after
 * setServers or a non-empty load picks one at random into the static serverUrl. save replaces the
 * stored record and load reads it back, and both print and swallow errors while still closing the
 * store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class ServerListStore {
	public String[] servers;

	public int version;

	public static String serverUrl;

	public byte count;

	public ServerListStore() {
		super();
		this.count = 0;
		this.version = 0;
		// Capacity starts at 50 and only grows, so slots past count can keep older URLs.
		this.servers = new String[50];
	}

	/**
	 * count must be at least 1 and urls must hold that many entries, since chooseServer takes the
	 * remainder by count.
	 */
	public final void setServers(String[] urls, byte count) {
		if (count > this.servers.length)
			this.servers = new String[count];
		for (int i = 0; i < count; ++i) {
			this.servers[i] = urls[i];
		}
		this.count = count;
		this.chooseServer(this.servers);
	}

	/**
	 * The store is deleted first, so setRecord(1) always fails on the fresh store. addRecord then
	 * creates record 1. Layout: int version, byte count, then one UTF string per server,
	 * stopping at the first null.
	 */
	public final void save() {
		RecordStore store = null;
		try {
			try {
				RecordStore.deleteRecordStore("SERVERLIST_DB");
			} catch (RecordStoreNotFoundException ex) {
			}
			store = RecordStore.openRecordStore("SERVERLIST_DB", true);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			dataStream.writeInt(this.version);
			dataStream.writeByte(this.count);
			for (int i = 0; i < this.count && this.servers[i] != null; ++i) {
				dataStream.writeUTF(this.servers[i]);
			}
			dataStream.flush();
			final byte[] bytes = byteStream.toByteArray();
			try {
				store.setRecord(1, bytes, 0, bytes.length);
			} catch (InvalidRecordIDException ex2) {
				store.addRecord(bytes, 0, bytes.length);
			}
			dataStream.close();
			byteStream.close();
		} catch (Exception ex3) {
			ex3.printStackTrace();
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ex4) {
				ex4.printStackTrace();
			}
		}
	}

	public final void load() {
		RecordStore store = null;
		try {
			// With create set to true a missing store is made empty, so getNumRecords is 0 and the
			// fields keep their values.
			store = RecordStore.openRecordStore("SERVERLIST_DB", true);
			if (store.getNumRecords() != 0) {
				ByteArrayInputStream byteStream = new ByteArrayInputStream(store.getRecord(1));
				DataInputStream dataStream = new DataInputStream(byteStream);
				this.version = dataStream.readInt();
				this.count = dataStream.readByte();
				// A count of 0 skips the choice, which keeps chooseServer from dividing by zero.
				if (this.count != 0) {
					if (this.count > this.servers.length)
						this.servers = new String[this.count];
					for (int i = 0; i < this.count; ++i) {
						this.servers[i] = dataStream.readUTF();
					}
					this.chooseServer(this.servers);
				}
				dataStream.close();
				byteStream.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (store != null) {
					store.closeRecordStore();
				}
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
	}

	public void chooseServer(String[] urls) {
		// For example, with count 3 and nextInt returning -7, Math.abs gives 7 and 7 % 3 selects
		// urls[1].
		final Random random = new Random();
		// Picks one of the first count entries at random; version is not used here.
		ServerListStore.serverUrl = urls[Math.abs(random.nextInt()) % this.count];
	}

	static {
		// Used until setServers or load chooses an entry from the list.
		ServerListStore.serverUrl = "http://stock.example:8180/StockServer/stock.do";
	}
}
