/*
 * Filters a file chooser's listing: directories always pass so the user can still navigate, and
 * files pass only with the given extension.
 */
package com.tallezo.maplets.elements.tool.options;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows directories and the files with one extension.
 */
public class OptionsDialogFileFilter extends FileFilter {

	private String extension;
	private String description;

	public OptionsDialogFileFilter(String extension, String description) {
		// Lowercased once here, and accept lowercases each name, so extension "XML" matches
		// "a.Xml".
		this.extension = extension.toLowerCase();
		this.description = description;
	}

	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith("." + extension);
	}

	public String getDescription() {
		return description;
	}
}
