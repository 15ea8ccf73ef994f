/*
 * Steps through the shared MainActivity.cells grid on a background thread, playing each cell's
 * bass note, chord voice and click through three SoundPools and sleeping so that each step lasts
 * one grid interval. doInBackground calls runInBackground, which runs runPlayback with repeat on.
 * publishProgress hands each step's note, chord and cell index to onProgressUpdate, which calls
 * handleProgress on the UI thread to update labels and highlighting. The same channel carries
 * marker strings that make the activity regenerate material during melody hunts. Settings are
 * static MainActivity fields read on every step, so changes take effect mid-playback.
 */
package com.minevan.bassengineer;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.widget.TextView;

class PlaybackTask extends AsyncTask {

    private MainActivity activity = null;

    /**
     * Checked before each cell; once true, the current pass stops and no further passes run.
     */
    boolean cancelled =  false;

    /**
     * The last stream started in each pool, stopped at the end of every pass.
     */
    int lastPlayedStreamMelody = 0;
    int lastPlayedStreamChordVoice = 0;
    int lastPlayedStreamRest = 0;
    int singleNote=0;

    /**
     * The stream now sounding in each pool, stopped before the next sound of the same kind starts.
     */
    int melodyStream=0;
    int chordVoiceStream=0;
    int restStream=0;
    String current="-";
    String currentChordName = "-";
    String currentBeat="-";

    public PlaybackTask(MainActivity activity) {   this.activity = activity;  }


    /**
     * Plays the named chord sound once at rate 1 with priority pos; P plays at zero volume and the
     * rest at 0.7 × noteVolume / 100 × volumeScale, so noteVolume 100 and scale 1 give 0.7. Any
     * exception leaves the id at -1.
     */
    public int playSound (String name, int pos) {
        int id=-1;

        try {
            if(name.equals("P")){
                id=  MainActivity.chordPool.play( MainActivity.chordSounds.get(name), 0, 0, pos, 0, 1);
            }
            else{

                id=  MainActivity.chordPool.play( MainActivity.chordSounds.get(name),(float) (0.7*MainActivity.noteVolume/100*MainActivity.volumeScale),
                        (float) (0.7*MainActivity.noteVolume/100*MainActivity.volumeScale), pos, 0, 1);
            }
        }
        catch(Exception err){
        }

        return id;
    }


    public int playNote (String name, String type, int pos) {
        int id=-1;

        try {
            int noteId=0;

            if(name.equals("P")){
                id=  MainActivity.notePool.play( MainActivity.noteSounds.get(name), 0, 0, pos, 0, 1);
            }
            else{

                // Starred names of type M get the same reduction as BassLine tokens: C*m becomes
                // C3 and E*5 becomes E2.
                if(name.contains("*") && type.equals("M")) {
                    name = name.replace("*", "");
                    if(name.contains("C")||name.contains("D")) {
                        name = name.replace("m", "");
                        name = name.replace("5", "");
                        name += "3";
                    }
                    else {
                        name = name.replace("m", "");
                        name = name.replace("5", "");
                        name += "2";
                    }
                }

                // Names with a colon are looked up in lower case with no type suffix.
                if(name.contains(":")){
                    name = name.toLowerCase();

                    noteId= MainActivity.noteSounds.get(name);
                }
                else {
                    try {
                        // Types other than - and A pick a variant key, such as E2_M for name E2
                        // and type M; if that lookup throws, the plain name is tried unless the
                        // type is -.
                        noteId = MainActivity.noteSounds.get(name + ((type.equals("-") || type.equals("A")) ? "" : "_" + type));
                    } catch (Exception err) {
                        if (!type.equals("-"))
                            noteId = MainActivity.noteSounds.get(name);
                    }
                }

                // Type A plays at volumeScale alone; other types are scaled by chordVolume / 100,
                // so chordVolume 50 halves the volume.
                if(type.equals("A"))
                    id=  MainActivity.notePool.play( noteId,MainActivity.volumeScale,
                            MainActivity.volumeScale, pos, 0, 1);
                else
                    id=  MainActivity.notePool.play( noteId,(float) 1*MainActivity.chordVolume/100*MainActivity.volumeScale,
                            (float) 1*MainActivity.chordVolume/100*MainActivity.volumeScale, pos, 0, 1);

            }
        }
        catch(Exception err){
        }

        return id;
    }


