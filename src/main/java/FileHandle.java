public abstract class FileHandle {

	static int apiLevel;

	// Selects the file API available on the device
	static {
		// -1 means neither API exists. Then open and list2 return null and exists2 returns false.
		apiLevel = -1;
		try {
			Class.forName("com.siemens.mp.io.file.FileConnection");
			apiLevel = 0;
		} catch (ClassNotFoundException classnotfoundexception) {
		}
		// Checked second, so JSR-75 wins when both APIs are present.
		try {
			Class.forName("javax.microedition.io.file.FileConnection");
			apiLevel = 1;
		} catch (ClassNotFoundException classnotfoundexception1) {
		}
	}

	static FileHandle open(String s) throws Exception {
		switch (apiLevel) {
		case 0:
			return SiemensFileHandle.open(s);
		case 1:
			return JsrFileHandle.open(s);
		}
		return null;
	}

	abstract void close() throws Exception;

	/**
	 * Returns j bytes starting at offset i.
	 */
	abstract byte[] read(int i, int j) throws Exception;

	abstract void write(byte abyte0[]) throws Exception;

	abstract int length() throws Exception;

	/**
	 * s must end in '/'. For example "a/b/" gives "a/", and "a/" gives "".
	 */
	static String parentDir(String s) {
		String s5;
		if ((s5 = s.substring(0, s.length() - 1)).indexOf('/') == -1)
			return "";
		else
			return s5.substring(0, s5.lastIndexOf('/') + 1);
	}

	static String[] list2(String s) {
		switch (apiLevel) {
		case 0:
			return SiemensFileHandle.list2(s);
		case 1:
			return JsrFileHandle.list2(s);
		}
		return null;
	}

	static boolean exists2(String s) {
		switch (apiLevel) {
		case 0:
			return SiemensFileHandle.exists2(s);
		case 1:
			return JsrFileHandle.exists2(s);
		}
		return false;
    }
	


}
