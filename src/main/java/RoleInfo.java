/**
 * Holds a level plus arrays of skill names and skill notes.
 */
public final class RoleInfo {

	public int level;
	public String[] skillNames;
	public String[] skillNotes;
}
