/*
 * One entry in a TextLabel's segment list: either a text run drawn inline, or a line break whose
 * run stays null.
 */
package app.ui;

final class TextSegment {
	private TextLabel owner;
	
	public boolean isText;
	public boolean isNewline;
	
	public TextLine run;
	
	// create a line break segment
	public TextSegment(TextLabel owner) {
		this.owner = owner;
		isText = false;
		isNewline = true;
	}
	
	public TextSegment(TextLabel owner, TextLine run) {
		this.owner = owner;
		isText = true;
		this.run = run;
	}
}
