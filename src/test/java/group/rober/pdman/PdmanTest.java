package group.rober.pdman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import group.rober.pdman.doc.model.DbTable;
import group.rober.pdman.doc.model.Field;
import group.rober.pdman.doc.model.Module;
import group.rober.pdman.doc.model.Schema;
import group.rober.pdman.doc.parser.DefaultPdmanJsonParser;
import group.rober.pdman.kit.VersionKit;
import group.rober.pdman.license.License;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdmanTest {

    @Test
    void parsesTheSampleForItsDefaultDatabase() throws Exception {
        Schema<? extends Module> schema = new DefaultPdmanJsonParser().parse("examples/pdman/sample.pdman.json");
        assertEquals("MYSQL", schema.getPlatform());

        List<String> lines = new ArrayList<>();
        for (Module<? extends DbTable> module : schema) {
            lines.add(module.getName() + "/" + module.getCName());
            for (DbTable table : module) {
                lines.add(" " + table.getCode() + "/" + table.getCName() + "/" + table.getRemark());
                for (Field field : table) {
                    lines.add("  " + field.getCode() + " " + field.getDataType().get(schema.getPlatform())
                            + " " + field.getDataType().getGeneralTypeCode() + (field.isPk() ? " PK" : ""));
                }
            }
        }
        assertEquals(Arrays.asList(
                "SYS/System",
                " SYS_USER/User/Login accounts",
                "  ID VARCHAR(32) IdOrKey PK",
                "  NAME VARCHAR(128) Name",
                "  CREATED_TIME DATETIME DateTime",
                " SYS_ROLE/Role/",
                "  ID VARCHAR(32) IdOrKey PK",
                "  ROLE_NAME VARCHAR(128) Name",
                "ORDER/ORDER",
                " ORD_ORDER/Order/Customer orders",
                "  ORDER_ID VARCHAR(32) IdOrKey PK",
                "  AMOUNT DECIMAL(32,8) Money"), lines);
    }

    @Test
    void refusesBadFiles(@TempDir Path dir) throws Exception {
        Path noDefault = dir.resolve("nodefault.json");
        Files.writeString(noDefault, "{\"modules\":[],\"dataTypeDomains\":{\"datatype\":[],"
                + "\"database\":[{\"code\":\"MYSQL\"},{\"code\":\"ORACLE\",\"defaultDatabase\":false}]}}");
        IllegalStateException noDb = assertThrows(IllegalStateException.class,
                () -> new DefaultPdmanJsonParser().parse(noDefault.toString()));
        assertEquals("json file has no default database information", noDb.getMessage());

        Path unknownType = dir.resolve("unknowntype.json");
        Files.writeString(unknownType, "{\"modules\":[{\"name\":\"M\",\"entities\":[{\"title\":\"T\",\"fields\":["
                + "{\"name\":\"A\",\"type\":\"Nope\",\"remark\":\"\"}]}]}],\"dataTypeDomains\":{\"datatype\":[],"
                + "\"database\":[{\"code\":\"MYSQL\",\"defaultDatabase\":true}]}}");
        IllegalStateException field = assertThrows(IllegalStateException.class,
                () -> new DefaultPdmanJsonParser().parse(unknownType.toString()));
        assertEquals("table: T field[0] error", field.getMessage());

        assertThrows(IllegalArgumentException.class,
                () -> new DefaultPdmanJsonParser().parse(dir.resolve("absent.json").toString()));
    }

    @Test
    void licenceSignatureFollowsEveryField() {
        License license = new License();
        license.setMachineId("M-1");
        license.setExpiryDate("2027-01-01");
        String signature = license.signature();
        assertTrue(signature.matches("[0-9a-f]{32}"), signature);
        assertTrue(license.signRaw().indexOf("machineId") < license.signRaw().indexOf("authorized"));
        assertEquals(signature, license.signature());

        license.setExpiryDate("2099-01-01");
        assertNotEquals(signature, license.signature());
        license.setExpiryDate("2027-01-01");
        assertEquals(signature, license.signature());
        license.setAuthorized("Y");
        assertFalse(signature.equals(license.signature()));
    }

    @Test
    void sortsVersionsNewestFirst() {
        assertEquals(Arrays.asList("1.10.0", "1.2.3", "1.2.0", "0.9.9"),
                VersionKit.sort(Arrays.asList("1.2.0", "0.9.9", "1.10.0", "1.2.3")));
        assertEquals(Arrays.asList("1.2.3.4", "1.2.3", "1.2"),
                VersionKit.sort(Arrays.asList("1.2", "1.2.3.4", "1.2.3")));
    }

    @Test
    void aFieldWithoutRemarkHasAnEmptyOne(@TempDir Path dir) throws Exception {
        Path json = Files.writeString(dir.resolve("noremark.json"), "{\"modules\":[{\"name\":\"M\",\"entities\":[{\"title\":\"T\",\"fields\":["
                + "{\"name\":\"A\",\"type\":\"Name\"}]}]}],\"dataTypeDomains\":{\"datatype\":[{\"code\":\"Name\",\"name\":\"Name\","
                + "\"apply\":{\"MYSQL\":{\"type\":\"VARCHAR(128)\"}}}],\"database\":[{\"code\":\"MYSQL\",\"defaultDatabase\":true}]}}");
        Module<? extends DbTable> module = new DefaultPdmanJsonParser().parse(json.toString()).iterator().next();
        Field field = module.iterator().next().iterator().next();
        assertEquals("A", field.getCode());
        assertEquals("", field.getRemark());
    }
}
