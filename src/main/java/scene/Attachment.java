package scene;

/**
 * Something that can be attached to a scene object.
 */
public interface Attachment {
	

}
