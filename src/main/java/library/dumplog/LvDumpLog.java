/*
 * Writes a byte array to the debug log under the tag LvDumpLog as space-separated two-digit
 * hexadecimal.
 */
package library.dumplog;

import android.util.Log;

/**
 * デバッグ用のダンプログ
 */
public class LvDumpLog {

	private static final String TAG = "LvDumpLog";

	/**
	 * バイト配列を16進数の並びとしてログへ出力する（例: {0x1b, 0x24} → "1b 24"）
	 */
	public static void digit(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			// Masking with 0xFF widens a negative byte to 0–255, so (byte) -1 prints "ff" instead
			// of "ffffffff".
			sb.append(String.format("%02x", b & 0xFF));
		}
		Log.d(TAG, sb.toString());
	}
}
