import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static loader for resources under /dat: text pages, run-length packed images and pictures built
 * from image layers. Streams come from this class's getResourceAsStream.
 */
public class Resources {
	
    // keeps structure of the compressed image resources
    private static int[][] imageIndex = null;
    // keeps structure of the composed picture resources
    private static int[][] pictureIndex = null;
    /**
     * True once loadImagesToMemory has run. From then on, decodeImage reads from packedImages.
     */
    private static boolean imagesPacked = false;
    // keeps the image pool in memory
    private static byte[][] packedImages = null;
    /**
     * Image names in index order. They are built on the first loadImage call and kept for every
     * later call.
     */
    private static String[] imageNames = null;

    
    /**
     * Returns a String corresponding with the contents
     * of the specified source resource file.
     * @param name is the key of source file from a pool of
     * resource index file.
     * @return the result is the contents of designated source
     * resource file.
     */
    public static String loadText(String name) {
        // File number and offset of the page. When the index can't be read they stay 0, and
        // page_0.dat is read from offset 0.
        int dat = 0;
        int ptr = 0;
        StringBuffer str = new StringBuffer();
        // read names list subroutine
        DataInputStream ptl = new DataInputStream(Resources.class.getResourceAsStream("/dat/page.ind"));
        try {
            // scroll for the needed title
            int qty, x;
            // A big-endian 2-byte count, then for each record: data file number (1 byte), offset
            // (2 bytes), name length (1 byte) and the name.
            qty = (ptl.read() << 8) + ptl.read();
            for (int i = 0; i < qty; i++) {
                dat = ptl.read();
                ptr = (ptl.read() << 8) + ptl.read();
                // read the caption and compare it with the requested name
                x = ptl.read();
                // One buffer serves every name read and, after the search, the page text.
                str.setLength(0);
                for (int j = 0; j < x; j++) {
                    // One byte per char, so only single-byte characters are represented.
                    str.append((char) ptl.read());
                }
                // When no name matches, dat and ptr keep the last record's values and the last
                // page is read.
                if (name.intern() == str.toString().intern()) {
                    break;
                }
            }
            ptl.close();
        } catch (Exception e) {
            System.err.println("Error load (DAT.getSrcPage) ind");
        }

        // start to extract text
        str.setLength(0);
        // For example, file number 3 reads /dat/page_3.dat.
        DataInputStream ptc = new DataInputStream(Resources.class.getResourceAsStream(
                "/dat/page_" + Integer.toString(dat) + ".dat"));
        try {
            // At the offset sits a big-endian 2-byte length, then that many bytes; 0x01 0x2C means
            // 300 characters.
            ptc.skipBytes(ptr);
            // read a 16 bit length followed by that many single byte characters
            int x = (ptc.read() << 8) + ptc.read();
            for (int i = 0; i < x; i++) {
                str.append((char) ptc.read());
            }
            ptc.close();
        } catch (Exception e) {
            System.err.println("Error load (DAT.getSrcPage) dat");
        }
        // After a read error, whatever was collected so far is returned, possibly an empty string.
        return str.toString();
    } // loadText(String name)

    
    // ------------------------------------------------------------------------------------------------
    // get index file containing a structure of a common images pool
    // ------------------------------------------------------------------------------------------------
    /**
     * Full loading procedure of the images index file.
     * Resets the in-memory image pool.
     */
    private static void loadImageIndex() {
        // setting input stream to the source archive file
        DataInputStream idx = new DataInputStream(Resources.class.getResourceAsStream("/dat/imgs.ind"));
        try {
            // number of entries
            int qty = (idx.read() << 8) + idx.read();
            // read supported items into memory
            imageIndex = new int[qty][3];
            for (int i = 0; i < qty; i++) {
                // read a single record
                imageIndex[i][0] = idx.read(); // file number
                imageIndex[i][1] = (idx.read() << 8) + idx.read(); // offset in the file
                imageIndex[i][2] = (idx.read() << 8) + idx.read(); // packed data length
            }
            idx.close();
        } catch (Exception e) {
            System.err.println("Error load (imgs.ind)");
        }
        // This clears the packed pool, so it must not run after loadImagesToMemory; loadPicture
        // checks imagesPacked for that reason.
        imagesPacked = false;
        packedImages = null;
    } // loadImageIndex()


