/*
 * Stand-in for the Siemens phone's com.siemens.mp.io.file.FileConnection, which no registry serves:
 * what Connector.open("file:///" + path) gives on that phone (see phone.SiemensPhone), with the
 * members SiemensFileHandle calls, over a real folder.
 */
package com.siemens.mp.io.file;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connection;

public class FileConnection implements Connection {

	private java.io.File folder;

	public FileConnection(java.io.File folder) {
		this.folder = folder;
	}

	/**
	 * The names in the folder; a folder's name ends in "/".
	 */
	public Enumeration list() throws IOException {
		String[] names = folder.list();
		if (names == null)
			throw new IOException("Not a folder: " + folder);
		Vector list = new Vector();
		for (int i = 0; i < names.length; i++)
			list.addElement(new java.io.File(folder, names[i]).isDirectory() ? names[i] + "/" : names[i]);
		return list.elements();
	}

	public void close() {
	}
}