    /**
     * Returns null in every case, so onPlaybackDone gets null; exceptions from runPlayback are
     * swallowed.
     */
    protected String runInBackground(Void... arg0) {

        try {
            runPlayback(true);
        }
        catch(Exception ex){
        }

        return null;
    }

    protected void onPlaybackDone(String result) {}



    public void runPlayback(boolean repeat){

        // Without repeat the grid plays once; with it, 1000 passes run during a melody hunt and
        // 100 otherwise.
        int runTimes = 1;

        if(repeat){
            if(MainActivity.melodyHunt)
                runTimes=1000;
            else
                runTimes=100;
        }

        boolean tie = false;

        for(int k=0;k<runTimes;k++){
            // Every progressInterval passes of a melody hunt the activity is asked to regenerate,
            // with surpriseMe checked before autoCompose and harmonyMode. The modulo runs before
            // melodyHunt is tested, so a progressInterval of 0 throws on the second pass and ends
            // playback in runInBackground's catch.
            if(k>0 && k % MainActivity.progressInterval==0 && MainActivity.melodyHunt) {
                if (MainActivity.surpriseMe)
                    publishProgress(new String[]{"melodyhuntsurpriseme", "", ""});
                else if (MainActivity.autoCompose)
                    publishProgress(new String[]{"melodyhuntautocompose", "", ""});
                else if (MainActivity.harmonyMode)
                    publishProgress(new String[]{"melodyhuntharmony", "", ""});
            }

            for(int i = 0; i < MainActivity.cells.size(); i++) {

                // check cancel
                if(this.cancelled == true) {
                    // With runTimes at 1, the outer loop exits once k is incremented.
                    runTimes=1;
                    break;
                }

                // beat type and tie carry over from the previous cell if they cannot be read
                current="";
                currentChordName = "";

                try {
                    long startTime = System.currentTimeMillis();

                    try {
                        current = MainActivity.cells.get(i).noteName.trim();
                        currentBeat = MainActivity.cells.get(i).noteType.trim();
                        currentChordName = MainActivity.cells.get(i).chordName.trim();
                        tie = MainActivity.cells.get(i).tied;
                    }
                    catch(Exception ex){}

                    // bpm 120 and resolution 16 give 60 / 120 × 250 = 125 ms.
                    int delay = (int)(60d/MainActivity.bpm*(4000/MainActivity.resolution));

                    // Long swing stretches even steps to 4/3 and shrinks odd steps to 2/3, and
                    // short swing does the reverse, so each pair stays near two steps: 125 ms
                    // becomes 166 and 83. If both flags are set, long wins.
                    if(MainActivity.swingLong || MainActivity.swingShort) {

                        if(MainActivity.swingLong) {
                            if (i % 2 == 0) delay = delay * 2 * 2 / 3;
                            else delay = delay * 2 / 3;
                        }
                        else if(MainActivity.swingShort) {

                            if (i % 2 == 0) delay = delay * 2 / 3;
                            else delay = delay * 2 * 2 / 3;
                        }
                    }

                    if(MainActivity.playBass==true){
                        try {
                            // A dash plays nothing and leaves the previous melody stream running;
                            // any other name, P included, stops that stream before starting the
                            // new one.
                            if(!current.equals("-")){

                                try {
                                    MainActivity.notePool.stop(melodyStream);
                                } catch (Exception e) { }
                                try {
                                    melodyStream = playNote(current.trim(), currentBeat.trim(), 1);
                                    lastPlayedStreamMelody = melodyStream;
                                } catch (Exception err) { }

                            }

                        }
                        catch(Exception err){}
                    }

                    try {

                        if (MainActivity.playChordVoice)
                            if (!currentChordName.equals("-")) {
                                try {
                                    MainActivity.chordPool.stop(chordVoiceStream);
                                } catch (Exception e) { }
                                try {
                                    chordVoiceStream = playSound(currentChordName.trim(), i);
                                    lastPlayedStreamChordVoice = chordVoiceStream;
                                } catch (Exception err) { }

                            }

                        boolean playClick = true;

                        // Clicks play only when enabled and the cell holds a note or is tied; an
                        // untied rest or P stays silent.
                        if(!MainActivity.playRestClicks || ((current.equals("-") || current.equals("P"))&& tie==false)){
                            playClick=false;
                        }

                        if(playClick) {

                            try {
                                MainActivity.clickPool.stop(restStream);
                            } catch (Exception e) {
                            }
                            try {
                                restStream = playBassNote(MainActivity.bassName, i);
                                lastPlayedStreamRest = restStream;
                            } catch (Exception err) {
                            }
                        }

                    }
                    catch(Exception err){
                    }

                    MainActivity.cells.get(i).highlighted=true;
                    // The cell index lets handleProgress move the highlight to this step.
                    publishProgress(new String[]{current, currentChordName, String.valueOf(i)});

                    long endTime = System.currentTimeMillis();
                    // Subtracting the time already spent on this step keeps each step at about
                    // delay ms despite the sound and publish work.
                    int sleepTime = (int)(endTime-startTime);
                    try {
                        SystemClock.sleep(delay-sleepTime);
                    } catch (Exception err) {  }

                    MainActivity.cells.get(i).highlighted=false;

                 } catch (Exception e) { }
            }

            // Stops the streams left over from this pass before the next pass begins.
            MainActivity.notePool.stop(lastPlayedStreamMelody);
            MainActivity.notePool.stop(0);
            MainActivity.chordPool.stop(lastPlayedStreamChordVoice);
            MainActivity.clickPool.stop(lastPlayedStreamRest);
        }
    }


