package pdman;

import group.rober.pdman.doc.model.DbTable;
import group.rober.pdman.doc.model.Field;
import group.rober.pdman.doc.model.Module;
import group.rober.pdman.doc.model.Schema;
import group.rober.pdman.doc.parser.DefaultPdmanJsonParser;

/**
 * Example for the 006 library: parses the PDMan JSON file named on the command line and
 * prints each module, table and field with its type for the default database.
 */
public class PrintPdmanSchema {

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: PrintPdmanSchema <pdman-file.json>");
            System.exit(2);
        }
        Schema<? extends Module> schema = new DefaultPdmanJsonParser().parse(args[0]);
        String platform = schema.getPlatform();
        System.out.println("platform: " + platform);
        for (Module<? extends DbTable> module : schema) {
            System.out.println("module " + module.getName() + " (" + module.getCName() + ")");
            for (DbTable table : module) {
                System.out.println("  table " + table.getCode() + " (" + table.getCName() + ")");
                for (Field field : table) {
                    System.out.println("    " + field.getCode() + " " + field.getDataType().get(platform)
                            + (field.isPk() ? " PK" : ""));
                }
            }
        }
    }
}
