package app.engine;

/**
 * Collision context handed to the WorldRenderer constructor; the renderer only stores it.
 */
public final class CollisionRegistry
{
}
