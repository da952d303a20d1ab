import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the game's data files into src/main/resources: the blank placeholder art (the real art
 * is missing: every image is one flat colour, as large as the regions the code cuts from it), the
 * packed /dat formats that l reads, a silent start.mid, and the pages of src/main/pages packed.
 * Run from the project's folder: java tools/MakeData.java
 */
public class MakeData {

    /**
     * Relative paths, so the tool only works when run from the project's folder.
     */
    static final File OUT = new File("src/main/resources");
    static final File DAT = new File(OUT, "dat");
    static List<String> names = new ArrayList<>();
    static List<byte[]> records = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        DAT.mkdirs();
        image("tinf", 116, 32, 0x303030);
        image("cfsy", 223, 26, 0xffd040);
        image("fdbl", 64, 64, 0x006020);
        image("cockt", 160, 14, 0xc08020);
        image("angle", 8, 8, 0xffffa0);
        image("clb0", 240, 101, 0x202040);
        for (int i = 1; i <= 12; i++) {
            if (i != 11) {
                image("clb" + i, 48, 20, 0x404080 + i * 8);
            }
        }
        for (int i = 0; i < 3; i++) {
            image("key" + i, 24, 16, 0x5050ff);
        }
        for (int i = 0; i < 8; i++) {
            // With i up to 7, each channel stays in range: red reaches 0xac and green 0x86.
            image("hb" + i, 20, 20, 0x2040c0 + i * 0x140a00);
        }
        image("ext", 20, 20, 0x800000);
        image("infb", 120, 20, 0x404040);
        image("brd04", 130, 20, 0x806020);
        image("brd14", 170, 24, 0x806020);
        image("life", 14, 14, 0xe02020);
        image("dealr", 16, 10, 0xffffff);
        image("pick", 16, 10, 0xffff00);
        for (int size = 0; size < 2; size++) {
            int w = size == 0 ? 40 : 54;
            int h = size == 0 ? 60 : 80;
            image("c_bk" + size, w, h, 0x800000);
            for (int suit = 1; suit <= 4; suit++) {
                for (int value = 2; value <= 14; value++) {
                    // one shade a value, lighter for higher cards
                    int shade = 0x60 + value * 10;
                    // Shades run from 0x74 for a 2 to 0xe0 for a 14. Names join size, suit and
                    // value, so "c1314" is size 1, suit 3, value 14.
                    image("c" + size + suit + value, w, h, shade << 16 | shade << 8 | shade);
                }
            }
            for (int i = 0; i < 4; i++) {
                image("brd" + size + i, 8 + size * 2, 8 + size * 2, 0x806020);
            }
            for (int lines = 1; lines <= 9; lines++) {
                image("lc" + size + lines, 12 + size * 4, 12 + size * 4, 0xc0c0c0);
            }
        }
        packImages();
        packPicture("fon", 64, 64, 0x000050);
        packPages();
        png("ga2me.png", 120, 60, 0x2040a0);
        png("dat/bcm0.png", 83, 370, 0x204080);
        png("dat/bcm1.png", 111, 496, 0x204080);
        // a MIDI file with one empty track: format 0, 96 ticks a beat, end of track
        write("start.mid", new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xff, 0x2f, 0});
    }

    // one image record: u16 width, u16 height, u8 palette size, palette (entry 0 transparent),
    // then (count, index) pairs
    static void image(String name, int w, int h, int rgb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Width and height must fit in 16 bits.
        u16(out, w);
        u16(out, h);
        // Two palette entries of three bytes each: entry 0, transparent, and entry 1, the colour.
        out.write(2);
        out.write(new byte[] {0, 0, 0, (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb}, 0, 6);
        // Run counts fit in one byte, so runs hold at most 255 pixels. 240x101 = 24240 pixels
        // gives 95 full runs and one of 15.
        for (int left = w * h; left > 0; left -= 255) {
            out.write(Math.min(left, 255));
            out.write(1);
        }
        names.add(name);
        records.add(out.toByteArray());
    }

    // imgs.ind (u16 count; u8 file, u16 offset, u16 length), imgs.inm (u8 length, name) and the
    // imgs_N.dat files, each under 64 KB so that a u16 offset reaches every record
    static void packImages() throws IOException {
        ByteArrayOutputStream ind = new ByteArrayOutputStream();
        ByteArrayOutputStream inm = new ByteArrayOutputStream();
        ByteArrayOutputStream dat = new ByteArrayOutputStream();
        int file = 0;
        u16(ind, names.size());
        for (int i = 0; i < names.size(); i++) {
            byte[] record = records.get(i);
            // A new file starts before a record would pass 0xffff, so every offset and length fits
            // in its u16.
            if (dat.size() + record.length > 0xffff) {
                // The post-increment writes the full file under its old number.
                write("dat/imgs_" + file++ + ".dat", dat.toByteArray());
                dat.reset();
            }
            ind.write(file);
            u16(ind, dat.size());
            u16(ind, record.length);
            dat.write(record, 0, record.length);
            name(inm, names.get(i));
        }
        // The last file is always written, so imgs_0.dat exists even with no records.
        write("dat/imgs_" + file + ".dat", dat.toByteArray());
        write("dat/imgs.ind", ind.toByteArray());
        write("dat/imgs.inm", inm.toByteArray());
    }

    // pics.ind (u16 count; u8 file, u16 offset), pics.inm, pics_0.dat: u16 width, u16 height,
    // background RGB, u8 layer count (none here)
    static void packPicture(String name, int w, int h, int rgb) throws IOException {
        // Count 1, then file 0 at offset 0.
        write("dat/pics.ind", new byte[] {0, 1, 0, 0, 0});
        ByteArrayOutputStream inm = new ByteArrayOutputStream();
        name(inm, name);
        write("dat/pics.inm", inm.toByteArray());
        ByteArrayOutputStream dat = new ByteArrayOutputStream();
        u16(dat, w);
        u16(dat, h);
        // The trailing 0 is the layer count.
        dat.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, 0}, 0, 4);
        write("dat/pics_0.dat", dat.toByteArray());
    }

    // page.ind (u16 count; u8 file, u16 offset, u8 length, name) and page_0.dat (u16 length and
    // the bytes of each page), from src/main/pages/NAME.txt
    static void packPages() throws IOException {
        File[] pages = new File("src/main/pages").listFiles();
        // Sorting by name keeps page indices the same on every run.
        Arrays.sort(pages);
        ByteArrayOutputStream ind = new ByteArrayOutputStream();
        ByteArrayOutputStream dat = new ByteArrayOutputStream();
        u16(ind, pages.length);
        for (File page : pages) {
            // Characters outside ISO-8859-1 become '?', since getBytes replaces what it cannot
            // map.
            byte[] text = new String(Files.readAllBytes(page.toPath()), "UTF-8").getBytes("ISO-8859-1");
            ind.write(0);
            u16(ind, dat.size());
            // Names take one byte a character after a one-byte length, so they must be ASCII and
            // at most 255 long.
            name(ind, page.getName().replace(".txt", ""));
            // A page must stay under 64 KB for its u16 length.
            u16(dat, text.length);
            dat.write(text, 0, text.length);
        }
        write("dat/page.ind", ind.toByteArray());
        write("dat/page_0.dat", dat.toByteArray());
    }

    static void png(String path, int w, int h, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "png", new File(OUT, path));
    }

    /**
     * Big-endian. write() keeps only the low 8 bits, so values above 0xffff lose their upper bits
     * without error.
     */
    static void u16(ByteArrayOutputStream out, int value) {
        out.write(value >> 8);
        out.write(value);
    }

    static void name(ByteArrayOutputStream out, String name) {
        out.write(name.length());
        out.write(name.getBytes(), 0, name.length());
    }

    static void write(String path, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(OUT, path))) {
            out.write(data);
        }
    }
}
