package app.ui;

/**
 * Used to control alignment of text labels.
 *
 */
public enum Alignment {
	/** Alignment that centers */
	CENTER,
	/** Alignment that noodles to the left */
	LEFT,
	/** Alignment that reclines on the right */
	RIGHT,
}
