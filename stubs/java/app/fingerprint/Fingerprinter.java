/*
 * Stand-in for the native audio fingerprinter. It fills FingerprintResult with a fingerprint of the
 * file's audio data (the part that rewriting tags leaves alone: MP3 frames, FLAC frames, Ogg audio
 * packets, the MP4 'mdat' box) and the duration in seconds read from the header by jaudiotagger.
 */
package app.fingerprint;

import android.content.Context;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;

public class Fingerprinter {

    public static Fingerprinter compute(Context ctx, String path) {
        FingerprintResult.fingerprint = null;
        FingerprintResult.duration = -1;
        FingerprintResult.title = null;
        FingerprintResult.artist = null;
        try {
            File file = new File(path);
            byte[] data = Files.readAllBytes(file.toPath());
            byte[] audio = audioData(file, data);
            int seconds = AudioFileIO.read(file).getAudioHeader().getTrackLength();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(audio);
            FingerprintResult.fingerprint = "AQAA" + Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
            FingerprintResult.duration = seconds;
        } catch (Exception e) {
            FingerprintResult.fingerprint = null;
            FingerprintResult.duration = -1;
        }
        return new Fingerprinter();
    }

    /** The bytes of the audio stream, without the tag blocks that a tag writer may rewrite. */
    private static byte[] audioData(File file, byte[] d) throws Exception {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".mp3")) {
            int start = (int) new MP3AudioHeader(file).getMp3StartByte();
            int end = d.length;
            if (end - start >= 128 && d[end - 128] == 'T' && d[end - 127] == 'A' && d[end - 126] == 'G') {
                end -= 128;
            }
            return slice(d, start, end);
        }
        if (name.endsWith(".flac")) {
            int p = skipId3(d);
            p += 4; // "fLaC"
            boolean last = false;
            while (!last) {
                last = (d[p] & 0x80) != 0;
                int len = ((d[p + 1] & 0xff) << 16) | ((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff);
                p += 4 + len;
            }
            return slice(d, p, d.length);
        }
        if (name.endsWith(".ogg") || name.endsWith(".oga")) {
            // Packets after the three Vorbis headers; page headers are left out because their
            // sequence numbers and checksums change when the comment header grows.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int packets = 0;
            int p = 0;
            while (p + 27 <= d.length && d[p] == 'O' && d[p + 1] == 'g' && d[p + 2] == 'g' && d[p + 3] == 'S') {
                int segments = d[p + 26] & 0xff;
                int body = p + 27 + segments;
                for (int i = 0; i < segments; i++) {
                    int lace = d[p + 27 + i] & 0xff;
                    if (packets >= 3) {
                        out.write(d, body, lace);
                    }
                    body += lace;
                    if (lace < 255) {
                        packets++;
                    }
                }
                p = body;
            }
            return out.toByteArray();
        }
        if (name.endsWith(".m4a") || name.endsWith(".mp4") || name.endsWith(".aac")) {
            ByteBuffer b = ByteBuffer.wrap(d).order(ByteOrder.BIG_ENDIAN);
            int p = 0;
            while (p + 8 <= d.length) {
                long size = b.getInt(p) & 0xffffffffL;
                String type = new String(d, p + 4, 4, "ISO-8859-1");
                int header = 8;
                if (size == 1) {
                    size = b.getLong(p + 8);
                    header = 16;
                } else if (size == 0) {
                    size = d.length - p;
                }
                if (type.equals("mdat")) {
                    return slice(d, p + header, (int) Math.min(d.length, p + size));
                }
                p += (int) size;
            }
        }
        return d;
    }

    private static int skipId3(byte[] d) {
        if (d.length > 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3') {
            return 10 + ((d[6] & 0x7f) << 21 | (d[7] & 0x7f) << 14 | (d[8] & 0x7f) << 7 | (d[9] & 0x7f));
        }
        return 0;
    }

    private static byte[] slice(byte[] d, int from, int to) {
        byte[] r = new byte[Math.max(0, to - from)];
        System.arraycopy(d, from, r, 0, r.length);
        return r;
    }
}
