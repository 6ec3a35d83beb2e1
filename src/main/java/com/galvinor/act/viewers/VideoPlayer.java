package com.galvinor.act.viewers;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.VideoView;

import java.util.ArrayList;

/**
 * Plays the video status at "position" of "list"
 */
public class VideoPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> list = getIntent().getStringArrayListExtra("list");
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setVideoPath(list.get(getIntent().getIntExtra("position", 0)));
        videoView.start();

        //Leaving the player reloads the tab that opened it
        setResult(RESULT_OK);
    }
}
