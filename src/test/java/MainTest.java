/*
 * Runs Main in a separate JVM against a sample folder tree and checks that it both writes Test.arc
 * and unpacks the tree into its working folder, and that it fails with the folder error when given
 * no path. It also calls Main.getSubElements in-process while capturing System.out to check the
 * printed relative paths.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Builds src/sample holding a.txt ("A") and sub/b.txt ("B"); sub is created first because
     * Files.writeString does not create missing parent folders.
     */
    private File sample() throws IOException {
        File root = temp.newFolder("src", "sample");
        Files.writeString(new File(root, "a.txt").toPath(), "A");
        new File(root, "sub").mkdir();
        Files.writeString(new File(root, "sub/b.txt").toPath(), "B");
        return root;
    }

    // README'deki gibi: yeni bir JVM'de java -cp target/classes Main [FOLDER]
    private Process run(File workDir, String... args) throws Exception {
        // Finds the compiled classes through Main's code source, so the child JVM loads the same
        // classes; going through toURI handles encoded characters such as spaces.
        String classes = new File(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        String java = System.getProperty("java.home") + "/bin/java";
        List<String> command = new ArrayList<>(List.of(java, "-cp", classes, "Main"));
        command.addAll(Arrays.asList(args));
        // Merges stderr into stdout so one read returns all output, and waits before returning so
        // callers can read exitValue.
        Process process = new ProcessBuilder(command).directory(workDir).redirectErrorStream(true).start();
        process.waitFor();
        return process;
    }

    @Test
    public void programPacksAndUnpacksFolder() throws Exception {
        File source = sample();
        File work = temp.newFolder("work");
        // İkinci çalıştırma var olan Test.arc'a ekler.
        for (int i = 0; i < 2; i++) {
            Process process = run(work, source.getPath());
            // The program's output is the assertion message, so a non-zero exit shows what Main
            // printed.
            assertEquals(new String(process.getInputStream().readAllBytes()), 0, process.exitValue());
            assertTrue(new File(work, "Test.arc").isFile());
            assertEquals("A", Files.readString(new File(work, "sample/a.txt").toPath()));
            assertEquals("B", Files.readString(new File(work, "sample/sub/b.txt").toPath()));
        }

        // Gives no folder argument; run has already waited, so waitFor below returns the exit code
        // at once.
        Process noFolder = run(temp.newFolder("empty"));
        assertNotEquals(0, noFolder.waitFor());
        assertTrue(new String(noFolder.getInputStream().readAllBytes()).contains("Belirtilen yol bir klasörü göstermiyor"));
    }

    @Test
    public void listsFilesWithSubfolderPaths() throws Exception {
        File root = sample();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Autoflush keeps captured lines complete, and the finally block restores the console even
        // if the call throws.
        System.setOut(new PrintStream(out, true));
        try {
            Main.getSubElements(root.getPath());
        } finally {
            System.setOut(console);
        }
        // \R splits on any line break, including \r\n, and sorting removes any dependence on the
        // order folders are listed in.
        String[] lines = out.toString().trim().split("\\R");
        Arrays.sort(lines);
        String s = File.separator;
        assertArrayEquals(new String[] {s + "a.txt", "sub" + s + "b.txt"}, lines);
    }
}
