/*
 * Static helpers that read a raw resource or an asset file into a String, and that render a
 * Throwable's stack trace as a String. Both readers return an empty string when an IOException
 * occurs.
 */
package jp.calverix.danhaku;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Utility {
	// リソースフォルダからファイルを読み込んでString型の変数に入れる
	public static String read(Context context, int resid) {
		Resources res = context.getResources();
		InputStream st = null;
		try {
			st = res.openRawResource(resid);
			// 読み込み可能なサイズ分のバッファに読み込む
			byte[] buffer = new byte[st.available()];
			// The buffer is sized by available(), and read is repeated because one read may return
			// fewer bytes; the loop stops when the buffer is full or read returns -1.
			int len = 0, n;
			while (len < buffer.length && (n = st.read(buffer, len, buffer.length - len)) != -1) {
				len += n;
			}
			// Bytes are decoded with the platform default charset.
			return new String(buffer);
		} catch (IOException e) {
			return "";
		} finally {
			try {
				st.close();
			} catch (IOException e) {
			}
		}
	}

	// assetsフォルダからファイルを読み込んでString型の変数に入れる
	public static String read(Context context, String fileName) {
		AssetManager as = context.getResources().getAssets();
		InputStream st = null;
		try {
			st = as.open(fileName);
			byte[] buffer = new byte[st.available()];
			int len = 0, n;
			while (len < buffer.length && (n = st.read(buffer, len, buffer.length - len)) != -1) {
				len += n;
			}
			return new String(buffer);
		} catch (IOException e) {
			// Unlike the resource version, this reader logs the exception before falling through
			// to the empty result.
			e.printStackTrace();
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return "";
	}

	public static String stack2string(Throwable e) {
		// Returned as is if printing the trace throws, so callers always get a non-null string.
		String s = "bad stack2string\r\n";
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			s = sw.toString();
		} catch (Exception e1) {
		}
		return s;
	}
}
