package com.game.core;

/**
 * Big-endian int packing for the wire format that PacketBuffer writes and WifiHelper reads.
 */
public class ByteUtils {
	public static byte[] intToBytes(int v) {
		// High byte first: 0x01020304 packs to {1, 2, 3, 4}.
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}

	public static int bytesToInt(byte[] b, int offset) {
		// The & 0xff keeps a byte above 127 from sign-extending over the higher bytes.
		return ((b[offset] & 0xff) << 24) | ((b[offset + 1] & 0xff) << 16)
				| ((b[offset + 2] & 0xff) << 8) | (b[offset + 3] & 0xff);
	}

	public static int toInt(byte[] b) {
		return bytesToInt(b, 0);
	}
}
