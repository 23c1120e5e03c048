/*
 * Holds one workflow definition package: header attributes such as version, author and script
 * type, plus three lists of applications, participants and workflow processes. The protected add
 * and remove methods build the lists, skipping nulls and any entry already present by equals,
 * while the lookups by id return the first match. validate checks each list for repeated ids and,
 * only when a list has none, asks each member to validate itself. print walks the same lists and
 * writes them to standard output.
 */
package ces.workflow.wapi.define;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WFPackage extends BaseModel {

	private String xmlns;
	private String version;
	private String status;
	private String created;
	private String vendor;
	private String author;
	private String scriptType;
	
	private List applications;
	private List participants;
	private List workflowProcesses;

	public WFPackage() {
		// Passes null to BaseModel, then sets defaults from WFDefineConstant so that a fresh
		// package already has the namespace and the Java script type.
		super(null);
		this.xmlns = WFDefineConstant.XMLNS.getValue();

		this.scriptType = WFDefineConstant.SCRIPT_TYPE_JAVA.getValue();
		// The lists start empty, never null, so the lookups, validate and print can iterate them
		// without null checks.
		applications = new ArrayList();
		participants = new ArrayList();
		workflowProcesses = new ArrayList();
	}

	public String getXmlns() {
		return xmlns;
	}

	public void setXmlns(String xmlns) {
		this.xmlns = xmlns;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getScriptType() {
		return scriptType;
	}

	public void setScriptType(String scriptType) {
		this.scriptType = scriptType;
	}

	/**
	 * Duplicates are detected with contains, that is by equals rather than by id, so two distinct
	 * objects with the same id can both be added; validate later reports such repeats.
	 */
	protected void addParticipant(Participant participant) {
		if (participant != null) {
			if (!participants.contains(participant)) {
				participants.add(participant);
			}
		}
	}

	/**
	 * Removes the first element equal to the argument and leaves the list unchanged if there is
	 * none.
	 */
	protected void removeParticipant(Participant participant) {
		participants.remove(participant);
	}

	/**
	 * Returns the field itself, so changes a caller makes to this list skip the null and duplicate
	 * checks of addParticipant.
	 */
	public List getParticipants() {
		return participants;
	}

	/**
	 * Scans the list in order and returns the first participant whose id equals the argument; a
	 * null id returns null at once, and a participant whose id is null never matches.
	 */
	public Participant getParticipant(String participantId) {
		if (participantId == null) {
			return null;
		}
		for (Iterator it = participants.iterator(); it.hasNext();) {
			Participant participant = (Participant) it.next();
			if (participantId.equals(participant.getId())) {
				return participant;
			}
		}
		return null;
	}

	protected void addApplication(Application application) {
		if (application != null) {
			if (!applications.contains(application)) {
				applications.add(application);
			}
		}
	}

	protected void removeApplication(Application application) {
		applications.remove(application);
	}

	public List getApplications() {
		return applications;
	}

	/**
	 * Uses the same first-match-by-id scan as getParticipant.
	 */
	public Application getApplication(String applicationId) {
		if (applicationId == null) {
			return null;
		}
		for (Iterator it = applications.iterator(); it.hasNext();) {
			Application application = (Application) it.next();
			if (applicationId.equals(application.getId())) {
				return application;
			}
		}
		return null;
	}

	protected void addWorkflowProcess(WorkflowProcess workflowProcess) {
		if (workflowProcess != null) {
			if (!workflowProcesses.contains(workflowProcess)) {
				workflowProcesses.add(workflowProcess);
			}
		}
	}

	protected void removeWorkflowProcess(WorkflowProcess workflowProcess) {
		workflowProcesses.remove(workflowProcess);
	}

	public List getWorkflowProcesses() {
		return workflowProcesses;
	}

	public WorkflowProcess getWorkflowProcess(String workflowProcessId) {
		if (workflowProcessId == null) {
			return null;
		}
		for (Iterator it = workflowProcesses.iterator(); it.hasNext();) {
			WorkflowProcess workflowProcess = (WorkflowProcess) it.next();
			if (workflowProcessId.equals(workflowProcess.getId())) {
				return workflowProcess;
			}
		}
		return null;
	}

	/**
	 * Returns a list of ErrorReport entries, gathered from the package's own repeat checks and
	 * from its members' validate calls.
	 */
	public List validate() {
		List errors = new ArrayList();
		List haveApplications = new ArrayList();
		// Collects each repeated id as " ID: x"; if the string is still empty afterwards, the list
		// had no repeats. For ids a, b, a the string becomes " ID: a".
		String repeatApplications = "";
		for (Iterator it = applications.iterator(); it.hasNext();) {
			Application application = (Application) it.next();
			// An id seen a third time is appended again, so ids a, a, a give " ID: a ID: a".
			if (haveApplications.contains(application.getId())) {
				repeatApplications += " ID: " + application.getId();
			} else {
				haveApplications.add(application.getId());
			}
		}
		// Members validate themselves only if the whole list is free of repeats; otherwise a
		// single WARN report naming the repeated ids takes the place of every member check for
		// that list.
		if ("".equals(repeatApplications)) {
			for (Iterator it = applications.iterator(); it.hasNext();) {
				errors.addAll(((Application) it.next()).validate());
			}
		} else {
			ErrorReport error = new ErrorReport();
			error.setBaseModel(this);
			error.setMessage("应用" + repeatApplications + "在包里有重复定义。");
			error.setType(ErrorReport.WARN);
			errors.add(error);
		}

		// Applies the same repeat check and member validation to participants.
		List haveParticipants = new ArrayList();
		String repeatParticipants = "";
		for (Iterator it = participants.iterator(); it.hasNext();) {
			Participant participant = (Participant) it.next();
			if (haveParticipants.contains(participant.getId())) {
				repeatParticipants += " ID: " + participant.getId();
			} else {
				haveParticipants.add(participant.getId());
			}
		}
		if ("".equals(repeatParticipants)) {
			for (Iterator it = participants.iterator(); it.hasNext();) {
				errors.addAll(((Participant) it.next()).validate());
			}
		} else {
			ErrorReport error = new ErrorReport();
			error.setBaseModel(this);
			error.setMessage("参与者" + repeatParticipants + "在包里有重复定义。");
			error.setType(ErrorReport.WARN);
			errors.add(error);
		}

		// Applies the same checks to workflow processes; the three lists are handled
		// independently, so a repeat in one list does not skip validation of the other two.
		List haveWorkflowProcesses = new ArrayList();
		String repeatWorkflowProcesses = "";
		for (Iterator it = workflowProcesses.iterator(); it.hasNext();) {
			WorkflowProcess workflowProcess = (WorkflowProcess) it.next();
			if (haveWorkflowProcesses.contains(workflowProcess.getId())) {
				repeatWorkflowProcesses += " ID: " + workflowProcess.getId();
			} else {
				haveWorkflowProcesses.add(workflowProcess.getId());
			}
		}
		if ("".equals(repeatWorkflowProcesses)) {
			for (Iterator it = workflowProcesses.iterator(); it.hasNext();) {
				errors.addAll(((WorkflowProcess) it.next()).validate());
			}
		} else {
			ErrorReport error = new ErrorReport();
			error.setBaseModel(this);
			error.setMessage("流程" + repeatWorkflowProcesses + "在包里有重复定义。");
			error.setType(ErrorReport.WARN);
			errors.add(error);
		}
		// An empty list means no problems were found.
		return errors;
	}
	
	/**
	 * The body is empty, so calling it has no effect on the package or its lists.
	 */
	public void dispose() {
		
	}
	

	/**
	 * Prints the header, then delegates to super.print, then prints xmlns, created, vendor, author
	 * and scriptType, and finally prints each member in the order applications, participants,
	 * processes.
	 */
	public void print() {
		System.out.println("WFPackage ");
		super.print();
		System.out.println(" xmlns: " + xmlns);
		System.out.println(" created: " + created);
		System.out.println(" vendor: " + vendor);
		System.out.println(" author: " + author);
		System.out.println(" scriptType: " + scriptType);
		Iterator applicationIterator = applications.iterator();
		while(applicationIterator.hasNext()){
			Application application = (Application) applicationIterator.next();
			application.print();
		}
		Iterator participantIterator = participants.iterator();
		while(participantIterator.hasNext()){
			Participant participant = (Participant) participantIterator.next();
			participant.print();
		}
		Iterator workflowProcessIterator = workflowProcesses.iterator();
		while(workflowProcessIterator.hasNext()){
			WorkflowProcess workflowProcess = (WorkflowProcess) workflowProcessIterator.next();
			workflowProcess.print();
		}
	}
}
