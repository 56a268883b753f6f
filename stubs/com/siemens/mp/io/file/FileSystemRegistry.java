/*
 * Stand-in for the Siemens phone's com.siemens.mp.io.file.FileSystemRegistry, which no registry
 * serves: the roots are the folders in the phone's file system folder (see phone.SiemensPhone).
 */
package com.siemens.mp.io.file;

import java.util.Enumeration;
import java.util.Vector;

import phone.SiemensPhone;

public class FileSystemRegistry {

	/**
	 * The roots, each ending in "/".
	 */
	public static Enumeration listRoots() {
		Vector roots = new Vector();
		java.io.File[] files = SiemensPhone.file("").listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			if (files[i].isDirectory())
				roots.addElement(files[i].getName() + "/");
		return roots.elements();
	}
}
