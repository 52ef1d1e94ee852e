/*
 * A named group of tables; subclasses supply the iteration.
 */
package group.rober.pdman.doc.model;

public abstract class Module<T extends DbTable> extends BaseCodeCName implements Iterable<T> {

	public Module(String code, String cName) {
		super(code, cName);
	}

	/**
	 * Alias for the code.
	 */
	public String getName() { return getCode(); }
}
