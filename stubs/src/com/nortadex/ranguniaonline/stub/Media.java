package com.nortadex.ranguniaonline.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

/** Generated media for the stub server: HLS playlists, stream bytes and solid-colour PNG logos. */
final class Media {
    static final int SEGMENTS = 3;
    private Media() {}

    /** An HLS media playlist for the named stream, listing its generated segments. */
    static String playlist(String name) {
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int n = 0; n < SEGMENTS; n++) sb.append("#EXTINF:4.0,\n/streams/").append(name).append('/').append(n).append(".ts\n");
        return sb.append("#EXT-X-ENDLIST\n").toString();
    }

    /** Some MPEG-TS-shaped bytes (188-byte packets with sync byte 0x47), derived from name and index. */
    static byte[] segment(String name, int n) {
        byte[] b = new byte[188 * 8];
        int seed = (name + "/" + n).hashCode();
        for (int i = 0; i < b.length; i++) b[i] = i % 188 == 0 ? 0x47 : (byte) (seed + i * 31);
        return b;
    }

    /** Some MP4-shaped bytes: an ftyp box followed by filler derived from the name. */
    static byte[] mp4(String name) {
        byte[] head = "\0\0\0\u0018ftypisom\0\0\u0002\0isomiso2".getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = new byte[2048];
        System.arraycopy(head, 0, b, 0, head.length);
        for (int i = head.length; i < b.length; i++) b[i] = (byte) (name.hashCode() + i * 17);
        return b;
    }

    /** A 32x32 PNG of one colour derived from the name. */
    static byte[] png(String name) {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() & 0xFFFFFF).getRGB();
        for (int y = 0; y < 32; y++) for (int x = 0; x < 32; x++) img.setRGB(x, y, rgb);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
