/*
 * Stand-in for the Siemens phone's com.siemens.mp.io.File, which no registry serves: the members
 * SiemensFileHandle calls, over real files (see phone.SiemensPhone). open gives a handle that the
 * later calls on the same File take; it creates a missing file and never cuts one.
 */
package com.siemens.mp.io;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import phone.SiemensPhone;

public class File {

	private Vector files = new Vector();

	public int open(String name) throws IOException {
		files.addElement(new RandomAccessFile(SiemensPhone.file(name), "rw"));
		return files.size() - 1;
	}

	public void seek(int handle, int position) throws IOException {
		file(handle).seek(position);
	}

	public int read(int handle, byte[] buffer, int offset, int length) throws IOException {
		return file(handle).read(buffer, offset, length);
	}

	public void write(int handle, byte[] buffer, int offset, int length) throws IOException {
		file(handle).write(buffer, offset, length);
	}

	public int length(int handle) throws IOException {
		return (int) file(handle).length();
	}

	public void close(int handle) throws IOException {
		file(handle).close();
	}

	/**
	 * -1 for a missing file, 0 for one that exists.
	 */
	public static int exists(String name) {
		return SiemensPhone.file(name).exists() ? 0 : -1;
	}

	private RandomAccessFile file(int handle) {
		return (RandomAccessFile) files.elementAt(handle);
	}
}
