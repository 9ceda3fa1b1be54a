/*
 * Writes a TextImage as a PNG through the first ImageIO PNG writer found, merging optional text
 * entries into that writer's default metadata. Both public methods build a key/value map and pass
 * it to write, which checks its arguments, prepares the target file and writes the image with its
 * metadata. The map may be empty, and then the file carries no text entries.
 */
package org.zenmeren.imagegenerator.imageexporter.exporters;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.zenmeren.imagegenerator.TextImage;
import org.zenmeren.imagegenerator.imageexporter.ImageWriter;
import org.zenmeren.imagegenerator.util.Validate;

/**
 * Writes text images as PNG files, optionally with PNG text (tEXt) entries that record how a
 * generated logo was drawn, so it can be reopened with the same settings.
 */
public class PngImageWriter implements ImageWriter {

	/**
	 * Name of the native metadata format of the PNG plugin that ships with the JDK. mergeTree
	 * needs this name to accept the tEXt node.
	 */
	private static final String PNG_FORMAT = "javax_imageio_png_1.0";

	@Override
	public void writeImageToFile(final TextImage image, final File file) throws IOException {
		// An empty map makes addTexts return early, so the file gets no text entries.
		write(image, file, new LinkedHashMap<String, String>());
	}

	/**
	 * Writes the image with the logo settings stored as the text entries companyName, fontName,
	 * fontSize, fontColor (hex RRGGBB) and fontPosition.
	 */
	public void writeImageToFile(final TextImage image, final File file, final String companyName, final String fontName,
			final String fontSize, final String fontColor, final String fontPosition) throws IOException {
		// LinkedHashMap keeps insertion order, so the entries are written in the order put here.
		Map<String, String> texts = new LinkedHashMap<String, String>();
		texts.put("companyName", companyName);
		texts.put("fontName", fontName);
		texts.put("fontSize", fontSize);
		texts.put("fontColor", fontColor);
		texts.put("fontPosition", fontPosition);
		write(image, file, texts);
	}

	private void write(final TextImage image, final File file, final Map<String, String> texts) throws IOException {
		Validate.checkNotNull(image, "The image must not be null");
		Validate.checkNotNull(file, "The file must not be null");
		BufferedImage bufferedImage = image.getBufferedImage();

		// Only the first registered PNG writer is used.
		Iterator<javax.imageio.ImageWriter> writers = ImageIO.getImageWritersByFormatName("png");
		if (!writers.hasNext()) {
			throw new IOException("No PNG writer is available");
		}
		javax.imageio.ImageWriter writer = writers.next();
		// Builds default metadata for this image's colour type, so that the merged text entries
		// sit on top of settings that fit the pixels.
		IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(bufferedImage), null);
		addTexts(metadata, texts);

		// getAbsoluteFile gives a bare file name a parent folder, so the missing directories can
		// be created.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// The old file is removed first. A stream on an existing file does not truncate it, so a
		// shorter new image would otherwise leave trailing bytes from the old one.
		if (file.exists()) {
			file.delete();
		}
		ImageOutputStream out = ImageIO.createImageOutputStream(file);
		// ImageIO returns null when it cannot build a stream for the file, so this is turned into
		// an IOException.
		if (out == null) {
			throw new IOException("The file " + file.getPath() + " can not be written");
		}
		try {
			writer.setOutput(out);
			writer.write(null, new IIOImage(bufferedImage, null, metadata), null);
		} finally {
			writer.dispose();
			out.close();
		}
	}

	private void addTexts(final IIOMetadata metadata, final Map<String, String> texts) throws IIOInvalidTreeException {
		// Leaves the default metadata unchanged.
		if (texts.isEmpty()) {
			return;
		}
		IIOMetadataNode text = new IIOMetadataNode("tEXt");
		for (Map.Entry<String, String> entry : texts.entrySet()) {
			IIOMetadataNode textEntry = new IIOMetadataNode("tEXtEntry");
			textEntry.setAttribute("keyword", entry.getKey());
			// A null value is stored as an empty string so every entry still gets a value
			// attribute.
			textEntry.setAttribute("value", entry.getValue() == null ? "" : entry.getValue());
			text.appendChild(textEntry);
		}
		IIOMetadataNode root = new IIOMetadataNode(PNG_FORMAT);
		root.appendChild(text);
		// Merging adds these entries to the existing metadata rather than replacing it.
		metadata.mergeTree(PNG_FORMAT, root);
	}

}
