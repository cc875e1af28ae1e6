package com.belvovik.phrasebooklite;

import java.util.Objects;

/**
 * A pointer to another entry by its id, replaced by that entry once the data is loaded.
 */
public class Reference implements Entry {
	private String id;
	
	public Type getType(){
		return Type.REFERENCE;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Equal by id only, so two references to the same target are equal.
	 */
	public boolean equals(Object obj){
		return obj instanceof Reference && Objects.equals(id, ((Reference)obj).id);
	}
	
	public int hashCode(){
		return Objects.hashCode(id);
	}
}
