/*
 * Small working replacement for the PhotoSelector library, which no registry serves: only what
 * this app calls. See README.md.
 */
package com.photoselector.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the images in DCIM and Pictures; the ticked ones are answered, RESULT_OK with "photos"
 * (an ArrayList of PhotoModel), on confirm. Nothing ticked, or back: RESULT_CANCELED.
 */
public class PhotoSelectorActivity extends ListActivity {

    private final ArrayList<String> paths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String folder : new String[] { Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES }) {
            collect(Environment.getExternalStoragePublicDirectory(folder));
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
                SparseBooleanArray checked = getListView().getCheckedItemPositions();
                for (int i = 0; i < paths.size(); i++) {
                    if (checked.get(i)) {
                        photos.add(new PhotoModel(paths.get(i)));
                    }
                }
                setResult(photos.isEmpty() ? RESULT_CANCELED : RESULT_OK, new Intent().putExtra("photos", photos));
                finish();
            }
        });
        getListView().addFooterView(confirm);
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collect(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                paths.add(file.getPath());
            }
        }
    }
}
