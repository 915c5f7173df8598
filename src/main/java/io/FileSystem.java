/*
 * Central entry point for game file access. initialize records the pack name and the AssetManager
 * and prepares both entry types. loadPack then reads a pack's table of contents into a static
 * name-to-entry map. openSource, openHandle and exists2 resolve names through that map when
 * usePack is set, or as loose files under the pack-named folder on external storage otherwise. An
 * external pack is checked against an MD5 stored in its header before its table is read, and
 * failures are routed to logError, which ends the process.
 */
package io;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.telrafen.mission.GameHost;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.HashMap;

public final class FileSystem {

	private static boolean usePack = true;
	private static String packName = "gamedata";

	private static AssetManager assets;
	/**
	 * Filled by loadPack; a later pack that lists an already known name replaces the earlier
	 * entry.
	 */
	private static HashMap entries = new HashMap<String, PackEntry>();

	//////////////////////////////
	// DATAREADER
	//////////////////////////////

	public static DataSource openSource(String filename, boolean fromFile) {
		DataSource reader;
		// fromFile becomes PackReader's keepInMemory flag; a name missing from the map gives a
		// null entry, and the PackReader constructor then fails into logError.
		if (usePack)
			reader = new PackReader(filename, fromFile,
					(PackEntry) entries.get(filename));
		else
			reader = new ExternalMemorySource(filename);

		return reader;
	}

	public static String getPackName() {
		return packName;
	}
	
	public static void loadPack(StorageLocation location, String packName) {
		
		// With usePack false, only external packs are loaded.
		if (!usePack && location != StorageLocation.EXTERNAL)
			return;
		
		// An external pack that fails its MD5 check is skipped without logging, leaving the map
		// unchanged.
		if (!validatePack(location, packName))
			return;

		try {
			
			DataInputStream stream;
			
			if (location == StorageLocation.INTERNAL) {
				stream = new DataInputStream(new BufferedInputStream(assets.open(packName), 1024));				
			} else {
				File externalRoot = Environment.getExternalStorageDirectory();
				File packFichier = new File(externalRoot, packName);
				stream = new DataInputStream(new BufferedInputStream(new FileInputStream(packFichier)));
			}

			// lecteur se sert du package comme fichier
			int nbentries = stream.readInt();
			// The header holds the entry count, an offset added to every entry position, then a
			// short-prefixed string, the MD5 text that validatePack checks, which is skipped here.
			int headerOffset = stream.readInt();

			byte buf[];
			short size = stream.readShort();
			buf = new byte[size];
			stream.readFully(buf, 0, size);

			// Each record holds an int position, a short-prefixed name, an int compressed size and
			// an int uncompressed size; for example, position 40 with a headerOffset of 1200 gives
			// an entry offset of 1240 in the pack file.
			for (int entry = 0; entry < nbentries; ++entry) {

				int position = stream.readInt();

				size = stream.readShort();
				buf = new byte[size];
				stream.readFully(buf, 0, size);
				String filename = new String(buf);
				int csize = stream.readInt();
				int normalSize = stream.readInt();

			    if (location == StorageLocation.INTERNAL) {
			    	// Entries store the pack name rather than the entry name because the pack is
			    	// the file they open.
			    	entries.put(filename, new AssetEntry(packName, position + headerOffset, csize, normalSize));
			    } else {
			    	entries.put(filename, new ExternalEntry(packName, position + headerOffset, csize, normalSize));
			    }

			}
			stream.close();

		} catch (IOException e) {
			logError(packName, "loadpack");
		}

	}

	/**
	 * Must run before loadPack: internal packs are read through assets, and external entries
	 * resolve against the root set here.
	 */
	public static void initialize(String archiveName, AssetManager assets) {
		FileSystem.usePack = true;
		FileSystem.packName = archiveName;
		FileSystem.assets = assets;
		
		AssetEntry.setAssets(assets);
		ExternalEntry.initRoot();
	}

