/*
 * Reads one pack entry as a DataSource. The constructor either loads the entry into memory,
 * inflating it when it has a compressed size, or streams it straight from the pack through a
 * 1024-byte buffer. Every read shares the resulting DataInputStream and reports failures to
 * FileSystem.logError, which ends the process; close drops the buffer and closes the stream
 * without reporting errors.
 */
package io;

import app.graphics.math.Matrix4;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.zip.Inflater;

public final class PackReader implements DataSource {

	private byte data[];
	private DataInputStream stream;
	private boolean closed;

	protected PackReader(String name, boolean keepInMemory, PackEntry entry) {

		closed = false;
		
		// A null entry makes the first field access throw, and the Throwable handler turns that
		// into a logError call.
		try {
			// see if we need in memory reading
			if (keepInMemory || entry.compressedSize > 0) {

				// load whole entry in memory and uncompress
				DataInputStream packReader = new DataInputStream(
						entry.openStream());

				// Uncompressed but kept in memory: exactly size bytes are read from the start of
				// the entry.
				if (entry.compressedSize == 0) {

					data = new byte[entry.size];
					packReader.readFully(data);

					ByteArrayInputStream tmpStream = new ByteArrayInputStream(
							data);
					stream = new DataInputStream(tmpStream);

				} else {

					// For example, a compressedSize of 300 and a size of 1000 read 300 bytes that
					// must inflate to exactly 1000; any other count throws AssertionError, which
					// reaches logError.
					byte cdata[] = new byte[entry.compressedSize];

					packReader.readFully(cdata);

					int len = entry.size;
					data = new byte[len];

					Inflater decompresser = new Inflater();
					decompresser.setInput(cdata, 0, cdata.length);
					int bytesWritten = decompresser.inflate(data);
					if (bytesWritten != len)
						throw new AssertionError();
					decompresser.end();

					ByteArrayInputStream tmpStream = new ByteArrayInputStream(
							data);
					stream = new DataInputStream(tmpStream);

				}
				packReader.close();
			} else {

				// Streaming reads go straight through the pack, and nothing stops the stream at
				// the entry's end, so callers read only size bytes.
				stream = new DataInputStream(new BufferedInputStream(
						entry.openStream(), 1024));
			}

		} catch (Throwable e) {
			FileSystem.logError(name, "open pack");
		}

	}
	
	@Override
	public final InputStream getStream() {
		return stream;		
	}
	
	@Override
	public final void writeTo(Matrix4 matrix) {
		// Arguments are evaluated left to right, so the floats arrive in data order.
		matrix.setElements(readFloat(), readFloat(), readFloat(), readFloat(),
				readFloat(), readFloat(), readFloat(), readFloat(),
				readFloat(), readFloat(), readFloat(), readFloat(),
				readFloat(), readFloat(), readFloat(), readFloat());
	}

	@Override
	public final void readBytes(byte b[], int size) {
		try {
			// readFully either fills all size bytes or fails, so short data ends in logError.
			stream.readFully(b, 0, size);
		} catch (Throwable e) {
			FileSystem.logError("pack", "readbuffer");
		}

	}

	@Override
	public final char readChar() {
		char c = 0;
		try {
			// Four bytes per char, with the low sixteen bits kept.
			c = (char)stream.readInt();
		} catch (Throwable e) {
			FileSystem.logError("pack", "readchar");
		}
		return c;
	}

	@Override
	public final short readShort() {
		short s = 0;
		try {
			s = stream.readShort();
		} catch (Throwable e) {
			FileSystem.logError("pack", "readshort");
		}
		return s;
	}

	@Override
	public final byte readByte() {

		byte b = 0;
		try {
			b = stream.readByte();
		} catch (Throwable e) {
			FileSystem.logError("pack", "readbyte");
		}
		return b;
	}

	@Override
	public final float readFloat() {
		float f = 0;
		try {
			f = stream.readFloat();
		} catch (Throwable e) {
			FileSystem.logError("pack", "readfloat");
		}

		return f;
	}

	@Override
	public final String readName() {
		short size = readShort();
		byte buffer[] = new byte[size];
		readBytes(buffer, size);
		return new String(buffer);
	}

	@Override
	public final String readString() {

		String string = "";

		short size = readShort();
		// A count of 0 gives the empty string.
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
			// Errors on close are ignored, unlike errors on reads.
			stream.close();
		} catch (Throwable e) {
		}
	}
}
