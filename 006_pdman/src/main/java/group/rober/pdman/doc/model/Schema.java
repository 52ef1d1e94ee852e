/*
 * Iterable set of modules tagged with the platform code they target.
 */
package group.rober.pdman.doc.model;

public abstract class Schema<T extends Module<? extends DbTable>> implements Iterable<T> {

	private final String platform;

	public Schema(String platform) {
		this.platform = platform;
	}

	public String getPlatform() {
		return platform;
	}

}
