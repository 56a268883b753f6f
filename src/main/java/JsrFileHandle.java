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

	    static FileHandle open(String s)
	        throws Exception
	    {
	        JsrFileHandle jsrfilehandle;
	        (jsrfilehandle = new JsrFileHandle()).fileconnection = (FileConnection) Connector.open(new StringBuffer().append("file:///").append(s).toString());
	        // open creates a missing file and opens its output stream at once.
	        if (!jsrfilehandle.fileconnection.exists())
	            jsrfilehandle.fileconnection.create();
	        jsrfilehandle.outputstream = jsrfilehandle.fileconnection.openOutputStream();
	        return jsrfilehandle;
	    }

	    final void close()
	        throws Exception
	    {
	        // Flushes before closing, so buffered writes reach the file.
	        outputstream.flush();
	        outputstream.close();
	        fileconnection.close();
	        outputstream = null;
	        fileconnection = null;
	    }

	    final byte[] read(int i, int j)
	        throws Exception
	    {
	        // Each call opens a fresh input stream and skips to offset i. The returned array is
	        // always j long. skip and read may take fewer bytes a call, so both go on until done
	        // or the stream ends.
	        byte abyte0[] = new byte[j];
	        inputstream = fileconnection.openInputStream();
	        for(long l = i, k; l > 0 && (k = inputstream.skip(l)) > 0; l -= k);
	        for(int l = 0, k; l < j && (k = inputstream.read(abyte0, l, j - l)) > 0; l += k);
	        inputstream.close();
	        inputstream = null;
	        return abyte0;
	    }

	    final void write(byte abyte0[])
	        throws Exception
	    {
	        outputstream.write(abyte0, 0, abyte0.length);
	    }

	    final int length()
	        throws Exception
	    {
	        // The long size is cast to int.
	        return (int)fileconnection.fileSize();
	    }
	    
	    // An empty path lists the file system roots
	    static String[] list2(String s)
	    {
	        try
	        {
	            Object obj;
	            // This compares by reference, so only an interned empty string, such as a literal,
	            // lists the roots.
	            if(s == "") {
	            	obj = FileSystemRegistry.listRoots();
	            } else {
	            	FileConnection fileconnection = (FileConnection)javax.microedition.io.Connector.open(new StringBuffer().append("file:///").append(s).toString());
	            	try {
	            		obj = fileconnection.list();
	            	} finally {
	            		fileconnection.close();
	            	}
	            }
	            Vector vector = new Vector();
	            for(; ((Enumeration) (obj)).hasMoreElements(); vector.addElement(((Enumeration) (obj)).nextElement()));
	            String[] names = new String[vector.size()];
	            for(int i = 0; i < vector.size(); i++) {
	            	names[i] = (String)vector.elementAt(i);
	            }

	            return names; 
	        } catch(IOException ioexception)
	        {
	            // Null on failure, which is distinct from an empty array for an empty directory.
	            return null;
	        }
	    }
	    static  boolean exists2(String s) {
	        try {
	            FileConnection fileconnection;
	            boolean flag = (fileconnection = (FileConnection)javax.microedition.io.Connector.open(new StringBuffer().append("file:///").append(s).toString())).exists();
	            fileconnection.close();
	            return flag;
	        }
	        catch(IOException ioexception)
	        {
	            // Any IOException reports the file as absent.
	            return false;
	        }
	    }
	
}
