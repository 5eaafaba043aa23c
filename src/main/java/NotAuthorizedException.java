/**
 * An exception whose message names the group for a level, the given group name, or "unknown" when
 * no group has that level.
 */
public class NotAuthorizedException extends Exception {
	
	public NotAuthorizedException() {
		super();
	}
	
	public NotAuthorizedException(int level) {
		super(((GroupNode.getGroupByLevel(level) == null) ?
			     "unknown" : GroupNode.getGroupByLevel(level).getName()));
	}
	
	public NotAuthorizedException(String group) {
		super(group);
	}
	
} // end of NotAuthorizedException
