package org.zenmeren.imagegenerator.imageexporter;

/**
 * The file formats a text image can be written in.
 */
public enum ImageType {

	/**
	 * Each constant needs a case in ImageWriterFactory, which otherwise throws
	 * IllegalArgumentException.
	 */
	PNG

}
