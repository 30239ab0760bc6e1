/*
 * Checks that the file picker lists a folder with subfolders marked by a trailing slash, adds ".."
 * only below the starting folder, and walks down and back up when rows are clicked. The tests read
 * the picker's adapter directly and click rows of the ListView that is the content view's first
 * child.
 */
package com.cyratia.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilePickerActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    FilePickerActivity picker;

    /**
     * Returns the adapter's items in display order, which is the order the assertions compare.
     */
    List<String> entries() {
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < picker.adapter.getCount(); i++) entries.add(picker.adapter.getItem(i));
        return entries;
    }

    /**
     * The position is the entry's index in the adapter; an entry that is not listed gives -1.
     */
    void choose(String entry) {
        ((ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0))
                .performItemClick(null, entries().indexOf(entry), 0);
    }

    @Test
    public void listsTheFolderAndWalksIntoAndOutOfSubfolders() throws Exception {
        File root = tmp.newFolder("app");
        new File(root, "Tracks/Trash").mkdirs();
        new File(root, "Tracks/ride.trk").createNewFile();
        new File(root, "release.txt").createNewFile();
        picker = Robolectric.buildActivity(FilePickerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FilePickerActivity.class).putExtra("file_path", root.getPath()))
                .setup().get();
        // The starting folder has no ".." row; the subfolder is listed before the file.
        assertEquals("[Tracks/, release.txt]", entries().toString());
        choose("Tracks/");
        assertEquals("[.., Trash/, ride.trk]", entries().toString());
        // The title shows the path of the folder currently listed.
        assertEquals(new File(root, "Tracks").getPath(), picker.getTitle().toString());
        choose("Trash/");
        // An empty folder lists only "..".
        assertEquals("[..]", entries().toString());
        choose("..");
        // Two ".." clicks climb from Trash through Tracks back to the starting folder.
        choose("..");
        assertEquals("[Tracks/, release.txt]", entries().toString());
    }
}
