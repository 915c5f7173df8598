package app.ui;

import javax.microedition.khronos.opengles.GL11;

import app.graphics.math.LinkedQueue;

/**
 * Splits a localized string into word segments and line breaks. Fullwidth markers switch colour or
 * size or insert parameters. Wrapping happens at draw time.
 */
public final class TextLabel {
	private LinkedQueue segments;
	private float wrapWidth;
	private String text;
	private float lineHeight;
	
	public TextLabel(Color color, LocalizedString string, float scale, int[] parameters) {
		segments = new LinkedQueue();
		wrapWidth = -1.0f;
		text = "";
		
		lineHeight = scale;
		
		// source text, may contain control characters
		String current = string.toString();
		String buffer = "" /* empty string */;
		
		Color colorDefault = color;
		Color colorYellow = new Color(1.0f, 1.0f, 0.0f);
		Color colorRed = new Color(1.0f, 0.0f, 0.0f);
		Color colorLavender = new Color(0.6f, 0.6f, 1.0f);
		
		// build list of text segments
		int parameterPos = 0;
		
		// Markers: '！' break, '＂' default colour, '＃' yellow, '＄' red, '％' default size, '＆' 1.3x
		// size, '＇' next parameter.
		for (int i = 0; i < current.length(); i++) {
			char c = current.charAt(i);
			
			// handle control characters
			if (c == ' ') {
				// The space stays on the end of its word, so wraps fall between words.
				String t = buffer + " ";
				
				if (t.length() != 0) {
					segments.add(new TextSegment(this, new TextLine(color, t, scale)));
					text += t;
				}
				buffer = "" /* empty string */;
			} else if (c == '！') {
				if (buffer.length() != 0) {
					segments.add(new TextSegment(this, new TextLine(color, buffer, scale)));
					text += buffer;
				}
				segments.add(new TextSegment(this));
				// toString() sees a line break as a space.
				text += " ";
				buffer = "" /* empty string */;
				} else if (c == '＂') {
				// revert to default color
				if (buffer.length() != 0) {
					segments.add(new TextSegment(this, new TextLine(color, buffer, scale)));
					text += buffer;
				}
				buffer = "" /* empty string */;
				color = colorDefault;
				} else if (c == '＃') {
				if (buffer.length() != 0) {
					segments.add(new TextSegment(this, new TextLine(color, buffer, scale)));
					text += buffer;
				}
				buffer = "" /* empty string */;
				color = colorYellow;
				} else if (c == '＄') {
				if (buffer.length() != 0) {
					segments.add(new TextSegment(this, new TextLine(color, buffer, scale)));
					text += buffer;
				}
				buffer = "" /* empty string */;
				color = colorRed;
				} else if (c == '％') {
				// revert to default height
				if (buffer.length() != 0) {
					segments.add(new TextSegment(this, new TextLine(color, buffer, scale)));
					text += buffer;
				}
				buffer = "" /* empty string */;
				scale = lineHeight;
				} else if (c == '＆') {
				// increase line height
				if (buffer.length() != 0) {
					segments.add(new TextSegment(this, new TextLine(color, buffer, scale)));
					text += buffer;
				}
				scale = 1.3f * lineHeight;
				buffer = "" /* empty string */;
			} else if (c == '＇') {
				// insert parameter
				if (buffer.length() != 0) {
					segments.add(new TextSegment(this, new TextLine(color, buffer, scale)));
					text += buffer;
				}
				// Each marker consumes a parameter slot even when parameters is null. More markers
				// than values throws ArrayIndexOutOfBoundsException.
				if (parameters != null) {
					segments.add(new TextSegment(this, new TextLine(colorLavender, Integer.toString(parameters[parameterPos]), scale)));
					text += Integer.toString(parameters[parameterPos]);
				}
				parameterPos += 1;
				buffer = "" /* empty string */;
			} else {
				// if the current language does not use spaces,
				// allow wrapping after every letter
				if (string.getCurrentLanguage().equals("KR") || string.getCurrentLanguage().equals("JP")) {
					String t = buffer + c;
					
					if (t.length() != 0) {
						segments.add(new TextSegment(this, new TextLine(color, t, scale)));
						text += t;
					}
					buffer = "" /* empty string */;	
				} else {
					// build the current word
					buffer = new StringBuilder(String.valueOf(buffer)).append(c).toString();
				}	
			}
		}
		
		// add remaining buffer to list
		segments.add(new TextSegment(this, new TextLine(color, buffer, scale)));
		text += buffer;
	}
	
	public final void setWrapWidth(float width) {
		wrapWidth = width;
	}
	
	public final void draw(GL11 gl, float x, float y, Counter counter) {
		// Reset once per draw, so the counter limits glyphs across all segments together.
		if (counter != null) {
			counter.reset();
		}
		
		// iterate over the segments
		segments.resetCursor();
		float start = x;
		
		while (segments.hasNext()) {
			TextSegment run = (TextSegment)segments.next();
			
			// text run
			if (run.isText) {
				// wrapWidth is compared to absolute x, acting as a right edge. The default -1
				// disables wrapping. An oversized word still draws after the wrap.
				if (wrapWidth > 0.0f &&
					run.run.getWidth() + x > wrapWidth) {
					// word does not fit in width, wrap to next line
					y += lineHeight;
					x = start;
				}
				run.run.draw(gl, x, y, counter);
				x += run.run.getWidth();
			} else if (run.isNewline) {
				// next line
				y += 2.0f * lineHeight;
				x = start;
			}
		}
	}
	
	public final String toString() {
		return text;
	}
}