	/**
	 * Does not return normally: after logging the message and the current stack it notifies the UI
	 * through GameHost, waits five seconds and calls System.exit(0).
	 */
	public static void logError(String fichier, String message) {

			Log.d("MERMAID FILESYSTEM ERROR",
					"usepack:" + usePack + " filename:" + fichier + " cause:"
							+ message);
			for (StackTraceElement element : Thread.currentThread()
					.getStackTrace()) {
				Log.d("STACK", "" + element);
			}
	
				GameHost.sendUiMessage();
	
				try {
					Thread.sleep(5000);
				} catch (Exception e) {
				}
	
				System.exit(0);
	}

	public static boolean exists2(String filename) {
		
		if (usePack) {
			// Only membership in the loaded table counts; no file is touched in pack mode.
			return ((PackEntry)entries.get(filename)) != null;
		}
		
		File externalRoot = Environment.getExternalStorageDirectory();
		File file = new File(externalRoot, packName + "/" + filename);
		return file.exists();
	}

	public static FileHandle openHandle(String file) {

		FileHandle handle;

		if (usePack) {
			// A missing name wraps a null entry here, and the failure shows only when the handle
			// is used.
			handle = new EntryHandle((PackEntry) entries.get(file));

		} else {
			handle = new ExternalFileHandle(file);
		}
		return handle;
	}

	private static boolean validatePack(StorageLocation location, String file) {
		
		// Internal packs are accepted without any check.
		if (location == StorageLocation.INTERNAL){
			return true;
		}
		
		// test de md5 d'un assets
		try {
			// obtention du fichier de pack
			
	        File externalRoot = Environment.getExternalStorageDirectory();
			File packFichier = new File(externalRoot, file);
			File flag = new File(externalRoot, file + ".valid");
			
			// The flag file marks a pack that already passed, so hashing happens once until the
			// flag is removed.
			if (flag.exists()){
				return true;
			}
				
			// lecture du md5 et du head offset dans le fichier
			DataInputStream packReader = new DataInputStream(
					new BufferedInputStream(new FileInputStream(packFichier)));
			try {
			
		    // Skips the entry count and the header offset.
		    packReader.readInt();
		    packReader.readInt();

			// lecture du code md5
			short size = packReader.readShort();
			byte buf[] = new byte[size];
			packReader.readFully(buf, 0, size);
			String mdNumber = new String(buf);

			String digestion = "";
			// préparation de la digestion
			try {
				// digestion du fichier par streaming
				MessageDigest md5digest = MessageDigest.getInstance("MD5");
				// Hashes everything after the stored MD5 string, which is the table of contents
				// and all entry data.
				DigestInputStream in = new DigestInputStream(packReader,
						md5digest);
				byte[] buffer = new byte[1024];
				while (in.read(buffer) != -1) {
				}
				byte digest[] = md5digest.digest();

			    StringBuffer hexString = new StringBuffer();
			    
			    for (int i=0; i<digest.length; i++){
			    	
			    	// Pads single-digit bytes, so 0x0A becomes "0a" and the 16-byte MD5 digest
			    	// yields 32 characters.
			    	String toGo = Integer.toHexString(0xFF & digest[i]);
			    	
			    	if (toGo.length() == 1)
			    		hexString.append("0");
	    		 	hexString.append(toGo);
			    }
				digestion = hexString.toString();
				
			} catch (Exception e) {
				return false;
			}

		    // The comparison ignores case and surrounding whitespace.
		    if (digestion.trim().compareToIgnoreCase(mdNumber.trim()) != 0) {
		    	return false;
	    	}
		    try {
			    // If the flag cannot be created, the pack is simply hashed again on the next load.
			    flag.createNewFile();
		    } catch (IOException e) {}

			return true;
			} finally {
				try {
					packReader.close();
				} catch (IOException e) {}
			}

		} catch (IOException e) {

			// A missing or unreadable pack file counts as invalid.
			return false;
		}
	}
}