    /**
    * Extracts original picture from memory
    * or reads it from the sourcefile if not
    * loaded already. The list of images generates
    * only when is called for the first time.
    * @param name The string name of kept
    * image
    * @return the link to decoded image.
    */
    public static Image loadImage(String name) {
        // The name list is built once. Its size follows the index, or the packed pool once images
        // are packed; imgs.inm holds length-prefixed names in the same order as the index records.
        if (imageNames == null) {
            StringBuffer strImg = new StringBuffer();
            if (!imagesPacked) {
                // read names list subroutine
                loadImageIndex();
                // Name slots match index records one to one, so a name's position is its image
                // number.
                imageNames = new String[imageIndex.length];
            } else {
                // read names list subroutine
                imageNames = new String[packedImages.length];
            }
            DataInputStream imgNames = new DataInputStream(Resources.class.getResourceAsStream("/dat/imgs.inm"));
            try {
                // read all names
                for (int i = 0; i < imageNames.length; i++) {
                    // length-prefixed name
                    int x = imgNames.read();
                    strImg.setLength(0);
                    for (int j = 0; j < x; j++) {
                        strImg.append((char) imgNames.read());
                    }
                    imageNames[i] = strImg.toString();
                }
                imgNames.close();
            } catch (Exception e) {
                System.err.println("Error load (DAT.getImgName)");
            }
        }
        int ptr = 0;
        // get image from the repository
        while (ptr < imageNames.length) {
            // Both sides are interned, so == compares the contents.
            if (imageNames[ptr].intern() == name.intern()) {
                break;
            }
            ptr++;
        }
        return decodeImage(ptr);
    } // loadImage(String name)
    
    
    /**
     * Compose image by the ordinal number in
     * the index table. Extracts from already loaded
     * to memory images, or read them from the
     * index file if not are already been loaded.
     * @param ptr the ordinal number of an image
     * in the index table.
     * @return the assembled image.
     */
    private static Image decodeImage(int ptr) {
        // check image loaded
        if (imagesPacked) {
            // The next pixel of rgb to fill.
            int p = 0;
            StringBuffer packedChars = new StringBuffer();
            // converting the packed byte array to characters
            for (int i = 0; i < packedImages[ptr].length; i++) {
                // Java bytes are signed; adding 256 maps -128..-1 to 128..255, so every char holds
                // 0..255.
                int z = packedImages[ptr][i];
                if (z < 0) {
                    z += 256;
                }
                packedChars.append((char) z);
            }
            // decode the run-length packed image to the integer array of RGB values
            char[] packed = packedChars.toString().toCharArray();
            packedChars.setLength(0);
            // First sized to the width, then multiplied by the height: 0x00 0x20 and 0x00 0x10
            // give 32 × 16 = 512 pixels.
            int[] rgb = new int[(packed[0] << 8) + packed[1]];
            rgb = new int[rgb.length * ((packed[2] << 8) + packed[3])];
            // packed[4] is the palette size, counting the transparent entry 0.
            int[] palette = new int[packed[4]];
            // the first palette entry is fully transparent
            palette[0] = (packed[5] << 16) + (packed[6] << 8) + packed[7];
            int pos = 8;
            // read the image color palette
            for (int i = 1; i < palette.length; i++) {
                palette[i] = 0xFF000000 + (packed[pos] << 16) + (packed[pos + 1] << 8) + packed[pos + 2];
                pos += 3;
            }
            // the image pixels as (count, palette index) pairs
            for (int i = 5 + palette.length * 3; i < packed.length; i += 2) {
                // Each pair repeats one palette colour count times; a count byte tops out at 255,
                // so longer runs take several pairs.
                int count = packed[i];
                for (int j = 0; j < count; j++) {
                    // The second byte of the pair is the palette index.
                    rgb[p] = palette[packed[i + 1]];
                    p++;
                }
            }
            // build the image from the decoded pixels
            return Image.createRGBImage(rgb, (packed[0] << 8) + packed[1],
                    (packed[2] << 8) + packed[3], true);
        } else {
            // This path needs imageIndex, which is cleared once images are packed.
            return readImageFromFile(ptr);
        }
    } // decodeImage(int ptr)
    
    
    /** 
     * Method creating image by reading of pixels
     * from indirectly addressable table. Reads
     * source file and extracts image.
     * @param ptr index of the image
     */
    private static Image readImageFromFile(int ptr) {
        int[] rgb = null;
        int w = 0, h = 0;
        // The index record's file number selects the data file; file number 2 reads
        // /dat/imgs_2.dat.
        DataInputStream resource = new DataInputStream(Resources.class.getResourceAsStream("/dat/imgs_" + Integer.toString(imageIndex[ptr][0]) + ".dat"));
        try {
            // skip ptr value of bytes
            resource.skipBytes(imageIndex[ptr][1]);
            // get header characteristics
            w = (resource.read() << 8) + resource.read();
            h = (resource.read() << 8) + resource.read();
            // The record layout is the same as in the packed pool: width, height, palette count,
            // palette, then (count, index) pairs.
            int cl = resource.read();
            // read the image color palette, the first entry is fully transparent
            int[] palette = new int[cl];
            palette[0] = (resource.read() << 16) + (resource.read() << 8) + resource.read();
            for (int i = 1; i < cl; i++) {
                palette[i] = 0xff000000 + (resource.read() << 16) + (resource.read() << 8) + resource.read();
            }
            // read packed pixels
            rgb = new int[w * h];
            int j = 0;
            int y;
            // The do-while reads at least one pair and stops once j reaches w * h.
            do {
                // length
                y = resource.read();
                // color
                cl = resource.read();
                // A pair with count 0 adds no pixel.
                for (int k = 0; k < y; k++) {
                    rgb[j] = palette[cl];
                    j++;
                }
            } while (j < w * h);
            resource.close();
        } catch (Exception e) {
            System.err.println("Error load (DAT.getImgIdFile)" + Integer.toString(ptr));
        }
        // return the image with transparency
        return Image.createRGBImage(rgb, w, h, true);
    } // readImageFromFile(int ptr)
    
    
    /** 
     * Loads the packed byte records of all images
     * from the source files into memory.
     */
    public static void loadImagesToMemory() {
        // initiating variables
        int iter = 0;
        if (imageIndex == null) {
            // gather index table
            loadImageIndex();
        }
        // One slot per index record. A record whose file fails to open stays null.
        packedImages = new byte[imageIndex.length][];
        // scrolling image records from the index array
        while (iter < imageIndex.length) {
            // One stream per data file. Following index entries with the same file number are read
            // back-to-back without further skips, so they must sit next to each other in the index
            // and in the file.
            int imgfile = imageIndex[iter][0];
            DataInputStream resource = new DataInputStream(Resources.class.getResourceAsStream("/dat/imgs_" + Integer.toString(imgfile) + ".dat"));
            try {
                // have to skip a few bytes from start of source file
                resource.skipBytes(imageIndex[iter][1]);
                while (imgfile == imageIndex[iter][0]) {
                    // define an array of bytes for a single image
                    packedImages[iter] = new byte[imageIndex[iter][2]];
                    // сохраняем упакованные байт-блоки изображения в памяти
                    resource.readFully(packedImages[iter], 0, imageIndex[iter][2]);
                    iter++;
                    // Stops after the last record, where imageIndex[iter] would be out of range.
                    if (iter >= imageIndex.length) {
                        break;
                    }
                }
                resource.close();
            } catch (Exception e) {
                System.err.println("Error load (DAT.loadImgMem)");
                // the failed record stays unloaded; the next pass goes on from the one after it
                iter++;
            }
        }
        // устанавливаем флаг операций с загруженными изображениями
        imagesPacked = true;
        // From here decodeImage uses packedImages, and readImageFromFile has no index to read
        // from.
        imageIndex = null;
    } // loadImagesToMemory()


