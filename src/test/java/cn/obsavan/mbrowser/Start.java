package cn.obsavan.mbrowser;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;

/**
 * The start (README): {@code mvn test -Dtest=Start [-Durl=ADDRESS] [-Dsteps="STEP;STEP"]}. Launches the real
 * MainActivity, with App as the application, under Robolectric (see StartRun). Until MainActivity and App are
 * in the build it lists the files on their path that build/excluded.txt still keeps out, with why.
 */
public class Start {

    @Test
    public void start() throws IOException {
        try {
            Class.forName("cn.obsavan.apps.App");
            Class.forName("cn.obsavan.ativitity.MainActivity");
        } catch (ClassNotFoundException e) {
            printPathOut();
            return;
        }
        Result result = new JUnitCore().run(StartRun.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        assertTrue(result.wasSuccessful());
    }

    /** The excluded files that App.kt and MainActivity.kt reach through their imports. */
    private static void printPathOut() throws IOException {
        Map<String, String> out = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get("build/excluded.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            int hash = line.indexOf('#');
            out.put((hash < 0 ? line : line.substring(0, hash)).trim(), hash < 0 ? "" : line.substring(hash + 1).trim());
        }
        Path src = Paths.get("src/main/java");
        Pattern imp = Pattern.compile("^import\\s+([\\w.]+)", Pattern.MULTILINE);
        ArrayDeque<String> todo = new ArrayDeque<>();
        todo.add("cn/obsavan/apps/App.kt");
        todo.add("cn/obsavan/ativitity/MainActivity.kt");
        Map<String, Boolean> seen = new LinkedHashMap<>();
        while (!todo.isEmpty()) {
            String f = todo.poll();
            if (seen.put(f, true) != null || !out.containsKey(f)) continue;
            System.out.println("out of the build: " + f + "  (" + out.get(f) + ")");
            Matcher m = imp.matcher(Files.readString(src.resolve(f)));
            while (m.find()) {
                String base = m.group(1).replace('.', '/');
                for (String ext : new String[]{".kt", ".java"}) {
                    if (Files.exists(src.resolve(base + ext))) todo.add(base + ext);
                }
            }
        }
        System.out.println("MainActivity is not in the build yet: the files above keep it out.");
    }
}
