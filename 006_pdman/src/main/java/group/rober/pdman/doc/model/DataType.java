/*
 * A general data type that maps each platform code to that platform's concrete type string; put
 * returns this so mappings can be chained.
 */
package group.rober.pdman.doc.model;

import java.util.HashMap;
import java.util.Map;

public class DataType extends BaseCodeCName {

	/**
	 * Platform code to concrete type; get returns null for a platform that was never put.
	 */
	private final Map<String, String> platformMap = new HashMap<>();

	public DataType(String code, String name) {
		super(code, name);
	}

	public DataType put(String platform, String specificType) {
		platformMap.put(platform, specificType);
		return this;
	}

	public String get(String platform) {
		return platformMap.get(platform);
	}

	/**
	 * Same value as getCode; the parser keys its type repository by it.
	 */
	public String getGeneralTypeCode() {
		return getCode();
	}

	public String getGeneralTypeName() {
		return getCName();
	}
}