    // ---------------------------------------------------------------------------------------------------
    // get list file containing a structure of a common image pool
    // ---------------------------------------------------------------------------------------------------
    private static void loadPictureIndex() {
        // setting input stream to the source archive file
        DataInputStream idx = new DataInputStream(Resources.class.getResourceAsStream("/dat/pics.ind"));
        try {
            // get particular item qty
            int qty = (idx.read() << 8) + idx.read();
            // read supported items into memory
            pictureIndex = new int[qty][2];
            for (int i = 0; i < qty; i++) {
                // read single items data block
                pictureIndex[i][0] = idx.read();
                // The 2-byte big-endian offset of the picture within its data file.
                pictureIndex[i][1] = (idx.read() << 8) + idx.read();
            }
            idx.close();
        } catch (Exception e) {
            System.err.println("Error load (pics.ind)");
        }
    } // loadPictureIndex()
    
    
    /**
    * Load the composed picture by the index name
    * from the common resource file.
    * @param name Name of built picture.
    * @return The link to created and decoded picture .
    */
    public static Image loadPicture(String name) {
        // processing
        int ptr = 0;
        StringBuffer strImg = new StringBuffer();
        // The image index is loaded only while images are not packed, since loadImageIndex would
        // drop the pool.
        if (imageIndex == null && !imagesPacked) {
            // gather index table
            loadImageIndex();
        }
        if (pictureIndex == null) {
            loadPictureIndex();
        }
        // read names list subroutine
        DataInputStream picNames = new DataInputStream(Resources.class.getResourceAsStream("/dat/pics.inm"));
        try {
            // scroll for the needed title
            for (int i = 0; i < pictureIndex.length; i++) {
                // read the caption and compare it with the requested name
                int x = picNames.read();
                strImg.setLength(0);
                for (int j = 0; j < x; j++) {
                    strImg.append((char) picNames.read());
                }
                // An unknown name leaves ptr equal to pictureIndex.length.
                if (name.intern() == strImg.toString().intern()) {
                    break;
                }
                ptr++;
            }
            picNames.close();
        } catch (Exception e) {
            System.err.println("Error load (DAT.getPicName)");
        }
        strImg.setLength(0);
        return composePicture(ptr);
    } // loadPicture(String name)