    // Called when the system calls AsyncTask.publishProgress()
    @Override
    protected void onProgressUpdate(Object[] progress) {

        // publishProgress is always given a String[], which Java passes as the varargs array
        // itself, so this cast holds.
        handleProgress((String[]) progress);
    }



    protected void handleProgress(String... progress){

        // Marker strings trigger regeneration with false; any other message is a step update
        // carrying note, chord and cell index.
        if(progress[0].equals("melodyhuntsurpriseme")) {
            try {
                activity.surpriseMe(false);
            } catch (Exception ex) {  }
        }

        else if(progress[0].equals("melodyhuntautocompose")) {
            try {
                activity.autoCompose(false);
            } catch (Exception ex) {  }
        }

        else if(progress[0].equals("melodyhuntharmony")) {
            try {
                activity.harmony(false);
            } catch (Exception ex) {  }
        }

        else {

            try {
                if(!progress[0].equals("-")) {
                    activity.scoreView.invalidate();
                }
            }
            catch(Exception ex){}

            // If the text views cannot be updated, the method returns and highlighting is skipped
            // for this step.
            try {
                ((TextView)activity.findViewById(R.id.playednote)).setText(progress[0]);

                ((TextView)activity.findViewById(R.id.playedchord)).setText(progress[1]);
            }
            catch(Exception ex){return;}

            try {
                MainActivity.cells.get(Integer.valueOf(progress[2])).highlight();
            }
            catch (Exception e){}

            try {
                // At index 0, get(-1) throws and is caught, so the last cell of the previous pass
                // is unhighlighted only when index 1 arrives.
                MainActivity.cells.get(Integer.valueOf(progress[2])-1).unhighlight();

                if(Integer.valueOf(progress[2])-1==0)
                    MainActivity.cells.get(MainActivity.cells.size()-1).unhighlight();
            }
            catch (Exception e){}
        }

    }

    /**
     * Mirrors playSound using clickPool and bassVolume.
     */
    public int playBassNote (String name, int pos) {
        int id=-1;

        try {
            if(name.equals("P")){
                id=  MainActivity.clickPool.play( MainActivity.clickSounds.get(name),
                        0, 0, pos, 0, 1);
            }
            else{
                id=  MainActivity.clickPool.play( MainActivity.clickSounds.get( name), (float)
                        (0.7*MainActivity.bassVolume/100*MainActivity.volumeScale),
                        (float) (0.7*MainActivity.bassVolume/100*MainActivity.volumeScale), pos, 0, 1);
            }
        }
        catch(Exception err){
        }

        return id;
    }



    // Called before doInBackground() is started
    @Override
    protected void onPreExecute() {}

    // Called by AsyncTask.cancel()
    @Override
    protected void onCancelled() {
        this.cancelled = true;
    }

    // Called by the system to do the work
    @Override
    protected Object doInBackground(Object[] arg0) {
        return(runInBackground());
    }

    // Called after doInBackground() finishes
    @Override
    protected void onPostExecute(Object result) {
        onPlaybackDone((String) result);
    }


}
