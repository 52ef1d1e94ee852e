/*
 * A named table with a remark; subclasses decide how its fields are iterated.
 */
package group.rober.pdman.doc.model;

public abstract class DbTable extends BaseCodeCName implements Iterable<Field> {

	private final String remark;

	public DbTable(String code, String cName, String remark) {
		super(code, cName);
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

}
