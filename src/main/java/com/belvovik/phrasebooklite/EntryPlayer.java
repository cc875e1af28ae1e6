package com.belvovik.phrasebooklite;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

public class EntryPlayer {
	private MediaPlayer player;
	
	public void start(){
		player=new MediaPlayer();
	}
	public void stop(){
		try {
			// The player is released whether or not it is playing; onStart makes a new one.
			if (player!=null)	player.release();
		}
		catch (IllegalStateException ex){
			//In case we try to release the player while preparing the player
		}
	}
	
	public void play(Context c, Definition def){		
		try {
			// Releasing while playing and then creating a new player stops the current clip. An
			// idle player is reset so it can be reused.
			if (player!=null && player.isPlaying()){
				player.release();
				player=new MediaPlayer();
			}
			else if (player!=null){
				player.reset();
			}
			else {
				player=new MediaPlayer();
			}
		}
		catch (IllegalStateException ex) {
			// A player in a state that rejects reset is replaced by a new one.
			start();
		}
		AssetFileDescriptor fd;
		try {
			// The audio name is an asset file name without its extension. A missing file is
			// silently skipped.
			fd = c.getAssets().openFd(def.getAudio()+".mp3");
		
			player.setDataSource(fd.getFileDescriptor(),fd.getStartOffset(),fd.getLength());
			fd.close();
			// The prepared listener is set after prepareAsync. Preparation completes
			// asynchronously, so start still runs when it finishes.
			player.prepareAsync();
			player.setOnPreparedListener(
				new MediaPlayer.OnPreparedListener() {
					public void onPrepared(MediaPlayer mp){
						mp.start();
					}
				}
			);
		} catch (IllegalArgumentException e) {
			// Do nothing, just don't crash
		} catch (IllegalStateException e) {
			// Do nothing, just don't crash
		} catch (IOException e) {
			// Do nothing, just don't crash
		}
	}
}
