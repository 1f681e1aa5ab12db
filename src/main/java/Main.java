import arc.archive.Archive;

import java.io.File;

public class Main {

    // ARŞİVİ AÇAR, VERİLEN KLASÖRÜ TARAR VE ARŞİVDEKİ DOSYALARI ÇIKARIR.
    public static void main(String[] args) throws Exception {
        Archive archive = new Archive("Test.arc", "\\\\");
        new Archive.Directory("C:\\Users\\demo\\Desktop\\sample", "\\\\");
        archive.extract();
    }

    static String currDir = "";

    // VERİLEN KLASÖRDEKİ TÜM DOSYALARI ALT KLASÖR YOLLARIYLA BİRLİKTE YAZDIRIR.
    public static void getSubElements(String root) {
        File element = new File(root);
        File[] elements = element.listFiles();
        for (File currentElement : elements) {
            if (currentElement.isFile()) {
                System.out.println(currDir + "\\" + currentElement.getName());
            }
            if (currentElement.isDirectory()) {
                String parentDir = currDir;
                if (currDir.equals("")) {
                    currDir = currentElement.getName();
                } else {
                    currDir = currDir + "\\" + currentElement.getName();
                }
                getSubElements(currentElement.getAbsolutePath());
                // alt klasörden dönünce üst klasörün yoluna geri dön
                currDir = parentDir;
            }
        }
    }
}
