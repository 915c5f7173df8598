/*
 * Reads a loose file from the pack-named folder on external storage by loading it whole into a
 * byte array and parsing it through an in-memory DataInputStream. Each read reports a failure to
 * FileSystem.logError, which ends the process, so the zero fallback values are not normally
 * returned. readName expects a short byte count followed by raw bytes; readString expects a short
 * count followed by one four-byte value per character.
 */
package io;

import android.os.Environment;

import app.graphics.math.Matrix4;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public final class ExternalMemorySource implements DataSource {

	private String name;
	
	/**
	 * file and reader stay open until close, even though every read goes through stream over data.
	 */
	private InputStream	file;
	private DataInputStream	reader;
	private byte[] data;
	private DataInputStream stream;
	

	protected ExternalMemorySource(String filename) {

		this.name = filename;
		try {

			File externalRoot = Environment.getExternalStorageDirectory();
			File fileCible = new File(externalRoot, FileSystem.getPackName() + "/" + filename);
			
			file = new FileInputStream(fileCible);
			reader = new DataInputStream(file);
			
			// The buffer size comes from File.length cast to int, and readFully fails if fewer
			// bytes can be read.
			data = new byte[(int) fileCible.length()];
			reader.readFully(data);

			ByteArrayInputStream tmpStream = new ByteArrayInputStream(
					data);
			stream = new DataInputStream(tmpStream);
			

		} catch (Throwable e) {
			FileSystem.logError(filename, "open");
		}

	}

	
	@Override
	public final InputStream getStream() {
		return stream;
		
	}
	
	@Override
	public final void writeTo(Matrix4 matrix) {
		// Java evaluates arguments left to right, so the sixteen floats fill setElements in the
		// order they appear in the data.
		matrix.setElements(readFloat(), readFloat(), readFloat(), readFloat(),
				readFloat(), readFloat(), readFloat(), readFloat(),
				readFloat(), readFloat(), readFloat(), readFloat(),
				readFloat(), readFloat(), readFloat(), readFloat());
	}

	@Override
	public final void readBytes(byte b[], int size) {
		try {
			// Copies up to size bytes from the in-memory buffer in a single call.
			stream.read(b, 0, size);
		} catch (Throwable e) {
			FileSystem.logError(name, "readbuffer");
		}

	}

	@Override
	public final char readChar() {
		char c = 0;
		try {
			// Each char takes four bytes and only the low sixteen bits are kept, so 0x00000041
			// gives 'A'.
			c = (char)stream.readInt();
		} catch (Throwable e) {
			FileSystem.logError(name, "readchar");
		}
		return c;
	}

	@Override
	public final short readShort() {
		short s = 0;
		try {
			s = stream.readShort();
		} catch (Throwable e) {
			FileSystem.logError(name, "readshort");
		}
		return s;
	}

	@Override
	public final byte readByte() {

		byte b = 0;
		try {
			b = stream.readByte();
		} catch (Throwable e) {
			FileSystem.logError(name, "readbyte");
		}
		return b;
	}

	@Override
	public final float readFloat() {
		float f = 0;
		try {
			f = stream.readFloat();
		} catch (Throwable e) {
			FileSystem.logError(name, "readfloat");
		}

		return f;
	}

	@Override
	public final String readName() {
		short size = readShort();
		// A negative size makes this allocation throw, which leads to logError through the
		// caller's handler path.
		byte buffer[] = new byte[size];
		readBytes(buffer, size);
		// Decodes with the platform default charset.
		return new String(buffer);
	}

	@Override
	public final String readString() {

		String string = "";

		short size = readShort();
		// A count of 0 returns the empty string.
		for (int i = 0; i < size; i++) {
			char c = readChar();
			string += c;
		}

		return string;
	}

	@Override
	public final void close() {
		
		try {
			data = null;
			stream.close();
			
			file.close();
			reader.close();
		} catch (Throwable e) {
			FileSystem.logError(name, "Error close");
		}
	}
}
