/*
 * Reads and writes a simple binary archive: an int entry count, then for each entry a writeUTF
 * name, a long byte length and the raw bytes. The constructor indexes the names in an existing
 * archive file. addDirectory appends entries gathered by a Directory, which walks a folder tree
 * when it is built. create rewrites the whole file, copying old entry data and streaming new files
 * from disk. extract rebuilds each entry under the working directory. Calls should run in that
 * order (construct, add, create, extract), since extract reads the file that create wrote.
 */
package arc.archive;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.PatternSyntaxException;

public class Archive {

    /**
     * Used as a regular expression by String.split, not as a literal, so a backslash separator has
     * to arrive doubled, as Main prepares it.
     */
    private String separator;

    private String name; // Arşiv dosyasının dosya ismidir.

    private List<String> files;
    /**
     * Entries read from an existing archive come first, in archive order, followed by added ones;
     * create depends on this order to pair them with their old data by index.
     */
    private List<ArcFile> arcFiles;
    private List<String> directories;
    /**
     * Grows with each createDirectory call and is joined with File.separator; it is used as the
     * prefix of entry names in addFileToCurrentDir.
     */
    private String currentDirectory;
    private List<String> filePaths;

    public Archive(String archiveName,String separator) throws IOException {

        this.separator = separator;

        arcFiles= new ArrayList<>();
        files = new ArrayList<>();
        directories = new ArrayList<>();
        currentDirectory="";

        name=archiveName;

        // ARŞİV DOSYASI VARSA İÇİNDEKİ GİRDİLERİN İSİMLERİ OKUNUR.
        File givenFile = new File(archiveName);
        // With no archive file the list starts empty and create later writes a new file.
        if(givenFile.exists())
        {
            FileInputStream fileInputStream = new FileInputStream(givenFile);
            DataInputStream dataInputStream = new DataInputStream(fileInputStream);
            // Resources declared outside the try are closed in reverse order, the data stream
            // first and then the file stream.
            try (fileInputStream; dataInputStream) {
                // ARŞİVDEKİ DOSYA SAYISI
                int fileCount = dataInputStream.readInt();

                for(int i=0;i<fileCount;i++) {
                    // HER GİRDİ: İSİM, UZUNLUK VE VERİ
                    String contentName = dataInputStream.readUTF();
                    long contentSize = dataInputStream.readLong();

                    // Only the name is kept here, and absoluteName stays null; create uses that
                    // null to tell archived entries from files on disk.
                    dataInputStream.skip(contentSize); // okunacak veriyi atladığımıza dikkat edin.

                    ArcFile arcFile = new ArcFile();
                    arcFile.setEntryName(contentName);
                    arcFiles.add(arcFile); // belirtilen listeye ekle.
                }
            }
        }
    }

