/*
 * Loads the app's audio samples into three SoundPools off the UI thread and stores each returned
 * sample ID in MainActivity's static maps, keyed by note, chord or click name. onPreExecute runs
 * first on the UI thread: it stops playback if the play button reads "STOP", clears
 * MainActivity.soundsLoaded and shows a loading message. doInBackground then rebuilds whichever of
 * the note, chord and click pools its three flags select, each in its own try block so a failure
 * in one section does not skip the others. Only the note pool's listener reports completion,
 * setting soundsLoaded back to true when the sample whose ID equals lastSoundId finishes.
 * onPostExecute and onProgressUpdate forward to empty hooks.
 */
package com.minevan.bassengineer;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The String result is always null, because doInBackground's only return is null; onPostExecute
 * still hands it to onLoadResult.
 */
class SoundLoader extends AsyncTask<Void, Integer, String>{
	
	private MainActivity activity = null;
	/**
	 * Counting loads into the fresh note pool with IDs starting at 1: click, P and note take 1 to
	 * 3, B0 takes 4, and octaves 1 to 5 add 5 × 12 = 60, so B5 ends at 64. If the number of note
	 * loads changes, this value must change with it, or completion is never signalled.
	 */
	int lastSoundId = 64;
	/**
	 * These three flags pick which pools doInBackground rebuilds; set them before execute, since
	 * they are read only on the background thread.
	 */
	boolean loadMainSounds = true;
	boolean loadChords = true;
	boolean loadClicks = true;

    public SoundLoader (MainActivity activity) {
        this.activity = activity;
    }
	
	protected String doInBackground(Void... unused) {
		try
		{
		if (loadMainSounds)
		{
		// A maxStreams of 1 lets this pool play one sample at a time, and assigning a new pool
		// replaces the one other code plays from.
		MainActivity.notePool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		MainActivity.notePool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
			// The listener fires once per sample, but only the sample with ID lastSoundId counts;
			// status is not checked, so that sample finishing with an error still marks all sounds
			// loaded.
			if (sampleId == lastSoundId)
			{
			MainActivity.soundsLoaded = true;	
			Toast.makeText(activity, "All sounds loaded.", Toast.LENGTH_SHORT).show();
			TextView tv = (TextView) activity.findViewById(R.id.soundload);
			tv.setText("© Example Studio");	
			}
			}
		});
		// Clearing first keeps keys from an earlier run from pointing at sample IDs of the pool
		// that was just replaced.
		MainActivity.noteSounds.clear();
		
		//load the sounds
		MainActivity.noteSounds.put("click", MainActivity.notePool.load(activity, R.raw.click, 1));
		
		//load the sounds
		MainActivity.noteSounds.put("P",MainActivity. notePool.load(activity, R.raw.pause, 1));
		
		//load note sound
		MainActivity.noteSounds.put("note", MainActivity.notePool.load(activity, R.raw.note, 1));

		
		// Octave 0 loads only its B note. The loop below loads full octaves 1 to maxOctave.
		int minOctave = 0;
		// A missing raw resource makes getIdentifier return 0, and loading ID 0 throws; for B0
		// that reaches the outer catch and skips all octaves, while inside the loop the inner
		// catch skips only the rest of that octave.
		int maxOctave = 5;
		
		//lowest note, B in octave minOctave
		MainActivity.noteSounds.put("B"+String.valueOf(minOctave), MainActivity.notePool.load(activity, 
				activity.getResources().getIdentifier("b"+String.valueOf(minOctave)+"_"+String.valueOf(MainActivity.noteSoundType), "raw", activity.getPackageName()), 1));
	
