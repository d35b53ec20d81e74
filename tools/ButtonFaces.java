/*
 * main first turns the name:diameter arguments into a map, then takes each button_* string from
 * strings.xml in turn. For each one it measures the word on a throw-away 1×1 image, sizes the face
 * from that width, fills the shape, erases the word and writes the PNG. Paths are relative to the
 * working directory.
 */
import java.awt.AlphaComposite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Writes the placeholder faces of the app's buttons: for each string button_* in strings.xml, the
 * picture res/drawable-xhdpi/button_*.png, one solid shape with the string's word cut out of it,
 * so that a tint colours the shape and the word shows in the colour behind it. The names given as
 * arguments (name:diameter in pixels) get a circle, the others a pill 48 pixels high.
 * Usage: java -Djava.awt.headless=true tools/ButtonFaces.java button_rec:80 button_text:64 (from the project root)
 */
public class ButtonFaces {
    public static void main(String[] circles) throws Exception {
        Map<String, Integer> diameters = new HashMap<>();
        // An argument without a colon, or with a diameter that is not a number, throws and ends
        // the run before any face is written; a repeated name keeps its last diameter.
        for (String c : circles) diameters.put(c.split(":")[0], Integer.parseInt(c.split(":")[1]));
        String strings = Files.readString(new File("src/main/res/values/strings.xml").toPath());
        Matcher m = Pattern.compile("<string name=\"(button_\\w+)\">([^<]+)</string>").matcher(strings);
        while (m.find()) {
            boolean circle = diameters.containsKey(m.group(1));
            // Circle text is 30% of the diameter, rounded down: 80 gives 24 points and 64 gives
            // 19.
            Font font = new Font("DejaVu Sans Condensed", Font.BOLD, circle ? diameters.get(m.group(1)) * 3 / 10 : 22);
            BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
            int textWidth = probe.createGraphics().getFontMetrics(font).stringWidth(m.group(2));
            // A pill is the word's width plus 20 pixels, never under 48, so a 100-pixel word gives
            // a 120 by 48 face.
            int w = circle ? diameters.get(m.group(1)) : Math.max(48, textWidth + 20), h = circle ? w : 48;
            BufferedImage face = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = face.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.fill(circle ? new Ellipse2D.Float(0, 0, w, h) : new RoundRectangle2D.Float(0, 0, w, h, h, h));
            // From here on, whatever is drawn clears the shape's alpha, so the word becomes a
            // transparent hole.
            g.setComposite(AlphaComposite.DstOut);
            g.setFont(font);
            g.drawString(m.group(2), (w - textWidth) / 2f, (h + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2f);
            ImageIO.write(face, "png", new File("src/main/res/drawable-xhdpi/" + m.group(1) + ".png"));
        }
    }
}
