/*
 * Common record for a file inside a pack: the file to open, where its data starts, and its stored
 * and uncompressed sizes. Subclasses supply access for asset packs and for external-storage packs.
 */
package io;

import java.io.FileDescriptor;
import java.io.InputStream;

public abstract class PackEntry{

	protected String	name;
	protected int		offset;
	/**
	 * Zero means the data is stored uncompressed, which PackReader checks.
	 */
	protected int		compressedSize;
	protected int		size;
	
	public PackEntry(String name, int offset, int csize, int normalsize){
		this.name		 = name;
		this.offset		 = offset;
		this.compressedSize = csize;
		this.size	 = normalsize;
	}

	public abstract InputStream openStream();
	public abstract FileDescriptor	getDescriptor();
	public abstract long 		getDataOffset();
	public abstract long 		getSize();
	
}
