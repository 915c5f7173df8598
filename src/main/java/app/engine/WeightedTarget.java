package app.engine;

/**
 * Represents a target with an associated weight value
 */
public final class WeightedTarget {
	/**
	 * The target collision action.
	 *
	 * @see CollisionAction
	 */
	public CollisionAction target;
	
	/**
	 * The weight of the collision action.
	 */
	public float weight;
	
	/**
	 * Constructs a new weighted target from given target source and weight
	 * 
	 * @param target The target collision action to encapsulate
	 * @param weight The weight to associate with the given target
	 */
	public WeightedTarget(CollisionAction target, float weight) {
		//Simply assign values
		this.target = target;
		// Weight is stored with no range check, so zero, negative or NaN values pass through
		// unchanged.
		this.weight = weight;
	}
}
