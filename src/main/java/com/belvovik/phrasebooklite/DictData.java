/*
 * Loads dictionary data from a raw JSON resource into a tree of pages, definitions and references,
 * and searches it. parse builds each top-level page through parsePage and parseEntry, then maps
 * every non-reference entry that has an id and replaces each reference in a child list with the
 * entry it names. After that one entry can sit under several pages, and a page can contain its own
 * ancestor. search walks this graph with a visited set, gathering definitions whose source or
 * translation, and pages whose title, contain the query ignoring case.
 */
package com.belvovik.phrasebooklite;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictData {
	private JSONObject json;
	
	public SearchPage search(Page[] data, String query){
		List<Entry> result=new ArrayList<Entry>();
		// Each top-level page gets its own visited set, so an entry reachable from two of them is
		// found twice and add drops the repeat; top-level page titles are not matched, only their
		// contents.
		for (Page p:data){
			addAll(result, search(p.getEntries(),query));
		}
		
		SearchPage sp=new SearchPage();
		sp.setEntries(result);
		sp.setTitle("Search results");
		sp.setQuery(query);
		
		return sp;
	}
	public List<Entry> search(List<Entry> data, String query){
		return search(data, query, new HashSet<Entry>());
	}
	private List<Entry> search(List<Entry> data, String query, Set<Entry> visited){
		List<Entry> result=new ArrayList<Entry>();
		
		for (Entry e:data){
			/**
			 * Only this way we can avoid recursion loops
			 */
			if (!visited.contains(e)){
				visited.add(e);
				if (e instanceof Definition){
					Definition d=(Definition)e;
					if (containsIgnoreCase(d.getSource(),query) || containsIgnoreCase(d.getTranslation(),query)){
						add(result,d);
					}
					
				}
				else if (e instanceof Page){
					Page p=(Page)e;
					
					if (containsIgnoreCase(p.getTitle(),query)){
						add(result,p);
					}
					
					// A matching page is listed before its matching descendants.
					addAll(result, search(p.getEntries(),query,visited));
				}
			}
		}
		
		return result;
	}
	private boolean containsIgnoreCase(String str, String sub){
		boolean contains=false;
		// Null or whitespace-only input never matches; "Good Morning" with "MORN" lowers to "good
		// morning" and "morn" and matches.
		if (str!=null && sub!=null && str.trim().length()!=0 && sub.trim().length()!=0 ){
			String lwStr=str.toLowerCase();
			String lwSub=sub.toLowerCase();
			contains=lwStr.contains(lwSub);
		}
		
		return contains;
	}
	private List<Entry> add(List<Entry> result, Entry item){
		// An equals-based scan of the whole list, so building results is quadratic in their
		// number.
		if (!result.contains(item)) result.add(item);
		return result;
	}
	private List<Entry> addAll(List<Entry> result, List<Entry> sub){
		for (Entry item:sub){
			add(result,item);
		}
		
		return result;
	}
	public Page[] parse(Context c) throws Exception {
		
		
		InputStream is = c.getResources().openRawResource(R.raw.data);
		
		byte[] buffer = new byte[is.available()];
		
	    try {
	        is.read(buffer);
	         
	        is.close();
	    } catch (IOException e) {
	    }
	     
	    // Bytes decode as ISO-8859-1, one character per byte.
	    json=new JSONObject(new String(buffer, "ISO-8859-1"));
	    

	    // Expected shape is {"data":{"pages":[...]}}; a missing key throws JSONException out of
	    // parse.
	    JSONArray pageArray=json.getJSONObject("data").getJSONArray("pages");
	    
	    List<Page> pages=new ArrayList<Page>();
	    
	    for (int i=0;i<pageArray.length();i++){
	    	pages.add(parsePage(pageArray.getJSONObject(i)));
	    }
	    
	    // Built only after every page is parsed, so references may point forward or across pages.
	    HashMap<String,Entry> refs=new HashMap<String,Entry>();
	    for (Page p:pages){
	    	collectReferences(refs,p);
	    }
	    
	    Page[] result=new Page[pages.size()];
	    
	    for (int i=0;i<result.length;i++){
	    	result[i]=(Page)resolveReferences(refs,pages.get(i));
	    }
	    
	    return result;
	}
	private void collectReferences(HashMap<String, Entry> refs, Entry p) {
		// Reference nodes are skipped because their id names the target, not themselves.
		if (p.getType()!=Entry.Type.REFERENCE){
			if (p.getId()!=null && p.getId().length()>0){
		    	// A later entry with the same id replaces the earlier one in the map.
		    	refs.put(p.getId(), p);
		    }
			
			if (p.getType()==Entry.Type.PAGE){
				for(Entry e:((Page)p).getEntries()){
		    		collectReferences(refs,e);
		    	}
			}
		}
	}
	private Entry resolveReferences(HashMap<String, Entry> refs, Entry p) {
		Entry result;
		// A reference whose id is not in the map stays in the tree as a Reference.
		if (p.getType()==Entry.Type.REFERENCE && refs.containsKey(p.getId())){
			// The target is returned as is; its own children get resolved where it sits in the
			// tree.
			result=refs.get(p.getId());
		}
		else {
			result=p;
			// Children are replaced in place, so the parsed Page objects themselves are rewired.
			if (p.getType()==Entry.Type.PAGE){
				List<Entry> children=((Page)p).getEntries();
				
				for (int i=0;i<children.size();i++){
					children.set(i, resolveReferences(refs,children.get(i)));
				}
				
				
			}
		}
		
		return result;
	}
	private Page parsePage(JSONObject page) throws JSONException {
		Page result=new Page();
		if (page.has("id")) result.setId(page.getString("id"));
		
		result.setTitle(page.getString("title"));
		result.setEntries(new ArrayList<Entry>());
		
		JSONArray entries=page.getJSONArray("entries");
		
		for (int i=0;i<entries.length();i++){
			result.getEntries().add(parseEntry(entries.getJSONObject(i)));
		}
		
		return result;
	}
	private Entry parseEntry(JSONObject entry) throws JSONException {
		Entry parsed;
		
		// isNull is true for an absent key or a JSON null; an entry without k becomes a page when
		// it has entries, or a reference when it has ref.
		if (entry.isNull("k") && !entry.isNull("entries")){
			parsed=parsePage(entry);
		}
		else if(entry.isNull("k") && !entry.isNull("ref")){
			Reference ref=new Reference();
			ref.setId(entry.getString("ref"));
			parsed=ref;
		}
		else {
			// Anything else is a definition and must carry k, v and a, or getString throws.
			Definition result = new Definition();
			if (entry.has("id")) result.setId(entry.getString("id"));
			result.setSource(entry.getString("k"));
			result.setTranslation(entry.getString("v"));
			result.setAudio(entry.getString("a"));
			parsed=result;
		}
		
		return parsed;
	}
}