    /**
     * Each entry's bytes are read in full before its name is checked, so a rejected entry still
     * leaves the stream at the next header. The parent folder is built from the absolute path, and
     * the file is written there, replacing any existing content.
     */
    public void extract() throws IOException {
        FileInputStream fileInputStream = new FileInputStream(name);
        DataInputStream dataInputStream = new DataInputStream(fileInputStream);
        try (fileInputStream; dataInputStream) {
            int fileCount= dataInputStream.readInt();

            for(int i=0;i<fileCount;i++){

                String contentName = dataInputStream.readUTF();
                long contentSize = dataInputStream.readLong();

                //DOSYAYI TEK HAMLEDE OKUMAK İÇİN BAYTA ALIR

                byte[] buffer = new byte[(int)contentSize];
                dataInputStream.readFully(buffer);

                File file = new File(contentName);
                // Skips names that resolve above the working directory, such as "../x.txt", after
                // their data has already been consumed.
                if(!isInsideWorkingDirectory(contentName))
                {
                    System.err.println("Girdi çıkarma klasörünün dışını gösteriyor: " + contentName);
                    continue;
                }
                // On Unix, for example, "/home/u/sample/a.txt" splits into "", "home", "u",
                // "sample", "a.txt", and the next step drops "a.txt".
                String[] splittedName = file.getAbsolutePath().split(separator);
                List<String> directoryNames = new ArrayList<>(Arrays.asList(splittedName));
                directoryNames.remove(directoryNames.size()-1);
                String katman="";

                // Tracing the example above: index 0 keeps the empty root and adds "/", then
                // "home/" and "u/" follow, and the last part "sample" gets no separator, giving
                // "/home/u/sample". Empty parts after index 0, which come from doubled separators,
                // are dropped.
                for(int j=0;j<directoryNames.size();j++){
                    // BOŞ İLK ÖĞE MUTLAK YOLUN KÖKÜDÜR ("/"), KORUNUR.
                    if(j==0 || !directoryNames.get(j).equals("")){
                        if(j!=directoryNames.size()-1){
                            katman += directoryNames.get(j)+File.separator;
                        }
                        else
                        {
                            katman += directoryNames.get(j);
                        }
                    }
                }

                File dizin = new File(katman);

                // mkdirs also creates missing parents; a failure is only logged and the loop goes
                // on to create the file.
                if (!dizin.exists())
                {
                    boolean success = dizin.mkdirs();
                    if (success)
                    {
                        System.out.println("Dizin oluşturuldu: " + katman);
                    }
                    else
                    {
                        System.err.println("Dizin oluşturma başarısız: " + katman);
                    }
                }
                File f = new File(katman+File.separator+file.getName());
                // Returns false when the file already exists; Files.write then truncates and
                // overwrites it anyway.
                boolean success = f.createNewFile();

                if(!success)
                {
                    System.err.println("Dosya oluşturma başarısız: " + contentName);
                }
                Files.write(f.toPath(), buffer);
            }
        }
    }
    /**
     * Does the same reading and the same outside-folder check as extract, but it keeps every split
     * part when it rebuilds the parent path. It writes to contentName resolved against the working
     * directory, and it ignores the results of mkdirs and createNewFile.
     */
    public void extractex() throws IOException {
        FileInputStream fileInputStream = new FileInputStream(name);
        DataInputStream dataInputStream = new DataInputStream(fileInputStream);
        try (fileInputStream; dataInputStream) {
            int fileCount= dataInputStream.readInt();

            for(int i=0;i<fileCount;i++){

                String contentName = dataInputStream.readUTF();
                long contentSize = dataInputStream.readLong();

                //DOSYAYI TEK HAMLEDE OKUMAK İÇİN BAYTA ALIR

                byte[] buffer = new byte[(int)contentSize];
                dataInputStream.readFully(buffer);

                File file = new File(contentName);
                if(!isInsideWorkingDirectory(contentName))
                {
                    System.err.println("Girdi çıkarma klasörünün dışını gösteriyor: " + contentName);
                    continue;
                }
                String[] splittedName = file.getAbsolutePath().split(separator);
                List<String> directoryNames = new ArrayList<>(Arrays.asList(splittedName));
                directoryNames.remove(directoryNames.size()-1);
                String katman="";
                for(int j=0;j<directoryNames.size();j++){
                    if(j!=directoryNames.size()-1){
                        katman += directoryNames.get(j)+File.separator;
                    }
                    else
                    {
                        katman += directoryNames.get(j);
                    }
                }
                File dizin = new File(katman);
                dizin.mkdirs();
                file.createNewFile();
                Files.write(file.toPath(), buffer);
            }
        }
    }



    /**
     * Writes every entry in arcFiles. Entries with an absoluteName are streamed from disk; the
     * others take the bytes they had in the existing archive.
     */
    public void create() throws IOException {
        // VAR OLAN ARŞİVDEN OKUNAN GİRDİLERİN VERİSİ, DOSYA YAZMAK İÇİN AÇILIP BOŞALMADAN ÖNCE ALINIR.
        List<byte[]> archivedData = new ArrayList<>();
        // The old data must be loaded before the FileOutputStream below opens the same file,
        // because opening truncates it to zero length.
        if(new File(name).exists())
        {
            try (DataInputStream dataInputStream = new DataInputStream(new FileInputStream(name))) {
                int archivedCount = dataInputStream.readInt();
                for(int i=0;i<archivedCount;i++) {
                    dataInputStream.readUTF();
                    byte[] data = new byte[(int)dataInputStream.readLong()];
                    dataInputStream.readFully(data);
                    archivedData.add(data);
                }
            }
        }

        FileOutputStream fileOutputStream = new FileOutputStream(name);
        DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
        try (fileOutputStream; dataOutputStream) {
            int fileCount=arcFiles.size();

            // The count covers all of arcFiles, both archived and newly added entries.
            dataOutputStream.writeInt(fileCount);

            for(int i=0;i<fileCount;i++){
                dataOutputStream.writeUTF(arcFiles.get(i).entryName);
                // Example: an archive holding 2 entries plus a Directory with 3 files gives
                // indices 0 and 1 from archivedData, and indices 2 to 4 are read from disk.
                if(arcFiles.get(i).absoluteName==null)
                {
                    // ARŞİVDEN OKUNAN GİRDİLER LİSTENİN BAŞINDADIR, ARŞİVDEKİ SIRAYLA.
                    dataOutputStream.writeLong(archivedData.get(i).length);
                    dataOutputStream.write(archivedData.get(i));
                    continue;
                }
                File absolutFile = new File(arcFiles.get(i).absoluteName);
                // The length header comes from File.length and is written before the content, so
                // extract knows how many bytes to read.
                dataOutputStream.writeLong(absolutFile.length());

                // DOSYANIN İÇERİĞİ PARÇA PARÇA ARŞİVE YAZILIR.
                byte[] buffer = new byte[1024];
                int okunan ;
                try (FileInputStream fileInputStream = new FileInputStream(absolutFile)) {
                    while ((okunan = fileInputStream.read(buffer, 0, (buffer.length))) != -1) {
                        dataOutputStream.write(buffer, 0, okunan);

                    }
                }

            }
        }
    }

