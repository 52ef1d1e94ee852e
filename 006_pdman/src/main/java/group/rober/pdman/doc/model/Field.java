/*
 * A column with its general data type, remark and primary-key flag, all fixed at construction.
 */
package group.rober.pdman.doc.model;

public class Field extends BaseCodeCName {

	private final DataType dataType;

	private final String remark;

	private final boolean pk;

	public Field(String code, String cName, DataType dataType, String remark) {
		// Without an explicit flag the field is not a primary key.
		this(code, cName, dataType, remark, false);
	}

	public Field(String code, String cName, DataType dataType, String remark, boolean pk) {
		super(code, cName);

		this.dataType = dataType;
		this.remark = remark;
		this.pk = pk;
	}

	public DataType getDataType() {
		return dataType;
	}

	public String getRemark() {
		return remark;
	}

	public boolean isPk() {
		return pk;
	}

}
