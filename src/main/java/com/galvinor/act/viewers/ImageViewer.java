package com.galvinor.act.viewers;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows the image status at "position" of "list"
 */
public class ImageViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> list = getIntent().getStringArrayListExtra("list");
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(BitmapFactory.decodeFile(list.get(getIntent().getIntExtra("position", 0))));
        setContentView(imageView);

        //Leaving the viewer reloads the tab that opened it
        setResult(RESULT_OK);
    }
}
