/*
 * Reading interface for game data, implemented both over pack entries and over loose files on
 * external storage.
 */
package io;

import app.graphics.math.Matrix4;

import java.io.InputStream;

public interface DataSource {

	InputStream getStream();

	void writeTo(Matrix4 matrix);

	void readBytes(byte[] data, int count);

	char readChar();

	short readShort();

	byte readByte();

	float readFloat();

	String readName();

	String readString();

	void close();

}
