/*
 * Describes one file stored inside a pack that sits in the app's assets, opened through the
 * AssetManager given to setAssets. openStream returns a stream positioned at the entry's data.
 * getDescriptor and getDataOffset give a raw descriptor and an absolute offset for callers that
 * read the asset file directly, and getDataOffset depends on the start offset recorded by the
 * latest getDescriptor call.
 */
package io;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.telrafen.mission.GameHost;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public final class AssetEntry extends PackEntry {

	/**
	 * Shared by every entry and must be set before any entry is opened; while it is null,
	 * assets.open throws a NullPointerException, which the IOException handlers do not catch.
	 */
	private static AssetManager assets;

	public static void setAssets(AssetManager assetmanager) {
		assets = assetmanager;
	}

	/**
	 * Where the asset begins inside the file behind its descriptor; it stays 0 until getDescriptor
	 * runs.
	 */
	private long startOffset = 0;

	public AssetEntry(String name, int position, int csize, int normalsize) {
		super(name, position, csize, normalsize);
	}

	@Override
	public final InputStream openStream() {

		InputStream stream = null;

		try {
			stream = assets.open(name);
			// The skip distance is the entry offset plus the sum of three GameHost counters, read
			// at each call, matching getDataOffset.
			long nbSkip = offset + GameHost.keyCount + GameHost.pendingEvents + GameHost.touchCount;
			stream.skip(nbSkip);
		} catch (IOException e) {
			FileSystem.logError(name, "open fd");
			stream = null;
		}

		return stream;
	}

	@Override
	public final FileDescriptor getDescriptor() {
		FileDescriptor descriptor = null;

		try {
			AssetFileDescriptor afd = assets.openFd(name);
			// Recorded because the descriptor covers the whole file that holds the asset, so
			// getDataOffset must add where the asset starts.
			startOffset = afd.getStartOffset();
			descriptor = afd.getFileDescriptor();
		} catch (IOException e) {
			FileSystem.logError(name, "getfd ioe");
		}

		return descriptor;
	}

	@Override
	public final long getDataOffset() {
		// Correct only after getDescriptor has run on this entry; before that, startOffset
		// contributes 0.
		return startOffset + offset + GameHost.keyCount + GameHost.pendingEvents + GameHost.touchCount;
	}

	@Override
	public final long getSize() {
		return size;
	}
}
