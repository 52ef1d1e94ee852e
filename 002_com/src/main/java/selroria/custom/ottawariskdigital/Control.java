/*
 * Holds one catalogue control: a fixed function, category and category id, plus a requirement,
 * inheritance, evidence, record id and three integer scores that callers overwrite through the
 * update methods after construction.
 */
package selroria.custom.ottawariskdigital;

public class Control {

	/**
	 * Only these three fields are final; every other field can be replaced through an update
	 * method.
	 */
	final private String function;
	final private String category;
	final private String catId;
	private String requirement;
	private String inheritance;
	/**
	 * Id of the record whose values were last copied onto this control.
	 */
	private long fitId;
	private int policy;
	private int implementation;
	private int reporting;
	private String evidence;

	public Control(String function, String category, String catId, String requirement, String inheritance, String evidence,
			long fitId, int policy, int implementation, int reporting) {
		this.function = function;
		this.category = category;
		this.catId = catId;
		this.requirement = requirement;
		this.inheritance = inheritance;
		this.fitId = fitId;
		this.policy = policy;
		this.implementation = implementation;
		this.evidence = evidence;
		this.reporting = reporting;
	}

	/**
	 * Dividing by 3.0 keeps the fraction: scores 1, 2 and 2 give 1.666..., while 2, 3 and 4 give
	 * 3.0.
	 */
	public double getCatIdAverage() {
		return (policy + implementation + reporting) / 3.0;
	}

	public String getFunction() {
		return function;
	}

	public String getCategory() {
		return category;
	}

	public String getCatId() {
		return catId;
	}

	public int getPolicyScore() {
		return policy;
	}

	public int getImplementationScore() {
		return implementation;
	}

	public int getReportingScore() {
		return reporting;
	}

	public String getRequirement() {
		return requirement;
	}

	public String getInheritance() {
		return inheritance;
	}

	public String getEvidence() {
		return evidence;
	}

	public long getFitId() {
		return fitId;
	}

	/**
	 * Each update replaces the field outright, so the last caller's value wins.
	 */
	public void updatePolicyScore(int val) {
		this.policy = val;
	}

	public void updateImplementationScore(int val) {
		this.implementation = val;
	}

	public void updateReportingScore(int val) {
		this.reporting = val;
	}
	
	public void updateRequirement(String req) {
		this.requirement = req;
	}
	
	public void updateInheritance(String inheritance) {
		this.inheritance = inheritance;
	}
	
	public void updateEvidence(String evidence) {
		this.evidence = evidence;
	}
	
	public void updateFitId(long fitId) {
		this.fitId = fitId;
	}
	
}
