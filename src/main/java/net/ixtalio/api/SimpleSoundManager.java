/*
 * Keeps one MediaPlayer per sound resource id in two parallel arrays that share an index, and
 * plays, pauses, stops and releases those players by id. The constructor only records the ids, so
 * loadSounds must run first, since every call skips a null player. Each lookup acts on the first
 * matching id only. Stopped players are prepared again so they can restart, and releaseSounds
 * nulls every slot.
 */
package net.ixtalio.api;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.Log;

public class SimpleSoundManager {
	private Context mContext;
	public Resources mResources = null;
	
	/**
	 * Parallel to mPlayer: slot i holds the resource id that mPlayer[i] plays.
	 */
	private int mPlayerResourceId[];
	private MediaPlayer mPlayer[];

	public SimpleSoundManager(Context context, int[] soundResources) {
		mContext = context;
		mResources = mContext.getResources();
		mPlayer = new MediaPlayer[soundResources.length];
		mPlayerResourceId = new int[soundResources.length];	    
		for(int i=0; i<mPlayerResourceId.length; i++) {
			mPlayerResourceId[i] = soundResources[i];
		}
	}
	
	public void loadSounds() {
	    for (int i=0; i<mPlayerResourceId.length; i++) {
	    	try {
	    		// An exception is logged and loading goes on with the next id.
	    		mPlayer[i] = MediaPlayer.create(mContext, mPlayerResourceId[i]);
	    	} catch (Exception exc) { Log.e(getClass().getName(), "Unable to create MediaPlayer"); }
	    }
	}
	
	public boolean playSoundFromStart(int soundResourceId)
	{
		return _playSound(soundResourceId, 0);
	}
	
	public boolean playSoundFromPosition(int soundResourceId, int startPosition)
	{
		return _playSound(soundResourceId, startPosition);
	}
	
	public boolean playSound(int soundResourceId)
	{
		return _playSound(soundResourceId, -1);
	}
	
	/**
	 * A position of 0 or more stops, re-prepares and seeks before starting, so for example 1500
	 * restarts the sound 1500 ms in. A negative position starts the player where it is, which
	 * resumes a paused sound. Returns true only if start was reached on a non-null player without
	 * an exception.
	 */
	public boolean _playSound(int soundResourceId, int playSoundPosition)
	{
		boolean playedSound = false;
		
		for(int i=0; i<mPlayerResourceId.length; i++) {
			if(mPlayerResourceId[i] == soundResourceId) {
				try
				{
					if(mPlayer[i] != null) {
						if(playSoundPosition == 0)
						{
							mPlayer[i].stop();
							mPlayer[i].prepare();
							mPlayer[i].seekTo(0);
						}
						else if(playSoundPosition > 0)
						{
							mPlayer[i].stop();
							mPlayer[i].prepare();
							mPlayer[i].seekTo(playSoundPosition);
						}

						Log.d(getClass().getName(), "Playing media player sound " + soundResourceId);
						mPlayer[i].start();
						playedSound = true;
					}
				} catch(Exception exc) { Log.e(getClass().getName(), "Sound playback error: " + exc.toString()); }
				
				// Only the first slot with a matching id is tried, whether or not it played.
				break;
			}
		}
		
		return playedSound;
	}
	
	public void stopSounds()
	{
		for(int i=0; i<mPlayerResourceId.length; i++) {
			if(mPlayer[i] != null && mPlayer[i].isPlaying()) {
				mPlayer[i].stop();
				// prepare it again, so that it can be started again
				try { mPlayer[i].prepare(); } catch (Exception exc) { Log.e(getClass().getName(), "Sound prepare error: " + exc.toString()); }
				Log.d(getClass().getName(), "Stopping media player sound " + mPlayerResourceId[i]);
			}
		}
	}
	
	public void stopSound(int soundResourceId)
	{
		for(int i=0; i<mPlayerResourceId.length; i++) {
			if(mPlayerResourceId[i] == soundResourceId && mPlayer[i] != null && mPlayer[i].isPlaying()) {
				mPlayer[i].stop();
				// prepare it again, so that it can be started again
				try { mPlayer[i].prepare(); } catch (Exception exc) { Log.e(getClass().getName(), "Sound prepare error: " + exc.toString()); }
				Log.d(getClass().getName(), "Stopping media player sound " + soundResourceId);
				break;
			}
		}
	}
	
	public void pauseSounds()
	{
		for(int i=0; i<mPlayerResourceId.length; i++) {
			if(mPlayer[i] != null && mPlayer[i].isPlaying()) {
				mPlayer[i].pause();
				Log.d(getClass().getName(), "Pausing media player sound " + mPlayerResourceId[i]);
			}
		}
	}

	public int getSoundPosition(int soundResourceId)
	{
		// Stays 0 when the id is unknown, its player is null or reading the position throws.
		int soundPosition = 0;
		
		for(int i=0; i<mPlayerResourceId.length; i++) {
			if(mPlayerResourceId[i] == soundResourceId && mPlayer[i] != null) {
				try
				{
					soundPosition = mPlayer[i].getCurrentPosition();
				} catch(Exception exc) {}
				break;
			}
		}

		return soundPosition;
	}

	public void releaseSounds(){
	    for (int i=0; i<mPlayerResourceId.length; i++) {
	    	if(mPlayer[i] != null) {
	    		try {
	    			// stop throws IllegalStateException in some player states; ignoring it lets
	    			// release still run.
	    			try { mPlayer[i].stop(); } catch (IllegalStateException exc) {}
	    			mPlayer[i].release();
	    			mPlayer[i] = null;
	    		} catch (Exception exc) {}
	    	}
	    }		
	}
}
