package ces.workflow.wapi;

/**
 * A delegation: the owner's workitems of a package (and process, when set) go to the delegator too.
 */
public class DelegaterInfo {
	private String ownerUserId;
	private String delegatorUserId;
	private String packageId;
	private String processId;

	public DelegaterInfo(String ownerUserId, String delegatorUserId, String packageId, String processId) {
		this.ownerUserId = ownerUserId;
		this.delegatorUserId = delegatorUserId;
		this.packageId = packageId;
		this.processId = processId;
	}

	public String ownerUserId() {
		return ownerUserId;
	}

	public String delegatorUserId() {
		return delegatorUserId;
	}

	public String packageId() {
		return packageId;
	}

	public String processId() {
		return processId;
	}
}
