/*
 * A Page of search results that reports SEARCH_PAGE and keeps the query text.
 */
package com.belvovik.phrasebooklite;

public class SearchPage extends Page implements Entry {
	private String query;
	
	public Type getType(){
		return Type.SEARCH_PAGE;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}
	
	
}
