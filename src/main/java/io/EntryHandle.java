/*
 * Adapts a PackEntry to FileHandle by forwarding each call; for asset entries, getDescriptor must
 * run before getOffset so the asset's start offset is included.
 */
package io;

import java.io.FileDescriptor;

public final class EntryHandle implements FileHandle {

	private PackEntry entry;

	public EntryHandle(PackEntry entry) {
		this.entry = entry;
	}

	@Override
	public final FileDescriptor getDescriptor() {
		return entry.getDescriptor();
	}

	@Override
	public final long 		getLength() {
		return entry.getSize();
	}
	
	@Override
	public final long 		getOffset() {
		return entry.getDataOffset();
	}
}