    /** 
     * This method composes the picture image from
     * a background color and several image layers.
     * @param ptr the index of the picture
     */
    public static Image composePicture(int ptr) {
        int w = 0, h = 0;
        Image pic = null;
        int[] p = new int[3];

        // composePicture is public, so it loads the picture index itself when called without
        // loadPicture.
        if (pictureIndex == null) {
            // gather index table
            loadPictureIndex();
        }
        // The picture record gives the data file number and the byte offset; file number 1 reads
        // /dat/pics_1.dat.
        DataInputStream resource = new DataInputStream(Resources.class.getResourceAsStream("/dat/pics_" + Integer.toString(pictureIndex[ptr][0]) + ".dat"));
        try {
            // skip ptr value of bytes
            resource.skipBytes(pictureIndex[ptr][1]);
            // get header characteristics
            w = (resource.read() << 8) + resource.read();
            h = (resource.read() << 8) + resource.read();
            // The header gives 2-byte width and height, then the background RGB bytes, then a
            // 1-byte layer count.
            pic = Image.createImage(w, h);
            Graphics g = pic.getGraphics();
            // background color
            p[0] = resource.read();
            p[1] = resource.read();
            p[2] = resource.read();
            g.setColor(p[0], p[1], p[2]);
            g.fillRect(0, 0, w, h);
            // read each layer
            int qty = resource.read();
            for (int i = 0; i < qty; i++) {
                // index of the layer image
                int ptrd = (resource.read() << 8) + resource.read();
                // X: reference in the hundreds, sign in the tens, offset high byte in the units
                int x = resource.read();
                // For example, byte 110 followed by 20 gives reference 1, tens 1 (positive) and
                // offset 20, so x = w / 2 + 20. Byte 200 followed by 8 gives x = w - 8.
                p[0] = x / 100;
                p[1] = (x - p[0] * 100) / 10;
                // The shift binds looser than the minus, so the units digit becomes the high byte
                // of the offset. Tens digit 0 makes the offset negative.
                p[2] = (x - (p[0] * 100 + p[1] * 10) << 8) + resource.read();
                if (p[1] == 0) {
                    p[2] = -1 * p[2];
                }
                // define a position from hundreds
                switch (p[0]) {
                case (0):
                    x = p[2];
                    break;
                case (1):
                    x = w / 2 + p[2];
                    break;
                case (2):
                    x = w + p[2];
                    break;
                }
                // Y: reference in the hundreds, sign in the tens, offset high byte in the units
                int y = resource.read();
                // Same encoding as x, with the height as the reference. For example, byte 210
                // followed by 4 gives y = h + 4.
                p[0] = y / 100;
                p[1] = (y - p[0] * 100) / 10;
                p[2] = (y - (p[0] * 100 + p[1] * 10) << 8) + resource.read();
                if (p[1] == 0) {
                    p[2] = -1 * p[2];
                }
                // define a position from hundreds
                switch (p[0]) {
                case (0):
                    y = p[2];
                    break;
                case (1):
                    y = h / 2 + p[2];
                    break;
                case (2):
                    y = h + p[2];
                    break;
                }
                // transform in the units
                int frm = resource.read();
                // Only the units digit is used as the drawRegion transform; hundreds and tens are
                // discarded.
                p[0] = frm / 100;
                p[1] = (frm - p[0] * 100) / 10;
                frm = frm - (p[0] * 100 + p[1] * 10);
                // source imagedata from the layer
                g.drawRegion(decodeImage(ptrd), 0, 0, decodeImage(ptrd).getWidth(), decodeImage(ptrd).getHeight(), frm, x, y, Graphics.TOP | Graphics.LEFT);
            }
            resource.close();
        } catch (Exception e) {
            System.err.println("Error load (DAT.getPicId)" + Integer.toString(ptr));
        }
        // read back the pixels to make pure white transparent
        p = new int[w * h];
        // The scan length is w, so p holds the rows back to back.
        pic.getRGB(p, 0, w, 0, 0, w, h);
        // check every pixel for pure white 
        for (int i = 0; i < w * h; i++) {
            if (p[i] == 0xffffffff) {
                p[i] = 0xffffff;
            }
        }
        // creating image with transparent background
        return Image.createRGBImage(p, w, h, true);
    } // composePicture(int ptr)
    

} // Resources
