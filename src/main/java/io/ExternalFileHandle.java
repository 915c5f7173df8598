/*
 * Exposes a loose file under the pack-named folder on external storage as one descriptor covering
 * the whole file. Its offset is therefore 0, and its length is the file size read when the handle
 * is built.
 */
package io;

import android.os.Environment;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

public final class ExternalFileHandle implements FileHandle {
	
	private FileInputStream	stream;
	private long			length;

	public ExternalFileHandle(String file) {
		
		try {
			File externalRoot = Environment.getExternalStorageDirectory();
			File target = new File(externalRoot, FileSystem.getPackName() + "/" + file);
			
			stream = new FileInputStream(target);
			length = target.length();			
			
		} catch (Throwable e) {
			// logError ends the process, so a handle with a null stream is not normally returned.
			stream = null;
			FileSystem.logError(file, "open");
		}
	}
	
	@Override
	public final FileDescriptor getDescriptor() {
		FileDescriptor descriptor = null;
		try {
			descriptor = stream.getFD();
		} catch (Throwable e) {
			FileSystem.logError("MFDF", "getfd");
		}
		return descriptor;
	}	
	
	@Override
	public final long 		getLength() { 
		return length;
	}
	
	@Override
	public final long 		getOffset() {
		return 0;
	}
}
