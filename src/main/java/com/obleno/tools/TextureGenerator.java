/*
 * Standalone program that draws two PNG images with Java2D and writes them into the resource
 * folders. The first is a 512x512 atlas with icons along its top 32-pixel row, each drawn at fixed
 * pixel coordinates. The second is a 128x128 app icon. Both paths are relative to the working
 * directory, so the program must run from the project root.
 */
package com.obleno.tools;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class TextureGenerator {
    public static void main(String[] args) throws Exception {
        File guiDir = new File("src/main/resources/assets/obleno/textures/gui");
        // Also creates missing parent folders, including assets/obleno, where icon.png is written
        // at the end.
        guiDir.mkdirs();

        // --- 1. Draw modern flat vector Texture Atlas (32x32 cells) ---
        BufferedImage atlas = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = atlas.createGraphics();
        // Antialiasing is turned on before any drawing; without it, curves and diagonal edges come
        // out as hard pixel steps.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // Row 1 (Cell Y=0):
        // 1. Spotify-style logo (green circle with white arcs) - Center: X=16, Y=16
        g.setColor(new Color(29, 185, 84)); // Spotify Green
        // Spans pixels 2 to 30 on both axes, leaving a 2-pixel margin inside the first cell.
        g.fillOval(2, 2, 28, 28);
        g.setColor(Color.WHITE);
        // This stroke stays in effect for later outlines until it is replaced.
        g.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // Each arc starts at 25 degrees and sweeps 130, so it covers only the upper side. Widths
        // shrinking from 18 to 12 stack the arcs as nested curves.
        g.drawArc(7, 8, 18, 14, 25, 130);
        g.drawArc(8, 13, 16, 12, 25, 130);
        g.drawArc(10, 18, 12, 10, 25, 130);

        // 2. YouTube Logo (Red Rounded Rect) - Center: X=48, Y=16
        g.setColor(new Color(255, 0, 0));
        // Covers x 34 to 62 and y 4 to 28, with rounded corners of size 8.
        g.fill(new RoundRectangle2D.Float(34, 4, 28, 24, 8, 8));
        g.setColor(Color.WHITE);
        // Vertices (44,10), (44,22) and (55,16) give a vertical left edge with the tip pointing
        // right at mid-height.
        int[] ytX = {44, 44, 55};
        int[] ytY = {10, 22, 16};
        g.fillPolygon(ytX, ytY, 3);

        // 3. Favorites / Heart - Center: X=77, Y=16
        g.setColor(new Color(255, 60, 110));
        // The two circles overlap by 2 pixels. The triangle below joins their outer edges at y 12
        // and meets at (77,25).
        g.fillOval(68, 6, 10, 10);
        g.fillOval(76, 6, 10, 10);
        int[] heartX = {68, 86, 77};
        int[] heartY = {12, 12, 25};
        g.fillPolygon(heartX, heartY, 3);

        // 4. Previous Track (Prev) - Center: X=110, Y=16
        g.setColor(new Color(235, 235, 235));
        // Tip points left to (106,16); the bar at x 102 to 105 sits left of it.
        int[] prevX = {118, 106, 118};
        int[] prevY = {8, 16, 24};
        g.fillPolygon(prevX, prevY, 3);
        g.fillRect(102, 8, 3, 16);

        // 5. Play / Start (Play) - Center: X=145, Y=16
        g.setColor(new Color(235, 235, 235));
        int[] playX = {136, 154, 136};
        int[] playY = {7, 16, 25};
        g.fillPolygon(playX, playY, 3);

        // 6. Pause / Stop (Pause) - Center: X=174, Y=16
        g.setColor(new Color(235, 235, 235));
        // Two bars, 5 wide and 18 tall, with a 6-pixel gap between x 171 and 177.
        g.fillRoundRect(166, 7, 5, 18, 2, 2);
        g.fillRoundRect(177, 7, 5, 18, 2, 2);

        // 7. Next Track (Next) - Center: X=208, Y=16
        g.setColor(new Color(235, 235, 235));
        // Mirror of the previous-track icon: the tip points right to 212, and the bar sits at x
        // 214 to 217.
        int[] nextX = {200, 212, 200};
        int[] nextY = {8, 16, 24};
        g.fillPolygon(nextX, nextY, 3);
        g.fillRect(214, 8, 3, 16);

        // 8. Repeat / Loop (Loop) - Center: X=238, Y=16
        g.setColor(new Color(235, 235, 235));
        // The single-argument stroke uses the default square caps and miter joins.
        g.setStroke(new BasicStroke(2.5f));
        // Starts at 40 degrees and sweeps 280, ending at 320. That leaves an 80-degree gap on the
        // right, with the arrowhead placed near its top end.
        g.drawArc(228, 8, 18, 16, 40, 280);
        int[] loopArrowX = {243, 248, 248};
        int[] loopArrowY = {6, 6, 12};
        g.fillPolygon(loopArrowX, loopArrowY, 3);

        // 9. Volume / Speaker - Center: X=272, Y=16
        g.setColor(new Color(235, 235, 235));
        // Points (260,12), (267,7), (267,25) and (260,20) form a shape 8 pixels tall on the left
        // that widens to 18 on the right.
        int[] volX = {260, 267, 267, 260};
        int[] volY = {12, 7, 25, 20};
        g.fillPolygon(volX, volY, 4);
        g.setStroke(new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // Each arc runs from -50 to +50 degrees, so it faces right; the two sizes draw two waves
        // of increasing reach.
        g.drawArc(265, 9, 12, 14, -50, 100);
        g.drawArc(265, 5, 18, 22, -50, 100);

        // 10. Shuffle (Shuffle) - Center: X=303, Y=16
        g.setColor(new Color(235, 235, 235));
        g.setStroke(new BasicStroke(2.2f));
        // Two crossed diagonals between x 292 and 302, followed by horizontal tails to x 314 at y
        // 10 and y 22.
        g.drawLine(292, 10, 302, 22);
        g.drawLine(292, 22, 302, 10);
        g.drawLine(302, 10, 314, 10);
        g.drawLine(302, 22, 314, 22);

        // 11. Search (magnifying glass) - Center: X=334, Y=16
        g.setColor(new Color(0, 229, 255));
        g.setStroke(new BasicStroke(2.5f));
        // The ring covers x 324 to 336. The handle starts at (334,17), near the ring's lower
        // right, and runs to (344,26).
        g.drawOval(324, 7, 12, 12);
        g.drawLine(334, 17, 344, 26);

        // The drawing is already stored in atlas, so the graphics context can be released before
        // the file is written.
        g.dispose();
        ImageIO.write(atlas, "PNG", new File(guiDir, "icons.png"));

        // --- 2. Draw elegant App Icon (128x128) ---
        BufferedImage icon = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        // This new context starts with default hints, so antialiasing has to be set again.
        Graphics2D ig = icon.createGraphics();
        ig.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        ig.setColor(new Color(17, 19, 24));
        // Rounded corners of size 28; the cut-off corners stay transparent because a new ARGB
        // image starts fully transparent.
        ig.fillRoundRect(0, 0, 128, 128, 28, 28);
        ig.setColor(new Color(29, 185, 84));
        // A circle 92 pixels wide at offset 18, which centers it at 64.
        ig.fillOval(18, 18, 92, 92);
        ig.setColor(Color.WHITE);
        ig.setFont(new Font("SansSerif", Font.BOLD, 52));
        // Baseline at (45,80). The glyph's look depends on the SansSerif font installed on the
        // machine running this.
        ig.drawString("\u266B", 45, 80);
        ig.dispose();
        // Same working-directory-relative root as the atlas; its folder was already created by
        // mkdirs.
        ImageIO.write(icon, "PNG", new File("src/main/resources/assets/obleno/icon.png"));

        System.out.println("Enhanced 32x32 Texture Atlas generated successfully.");
    }
}
