/*
 * Marks role entries and adds nothing to the shared organization-element contract.
 */
package ces.workflow.wapi.org;

public interface WFRole extends OrgElement {
}
