public final class RoleInfo {

	public int count;
	public String[] names;
	public String[] aliases;
}
