/*
 * Rebuilds aapt's public and ids resource files from the R class sources. Ids are read from the
 * nested classes of each R piece, matched against the names the res folder defines, and written as
 * public and item declarations. Three structures drive it: given (R type to R name to id) from the
 * pieces, defined (type to R name to name as written) from res, and the two StringBuilders, which
 * are filled by walking given in sorted order. A given name that res does not define is left out,
 * except for ids, which are declared and pinned under their R name.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: keeps the resource ids that the first commit's R pieces (R.java, R.2.java ... R.10.java)
 * give. Reads those pieces and the names that src/main/res defines, and writes values/public.xml
 * (pinning each such name to its id) and values/ids.xml (declaring the pinned ids) into a generated
 * res folder that aapt reads before src/main/res.
 * Usage: java ResourceIds.java <java package dir> <res dir> <generated res dir>
 */
public class ResourceIds {
    public static void main(String[] args) throws IOException {
        // Expects exactly the three paths of the usage line; with fewer arguments, the args
        // indexing throws before anything is written.
        Path pieces = Path.of(args[0]), res = Path.of(args[1]), out = Path.of(args[2]);
        Map<String, Map<String, Integer>> given = new TreeMap<>();
        // Captures a nested class name and its body up to the first closing brace, which is enough
        // because R type classes hold only field declarations.
        Pattern nested = Pattern.compile("static\\s+final\\s+class\\s+(\\w+)\\s*\\{([^}]*)\\}");
        // Values are decimal or 0x hex, and Integer.decode reads both, so "0x7f020000" and
        // "2130837504" give the same id.
        Pattern field = Pattern.compile("int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        try (Stream<Path> files = Files.list(pieces)) {
            // Matches R.java and numbered pieces such as R.2.java. Files.list has no fixed order,
            // so a name that two pieces give keeps the id of whichever piece is read last.
            for (Path file : (Iterable<Path>) files.filter(p -> p.getFileName().toString().matches("R(\\.\\d+)?\\.java"))::iterator) {
                String text = Files.readString(file, StandardCharsets.UTF_8);
                Matcher type = nested.matcher(text);
                while (type.find()) {
                    // Nothing of the styleable class is pinned.
                    if (type.group(1).equals("styleable")) continue;
                    Matcher f = field.matcher(type.group(2));
                    while (f.find()) {
                        given.computeIfAbsent(type.group(1), k -> new TreeMap<>()).put(f.group(1), Integer.decode(f.group(2)));
                    }
                }
            }
        }
        // names that res/ defines, per type: R name -> name as written in res
        Map<String, Map<String, String>> defined = new TreeMap<>();
        // string-array and integer-array are listed before string and integer because \b matches
        // at the hyphen, so the shorter alternatives would otherwise claim those tags.
        Pattern valueEntry = Pattern.compile("<(string-array|integer-array|string|color|dimen|style|attr|plurals|integer|bool|array|item)\\b([^>]*)>");
        Pattern nameAttr = Pattern.compile("\\bname\\s*=\\s*\"([^\"]+)\"");
        Pattern typeAttr = Pattern.compile("\\btype\\s*=\\s*\"([^\"]+)\"");
        if (Files.isDirectory(res)) {
            try (Stream<Path> dirs = Files.list(res)) {
                for (Path dir : (Iterable<Path>) dirs.filter(Files::isDirectory)::iterator) {
                    // Qualifiers are cut off, so drawable-hdpi and drawable-v21 both count as
                    // drawable.
                    String type = dir.getFileName().toString().replaceAll("-.*", "");
                    try (Stream<Path> files = Files.list(dir)) {
                        for (Path file : (Iterable<Path>) files::iterator) {
                            String fileName = file.getFileName().toString();
                            if (!type.equals("values")) {
                                // Outside values the name is the file name up to its first dot, so
                                // frame.9.png gives frame.
                                String name = fileName.replaceAll("\\..*", "");
                                defined.computeIfAbsent(type, k -> new TreeMap<>()).put(name, name);
                                continue;
                            }
                            Matcher m = valueEntry.matcher(Files.readString(file, StandardCharsets.UTF_8));
                            while (m.find()) {
                                Matcher n = nameAttr.matcher(m.group(2));
                                if (!n.find()) continue;
                                String entryType = m.group(1);
                                if (entryType.equals("item")) {
                                    Matcher t = typeAttr.matcher(m.group(2));
                                    // An item without a type, such as one inside a style, defines
                                    // no resource and is skipped.
                                    if (!t.find()) continue;
                                    entryType = t.group(1);
                                }
                                if (entryType.endsWith("array")) entryType = "array";
                                // Dots become underscores for the lookup key, so style
                                // Theme.Holo.Dark is found as Theme_Holo_Dark but written back
                                // with its dots.
                                defined.computeIfAbsent(entryType, k -> new TreeMap<>()).put(n.group(1).replace('.', '_'), n.group(1));
                            }
                        }
                    }
                }
            }
        }
        StringBuilder publicXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        StringBuilder idsXml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Map<String, Integer>> type : given.entrySet()) {
            Map<String, String> names = defined.getOrDefault(type.getKey(), Map.of());
            for (Map.Entry<String, Integer> entry : type.getValue().entrySet()) {
                String name = names.get(entry.getKey());
                // Ids use the R name itself, so each given id is declared in ids.xml and pinned
                // even when res does not define it.
                if (type.getKey().equals("id")) {
                    name = entry.getKey();
                    idsXml.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
                }
                if (name == null) continue;
                // toHexString drops leading zeros, so 2130837504 is written as 0x7f020000.
                publicXml.append("  <public type=\"").append(type.getKey()).append("\" name=\"").append(name)
                        .append("\" id=\"0x").append(Integer.toHexString(entry.getValue())).append("\"/>\n");
            }
        }
        Files.createDirectories(out.resolve("values"));
        Files.writeString(out.resolve("values/public.xml"), publicXml.append("</resources>\n"));
        Files.writeString(out.resolve("values/ids.xml"), idsXml.append("</resources>\n"));
    }
}
