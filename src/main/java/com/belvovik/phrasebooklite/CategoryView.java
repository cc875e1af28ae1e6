/*
 * Shows a browsable phrasebook: dictionary pages are listed in a ListView, tapping a sub-page
 * opens it and tapping a definition plays its audio. page holds what is on screen, while pageStack
 * keeps each page that was left together with the row position to return to. back(), reached from
 * the back key or the menu, walks that history in reverse. Search intents build a results page
 * from data and push onto the same stack. onCreate loads data and creates the objects, but the
 * adapter, click listener and player are attached later in onStart.
 */
package com.belvovik.phrasebooklite;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.admob.android.ads.AdManager;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Stack;

public class CategoryView extends Activity {
	private Page page;
	private ListView lv;
	private List<Entry> items;
	private Page[] data;
	
	private Stack<Pair> pageStack;
	
	private EntryPlayer player;
	/**
	 * A compile-time true constant, so the ad-test and trial branches always run.
	 */
	final boolean lite=true;
	
	private View tv;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		if (lite){
			AdManager.setTestDevices(new String[] {
				  "emulator"        // Android emulator
				});
		}
		
try {
			
			setContentView(R.layout.category_view);
			
			
			lv  = (ListView) findViewById(R.id.lvEntries);

			
			// parse returns the top-level pages with references already resolved; the first one is
			// the start page.
			data = new DictData().parse(this);
			page = data[0];
			
			pageStack = new Stack<Pair>();
			
			player = new EntryPlayer();
			
			// Typing while no field has focus starts a local search.
			setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
		
		} catch(Exception e) {
		}
		
	}
	protected void onResume() {
		super.onResume();
		
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Only ACTION_SEARCH intents are handled; their query extra becomes a results page.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			performSearch(query);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	public AdapterView.OnItemClickListener myListener
	= new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id){
		
			// position indexes the page's own list, which matches the adapter's copy because page
			// and adapter are always switched together.
			Entry item = page.getEntries().get(position);
			
			if (item!=null){
				if (item.getType()==Entry.Type.PAGE){
					//Push current state
					pageStack.push(new Pair(page, position));
					
					//Go to next page
					page=(Page)item;
					
					PageAdapter pa=(PageAdapter)lv.getAdapter();
					setTitle(page.getTitle());
					pa.newPage((Page)item);
				}
				else if (item.getType()==Entry.Type.DEFINITION){
					Definition def=(Definition)item;
					player.play(getApplicationContext(), def);
				}
			}
		}
	};
	
	protected void onStart() {
		super.onStart();
		/**
		 * Flurry statistics
		 */
		try {
		    PackageManager manager = getPackageManager();
		    ApplicationInfo info = manager.getApplicationInfo(
		            getPackageName(), PackageManager.GET_META_DATA);
		    Bundle aBundle = info.metaData;
		    // If the manifest has no meta-data, metaData is null and the catch below skips the
		    // session.
		    String fid = aBundle.getString("FLURRY_TRACK");
		    FlurryAgent.onStartSession(this, fid);
			
		} catch (Exception e) {
		    // something went wrong
		}
		
		/**
		 * Trial version initializing
		 */
		if (lite){
			boolean dateOk=true;
			try {
	            // The modification time of the installed APK file is taken as the install time.
	            ApplicationInfo a=getApplicationContext().getPackageManager().getApplicationInfo("com.belvovik.phrasebooklite",0);
	            String sourceDir=a.sourceDir;
	            File file=new File(sourceDir);
	            Date modified=new Date(file.lastModified());
	            Date now=new Date();       
	            
	            // Milliseconds since then; 604800000 is 7 × 24 × 60 × 60 × 1000, so an APK
	            // modified three days ago gives 259200000 and passes.
	            long elapsed=now.getTime()-modified.getTime();
	            // The trial lasts seven days from the install time
	            if (elapsed>=604800000) dateOk=false;
	            
	        } catch (NameNotFoundException e) {
	            // A missing package counts as an expired trial.
	            dateOk=false;
	        } 
	        
	        // The adapter, click listener and player are only set up here, on a successful trial
	        // check. When the trial has expired, lv has no adapter, so search shows no results.
	        if (dateOk) {
	        	// page may already be a nested page from earlier navigation, so a restart rebuilds
	        	// the list for the current page while pageStack is kept.
	        	items = page.getEntries();
		
		        lv.setAdapter(new PageAdapter(this,R.layout.item_view, items));
		        lv.setTextFilterEnabled(false);
		        lv.setOnItemClickListener(myListener);
		        // Creates the MediaPlayer that onStop releases, so each visible period gets a new
		        // one.
		        player.start();
		        
		        setTitle(page.getTitle());
		        
		        Toast.makeText(this, "Seven day trial", Toast.LENGTH_LONG).show();
	        }
	        else {
	        	// Runs on every start after expiry, opening the store page for the package named
	        	// in the URL.
	        	String url="market://details?id=com.belvovik.phrasebook";
            	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            	startActivity(i);
	        }
		}
		
		
	}
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		
		try {
			player.stop();
		}
		catch (Exception ex){
			//In case the player is not running we just ignore the exception
		}
		super.onStop();
	}
	public boolean onSearchRequested(){
		// Playback stops before the search UI opens; stop releases the player rather than pausing
		// it.
		player.stop();
		return super.onSearchRequested();
	}
	/**
	 * Restores the previous page and its scroll position; returns false when the history is empty
	 * so callers fall back to their own default.
	 */
	private boolean back(){
		if (!pageStack.isEmpty()) {
			Pair state=pageStack.pop();
			page=(Page)state.entry;
			
			PageAdapter pa=(PageAdapter)lv.getAdapter();
			setTitle(page.getTitle());
			pa.newPage(page);
			// Scrolls to the row that was tapped to leave this page, or to the top when the step
			// came from a search.
			lv.setSelection(state.position);
			
			return true;
		}
		else return false;
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // The back key is consumed only while history remains; otherwise the default back
		 // handling runs.
		 if (keyCode == KeyEvent.KEYCODE_BACK && back()) {
		        return true;
		    }
		 return super.onKeyDown(keyCode, event);
		    
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.dict, menu);
	    return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result=false;
		switch (item.getItemId()) {	    
	    case R.id.search:
	    	result=onSearchRequested();
	    	break;
	    case R.id.back:
	    	// With no history, the menu's back sends the task to the background instead of
	    	// finishing the activity.
	    	if (back()) result=true;
	    	else result=moveTaskToBack(false);
	    	
	    	break;
	    }
		return result;
	}
	
	public void performSearch(String query){
		// Searches every top-level page; a null, empty or blank query matches nothing and lands in
		// the no-results branch.
		SearchPage result=new DictData().search(data, query);
		
		if (result.getEntries().size()==0){
			Toast.makeText(this, "No results found", Toast.LENGTH_SHORT).show();
		}
		else if (lv.getAdapter()!=null) {
			//Push current state
			pageStack.push(new Pair(page, 0));
			
			//Go to search page
			page=result;
			
			PageAdapter pa=(PageAdapter)lv.getAdapter();
			setTitle(page.getTitle());
			pa.newPage(result);
			// Searches push position 0, so going back from results returns to the top of the
			// previous page.
			lv.setSelection(0);
		}
		
	}
	/**
	 * One history step: the page that was left and the list position to restore on return.
	 */
	class Pair {
		Entry entry;
		int position;
		
		public Pair(Entry entry, int position) {
			this.entry=entry;
			this.position=position;
		}
	}
}
