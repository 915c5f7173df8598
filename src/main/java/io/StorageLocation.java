/*
 * Where a pack lives: INTERNAL packs are read from the app's assets, EXTERNAL packs from the
 * external storage root.
 */
package io;

public enum StorageLocation {
	INTERNAL,
	EXTERNAL
}