		//from min note to max note; a failing octave does not stop the next one
		for (int i = 1; i <= maxOctave; i++)
		{ 
		// Each octave is its own try, so one missing note drops that note and the ones after it in
		// the same octave, and the loop moves on.
		try
		{
			// Map keys use "#" for sharps while resource names use "s", and both end in the
			// octave; with noteSoundType 2, key "C#3" loads resource "cs3_2".
			MainActivity.noteSounds.put("C"+String.valueOf(i), MainActivity.notePool.load(activity, 
					activity.getResources().getIdentifier("c"+String.valueOf(i)+"_"+String.valueOf(MainActivity.noteSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.noteSounds.put("C#"+String.valueOf(i), MainActivity.notePool.load(activity, 
				activity.getResources().getIdentifier("cs"+String.valueOf(i)+"_"+String.valueOf(MainActivity.noteSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.noteSounds.put("D"+String.valueOf(i), MainActivity.notePool.load(activity, 
				activity.getResources().getIdentifier("d"+String.valueOf(i)+"_"+String.valueOf(MainActivity.noteSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.noteSounds.put("D#"+String.valueOf(i), MainActivity.notePool.load(activity, 
				activity.getResources().getIdentifier("ds"+String.valueOf(i)+"_"+String.valueOf(MainActivity.noteSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.noteSounds.put("E"+String.valueOf(i), MainActivity.notePool.load(activity, 
				activity.getResources().getIdentifier("e"+String.valueOf(i)+"_"+String.valueOf(MainActivity.noteSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.noteSounds.put("F"+String.valueOf(i), MainActivity.notePool.load(activity, 
				activity.getResources().getIdentifier("f"+String.valueOf(i)+"_"+String.valueOf(MainActivity.noteSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.noteSounds.put("F#"+String.valueOf(i), MainActivity.notePool.load(activity, 
				activity.getResources().getIdentifier("fs"+String.valueOf(i)+"_"+String.valueOf(MainActivity.noteSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.noteSounds.put("G"+String.valueOf(i), MainActivity.notePool.load(activity, 
				activity.getResources().getIdentifier("g"+String.valueOf(i)+"_"+String.valueOf(MainActivity.noteSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.noteSounds.put("G#"+String.valueOf(i), MainActivity.notePool.load(activity, 
				activity.getResources().getIdentifier("gs"+String.valueOf(i)+"_"+String.valueOf(MainActivity.noteSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.noteSounds.put("A"+String.valueOf(i), MainActivity.notePool.load(activity, 
				activity.getResources().getIdentifier("a"+String.valueOf(i)+"_"+String.valueOf(MainActivity.noteSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.noteSounds.put("A#"+String.valueOf(i), MainActivity.notePool.load(activity, 
				activity.getResources().getIdentifier("as"+String.valueOf(i)+"_"+String.valueOf(MainActivity.noteSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.noteSounds.put("B"+String.valueOf(i), MainActivity.notePool.load(activity, 
				activity.getResources().getIdentifier("b"+String.valueOf(i)+"_"+String.valueOf(MainActivity.noteSoundType), "raw", activity.getPackageName()), 1));
		}
		catch (Exception e) {}
		}
		}
		}
		catch (final Exception e) {
		}
		
		//Chords
		try{
		// Chords are keyed by root alone, 12 roots each in major and minor form, 24 keys in all.
		if (loadChords)
		{
		// Chords get their own single-stream pool, so a chord and a note can sound together.
		MainActivity.chordPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// This listener does nothing, so finished chord loads have no effect on soundsLoaded.
		MainActivity.chordPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
			}
		});
		MainActivity.chordSounds.clear();
		
		// The resource name is "chord_" plus the root in lower case with "s" for a sharp, then
		// "m_" for minor, then chordSoundType; key "F#m" with type 1 gives "chord_fs_m_1".
		MainActivity.chordSounds.put("C", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_c_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("Cm", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_c_m_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("C#", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_cs_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("C#m", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_cs_m_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("D", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_d_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("Dm", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_d_m_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("D#", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_ds_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("D#m", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_ds_m_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("E", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_e_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("Em", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_e_m_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("F", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_f_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("Fm", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_f_m_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("F#", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_fs_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("F#m", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_fs_m_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("G", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_g_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("Gm", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_g_m_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("G#", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_gs_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("G#m", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_gs_m_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("A", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_a_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("Am", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_a_m_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("A#", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_as_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("A#m", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_as_m_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("B", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_b_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		MainActivity.chordSounds.put("Bm", MainActivity.chordPool.load(activity, 
				activity.getResources().getIdentifier("chord_b_m_"+String.valueOf(MainActivity.chordSoundType), "raw", activity.getPackageName()), 1));
		}
		}
		catch (final Exception e) {
		}
		
		//click and note sounds
		try
		{
		// The click pool loads the same click and note resources as the note pool, so these two
		// play on a stream of their own that does not cut off a sounding note.
		if (loadClicks)
		{
		MainActivity.clickPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		MainActivity.clickPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
			}
		});
		// Cleared for the same reason as noteSounds: stale IDs would point into the pool that was
		// replaced.
		MainActivity.clickSounds.clear();
		
		MainActivity.clickSounds.put("click", MainActivity.clickPool.load(activity, R.raw.click, 1));
		
		MainActivity.clickSounds.put("note", MainActivity.clickPool.load(activity, R.raw.note, 1));
		}
		}
		catch(Exception ex){}
		
		// Every exception is caught above, so the task always reaches this return and
		// onPostExecute always runs unless the task is cancelled.
		return null;
		}
	
	protected void onProgressUpdate(Integer... progress) {
		// Forwards to onProgressValues, the hook to override for progress handling.
		onProgressValues(progress);
	}
	
	protected void onProgressValues(Integer... progress) {
	}
	
	/**
	 * AsyncTask calls this on the UI thread once doInBackground returns.
	 */
	protected void onPostExecute(String result) {
		onLoadResult(result);
	}
	
	protected void onLoadResult(String result) {
	}
	
	/**
	 * Runs on the UI thread before doInBackground, so the button and label can be changed here
	 * directly.
	 */
	protected void onPreExecute()
	{
		try
		{
			Button b = (Button)activity.findViewById(R.id.playsound);
			// A "STOP" label means playback is running; it is stopped before the pools it may be
			// using are replaced.
			if (b.getText().equals("STOP"))
			{
				b.setText("PLAY");
				// cancel(true) may interrupt the task's thread, and the task's own cancelled field
				// is set as well.
				activity.playTask.cancel(true);
				activity.playTask.cancelled = true;
			}
		}
		catch (Exception e){}
		
		// Nothing sets soundsLoaded back to true unless loadMainSounds is on, since only the note
		// pool's listener does so; with it off, the flag and the loading message stay as set here.
		MainActivity.soundsLoaded = false;
		TextView tv = (TextView) activity.findViewById(R.id.soundload);
		tv.setText("Loading sounds...");
	}
	}
