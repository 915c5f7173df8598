package app.ui;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL11;

import io.DataSource;
import io.FileSystem;

/**
 * Simple localization service.
 * 
 * <p>
 * Terse "of()" is used to create instances.
 *
 */
public final class LocalizedString {
	/**
	 * initialize() must run before load() or toString().
	 */
	private static HashMap translations;
	private static Font font;
	
	private static String currentLanguage = "EN";
	/**
	 * New instances start in step with the current language.
	 */
	private String loadedLanguage = currentLanguage, key;
	
	private LocalizedString(String k) {
		key = k;
	}
	
	public static LocalizedString of(String k) {
		return new LocalizedString(k);
	}
	
	public static void initialize() {
		// Allocate the map
		translations = new HashMap();
	}
	
	public static void load(GL11 gl, String 	langCode, boolean load) {
		// Clear the old map
		translations.clear();
		// Read the new language string file
		currentLanguage = langCode;
		// File layout: font name, a short string count, then that many key/value pairs. A negative
		// count reads no strings.
		DataSource r = FileSystem.openSource("lang/" + langCode + ".lang", false);
		// Read the font
		String fontName = r.readName();
		font = new Font(fontName, gl, load);
		// Load a number of translated strings
		short strings = r.readShort();
		for (int ii=0; ii < strings; ii++) {
			// Unique index and string
			String key = r.readName();
			String value = r.readString();
			translations.put(key, value);
		}
		// Also store the "current" language in "CURRENT_LANGUAGE"
		translations.put("CURRENT_LANGUAGE", translations.get(currentLanguage));
		// Close the stream and dispose it
		r.close();
	}

	public static String getCurrentLanguage() {
		return currentLanguage;
	}

	protected static Font getFont() {
		return font;
	}

	/** True if the language has changed since this was last read */
	public final boolean isLanguageChanged() {
		// Compares references: currentLanguage is only reassigned, and toString copies the same
		// reference. Any load, even of the same code, counts as a change until the next read.
		return loadedLanguage != currentLanguage;
	}
	
	/** Returns the translation, or an empty string if there is none */
	@Override
	public final String toString() {
		// Reading marks this instance as up to date with the current language.
		loadedLanguage = currentLanguage;
		String key = this.key;
		String value= (String)translations.get(key);
		if (value == null)
			return "";
		return value;
	}
	
}
