/*
 * Reads a pdman project JSON file in two passes. The first pass takes the platform code of the
 * database entry marked defaultDatabase, and fills the data type repository from
 * dataTypeDomains/datatype. The second pass builds a schema of modules, tables and fields, and
 * resolves each field's type against that repository, so it depends on the first pass having run.
 * The repository is instance state that is cleared at the start of each parse, so parse calls on
 * one instance share and reset it. The private nested schema, module and table classes keep their
 * children in lists that parseSchema fills directly, and they expose them through iterators.
 */
package group.rober.pdman.doc.parser;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import group.rober.pdman.doc.model.DataType;
import group.rober.pdman.doc.model.DbTable;
import group.rober.pdman.doc.model.Field;
import group.rober.pdman.doc.model.Module;
import group.rober.pdman.doc.model.Schema;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * pdman项目json文件解析
 */
public class DefaultPdmanJsonParser implements PdmanJsonParser {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	//数据类型
	private final Map<String, DataType> repository = new HashMap<>();

	/**
	 * Static, so one mapper is shared by every parser instance.
	 */
	static final ObjectMapper objectMapper = new ObjectMapper();

	@Override
	public Schema<? extends Module> parse(
		String jsonFile) throws IOException {
		//判断文件是否可读
		final Path path = Paths.get(jsonFile);
		// Checked up front so an unreadable path fails with IllegalArgumentException before any
		// reader is opened.
		final boolean isRead = Files.isReadable(path);
		if (!isRead) {
			throw new IllegalArgumentException(jsonFile + " cannot be read");
		}

		String platform = parsePlatformAndDataType(path);
		return parseSchema(path, platform);
	}

	private String parsePlatformAndDataType(Path jsonFile)
		throws IOException {
		String result = null;
		// Cleared so that data types from a previously parsed file cannot satisfy field lookups
		// for this one.
		repository.clear();
		JsonNode jsonNode = objectMapper.reader()
		                                .readTree(Files.newBufferedReader(jsonFile,
		                                                                  StandardCharsets.UTF_8));
		// The at() method returns a missing node rather than null for an absent path, which is why
		// isMissingNode is the test here.
		JsonNode node = jsonNode.at("/dataTypeDomains/database");
		if (node.isMissingNode()) {
			throw new IllegalStateException("json file has no database information");
		}

		// Only the first entry with defaultDatabase true counts; the break ignores any later ones.
		for (JsonNode it : node) {
			if (it.has("defaultDatabase") && it.get("defaultDatabase")
			                                   .asBoolean()) {
				result = it.get("code")
				           .asText();
				break;
			}
		}

		//平台不存在，异常抛出
		if (null == result) {
			throw new IllegalStateException("json file has no default database information");
		}

		JsonNode datatypeNode = jsonNode.at("/dataTypeDomains/datatype");
		//数据库类型不存在
		if (datatypeNode.isMissingNode()) {
			throw new IllegalStateException("json file has no datatype information");
		}

		for (JsonNode it : datatypeNode) {
			DataType dataType = new DataType(it.get("code")
			                                   .asText(),
			                                 it.get("name")
			                                   .asText());

			// The apply object maps each platform key to an object whose type text becomes the
			// column type for that platform. A key that put rejects with IllegalArgumentException
			// is only logged, so the rest of the data type still registers.
			ObjectNode applyNode = (ObjectNode) it.get("apply");
			Iterator<Map.Entry<String, JsonNode>> iterator = applyNode.fields();
			while (iterator.hasNext()) {
				Map.Entry<String, JsonNode> entry = iterator.next();
				try {
					dataType.put(entry.getKey(),
					             entry.getValue()
					                  .get("type")
					                  .asText());
				} catch (IllegalArgumentException ex) {
					logger.warn("there exists an unknown platform [{}]", entry.getKey());
				}
			}
			// Registering a second type with the same general code replaces the earlier one.
			register(dataType);
		}

		return result;
	}

