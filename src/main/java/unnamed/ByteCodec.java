/*
 * Converts values to and from byte arrays: strings through the DataOutputStream and
 * DataInputStream UTF format, and int, byte and boolean values into fixed-size arrays. The methods
 * are static, keep no state and do not call one another.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ByteCodec {
	public static byte[] encodeUtf(String s) {
		if (s == null)
			return null;
		byte[] bytes = null;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(byteStream);
		try {
			// writeUTF puts a two-byte length before the encoded text; if it throws, bytes stays
			// null and null is returned.
			dataStream.writeUTF(s);
			bytes = byteStream.toByteArray();
		} catch (IOException ex) {
		} finally {
			try {
				byteStream.close();
				dataStream.close();
			} catch (IOException ex2) {
			}
		}
		return bytes;
	}

	public static String decodeUtf(byte[] bytes) {
		if (bytes == null)
			return null;
		ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
		DataInputStream dataStream = new DataInputStream(byteStream);
		// If readUTF fails, for example on input too short for its length prefix, the empty string
		// is returned.
		String s = "";
		try {
			s = dataStream.readUTF();
		} catch (IOException ex) {
		} finally {
			try {
				dataStream.close();
				byteStream.close();
			} catch (IOException ex2) {
			}
		}
		return s;
	}

	public static byte[] intToBytes(int value) {
		byte[] bytes = new byte[4];
		// Big-endian order: 258 gives {0, 0, 1, 2}.
		bytes[0] = (byte) (value >> 24);
		bytes[1] = (byte) (value >> 16);
		bytes[2] = (byte) (value >> 8);
		bytes[3] = (byte) value;
		return bytes;
	}

	public static byte[] byteToBytes(byte b) {
		byte[] bytes = new byte[1];
		bytes[0] = b;
		return bytes;
	}

	public static byte[] booleanToBytes(boolean flag) {
		byte[] bytes = new byte[1];
		if (flag)
			bytes[0] = 1;
		return bytes;
	}
}
