/*
 * Holds a search cost and its own copy of a position, so later edits to the passed vector don't
 * affect it.
 */
package app.graphics.math;

/*package*/ final class SearchNode {
    Vec3 position;
    float cost;
    private Path owner;

    public SearchNode(Path owner, Vec3 position, float cost) {
        this.owner = owner;
        this.position = new Vec3();
        this.position.set(position);
        this.cost = cost;
    }
}
