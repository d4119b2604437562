/** Stands in for the app's volumes server: builds its archives from synthetic data. */
package volumes;

import com.belsario.scanbaby.activities.SimLoadingActivity;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * A volume is SLICES pictures of SIZE x SIZE (slice s shows a disc of radius s + 1 on a gradient)
 * and, on slices LABEL_FIRST to LABEL_LAST, one label tile at (TILE_X, TILE_Y) marking the disc.
 */
public final class VolumeArchives {
    public static final int SIZE = 16, SLICES = 6, LABEL_FIRST = 1, LABEL_LAST = 4;
    public static final int TILE_X = 4, TILE_Y = 3, TILE_W = 8, TILE_H = 6, START = 3;
    /** Label id k is line k + 1 of tags.txt (tagLabels.get(k), as ScanPanel indexes labelDefinitions by id); id 0 is no structure. */
    public static final String[] TAGS = {"Hintergrund", "Kopf", "1 Herz"};
    public static final int[] COLORS = {0x000000, 0xc8a028, 0xc82828};

    /** Grey value of picture slice s at (x, y). */
    public static int grey(int s, int x, int y) {
        return disc(s, x, y) ? 180 + 10 * s : 10 * s + x + y;
    }

    /** Label id of slice s at volume position (x, y): the disc's left and right halves. */
    public static int label(int s, int x, int y) {
        return disc(s, x, y) ? (x < 8 ? 1 : 2) : 0;
    }

    private static boolean disc(int s, int x, int y) {
        return (x - 8) * (x - 8) + (y - 6) * (y - 6) <= (s + 1) * (s + 1);
    }

    /** Writes NAME's volume archive, encrypted with the key the app derives for NAME. */
    public static void writeVolume(String name, File file) throws IOException {
        writeVolume(name, name, file);
    }

    /** Writes NAME's volume archive, encrypted with the key the app derives for keyName. */
    public static void writeVolume(String name, String keyName, File file) throws IOException {
        char[] key = (SimLoadingActivity.encodeTag(null, "ARCHIVE_KEY_PLACEHOLDER")
                + SimLoadingActivity.encodeTag(null, keyName)).toCharArray();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file), key)) {
            for (int s = 0; s < SLICES; s++) {
                put(zip, name + "/pictures/" + s + "_slice.tim", scramble(png(s, 0, 0, SIZE, SIZE, false)), true);
            }
            for (int s = LABEL_FIRST; s <= LABEL_LAST; s++) {
                put(zip, name + "/nTags/" + s + "_" + TILE_X + "_" + TILE_Y + ".tim",
                        png(s, TILE_X, TILE_Y, TILE_W, TILE_H, true), true);
            }
            String tags = "";
            for (int k = 0; k < TAGS.length; k++) {
                tags += TAGS[k] + "\n";
                int c = COLORS[k];
                put(zip, name + "/measurements/" + TAGS[k] + ".txt", ("R:" + (c >> 16) + "\nG:" + (c >> 8 & 255)
                        + "\nB:" + (c & 255) + "\n").getBytes(StandardCharsets.UTF_8), true);
            }
            put(zip, name + "/tags/tags.txt", tags.getBytes(StandardCharsets.UTF_8), true);
            put(zip, name + "/data/Options.txt", ("Startposition:" + START + "\n").getBytes(StandardCharsets.UTF_8), true);
        }
    }

    /** Writes finalObjectsAndroid.zip: CHAPTER.glb for each chapter. */
    public static void writeObjects(List<String> chapters, File file) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String chapter : chapters) {
                put(zip, chapter + ".glb", glb(chapter), false);
            }
        }
    }

    /** Writes films.zip with one small .mp4 (an ftyp box only). */
    public static void writeFilms(File file) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "Film.mp4", new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0}, false);
        }
    }

    private static void put(ZipOutputStream zip, String entry, byte[] data, boolean encrypt) throws IOException {
        ZipParameters parameters = new ZipParameters();
        parameters.setFileNameInZip(entry);
        if (encrypt) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(EncryptionMethod.AES);
        }
        zip.putNextEntry(parameters);
        zip.write(data);
        zip.closeEntry();
    }

    /** PNG of slice s from (x0, y0): grey pixels, or a label tile whose red channel is the label id. */
    private static byte[] png(int s, int x0, int y0, int w, int h, boolean labels) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, labels ? label(s, x0 + x, y0 + y) << 16 : grey(s, x, y) * 0x010101);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** The inverse of the loop SimLoadingActivity runs to undo the byte scrambling. */
    private static byte[] scramble(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (data[i] - (byte) ((i * 7) + (3231 * i + i * 234 * i)));
            data[i] = (byte) (data[i] + (byte) (i * 5 + (i * 864 + i * 533 * i * i)));
        }
        return data;
    }

    /** A glTF binary: nodes NAME, NAME_mesh (one triangle), NAME_de and NAME_en. */
    private static byte[] glb(String name) {
        String json = "{\"asset\":{\"version\":\"2.0\"},\"scene\":0,\"scenes\":[{\"nodes\":[0]}],\"nodes\":["
                + "{\"name\":\"" + name + "\",\"children\":[1,2,3]},{\"name\":\"" + name + "_mesh\",\"mesh\":0},"
                + "{\"name\":\"" + name + "_de\"},{\"name\":\"" + name + "_en\"}],"
                + "\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0}}]}],"
                + "\"accessors\":[{\"bufferView\":0,\"componentType\":5126,\"count\":3,\"type\":\"VEC3\","
                + "\"min\":[0,0,0],\"max\":[1,2,1]}],"
                + "\"bufferViews\":[{\"buffer\":0,\"byteLength\":36}],\"buffers\":[{\"byteLength\":36}]}";
        byte[] text = json.getBytes(StandardCharsets.UTF_8);
        int jsonLength = (text.length + 3) & ~3;
        ByteBuffer glb = ByteBuffer.allocate(12 + 8 + jsonLength + 8 + 36).order(ByteOrder.LITTLE_ENDIAN);
        glb.putInt(0x46546C67).putInt(2).putInt(glb.capacity());
        glb.putInt(jsonLength).putInt(0x4E4F534A).put(text);
        while (glb.position() < 20 + jsonLength) {
            glb.put((byte) ' ');
        }
        glb.putInt(36).putInt(0x004E4942);
        for (float f : new float[]{0, 0, 0, 1, 0, 0, 0, 2, 1}) {
            glb.putFloat(f);
        }
        return glb.array();
    }
}