    /**
     * Starting from "", createDirectory("a") then createDirectory("b") gives "a" and then "a/b" on
     * Unix, and each accumulated path is recorded in directories.
     */
    public void createDirectory(String directory)
    {
        if(!currentDirectory.equals("")) {
            currentDirectory+=File.separator+directory;
        }
        else {
            currentDirectory=directory;
        }

        directories.add(currentDirectory);
    }

    public void addFileToCurrentDir(String file)
    {
        /**
         * Verilen dosya yolunu mutlak isim, o anki dizin ile dosya adını da
         * girdi ismi olarak "ArcFile" nesnesine yazar ve listeye ekler.
         * */
        ArcFile arcFile = new ArcFile();

        arcFile.setAbsoluteName(file);
        if(!currentDirectory.equals("")) {
            // Example: with currentDirectory "a" and file "/x/y.txt", the entry name is "a/y.txt"
            // on Unix.
            arcFile.setEntryName(currentDirectory+File.separator+getFileNameFromPath(file));
        }
        else {
            arcFile.setEntryName(getFileNameFromPath(file));
        }
        arcFiles.add(arcFile);
    }

    /**BURADAKİ PRİVATE METOT PARAMETREDE VERİLEN DOSYA YOLUNU
     * AYIRICIYA GÖRE AYIRIP DOSYA ADINI DÖNDÜRÜR. GEÇERSİZ DESENDE
     * "try-catch" BLOĞU İLE YOLUN KENDİSİ DÖNDÜRÜLÜR.*/
    private String getFileNameFromPath(String filePath)
    {
        try {
            // Belirli bir karakter üzerinden ayırma işlemini yap
            String[] entries = filePath.split(separator);

            // Ayrılmış dizelerin sonuncusunun dosya adı olduğu varsayılıyor
            return entries[entries.length-1];
        } catch (PatternSyntaxException e) {
            // Eğer desen geçersizse, orijinal dosya yolu döndürülüyor
            return filePath;
        }
    }

    /**
     * Adds paths to the files and directories lists only, not to arcFiles, so create writes
     * nothing that this overload collected.
     */
    @Deprecated
    public void addDirectory(String directory)
    {
        String[] entries = directory.split(separator);
        String rootDir = entries[entries.length-1];

        createDirectory(rootDir);

        // Dizindeki dosya ve alt dizinleri al
        String[] files = new File(directory).list();

        // Dosya ve alt dizinleri işleyerek listeye ekle
        for (String element : files ) {
            if(checkIsDirectory(element))
            {
                addDirectory(element);
            }
            else
            {
                this.files.add(currentDirectory+File.separator+element);
            }
        }
    }
    /**
     * Appends the Directory's entries in walk order after any entries already present.
     */
    public void addDirectory(Directory directory)
    {
        arcFiles.addAll(directory.getFiles());
    }
    /**
     * Takes the first count entries; a count larger than the list size throws
     * IndexOutOfBoundsException.
     */
    public void addDirectory(Directory directory,int count)
    {
        for(int i = 0;i<count;i++)
        {
            arcFiles.add(directory.getFiles().get(i));
        }
    }

    /**
     * Takes entries in the half-open range [start, end).
     */
    public void addDirectory(Directory directory,int start,int end)
    {
        for(int i = start;i<end;i++)
        {
            arcFiles.add(directory.getFiles().get(i));
        }
    }

    /**
     * Canonical paths resolve "." and ".." and symbolic links. Path.startsWith compares whole name
     * elements, so "/work2" does not count as inside "/work".
     */
    private boolean isInsideWorkingDirectory(String entryName) throws IOException
    {
        File base = new File("").getCanonicalFile();
        File target = new File(entryName).getCanonicalFile();
        return target.toPath().startsWith(base.toPath());
    }

