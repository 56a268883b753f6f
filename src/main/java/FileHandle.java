public abstract class FileHandle {

	static int apiLevel;

	// Selects the file API available on the device
	static {
		// -1 means neither API exists. Then open and list return null and exists returns false.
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

	static FileHandle open(String path) throws Exception {
		switch (apiLevel) {
		case 0:
			return SiemensFileHandle.open(path);
		case 1:
			return JsrFileHandle.open(path);
		}
		return null;
	}

	abstract void close() throws Exception;

	/**
	 * Returns length bytes starting at offset.
	 */
	abstract byte[] read(int offset, int length) throws Exception;

	abstract void write(byte bytes[]) throws Exception;

	abstract int length() throws Exception;

	/**
	 * path must end in '/'. For example "a/b/" gives "a/", and "a/" gives "".
	 */
	static String parentDir(String path) {
		String withoutSlash = path.substring(0, path.length() - 1);
		if (withoutSlash.indexOf('/') == -1)
			return "";
		else
			return withoutSlash.substring(0, withoutSlash.lastIndexOf('/') + 1);
	}

	static String[] list(String path) {
		switch (apiLevel) {
		case 0:
			return SiemensFileHandle.list(path);
		case 1:
			return JsrFileHandle.list(path);
		}
		return null;
	}

	static boolean exists(String path) {
		switch (apiLevel) {
		case 0:
			return SiemensFileHandle.exists(path);
		case 1:
			return JsrFileHandle.exists(path);
		}
		return false;
    }
	


}
