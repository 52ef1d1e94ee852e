/*
 * Immutable pair of a code and a display name, shared by the model classes; toString yields the
 * display name.
 */
package group.rober.pdman.doc.model;

public class BaseCodeCName implements CodeCName {

	private final String code;
	private final String cName;

	public BaseCodeCName(String code, String cName) {
		this.code = code;
		this.cName = cName;
	}

	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getCName() {
		return cName;
	}

	@Override
	public String toString() {
		return cName;
	}
}
