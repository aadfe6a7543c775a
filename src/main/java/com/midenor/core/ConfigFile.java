/*
 * Parses an ini stream into named sections of trimmed key/value pairs and answers lookups with a
 * caller default when nothing matches. open fills the shared maps and may be called more than
 * once: later input merges into sections of the same name. getString and the three-argument getInt
 * match names exactly, while the four-argument getInt can ignore case.
 */
package com.midenor.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reader of ini files: "[section]" lines open a section, "key=value" lines fill it, and lines
 * starting with ';' or '#' are comments. Keys and values are trimmed.
 */
public class ConfigFile {

	/**
	 * Section name to its key/value map; both levels are HashMaps, so find scans them in
	 * unspecified order.
	 */
	private final Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();

	public void open(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		try {
			Map<String, String> section = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
					continue;
				}
				// A repeated header reopens the existing map, so repeated sections merge and a
				// repeated key keeps its last value.
				if (line.startsWith("[") && line.endsWith("]")) {
					String name = line.substring(1, line.length() - 1).trim();
					section = sections.get(name);
					if (section == null) {
						section = new HashMap<String, String>();
						sections.put(name, section);
					}
				} else if (section != null && line.indexOf('=') > 0) {
					// Lines before any header, and lines with no '=' or starting with '=', were
					// dropped above; the split is at the first '=', so "key=x=y" gives key "key"
					// and value "x=y".
					int i = line.indexOf('=');
					section.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
				}
			}
		} finally {
			// Closing the reader also closes the caller's stream.
			reader.close();
		}
	}

	public String getString(String section, String key, String defaultValue) {
		String value = find(section, key, false);
		return value == null ? defaultValue : value;
	}

	/**
	 * With ignoreCase, section and key names match whatever their case.
	 */
	private String find(String section, String key, boolean ignoreCase) {
		// With ignoreCase and names differing only in case, whichever entry the HashMap yields
		// first wins.
		for (Map.Entry<String, Map<String, String>> s : sections.entrySet()) {
			if (ignoreCase ? s.getKey().equalsIgnoreCase(section) : s.getKey().equals(section)) {
				for (Map.Entry<String, String> e : s.getValue().entrySet()) {
					if (ignoreCase ? e.getKey().equalsIgnoreCase(key) : e.getKey().equals(key)) {
						return e.getValue();
					}
				}
			}
		}
		return null;
	}

	public int getInt(String section, String key, int defaultValue) {
		return getInt(section, key, defaultValue, false);
	}

	/**
	 * A missing or non-numeric value gives defaultValue.
	 */
	public int getInt(String section, String key, int defaultValue, boolean ignoreCase) {
		String value = find(section, key, ignoreCase);
		if (value == null) {
			return defaultValue;
		}
		try {
			// Values are already trimmed, so " 2 " reads as 2; "abc" or an out-of-range number
			// gives the default.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
