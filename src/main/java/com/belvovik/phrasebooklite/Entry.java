/*
 * Dictionary tree node contract: getType gives the kind, getId links references.
 */
package com.belvovik.phrasebooklite;

public interface Entry {
	public enum Type {PAGE, DEFINITION, REFERENCE, SEARCH_PAGE};
	public Type getType();
	public String getId();
	public boolean equals(Object obj);
}
