/*
 * Implements the file handle on the Siemens file API. open keeps a com.siemens.mp.io.File object
 * and the integer handle its open returns, and read, write, length and close each pass that handle
 * back to the same object. list and exists are static and open no handle; list walks a directory
 * through the Siemens FileConnection and registry classes instead.
 */
import com.siemens.mp.io.File;
import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;

public final class SiemensFileHandle extends FileHandle {

	private File file;
	private int handle;

	static FileHandle open(String path) throws Exception {
		SiemensFileHandle filehandle = new SiemensFileHandle();
		filehandle.file = new File();
		filehandle.handle = filehandle.file.open(path);
		return filehandle;
	}

	final void close() throws Exception {
		// After close the file field is null, so any later call on this instance throws.
		file.close(handle);
		file = null;
	}

	/**
	 * Seeks to absolute offset, then reads up to length bytes. The returned array is always length
	 * long.
	 */
	final byte[] read(int offset, int length) throws Exception {
		byte bytes[] = new byte[length];
		file.seek(handle, offset);
		// The count returned by file.read is not used, so bytes past a short read stay zero.
		file.read(handle, bytes, 0, length);
		return bytes;
	}

	final void write(byte bytes[]) throws Exception {
		file.write(handle, bytes, 0, bytes.length);
	}

	final int length() throws Exception {
		return file.length(handle);
	}
	
	// An empty path lists the file system roots
	static String[] list(String path) {
		try {
			Enumeration entries;
			if (path == "") {
				entries = FileSystemRegistry.listRoots();
			} else {
				 FileConnection fileconnection = (FileConnection)Connector.open("file:///" + path);
				try {
					entries = fileconnection.list();
				} finally {
					fileconnection.close();
				}
			}
			// The enumeration is copied into an array; an IOException from opening or listing
			// gives null.
			Vector vector = new Vector();
			for (; entries.hasMoreElements(); vector
					.addElement(entries.nextElement()))
				;
			String[] names = new String[vector.size()];
			for (int i = 0; i < vector.size(); i++) {
				names[i] = (String) vector.elementAt(i);
			}

			return names;
		} catch (IOException ioexception) {
			return null;
		}
	}
	
	   static  boolean exists(String path) {
		   // File.exists returns -1 for a missing path; any other value counts as present.
		   if (File.exists(path) != -1) {
				return true;
			}
			return false;
	    }

}
