/*
 * Exercises FileUtils2's helpers against a JUnit TemporaryFolder, which each test gets fresh, so
 * paths do not collide between tests. The first test chains writing, reading, listing and
 * recursive deletion on one tree. The second checks that findLine hands lines to a callback and
 * stops at the first accepted one. The third writes a three-entry zip to disk and unzips it with
 * and without a name filter.
 */
package app.files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileUtils2Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesMakingFoldersReadsBackAndDeletesWholeTrees() throws Exception {
        // The trailing slash lets file names be appended directly. Since a/b does not exist yet,
        // writeFile has to create both folders.
        String dir = tmp.getRoot().getPath() + "/a/b/";
        assertFalse(FileUtils2.fileExists(dir + "x.txt"));
        assertTrue(FileUtils2.writeFile(dir + "x.txt", "中文\nline2"));
        assertEquals("中文\nline2", FileUtils2.readFileText(dir + "x.txt"));
        // A missing file reads as null rather than throwing.
        assertNull(FileUtils2.readFileText(dir + "missing.txt"));
        assertTrue(FileUtils2.ensureDirectory(dir + "c/d"));
        FileUtils2.writeFile(dir + "c/d/y.txt", "y");

        List<String> names = new ArrayList<>();
        for (File f : FileUtils2.listAllFiles(tmp.getRoot().getPath() + "/a")) {
            names.add(f.getName());
        }
        // Names are sorted so the comparison does not depend on listing order. The result holds
        // only the two files, including y.txt from the nested c/d, and no folder names.
        java.util.Collections.sort(names);
        assertEquals(java.util.Arrays.asList("x.txt", "y.txt"), names);

        assertTrue(FileUtils2.deletePath(tmp.getRoot().getPath() + "/a"));
        // dir still ends in a slash, so fileExists is asked about the folder b itself.
        assertFalse(FileUtils2.fileExists(dir));
    }

    @Test
    public void findLineStopsAtTheFirstLineTheCallbackAccepts() throws Exception {
        File file = tmp.newFile("rules.txt");
        FileUtils2.writeString(file, "one\ntwo\nthree\n");
        List<String> seen = new ArrayList<>();
        String hit = FileUtils2.findLine(file, line -> {
            seen.add(line);
            return line.startsWith("t");
        });
        assertEquals("two", hit);
        // The callback saw only one and two, so the scan stopped at the first accepted line and
        // never read three.
        assertEquals(java.util.Arrays.asList("one", "two"), seen);

        seen.clear();
        assertNull(FileUtils2.findLine(file, line -> {
            seen.add(line);
            return Boolean.FALSE;
        }));
        // When nothing is accepted, all three lines are seen and the result is null. A missing
        // file gives null too.
        assertEquals(3, seen.size());
        assertNull(FileUtils2.findLine(new File(tmp.getRoot(), "none"), line -> true));
    }

    @Test
    public void unzipTakesOnlyEntriesWithTheKeyword() throws Exception {
        File zip = tmp.newFile("pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"main.eon", "res/icon.png", "res/main.js"}) {
                out.putNextEntry(new ZipEntry(name));
                // Each entry's content is its own name, so reading a file back shows which entry
                // it came from.
                out.write(name.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        File all = tmp.newFolder("all");
        assertEquals(3, FileUtils2.unzip(zip, all, null).size());
        assertEquals("res/main.js", FileUtils2.readFileText(new File(all, "res/main.js").getPath()));

        File some = tmp.newFolder("some");
        List<File> got = FileUtils2.unzip(zip, some, "main");
        // The keyword main matches main.eon and res/main.js by name, so the filter keeps two
        // entries and leaves out the icon.
        assertEquals(2, got.size());
        assertFalse(new File(some, "res/icon.png").exists());
    }
}