	private Schema<? extends Module> parseSchema(Path jsonFile, String platform)
		throws IOException {
		// The file is read from disk again rather than reusing the tree from the first pass.
		JsonNode jsonNode = objectMapper.reader()
		                                .readTree(Files.newBufferedReader(jsonFile,
		                                                                  StandardCharsets.UTF_8));
		DefaultSchema schema = new DefaultSchema(platform);
		final ArrayNode modulesNode = (ArrayNode) jsonNode.get("modules");
		for (JsonNode moduleNode : modulesNode) {
			// The module's display name falls back to its name when chnname is absent, null or
			// empty. For example, chnname "" with name "sys" gives "sys".
			DefaultModule module = new DefaultModule(moduleNode.get("name")
			                                                   .asText(),
			                                         moduleNode.has("chnname") && moduleNode.hasNonNull("chnname") &&
			                                         !moduleNode.get("chnname")
			                                                    .textValue()
			                                                    .isEmpty()?
			                                         moduleNode.get("chnname")
			                                                   .asText() : moduleNode.get("name")
			                                                                         .asText());
			schema.modules.add(module);

			for (JsonNode entityNode : moduleNode.get("entities")) {
				// The table code comes from the entity title; a missing chnname or remark becomes
				// an empty string.
				DefaultDbTable table = new DefaultDbTable(entityNode.get("title")
				                                                    .asText(),
				                                          entityNode.has("chnname")?
				                                          entityNode.get("chnname")
				                                                    .asText() : "",
				                                          entityNode.has("remark")?
				                                          entityNode.get("remark")
				                                                    .asText() : "");
				module.tables.add(table);

				//table info
				int i = -1;
				for (JsonNode fieldNode : entityNode.get("fields")) {
					i++;
					try {
						Field field;
						String code = fieldNode.get("name")
						                       .asText();
						String cName = fieldNode.has("chnname")?
						               fieldNode.get("chnname")
						                        .asText() : "";
						// An unknown type code makes getDataType throw, which the catch below
						// wraps with the table and field position.
						DataType dataType = getDataType(fieldNode.get("type")
						                                         .asText());
						String remark = fieldNode.has("remark")?
						                fieldNode.get("remark")
						                         .asText() : "";
						// A field without a pk entry is not a primary key.
						boolean isPk = fieldNode.has("pk") && fieldNode.get("pk")
						                                               .asBoolean();
						field = new Field(code, cName, dataType, remark, isPk);
						table.fields.add(field);
					} catch (Exception ex) {
						// Any failure in one field aborts the whole parse. For example, an unknown
						// type in the third field of table T reports "table: T field[2] error"
						// with the original exception as cause.
						throw new IllegalStateException("table: " + table.getCode() + " field[" + i + "] error", ex);
					}
				}
			}
		}

		return schema;
	}

	private void register(DataType dataType) {
		Objects.requireNonNull(dataType);
		// Keyed by general type code, which is the value that getDataType later looks up from each
		// field's type text.
		repository.put(dataType.getGeneralTypeCode(), dataType);
	}

	private DataType getDataType(String code) {
		if (null == code) {
			throw new IllegalArgumentException("code cannot be null");
		}
		// A null result means no data type with this code was registered during the first pass.
		DataType dataType = repository.get(code);
		if (null == dataType) {
			throw new IllegalArgumentException("no datatype named " + code);
		}
		return dataType;
	}

	/**
	 * The schema built for one parse; parseSchema adds modules straight into its private list.
	 */
	private static class DefaultSchema extends Schema<DefaultModule> {
		private final List<DefaultModule> modules = new ArrayList<>();

		private DefaultSchema(String platform) { super(platform); }

		@Override
		public Iterator<DefaultModule> iterator() {
			return modules.iterator();
		}
	}

	/**
	 * Holds the tables of one module in the order they appear in the entities array.
	 */
	private static class DefaultModule extends Module<DefaultDbTable> {
		private final List<DefaultDbTable> tables = new ArrayList<>();

		public DefaultModule(String name, String cName) {
			super(name, cName);
		}

		@Override
		public Iterator<DefaultDbTable> iterator() {
			return tables.iterator();
		}
	}

	/**
	 * Holds the fields of one table in the order they appear in the fields array.
	 */
	private static class DefaultDbTable extends DbTable {
		private final List<Field> fields = new ArrayList<>();

		public DefaultDbTable(String code, String cName, String remark) { super(code, cName, remark); }

		@Override
		public Iterator<Field> iterator() {
			return fields.iterator();
		}
	}
}
