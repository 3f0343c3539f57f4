/*
 * Records microphone audio into a file whose path arrives in the intent extra "FilePathName" and
 * plays that file back. Three buttons, record, play and stop, have enabled states that act as the
 * screen's state. onCreate checks the RECORD_AUDIO permission, sets the first button states from
 * the microphone check and the intent extras, then wires each button to recordAudio, playAudio or
 * stopClicked. A session is a record or a play followed by a stop, and stopClicked reads
 * isRecording to tell which of the two to end. The recorder, player, path and buttons sit in
 * static fields, so every instance of this activity shares them.
 */
package com.eldenia.photoaudio.audio;

import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.eldenia.photoaudio.R;
import com.eldenia.utils.JavadActivity;

import java.io.IOException;

public class AudioRecordingActivity extends JavadActivity {
    public static MediaRecorder mediaRecorder;
    public static MediaPlayer mediaPlayer;
    public static String audioFilePath;
    public boolean isRecording = false;

    public static Button recordButton;
    public static Button stopButton;
    public static Button playButton ;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult reacts only to this
     * value.
     */
    public final int MY_PERMISSIONS_RECORD_AUDIO = 101;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_audio_recording);

        checkPermissions();

        recordButton = findViewById(R.id.buttonRecord);
        playButton = findViewById(R.id.buttonPlay);
        stopButton = findViewById(R.id.buttonStop);

        // Without a microphone all three buttons are disabled. Otherwise play and stop start
        // disabled because nothing is recorded or playing yet, and record keeps its state from the
        // layout.
        if (!hasMicrophone()) {
            stopButton.setEnabled(false);
            playButton.setEnabled(false);
            recordButton.setEnabled(false);
        } else {
            playButton.setEnabled(false);
            stopButton.setEnabled(false);
        }

        // Checked after the microphone test, so a supplied path enables record even when no
        // microphone was reported.
        if(getIntent().hasExtra("FilePathName")){
            //If we have FilePathName set it to the audioFilePath valuable
            audioFilePath = getIntent().getStringExtra("FilePathName");
            recordButton.setEnabled(true);
        }

        // Checked last, so it overrides the block above: with both extras, record ends disabled
        // and play enabled for a file that must already exist.
        if(getIntent().hasExtra("IsRecordDisabled") ){
            //Recording is disabled, only playback is allowed
            recordButton.setEnabled(false);
            playButton.setEnabled(true);
        }

        recordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view ) {
                recordAudio(view);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    playAudio(v);
                }
                catch (IOException e) {
                    // An IOException from setDataSource or prepare is only printed; the buttons
                    // have already switched, so only stop is enabled.
                    e.printStackTrace() ;
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopClicked(v);
            }
        });
    }

    public final boolean canMakeSmores() {
        // True from API 23 on (LOLLIPOP_MR1 is 22), the level where dangerous permissions are
        // granted at run time.
        return(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    public void checkPermissions() {
        if (!canMakeSmores()) {
            return;
        }
        String[] perms = {"android.permission.RECORD_AUDIO"};
        // The request is made only when the permission is missing; the answer arrives later in
        // onRequestPermissionsResult, and onCreate carries on without waiting.
        if (!hasPermission(perms[0])) {
            requestPermissions(perms, MY_PERMISSIONS_RECORD_AUDIO);
        }
    }


    public boolean hasMicrophone()
    {
        PackageManager pmanager = this.getPackageManager();
        return pmanager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    public final boolean hasPermission(String perm) {
        // Below API 23 this returns true without asking, because permissions there are granted at
        // install time.
        return(!canMakeSmores() || (checkSelfPermission(perm) == PackageManager.PERMISSION_GRANTED));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch(requestCode) {
            case MY_PERMISSIONS_RECORD_AUDIO: {
                // A grant needs no action. Only a denial or an empty result, as from a cancelled
                // request, shows a toast, and the buttons are left as they are.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(AudioRecordingActivity.this, "Permission denied to access to audio", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // Reloads the path on each resume, so the shared static field holds this activity's own
        // extra again if another instance replaced it.
        if(getIntent().hasExtra("FilePathName")){
            //If we have FilePathName set it to the audioFilePath valuable
            audioFilePath = getIntent().getStringExtra("FilePathName");
        }
    }
    public void playAudio(View view ) throws IOException{
        // During playback only stop is enabled; stopClicked later releases this player and turns
        // record back on.
        playButton.setEnabled(false);
        recordButton.setEnabled(false);
        stopButton.setEnabled(true);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(audioFilePath);
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    public void recordAudio(View view ){
        isRecording = true;
        stopButton.setEnabled(true);
        playButton.setEnabled(false);
        recordButton.setEnabled(false);
        // The buttons and isRecording change before this check; a null path returns without
        // creating a recorder.
        if (audioFilePath == null ) {
            return;
        }
        try {
            // MediaRecorder needs this order: source, then output format, then output file and
            // encoder, then prepare before start. Output is 3GPP with AMR narrowband.
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setOutputFile(audioFilePath);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB) ;
            mediaRecorder.prepare();
            mediaRecorder.start();
        }
        catch( Exception ex ) {
            // Any failure is only printed; isRecording stays true, so the next stop takes the
            // recording branch.
            ex.printStackTrace() ;
        }
    }
    public void stopClicked(View view ){
        stopButton.setEnabled(false);
        playButton.setEnabled(true);
        // After a recording, play is enabled and record stays off until a playback is stopped. The
        // else branch ends playback, releases the player and enables record again.
        if( isRecording ) {
            recordButton.setEnabled(false);
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder=null;
            isRecording=false ;
        }
        else {
            mediaPlayer.release();
            mediaPlayer=null ;
            recordButton.setEnabled(true);
        }
    }
}
