package com.belvovik.phrasebooklite;

import java.util.List;
import java.util.Objects;

/**
 * A category: a titled page of entries, which may be phrases, other pages or references.
 */
public class Page implements Entry {
	private String id;
	private String title;
	/**
	 * After loading, this may hold this page itself, so any walk over the entries needs its own
	 * guard against cycles.
	 */
	private List<Entry> entries;
	
	public Type getType(){
		return Type.PAGE;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the stored list, not a copy.
	 */
	public List<Entry> getEntries() {
		return entries;
	}

	public void setEntries(List<Entry> entries) {
		this.entries = entries;
	}
	
	/**
	 * Pages are equal by type, id and title. The entries are left out: resolved references
	 * can make pages contain each other.
	 */
	public boolean equals(Object obj){
		if (!(obj instanceof Page)) return false;
		Page p=(Page)obj;
		return getType()==p.getType() && Objects.equals(id, p.id) && Objects.equals(title, p.title);
	}
	
	public int hashCode(){
		// Uses the same fields as equals and leaves the entries out.
		return Objects.hash(getType(), id, title);
	}
}
