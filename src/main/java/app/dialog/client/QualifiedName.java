/*
 * Splits a name at its first colon into an optional prefix and a local part, compares names by
 * both parts, and joins them with a colon again in toString.
 */
package app.dialog.client;

public class QualifiedName {
	public QualifiedName(String pName) {
		// 58 is ':'
		int index = pName.indexOf(58);
		// A colon at index 0 or no colon (-1) gives a null prefix: "a:b" gives prefix a, while
		// ":b" and "b" both give no prefix and local part b.
		this.setPrefix(index <= 0 ? null : pName.substring(0, index));
		++index;

		// When the colon is the last character, as in "a:", the local part becomes an empty string
		// instead of causing a substring error.
		if (index < pName.length()) {
			this.setLocalPart(pName.substring(index));
		} else {
			this.setLocalPart("");
		}

	}

	public final String getLocalPart() {
		return this.m_strLocalPart;
	}

	public final String getPrefix() {
		return this.m_strPrefix;
	}

	/**
	 * Equal when the prefixes (two null prefixes are equal) and the local parts are equal.
	 */
	public boolean equals(Object pObject) {
		boolean equals = false;
		if (pObject instanceof QualifiedName) {
			QualifiedName value = (QualifiedName) pObject;

			if (getPrefix() != null && value.getPrefix() != null) {
				equals = getPrefix().equals(value.getPrefix());
			} else {
				equals = getPrefix() == value.getPrefix();
			}
			equals = equals && getLocalPart().equals(value.getLocalPart());
		}

		return equals;
	}

	/**
	 * The colon is always written, so a name built from "b" prints as ":b", with nothing in front
	 * for the null prefix.
	 */
	public String toString() {
		String tmp = "";

		tmp += getPrefix() != null ? getPrefix() : "";

		tmp += ":";
		tmp += getLocalPart();
		return tmp;
	}

	private void setLocalPart(String pLocalPart) {
		this.m_strLocalPart = pLocalPart;
	}

	private void setPrefix(String pPrefix) {
		this.m_strPrefix = pPrefix;
	}

	private String m_strPrefix;
	private String m_strLocalPart;
}
