import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class JsrFileHandle extends FileHandle {
	
	    FileConnection fileconnection;
	    InputStream inputstream;
	    OutputStream outputstream;

	    static FileHandle open(String path)
	        throws Exception
	    {
	        JsrFileHandle jsrfilehandle = new JsrFileHandle();
	        jsrfilehandle.fileconnection = (FileConnection) Connector.open("file:///" + path);
	        if (!jsrfilehandle.fileconnection.exists())
	            jsrfilehandle.fileconnection.create();
	        // The output stream is opened once here, not in write, so successive writes continue
	        // one after another on the same stream.
	        jsrfilehandle.outputstream = jsrfilehandle.fileconnection.openOutputStream();
	        return jsrfilehandle;
	    }

	    final void close()
	        throws Exception
	    {
	        // Flushing before closing makes the written bytes reach the file before the connection
	        // is released.
	        outputstream.flush();
	        outputstream.close();
	        fileconnection.close();
	        outputstream = null;
	        fileconnection = null;
	    }

	    final byte[] read(int offset, int length)
	        throws Exception
	    {
	        // Each call opens a fresh input stream and skips to offset. The returned array is
	        // always length long. skip and read may take fewer bytes a call, so both go on until
	        // done or the stream ends.
	        byte bytes[] = new byte[length];
	        inputstream = fileconnection.openInputStream();
	        for(long left = offset, n; left > 0 && (n = inputstream.skip(left)) > 0; left -= n);
	        // If the stream ends early the rest of the freshly allocated array stays zero, so an
	        // offset past the end gives an array of zeros.
	        for(int done = 0, n; done < length && (n = inputstream.read(bytes, done, length - done)) > 0; done += n);
	        inputstream.close();
	        inputstream = null;
	        return bytes;
	    }

	    final void write(byte bytes[])
	        throws Exception
	    {
	        outputstream.write(bytes, 0, bytes.length);
	    }

	    final int length()
	        throws Exception
	    {
	        // fileSize returns a long; the cast keeps only the low 32 bits.
	        return (int)fileconnection.fileSize();
	    }
	    
	    // An empty path lists the file system roots
	    static String[] list(String path)
	    {
	        try
	        {
	            Enumeration entries;
	            // An empty path means the file system roots; any other path is opened as a
	            // directory and closed in finally even if list throws.
	            if(path == "") {
	            	entries = FileSystemRegistry.listRoots();
	            } else {
	            	FileConnection fileconnection = (FileConnection)Connector.open("file:///" + path);
	            	try {
	            		entries = fileconnection.list();
	            	} finally {
	            		fileconnection.close();
	            	}
	            }
	            Vector vector = new Vector();
	            // Entries are collected into a Vector first because the enumeration's size is not
	            // known in advance.
	            for(; entries.hasMoreElements(); vector.addElement(entries.nextElement()));
	            String[] names = new String[vector.size()];
	            for(int i = 0; i < vector.size(); i++) {
	            	names[i] = (String)vector.elementAt(i);
	            }

	            return names; 
	        } catch(IOException ioexception)
	        {
	            return null;
	        }
	    }
	    static  boolean exists(String path) {
	        try {
	            FileConnection fileconnection;
	            // Opens a throwaway connection only to query existence; an IOException from
	            // opening yields false.
	            boolean flag = (fileconnection = (FileConnection)Connector.open("file:///" + path)).exists();
	            fileconnection.close();
	            return flag;
	        }
	        catch(IOException ioexception)
	        {
	            return false;
	        }
	    }
	
}
