/*
 * Describes a readable byte range as an open descriptor, a start offset and a length.
 */
package io;

import java.io.FileDescriptor;

public interface FileHandle {
	
	FileDescriptor 	getDescriptor();
	long 		getLength();
	long 		getOffset();
	
}
