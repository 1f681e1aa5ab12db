/*
 * Tests Archive and its nested Directory and ArcFile types by building sample trees in a temporary
 * folder, writing .arc files into the working directory with create(), and reading them back with
 * entries(). entries() parses the format itself, so the checks do not depend on Archive's own
 * reading code. The tests cover packing a whole folder, packing a count or range of files, nesting
 * archive folders, appending to an existing archive, extract and extractex, skipping an entry that
 * climbs out with "..", and Directory's scan results.
 */
package arc.archive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Testler surefire'ın çalışma klasöründe (target/test-work) çalışır: extract() oraya yazar.
public class ArchiveTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The folder name goes into b.txt's content, so each test's data differs from the others (for
     * example "Bwhole").
     */
    private File sample(String name) throws IOException {
        File root = temp.newFolder(name);
        write(new File(root, "a.txt"), "A");
        write(new File(root, "sub/b.txt"), "B" + name);
        return root;
    }

    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    /**
     * Deletes any archive left by an earlier run in the working directory; as
     * addsToExistingArchiveKeepingItsEntries shows, the constructor keeps entries that are already
     * in an existing file.
     */
    private static Archive fresh(String name) throws IOException {
        new File(name).delete();
        return new Archive(name, "/");
    }

    // Arşiv biçimi: girdi sayısı, sonra her girdi için isim, uzunluk ve veri.
    private static Map<String, String> entries(String name) throws IOException {
        // The LinkedHashMap keeps entries in file order, which packsFirstCountOrRangeOfFiles
        // compares as an array.
        Map<String, String> entries = new LinkedHashMap<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(name))) {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                String entry = in.readUTF();
                byte[] data = new byte[(int) in.readLong()];
                in.readFully(data);
                entries.put(entry, new String(data));
            }
        }
        return entries;
    }

    @Test
    public void packsWholeFolderUnderItsRootName() throws Exception {
        Archive archive = fresh("whole.arc");
        archive.addDirectory(new Archive.Directory(sample("whole").getPath(), "/"));
        archive.create();
        // Entry names start with the scanned folder's own name and use "/" separators; Map.equals
        // ignores order.
        assertEquals(Map.of("whole/a.txt", "A", "whole/sub/b.txt", "Bwhole"), entries("whole.arc"));
    }

    @Test
    public void packsFirstCountOrRangeOfFiles() throws Exception {
        Archive.Directory directory = new Archive.Directory(sample("part").getPath(), "/");
        List<Archive.ArcFile> files = directory.getFiles();
        Archive archive = fresh("part.arc");
        // The test expects a count of 1 to add the file at index 0, and the range 1 to 2 to add
        // only index 1, giving files 0 and 1 in that order.
        archive.addDirectory(directory, 1);
        archive.addDirectory(directory, 1, 2);
        archive.create();
        assertArrayEquals(new String[] {files.get(0).getEntryName(), files.get(1).getEntryName()},
                entries("part.arc").keySet().toArray());
    }

    @Test
    public void packsSingleFileIntoNestedArchiveFolders() throws Exception {
        Archive archive = fresh("single.arc");
        // Each createDirectory nests inside the previous one, so the current archive folder
        // becomes x/y.
        archive.createDirectory("x");
        archive.createDirectory("y");
        archive.addFileToCurrentDir(write(temp.newFile("c.txt"), "C").getPath());
        archive.create();
        assertEquals(Map.of("x/y/c.txt", "C"), entries("single.arc"));
    }

    @Test
    public void addsToExistingArchiveKeepingItsEntries() throws Exception {
        Archive archive = fresh("grow.arc");
        archive.addFileToCurrentDir(write(temp.newFile("one.txt"), "1").getPath());
        archive.create();
        // A second Archive on the same name picks up "one.txt", so its create() writes both
        // entries.
        Archive reopened = new Archive("grow.arc", "/");
        reopened.addFileToCurrentDir(write(temp.newFile("two.txt"), "2").getPath());
        reopened.create();
        assertEquals(Map.of("one.txt", "1", "two.txt", "2"), entries("grow.arc"));
    }

    @Test
    public void extractAndExtractexUnpackNestedEntries() throws Exception {
        File root = sample("unpacked");
        Archive archive = fresh("unpacked.arc");
        archive.addDirectory(new Archive.Directory(root.getPath(), "/"));
        archive.create();
        for (int run = 0; run < 2; run++) {
            // The extracted files are deleted first so a copy from the earlier pass cannot satisfy
            // the checks; pass 0 uses extract and pass 1 uses extractex.
            File out = new File("unpacked");
            Files.deleteIfExists(new File(out, "sub/b.txt").toPath());
            Files.deleteIfExists(new File(out, "a.txt").toPath());
            if (run == 0) {
                archive.extract();
            } else {
                archive.extractex();
            }
            assertEquals("A", Files.readString(new File(out, "a.txt").toPath()));
            assertEquals("Bunpacked", Files.readString(new File(out, "sub/b.txt").toPath()));
        }
    }

    @Test
    public void skipsEntryLeadingOutsideWorkingDirectory() throws Exception {
        // createDirectory("..") below makes the entry ../outside.txt, which points above the
        // working directory.
        File outside = new File("../outside.txt");
        Archive archive = fresh("outside.arc");
        archive.addDirectory(new Archive.Directory(sample("inside").getPath(), "/"));
        archive.createDirectory("..");
        archive.addFileToCurrentDir(write(temp.newFile("outside.txt"), "O").getPath());
        archive.create();
        // Both targets are removed before extracting, so outside.txt staying absent shows that
        // neither method wrote it, and inside/a.txt coming back shows that the other entries were
        // still extracted.
        outside.delete();
        new File("inside/a.txt").delete();
        archive.extract();
        archive.extractex();
        assertFalse(outside.exists());
        assertEquals("A", Files.readString(new File("inside/a.txt").toPath()));
    }

    @Test
    public void scansFolderIntoFilesContentsAndEntries() throws Exception {
        File docs = temp.newFolder("docs");
        for (String path : new String[] {"a.txt", "sub/b.txt", "sub/deeper/c.txt"}) {
            write(new File(docs, path), path);
        }
        Archive.Directory directory = new Archive.Directory(docs.getPath(), "/");
        List<String> entries = List.of("docs/a.txt", "docs/sub/b.txt", "docs/sub/deeper/c.txt");
        assertEquals(entries, directory.getFiles().stream().map(Archive.ArcFile::getEntryName).sorted().toList());
        assertEquals(entries, directory.getAllContentEntries().stream().sorted().toList());
        // getAllContents gives source paths built as the scanned folder's parent plus "/" plus the
        // entry name; sorting removes scan order.
        assertEquals(entries.stream().map(e -> docs.getParent() + "/" + e).toList(),
                directory.getAllContents().stream().sorted().toList());

        // Building a Directory on a plain file must throw with the not-a-folder message.
        Exception refused = assertThrows(Exception.class,
                () -> new Archive.Directory(new File(docs, "a.txt").getPath(), "/"));
        assertEquals("Belirtilen yol bir klasörü göstermiyor", refused.getMessage());
    }
}
