/*
 * Builds an Advanced SubStation Alpha subtitle script in memory. Each addDialogue call appends one
 * Dialogue event line to the text field. save writes a fixed header with the play resolution and a
 * single Default style, followed by every event so far. Because events are kept, save can be
 * called again after more dialogues are added.
 */
package solrivo.picmotion;

import android.graphics.Color;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import solrivo.picmotion.cache.DeviceUtils;

/**
 * Subtitle writer for Android.
 */
public class SubtitleWriter {
    /**
     * Accumulated Dialogue lines, each ending with a newline; an empty string writes a header-only
     * file.
     */
    String text = "";
    /**
     * Play resolution written in the header; the x and y positions of dialogues are in this
     * coordinate space.
     */
    int playResX;
    int playResY;

    public SubtitleWriter(int width, int height) {
        this.playResX = width;
        this.playResY = height;
    }

    /**
     * Emits alpha, blue, green, red as 8 hex digits, so opaque red 0xFFFF0000 becomes ff0000ff.
     */
    private String colorToHex(int color) {
        return toHex(Color.alpha(color)) + toHex(Color.blue(color))
                + toHex(Color.green(color)) + toHex(Color.red(color));
    }

    /**
     * GMT avoids a local offset; 61500 ms gives 0:01:01.500. H is the hour of day, so 25 hours
     * wraps to 1:00:00.000.
     */
    private String formatTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("H:mm:ss.SSS",
                Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    /**
     * Two lower-case hex digits, for example 10 gives 0a.
     */
    private String toHex(int value) {
        return String.format(Locale.US, "%02x", value);
    }

    /**
     * Saves the subtitle to a file.
     */
    public void save(String file) {
        File outFile = new File(file);
        // The Format line lists five event fields, matching the five comma-separated parts each
        // Dialogue line writes.
        String header = "[Script Info]\n"
                + "ScriptType: v4.00+\n" + "PlayResX: " + playResX + "\n"
                + "PlayResY: "
                + playResY + "\n" + "[V4+ Styles]\n"
                + "Format: Name, Fontname, Fontsize, PrimaryColour, "
                + "SecondaryColour, OutlineColour, BackColour, Bold, Italic, "
                + "Underline, BorderStyle, Outline, Shadow, Alignment, MarginL, "
                + "MarginR, MarginV, AlphaLevel, Encoding\n"
                + "Style: Default,Arial,20,&Hffffff,&Hffffff,&H0,&H0,"
                + "0,0,0,1,1,0,2,10,10,10,0,0\n\n\n"
                + "[Events]\nFormat: Layer, Start, End, Style, Text\n";
        DeviceUtils.writeTextFile(outFile, header + text);
    }

    /**
     * Adds a dialogue. Started and Ended values are in milliseconds.
     */
    public void addDialogue(String text, int x, int y, long started, long ended, int fillColor, int fontSize) {
        // Start and end of the move are the same point, which pins the text at x,y. In the
        // replacement string a lone \r is kept, and the Java literal yields a literal \N, so
        // "a\r\nb" becomes a\Nb.
        String color = colorToHex(fillColor);

        // Line breaks become the subtitle's \N escape
        this.text += "Dialogue: " + 0 + "," + formatTime(started) + ","
                + formatTime(ended) + "," + "Default,{\\c&H" + color + "&\\fs" + fontSize + "\\move(" + x
                + "," + y + "," + x + "," + y
                + ")\\bord1.0}" + text.replaceAll("(\r\n|\n)", "\\\\N") + "\n";
    }
}
