package ces.workflow.wapi;

/**
 * Substitute record scoped to a package and process, identified by a long id.
 */
public interface SubStitute {
	public long getId();

	public String getPackageId();

	public String getProcessId();

	public String getSubStituteId();

	// 得到委托者的用户ID
	public String getOwnerId();
}
