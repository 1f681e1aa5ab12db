import arc.archive.Archive;

import java.io.File;

public class Main {

    // ARŞİVİ AÇAR, İLK ARGÜMANDA VERİLEN (YOKSA SABİT) KLASÖRÜ TARAYIP ARŞİVE EKLER,
    // ARŞİVİ YAZAR VE ARŞİVDEKİ DOSYALARI ÇALIŞMA KLASÖRÜNE ÇIKARIR.
    public static void main(String[] args) throws Exception {
        // split için düzenli ifade: Windows'ta "\\\\", burada "/"
        String separator = File.separator.replace("\\", "\\\\");
        // If Test.arc already exists, the constructor reads its entry names here, and create()
        // writes those entries back ahead of the new folder's files.
        Archive archive = new Archive("Test.arc", separator);
        Archive.Directory directory = new Archive.Directory(args.length > 0 ? args[0] : "C:\\Users\\demo\\Desktop\\sample", separator);
        archive.addDirectory(directory);
        archive.create();
        archive.extract();
    }

    /**
     * This is the path of the folder being walked, relative to the root given to getSubElements.
     * It is empty while the walk is at that root.
     */
    static String currDir = "";

    // VERİLEN KLASÖRDEKİ TÜM DOSYALARI ALT KLASÖR YOLLARIYLA BİRLİKTE YAZDIRIR.
    public static void getSubElements(String root) {
        File element = new File(root);
        File[] elements = element.listFiles();
        for (File currentElement : elements) {
            if (currentElement.isFile()) {
                System.out.println(currDir + File.separator + currentElement.getName());
            }
            if (currentElement.isDirectory()) {
                // Saved so that, once the recursive call returns, sibling folders do not inherit
                // this folder's path.
                String parentDir = currDir;
                if (currDir.equals("")) {
                    currDir = currentElement.getName();
                } else {
                    currDir = currDir + File.separator + currentElement.getName();
                }
                getSubElements(currentElement.getAbsolutePath());
                // alt klasörden dönünce üst klasörün yoluna geri dön
                currDir = parentDir;
            }
        }
    }
}
