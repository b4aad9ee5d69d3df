package Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5FileUtils {
	/**
	 * The file's MD5 as lower-case hex, or "" when the file is not there yet.
	 */
	public static String getFileMD5Code(String path) throws Exception {
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		byte[] buf = new byte[1024 * 5];
		int c;
		while ((c = in.read(buf)) != -1) {
			md.update(buf, 0, c);
		}
		in.close();
		return String.format("%032x", new BigInteger(1, md.digest()));
	}
}
