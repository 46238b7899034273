/*
 * Static fields shared app-wide; FingerprintChecker writes title and artist only on a match, so
 * earlier values otherwise remain.
 */
package app.fingerprint;

/**
 * The result of the last fingerprint run: the fingerprint and the duration in seconds (-1 when
 * none), and the title and artist that the fingerprint lookup found.
 */
public class FingerprintResult {
    public static String fingerprint;
    public static String title;
    public static String artist;
    public static int duration = -1;
}
