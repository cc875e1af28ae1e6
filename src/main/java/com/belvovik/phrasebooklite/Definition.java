/*
 * Holds one phrase as four string fields filled through its setters. Equality and hash code use
 * all four fields with null-safe comparison, so two definitions holding the same values are equal
 * whatever their identity.
 */
package com.belvovik.phrasebooklite;

import java.util.Objects;

/**
 * A phrase: its source text, its translation and the name of its audio asset.
 */
public class Definition implements Entry {
	private String id;
	private String source;
	private String translation;
	private String audio;
	
	public Type getType(){
		return Type.DEFINITION;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTranslation() {
		return translation;
	}

	public void setTranslation(String translation) {
		this.translation = translation;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}
	
	/**
	 * A field that is null on both sides counts as equal. Hash code uses the same four fields, so
	 * equal definitions always hash alike.
	 */
	public boolean equals(Object obj){
		if (!(obj instanceof Definition)) return false;
		Definition d=(Definition)obj;
		return Objects.equals(id, d.id) && Objects.equals(source, d.source)
				&& Objects.equals(translation, d.translation) && Objects.equals(audio, d.audio);
	}
	
	public int hashCode(){
		return Objects.hash(id, source, translation, audio);
	}
}
