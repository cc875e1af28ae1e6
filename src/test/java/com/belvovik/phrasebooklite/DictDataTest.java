/*
 * Feeds hand-written JSON to the data loader by replacing the raw resource stream, then checks how
 * references resolve and how search walks the loaded pages. The loader must accept the
 * single-quoted JSON used here.
 */
package com.belvovik.phrasebooklite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DictDataTest {
	/**
	 * Covers a forward reference ('later', defined in Extra), a reference with no target
	 * ('nowhere'), a page that refers to itself ('food'), and a reference across pages ('bread').
	 */
	private static final String DATA="{'data':{'pages':["
			+ "{'title':'Home','entries':[{'ref':'later'},{'ref':'nowhere'},"
			+ "{'title':'Food','id':'food','entries':[{'k':'Bread','v':'Pan','a':'bread','id':'bread'},{'ref':'food'}]}]},"
			+ "{'title':'Extra','entries':[{'k':'Water','v':'Agua','a':'water','id':'later'},{'ref':'bread'}]}"
			+ "]}}";
	
	/**
	 * Parses the given text as if it were the raw data resource.
	 */
	private Page[] parse(String json) throws Exception {
		final Resources res=RuntimeEnvironment.getApplication().getResources();
		final byte[] bytes=json.getBytes("ISO-8859-1");
		Context c=new ContextWrapper(RuntimeEnvironment.getApplication()){
			public Resources getResources(){
				// Keeps the real assets, metrics and configuration, but openRawResource returns a
				// new stream over the same bytes for any id, so whichever raw resource the loader
				// opens yields this JSON.
				return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()){
					public InputStream openRawResource(int id){
						return new ByteArrayInputStream(bytes);
					}
				};
			}
		};
		return new DictData().parse(c);
	}
	
	@Test
	public void loadResolvesReferences() throws Exception {
		Page[] pages=parse(DATA);
		List<Entry> home=pages[0].getEntries();
		List<Entry> extra=pages[1].getEntries();
		Page food=(Page)home.get(2);
		
		// A resolved reference is replaced by the very object it names, not by a copy.
		assertSame(extra.get(0), home.get(0));
		// A reference with no matching id is left in place as a Reference.
		assertEquals(Entry.Type.REFERENCE, home.get(1).getType());
		assertEquals("nowhere", home.get(1).getId());
		assertSame(food.getEntries().get(0), extra.get(1));
		// The self-reference becomes the page itself, so the loaded data contains a cycle.
		assertSame(food, food.getEntries().get(1));
	}
	
	@Test
	public void searchMatchesAnyCaseOnceAndEndsOnCycles() throws Exception {
		Page[] pages=parse(DATA);
		DictData dict=new DictData();
		Page food=(Page)pages[0].getEntries().get(2);
		
		// Bread can be reached through Food and through Extra's reference, yet it appears only
		// once in the result.
		assertEquals(Arrays.asList(food.getEntries().get(0)), dict.search(pages, "BREAD").getEntries());
		// Matches the translation Agua, in a different case.
		assertEquals(Arrays.asList(pages[1].getEntries().get(0)), dict.search(pages, "aGUA").getEntries());
		assertEquals(Arrays.asList((Entry)food), dict.search(pages, "foo").getEntries());
		assertTrue(dict.search(pages, "cheese").getEntries().isEmpty());
	}
}
