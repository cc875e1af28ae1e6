/*
 * Drives the phrasebook activity under Robolectric and checks what its list shows and what taps,
 * back keys, menu items, search intents and lifecycle calls do to it. Each test calls start first,
 * which builds the activity and caches it with its list. The helpers row, text and click all act
 * on that cached list, so they need start to have run. Search is tested through a subclass that
 * records the search request instead of opening one.
 */
package com.belvovik.phrasebooklite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CategoryViewTest {
	/**
	 * Kept so tests can later pause and stop the activity or deliver new intents to it.
	 */
	private ActivityController<? extends CategoryView> controller;
	private CategoryView activity;
	private ListView lv;
	
	private void start(){
		start(CategoryView.class);
	}
	
	private void start(Class<? extends CategoryView> type){
		controller=Robolectric.buildActivity(type).setup();
		activity=controller.get();
		lv=(ListView)activity.findViewById(R.id.lvEntries);
	}
	
	/**
	 * Passing null as the recycled view makes the adapter build a new row on each call, so the row
	 * reflects the adapter's current data.
	 */
	private View row(int position){
		return lv.getAdapter().getView(position, null, lv);
	}
	
	private String text(int position, int id){
		return ((TextView)row(position).findViewById(id)).getText().toString();
	}
	
	private void click(int position){
		shadowOf(lv).performItemClick(position);
	}
	
	/**
	 * Each call builds a new menu and fills it through the activity's own menu callback, without
	 * needing a window.
	 */
	private Menu menu(){
		Menu menu=new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}
	
	/**
	 * A full key press, down then up, as the system delivers it.
	 */
	private void pressBack(){
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
	
	@Test
	public void startShowsFirstPageBehindTrial(){
		start();
		assertEquals("Phrasebook", activity.getTitle());
		assertEquals(4, lv.getAdapter().getCount());
		assertEquals("Greetings", text(0, R.id.alpha));
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.categoryIcon).getVisibility());
		assertEquals(View.GONE, row(0).findViewById(R.id.betha).getVisibility());
		assertEquals("Excuse me", text(3, R.id.alpha));
		assertEquals("Perd\u00f3n", text(3, R.id.betha));
		assertEquals(View.GONE, row(3).findViewById(R.id.categoryIcon).getVisibility());
		assertEquals("Seven day trial", ShadowToast.getTextOfLatestToast());
		// The session start is the first entry under this log tag, and stopping the activity adds
		// the session end as the second.
		assertEquals("start session PHRASEBOOKLITE", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
		
		controller.pause().stop();
		assertEquals("end session", ShadowLog.getLogsForTag("FlurryAgent").get(1).msg);
	}
	
	@Test
	public void expiredTrialOpensMarket(){
		File apk=new File(RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir);
		long modified=apk.lastModified();
		// 604800000 ms is 7 × 24 × 3600 × 1000, seven days, the length the trial toast announces.
		// With the package file's modification time that far back, the activity is expected to
		// leave the list empty and open the store page.
		apk.setLastModified(System.currentTimeMillis()-604800000L);
		try {
			start();
			assertNull(lv.getAdapter());
			assertEquals("market://details?id=com.belvovik.phrasebook",
					shadowOf(activity).getNextStartedActivity().getDataString());
		}
		finally {
			// Restored so that later tests in the same run start inside the trial.
			apk.setLastModified(modified);
		}
	}
	
	@Test
	public void openCategoryAndBackByKey(){
		start();
		click(1);
		assertEquals("Travel", activity.getTitle());
		assertEquals("Where is the station?", text(0, R.id.alpha));
		click(1);
		assertEquals("At the hotel", activity.getTitle());
		assertEquals("Thank you", text(1, R.id.alpha));
		
		pressBack();
		assertEquals("Travel", activity.getTitle());
		// Returning to a parent page selects the row that opened the child page, position 1 in
		// both cases.
		assertEquals(1, lv.getSelectedItemPosition());
		pressBack();
		assertEquals("Phrasebook", activity.getTitle());
		assertEquals(1, lv.getSelectedItemPosition());
		click(2);
		assertEquals("Numbers", activity.getTitle());
		pressBack();
		// The first press returns to the root page, and the second, pressed at the root, finishes
		// the activity.
		pressBack();
		assertTrue(activity.isFinishing());
	}
	
	@Test
	public void menuBack(){
		start();
		MenuItem back=menu().findItem(R.id.back);
		assertEquals("Back", back.getTitle());
		click(0);
		assertTrue(activity.onOptionsItemSelected(back));
		assertEquals("Phrasebook", activity.getTitle());
		assertEquals(4, lv.getAdapter().getCount());
		// At the root, the menu's back moves the task to the background, while the back key
		// finishes the activity.
		activity.onOptionsItemSelected(back);
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}
	
	/**
	 * Builds the data source for an asset the same way a player does, so it can be compared with a
	 * player's source. Only the offset reaches the transform this test installs, so the descriptor
	 * being closed does not matter.
	 */
	private DataSource asset(String name) throws Exception {
		AssetFileDescriptor fd=activity.getAssets().openFd(name);
		fd.close();
		return DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
	}
	
	@Test
	public void tapPhrasePlaysItsAudio() throws Exception {
		final List<MediaPlayer> players=new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Each source gets a one-minute duration and no preparation delay, so playback can start
		// as soon as queued work runs.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
		// Keys file-descriptor sources by their offset, so two sources opened for the same asset
		// compare equal.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset at "+offset);
		start();
		click(3);
		// Runs queued main-thread work so that any pending preparation finishes before playback is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer first=players.get(players.size()-1);
		assertTrue(first.isPlaying());
		assertEquals(asset("excuse_me.mp3"), shadowOf(first).getDataSource());
		
		click(0);
		// Opens Greetings, then taps its first phrase. The earlier player must be released (END)
		// once the new one plays.
		click(0);
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer second=players.get(players.size()-1);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(second.isPlaying());
		assertEquals(asset("hello.mp3"), shadowOf(second).getDataSource());
		
		// Starting a search releases the player that is still playing.
		activity.onSearchRequested();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
		click(1);
		shadowOf(Looper.getMainLooper()).idle();
		MediaPlayer third=players.get(players.size()-1);
		assertTrue(third.isPlaying());
		controller.pause().stop();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(third).getState());
	}
	
	@Test
	public void phraseWithoutAudioIsSkipped(){
		final List<MediaPlayer> players=new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		start();
		((Definition)lv.getAdapter().getItem(3)).setAudio("missing");
		click(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(players.get(players.size()-1).isPlaying());
		click(0);
		// The failed playback must not stop the activity from opening a category afterwards.
		assertEquals("Greetings", activity.getTitle());
	}
	
	@Test
	public void searchAndBack(){
		start(Searching.class);
		activity.onOptionsItemSelected(menu().findItem(R.id.search));
		assertTrue(((Searching)activity).searchOpened);
		// Typing then starts a search within the app.
		assertEquals(Activity.DEFAULT_KEYS_SEARCH_LOCAL, shadowOf(activity).getDefaultKeymode());
		
		click(1);
		// The query is in capitals, yet it matches "At the hotel", so the search ignores case.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "HOTEL"));
		assertEquals("Search results", activity.getTitle());
		assertEquals(1, lv.getAdapter().getCount());
		click(0);
		assertEquals("At the hotel", activity.getTitle());
		pressBack();
		assertEquals("Search results", activity.getTitle());
		pressBack();
		assertEquals("Travel", activity.getTitle());
		
		// A blank query finds nothing: a toast appears and the Travel page stays shown with its
		// two entries.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, " "));
		assertEquals("No results found", ShadowToast.getTextOfLatestToast());
		assertEquals("Travel", activity.getTitle());
		assertEquals(2, lv.getAdapter().getCount());
	}
	
	/**
	 * Records that the activity opens the system's search UI, which the host doesn't have.
	 */
	public static class Searching extends CategoryView {
		/**
		 * Package-private so that the test can read it.
		 */
		boolean searchOpened;
		
		public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch){
			searchOpened=true;
		}
	}
}
