/*
 * Describes one file stored inside a pack on external storage, resolved against the directory
 * captured by initRoot. openStream opens the pack file and skips to the entry's data.
 * getDescriptor and getDataOffset let a caller reach the same bytes through a raw descriptor, and
 * the offset needs no extra start offset because the pack is a plain file.
 */
package io;

import android.os.Environment;

import com.telrafen.mission.GameHost;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class ExternalEntry extends PackEntry {

	/**
	 * Null until initRoot runs; with a null parent, new File treats name as a path relative to the
	 * working directory.
	 */
	private static File externalRoot;

	public static void initRoot() {
		externalRoot = Environment.getExternalStorageDirectory();
	}

	public ExternalEntry(String name, int position, int csize, int normalsize) {
		super(name, position, csize, normalsize);
	}

	@Override
	public final InputStream openStream() {
		InputStream stream = null;
		try {
			
			File fichier = new File(externalRoot, name);
			stream = new DataInputStream(new BufferedInputStream(new FileInputStream(fichier)));	
			// Positions at the entry offset plus the sum of three GameHost counters, the same
			// value getDataOffset returns.
			stream.skip(offset + GameHost.keyCount + GameHost.pendingEvents + GameHost.touchCount);
			
		} catch (IOException e) {
			FileSystem.logError(name, "open");
			stream = null;
		}
		
	
		return stream;
	}

	@Override
	public final FileDescriptor 			getDescriptor() {
		FileDescriptor fd = null;

		// Opens the whole pack file, so the descriptor must be used together with getDataOffset
		// and getSize.
		File fichier = new File(externalRoot, name);

		try {
			FileInputStream fis = new FileInputStream(fichier);
			fd = fis.getFD();

		} catch (FileNotFoundException e) {
			FileSystem.logError(name, "getfd fnf");
		} catch (IOException e) {
			FileSystem.logError(name, "getfd ioe");
		}

		return fd;
	}

	@Override
	public final long 				getDataOffset() {
		return offset + GameHost.keyCount + GameHost.pendingEvents + GameHost.touchCount;
	}

	@Override
	public final long 					getSize() {
		return size;
	}
}
