// Part of the stand-in back end (see StubServer): the drug database and content-update downloads.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in server part: the drug database downloads. Builds the seed SQL (data/drugdb.sql) into a real
 * SQLite file with sqlite-jdbc and zips it (content version 1); zips each data/updates/{id}/ folder
 * (generic.csv, brand.csv) as a content update; keeps a brand catalogue (base DB plus updates) for
 * the server's brand look-ups.
 */
class DrugData {
    static final String DB_FILE_NAME = "pocketpill.db";

    private final File dataDir;
    private byte[] dbZip;
    /** serverKey -> brand {id, name, company, form, strength, mrp, genericId, isActive, ...}. */
    final Map<String, JsonObject> brandsByKey = new LinkedHashMap<>();
    /** generic id -> generic name. */
    final Map<Long, String> genericNames = new LinkedHashMap<>();

    DrugData(File dataDir) throws Exception {
        this.dataDir = dataDir;
        File db = File.createTempFile("stubserver-", ".db");
        db.delete();
        // the driver is called directly: DriverManager refuses a driver from another class loader
        // (as under Robolectric's sandbox)
        try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + db.getAbsolutePath(), new Properties());
             Statement st = c.createStatement()) {
            for (String sql : statements(read("drugdb.sql"))) {
                st.execute(sql);
            }
            try (ResultSet rs = st.executeQuery("select _id, Name from generic_drugs")) {
                while (rs.next()) {
                    genericNames.put(rs.getLong(1), rs.getString(2));
                }
            }
            try (ResultSet rs = st.executeQuery("select _id, Name, Company, Form, Strength, MRP, Generic_id,"
                    + " serverKey, IsActive, IsCombination, Priority, isVerified from brands")) {
                while (rs.next()) {
                    addBrand(rs.getString(8), rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4),
                            rs.getString(5), rs.getString(6), rs.getLong(7), rs.getBoolean(9), rs.getBoolean(10),
                            rs.getString(11), rs.getBoolean(12));
                }
            }
        }
        dbZip = zip(new String[]{DB_FILE_NAME}, new byte[][]{Files.readAllBytes(db.toPath())});
        db.delete();
        for (String id : updateIds()) {
            for (String[] row : Csv.parse(new String(update(id, "generic.csv"), StandardCharsets.UTF_8))) {
                Map<String, String> m = cells(row);
                genericNames.put(Long.parseLong(m.get("id")), m.get("name"));
            }
            for (String[] row : Csv.parse(new String(update(id, "brand.csv"), StandardCharsets.UTF_8))) {
                Map<String, String> m = cells(row);
                addBrand(m.get("serverKey"), Long.parseLong(m.get("id")), m.get("name"), m.get("company"),
                        m.get("form"), m.get("strength"), m.get("mrp"), Long.parseLong(m.get("genericId")),
                        "true".equalsIgnoreCase(m.get("isActive")), "true".equalsIgnoreCase(m.get("isCombination")),
                        m.get("priority"), "true".equalsIgnoreCase(m.get("isVerified")));
            }
        }
    }

    private void addBrand(String key, long id, String name, String company, String form, String strength,
                          String mrp, long genericId, boolean active, boolean combination, String priority,
                          boolean verified) {
        JsonObject b = new JsonObject();
        b.addProperty("id", id);
        b.addProperty("name", name);
        b.addProperty("company", company);
        b.addProperty("form", form);
        b.addProperty("strength", strength);
        b.addProperty("mrp", mrp);
        b.addProperty("genericId", genericId);
        b.addProperty("serverKey", key);
        b.addProperty("isActive", active);
        b.addProperty("isCombination", combination);
        b.addProperty("priority", priority);
        b.addProperty("isVerified", verified);
        brandsByKey.put(key, b);
    }

    /** The content versions of data/content_versions.csv: id 1 is the database, the others updates. */
    JsonArray contentVersions(String baseUrl) throws IOException {
        JsonArray list = new JsonArray();
        List<String[]> rows = Csv.parse(read("content_versions.csv"));
        for (String[] r : rows.subList(1, rows.size())) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Long.parseLong(r[0]));
            o.addProperty("versionNo", r[1]);
            o.addProperty("createdOn", r[2]);
            o.addProperty("isActive", true);
            o.addProperty("filePath", baseUrl + "files/content/" + r[0] + ".zip");
            list.add(o);
        }
        return list;
    }

    /** The zip of content version {@code id}, or null when there is none. */
    byte[] contentZip(String id) throws IOException {
        if ("1".equals(id)) {
            return dbZip;
        }
        if (!updateIds().contains(id)) {
            return null;
        }
        return zip(new String[]{"generic.csv", "brand.csv"},
                new byte[][]{update(id, "generic.csv"), update(id, "brand.csv")});
    }

    /** The drug classification (data/groups.csv) as rows of the app's groups table. */
    JsonArray groups() throws IOException {
        JsonArray list = new JsonArray();
        List<String[]> rows = Csv.parse(read("groups.csv"));
        for (int i = 1; i < rows.size(); i++) {
            String[] r = rows.get(i);
            JsonObject g = new JsonObject();
            g.addProperty("_id", i);
            g.addProperty("name", r[2]);
            g.addProperty("genericName", r[2]);
            g.addProperty("isActive", true);
            g.addProperty("mainGroup", r[0]);
            g.addProperty("subGroup", r[1]);
            list.add(g);
        }
        return list;
    }

    String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private byte[] update(String id, String name) throws IOException {
        return Files.readAllBytes(new File(dataDir, "updates/" + id + "/" + name).toPath());
    }

    private List<String> updateIds() {
        List<String> ids = new ArrayList<>();
        String[] names = new File(dataDir, "updates").list();
        if (names != null) {
            for (String n : names) {
                ids.add(n);
            }
        }
        return ids;
    }

    /** "key:value" cells of one update CSV row, split at the first colon as the app does. */
    static Map<String, String> cells(String[] row) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String cell : row) {
            int i = cell.indexOf(':');
            m.put(cell.substring(0, i), cell.substring(i + 1));
        }
        return m;
    }

    /** SQL statements of a script: comment lines dropped, split at a ';' that ends a line. */
    private static List<String> statements(String script) {
        StringBuilder sb = new StringBuilder();
        for (String line : script.split("\n")) {
            if (!line.trim().startsWith("--")) {
                sb.append(line).append('\n');
            }
        }
        List<String> list = new ArrayList<>();
        for (String s : sb.toString().split(";\\s*\n")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    private static byte[] zip(String[] names, byte[][] contents) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < names.length; i++) {
                zip.putNextEntry(new ZipEntry(names[i]));
                zip.write(contents[i]);
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** Minimal CSV reader: comma separated, double-quoted cells with "" for a quote. */
    static class Csv {
        static List<String[]> parse(String text) {
            List<String[]> rows = new ArrayList<>();
            List<String> cells = new ArrayList<>();
            StringBuilder cell = new StringBuilder();
            boolean quoted = false;
            boolean any = false;
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (quoted) {
                    if (ch == '"' && i + 1 < text.length() && text.charAt(i + 1) == '"') {
                        cell.append('"');
                        i++;
                    } else if (ch == '"') {
                        quoted = false;
                    } else {
                        cell.append(ch);
                    }
                } else if (ch == '"') {
                    quoted = true;
                    any = true;
                } else if (ch == ',') {
                    cells.add(cell.toString());
                    cell.setLength(0);
                    any = true;
                } else if (ch == '\n' || ch == '\r') {
                    if (any || cell.length() > 0) {
                        cells.add(cell.toString());
                        rows.add(cells.toArray(new String[0]));
                    }
                    cells.clear();
                    cell.setLength(0);
                    any = false;
                } else {
                    cell.append(ch);
                    any = true;
                }
            }
            if (any || cell.length() > 0) {
                cells.add(cell.toString());
                rows.add(cells.toArray(new String[0]));
            }
            return rows;
        }
    }
}
