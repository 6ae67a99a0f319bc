package com.drarerix.face.camera.live.filter.selfie.update.invoke.algorithms;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import gallery.GalleryFragment;

import sweet.face.camera.live.filter.selfie.R;

/**
 * The gallery in list mode: its extras ("IMAGE_PATH" picked first, "KEY_MAX_COUNT") go to the
 * GalleryFragment, which opens the collage with the chosen photos.
 */
public class ListPhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rlayout_list);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.gallery);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        if (savedInstanceState == null) {
            GalleryFragment galleryFragment = new GalleryFragment();
            galleryFragment.setArguments(getIntent().getExtras());
            galleryFragment.setOnCloseListener(this::finish);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.gallery_fragment_container, galleryFragment).commit();
        }
    }
}
