/*
 * Stand-in for the JSR-75 phone's file system, given to MicroEmulator with --impl phone.JsrPhone.
 * It starts MicroEmulator's own JSR-75 file system (microemu-jsr-75) and hands every call on to it,
 * except FileConnection.openOutputStream(): MicroEmulator's empties the file as it opens it, while
 * JSR-75 says the stream starts at the beginning of the file and overwrites, and never cuts it.
 */
package phone;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.microemu.cldc.file.FileSystem;
import org.microemu.cldc.file.FileSystemFileConnection;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

public class JsrPhone implements ImplementationInitialization {

	private FileSystem fileSystem = new FileSystem();

	public void registerImplementation(Map parameters) {
		fileSystem.registerImplementation(parameters);
		final String fsRoot = (String) parameters.get(FileSystem.fsRootConfigProperty);
		final ConnectorDelegate files = ImplFactory.getCGFImplementation("file:");
		ImplFactory.unregistedGCF("file", files);
		ImplFactory.registerGCF("file", new ConnectorAdapter() {
			public Connection open(String name, int mode, boolean timeouts) throws IOException {
				final FileConnection connection = (FileConnection) files.open(name, mode, timeouts);
				return (Connection) Proxy.newProxyInstance(connection.getClass().getClassLoader(),
						new Class[] { FileConnection.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("openOutputStream") && args == null)
							return overwrite(new java.io.File(FileSystemFileConnection.getRoot(fsRoot),
									connection.getPath() + connection.getName()));
						try {
							return method.invoke(connection, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
			}
		});
	}

	/**
	 * A stream that writes from the start of the file over what is there, and leaves the rest.
	 */
	static OutputStream overwrite(java.io.File file) throws IOException {
		final RandomAccessFile out = new RandomAccessFile(file, "rw");
		return new OutputStream() {
			public void write(int b) throws IOException {
				out.write(b);
			}

			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
			}

			public void close() throws IOException {
				out.close();
			}
		};
	}

	public void notifyMIDletStart() {
		fileSystem.notifyMIDletStart();
	}

	public void notifyMIDletDestroyed() {
		fileSystem.notifyMIDletDestroyed();
	}
}