    /**
     * Returns true only when the split yields more than one part; a bare name like "a.txt" gives
     * false, and so does "a/", because the trailing empty part is dropped.
     */
    private boolean checkIsDirectory(String path)
    {
        String[] entries = path.split(separator);
        if(entries.length==1)
            return false;
        else
            return true;

    }
    private void addDirectoryHelper(String path)
    {

    }

    private void cleanDirectoryElementsNames(String directory, List<String> cleanedNames)
    {

    }

    /**
     * entryName is the name stored in the archive, and absoluteName is the source file on disk;
     * absoluteName is null for entries read back from an archive.
     */
    public static class ArcFile{

        private String entryName;
        private String absoluteName;

        public String getEntryName() {
            return entryName;
        }

        public void setEntryName(String entryName) {
            this.entryName = entryName;
        }

        public String getAbsoluteName() {
            return absoluteName;
        }

        public void setAbsoluteName(String absoluteName) {
            this.absoluteName = absoluteName;
        }



    }

    /**
     * files, allContents and allContentEntries are filled together during the walk, so the same
     * index refers to the same file in all three.
     */
    public static class Directory {
        private final String path;
        private final String separator;
        private String root;
        private final List<String> allContents;
        private final List<String> allContentEntries;
        private final List<ArcFile> files;

        public Directory(String path,String separator) throws Exception {
            this.path=path;
            this.separator=separator;
            allContents = new ArrayList<>();
            allContentEntries = new ArrayList<>();
            files = new ArrayList<>();
            // Must run before getSubContents, because cleanEntryPath compares each path part
            // against root.
            this.setRoot(separator);

            File directory = new File(path);
            // A path to a regular file, or one that does not exist, fails this test and throws.
            if(directory.isDirectory()) {
                getSubContents(path);
            }
            else
            {
                throw new Exception("Belirtilen yol bir klasörü göstermiyor");
            }
        }

        // getSubContents walks the given parent recursively. Directories are explored
        // further; every file found is added to the file list with its absolute path
        // and its entry path relative to the root directory.
        private void getSubContents(String parent) {
            File parentContent = new File(parent);
            if (parentContent.isDirectory()) {
                // The File API does not specify the order of listFiles, so the order of entries
                // depends on the file system.
                File[] subContents = parentContent.listFiles();
                for (File subContent : subContents) {
                    getSubContents(subContent.getAbsolutePath());
                }
            }
            else {
                String file = parentContent.getAbsolutePath();
                ArcFile arcFile = new ArcFile();
                arcFile.setAbsoluteName(file);
                arcFile.setEntryName(cleanEntryPath(file));
                files.add(arcFile);
                allContents.add(file);
                allContentEntries.add(arcFile.getEntryName());
            }
        }

        /**
         * Drops the path entries before the root directory and joins the rest,
         * starting with the root, using the system's file separator.
         * */
        public String cleanEntryPath(String entryPath)
        {
            String cleanedEntryPath="";
            String[] pathEntries = entryPath.split(separator);
            List<String> pathEntriesAsList =new ArrayList<>(Arrays.asList(pathEntries));
            // Tüm dizi öğelerini tararken listedeki öğeleri silebilmek için arraylist elemanından yararlanacağız.

            for (String pathEntry : pathEntries) {
                // Example: with root "sample", "/home/u/sample/a/b.txt" loses "", "home" and "u",
                // stops at "sample", and is joined as "sample/a/b.txt".
                if(pathEntry.equals(root)){
                    // kökün kendisini dahil etmek için döngüden çıkılır.
                    break;
                }
                else {
                    pathEntriesAsList.remove(pathEntry);
                }
            }
            for(String entry: pathEntriesAsList){
                if(cleanedEntryPath.equals("")){
                    cleanedEntryPath=entry;
                }
                else {
                    cleanedEntryPath+=File.separator+entry;
                }

            }
            return cleanedEntryPath;
        }

        /**
         * Because split drops trailing empty strings, a path ending in a separator still yields
         * its last folder name as root.
         */
        private void setRoot(String separator) {

            /**
             * The root is the last entry of the path. The separator is used as a
             * regular expression by split, so a backslash must be given as "\\\\".
             * */
            String[] directoryPathEntries = path.split(separator);
            root = directoryPathEntries[directoryPathEntries.length-1];
        }

        public String getPath() {
            return path;
        }

        public String getSeparator() {
            return separator;
        }

        public String getRoot() {
            return root;
        }

        /**
         * The getters return the internal lists themselves, so a change made through them also
         * changes this Directory.
         */
        public List<String> getAllContents() {
            return allContents;
        }

        public List<String> getAllContentEntries() {
            return allContentEntries;
        }

        public List<ArcFile> getFiles() {
            return files;
        }
    }
}
