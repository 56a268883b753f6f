import com.siemens.mp.io.File;
import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;

/**
 * File access through the Siemens file API. The int handle from File.open is passed to every later
 * call on the same File object.
 */
public final class SiemensFileHandle extends FileHandle {

	private File file;
	private int handle;

	static FileHandle open(String s) throws Exception {
		SiemensFileHandle s1;
		(s1 = new SiemensFileHandle()).file = new File();
		s1.handle = s1.file.open(s);
		return s1;
	}

	final void close() throws Exception {
		file.close(handle);
		// Nulling the File means any call after close throws NullPointerException.
		file = null;
	}

	/**
	 * Seeks to absolute offset i, then reads up to j bytes. The returned array is always j long.
	 */
	final byte[] read(int i, int j) throws Exception {
		byte abyte0[] = new byte[j];
		file.seek(handle, i);
		file.read(handle, abyte0, 0, j);
		return abyte0;
	}

	final void write(byte abyte0[]) throws Exception {
		file.write(handle, abyte0, 0, abyte0.length);
	}

	final int length() throws Exception {
		return file.length(handle);
	}
	
	// An empty path lists the file system roots
	static String[] list2(String s) {
		try {
			Object obj;
			// This compares by reference, so only an interned empty string, such as a literal,
			// lists the roots.
			if (s == "") {
				obj = FileSystemRegistry.listRoots();
			} else {
				 FileConnection fileconnection = (FileConnection)Connector.open(new StringBuffer()
						.append("file:///").append(s).toString());
				try {
					obj = fileconnection.list();
				} finally {
					fileconnection.close();
				}
			}
			Vector vector = new Vector();
			for (; ((Enumeration) (obj)).hasMoreElements(); vector
					.addElement(((Enumeration) (obj)).nextElement()))
				;
			String[] names = new String[vector.size()];
			for (int i = 0; i < vector.size(); i++) {
				names[i] = (String) vector.elementAt(i);
			}

			return names;
		} catch (IOException ioexception) {
			// Null on failure, which is distinct from an empty array for an empty directory.
			return null;
		}
	}
	
	   static  boolean exists2(String s) {
		   // Any result other than -1 counts as existing.
		   if (com.siemens.mp.io.File.exists(s) != -1) {
				return true;
			}
			return false;
	    }

}
