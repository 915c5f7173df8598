package app.ui;

/**
 * Counts towards a target number of ticks.
 *
 */
public final class Counter {
	private int total, position;
	
	/**
	 * Initialize the counter with defaults
	 */
	public Counter() {
		total = 0; // Nothing starts counting by default
		position = 0;
	}
	
	/**
	 * Set the timer back to its initial value.
	 */
	public final void reset() {
		position = 0;
	}
	
	/**
	 * Sets the total number of ticks until the target is completed.
	 * @param n	The number of ticks or hits needed
	 */
	public final void setTotal(int n) {
		total = n;
	}
	
	/**
	 * Counts hits. Does not go past the total.
	 */
	public final void advance() {
		// Position never passes total. incrementTotal raises total without moving position, so
		// isAtEnd can turn false again.
		position++;
		if (position > total)
			position = total;
	}
	
	/**
	 * Allows the caller to increase the total after hits start.
	 */
	public final void incrementTotal() {
		total++;
	}
	
	/**
	 * Returns the current total without any regard to completion.
	 * @return	The total
	 */
	public final int getTotal() {
		return total;
	}
	
	/**
	 * Tests if the timer has advanced to its total.
	 * @return	True if completed.
	 */
	public final boolean isAtEnd() {
		// Exact equality: if setTotal lowers total below position, this stays false until advance
		// or reset.
		return position == total;
	}
	
}
