/*
 * Draws a line of text into a 260 by 83 image and writes it as a PNG with text metadata. It then
 * reads the file back to check its size, that visible pixels exist and start no higher than row
 * 30, and that the three metadata keys hold what was passed to the writer.
 */
package org.zenmeren.imagegenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.zenmeren.imagegenerator.imageexporter.ImageType;
import org.zenmeren.imagegenerator.imageexporter.ImageWriterFactory;
import org.zenmeren.imagegenerator.imageexporter.exporters.PngImageWriter;
import org.zenmeren.imagegenerator.impl.TextImageImpl;

import ar.com.hjg.pngj.PngReader;

public class TextImageTest {

    @Test
    public void logoTextIsWrittenAsPngOfTheAskedSize() throws Exception {
        // The same colour goes to the writer below as the string e58b00, which the metadata check
        // expects back unchanged.
        Color color = Color.decode("0xE58B00");
        TextImage image = new TextImageImpl(260, 83, new Margin(0, 30, 0, 0));
        image.withAlignment(Alignment.CENTER).withFont(new Font(Font.SANS_SERIF, Font.PLAIN, 25)).withColor(color)
                .withAntialiasing(true).write("Asha Traders");

        // A relative path, so the file lands under the working directory.
        File file = new File("images/logo.png");
        PngImageWriter writer = (PngImageWriter) ImageWriterFactory.getImageWriter(ImageType.PNG);
        writer.writeImageToFile(image, file, "Asha Traders", Font.SANS_SERIF, "25", "e58b00", "30");

        BufferedImage read = ImageIO.read(file);
        assertEquals(260, read.getWidth());
        assertEquals(83, read.getHeight());
        int drawn = 0;
        int minY = Integer.MAX_VALUE;
        for (int y = 0; y < read.getHeight(); y++) {
            for (int x = 0; x < read.getWidth(); x++) {
                // The unsigned shift leaves only the alpha byte, 0 to 255, and any pixel that is
                // not fully transparent counts as drawn.
                if ((read.getRGB(x, y) >>> 24) > 0) {
                    drawn++;
                    minY = Math.min(minY, y);
                }
            }
        }
        // More than 50 such pixels shows that text was really painted, not just an empty canvas.
        assertTrue(drawn > 50);
        // The text starts below the top margin.
        assertTrue(minY >= 30);

        PngReader png = new PngReader(file);
        try {
            assertEquals("Asha Traders", png.getMetadata().getTxtForKey("companyName"));
            assertEquals("e58b00", png.getMetadata().getTxtForKey("fontColor"));
            assertEquals("30", png.getMetadata().getTxtForKey("fontPosition"));
        } finally {
            // Closed in finally so the reader releases the file even when an assertion fails.
            png.close();
        }
    }
}
