package com.altedor.tools;

import java.util.List;
import java.util.Map;

/**
 * One element that Doc.findAttributesOfTag found, with its attributes by name.
 */
public class DocAttributes {
	public final Doc doc;
	public final Map<String, List<String>> attributes;

	public DocAttributes(Doc doc, Map<String, List<String>> attributes) {
		this.doc = doc;
		this.attributes = attributes;
	}
}
