/*
 * Stand-in for a Siemens phone's file system, given to MicroEmulator with --impl phone.SiemensPhone.
 * The Siemens file API is served nowhere, so com.siemens.mp.io in stubs/ works over real files in
 * the folder MicroEmulator's JSR-75 phone uses too (~/.microemulator/filesystem/), and this class
 * hands Connector's file:/// URLs to com.siemens.mp.io.file.FileConnection.
 */
package phone;

import java.util.Map;

import javax.microedition.io.Connection;

import com.siemens.mp.io.file.FileConnection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class SiemensPhone implements ImplementationInitialization {

	public void registerImplementation(Map parameters) {
		ImplFactory.registerGCF("file", new ConnectorAdapter() {
			public Connection open(String name, int mode, boolean timeouts) {
				return new FileConnection(file(name.substring("file:///".length())));
			}
		});
	}

	/**
	 * The real file behind a path of the phone, such as "c/dir/a.jar"; "" is the folder of the roots.
	 */
	public static java.io.File file(String path) {
		return new java.io.File(System.getProperty("user.home") + "/.microemulator/filesystem/" + path);
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}
}
