package group.rober.pdman.doc.parser;

import group.rober.pdman.doc.model.Module;
import group.rober.pdman.doc.model.Schema;

import java.io.IOException;

public interface PdmanJsonParser {

	/**
	 * 解析pdman项目（json格式）的schema文件
	 * @param jsonFile json格式的文件
	 * @return schema  用于生成目标文档的schema
	 * @throws IOException
	 */
	Schema<? extends Module> parse(String jsonFile) throws IOException;

}
