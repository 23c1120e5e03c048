package ces.workflow.wapi;

/**
 * Every accessor always returns null; no state is stored.
 */
public class DelegaterInfo {
	public String ownerUserId() {
		return null;
	}

	public String delegatorUserId() {
		return null;
	}

	public String packageId() {
		return null;
	}

	public String processId() {
		return null;
	}
}
