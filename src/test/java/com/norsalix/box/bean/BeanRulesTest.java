/*
 * Checks bean rules the app relies on. Completed reads the complete key into a set that accepts
 * additions. Backup.clone copies deeply enough that later painting does not reach the copy. A Meta
 * brought back through a Parcel still equals its original in the source list.
 */
package com.norsalix.box.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsalix.box.AppTestRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeanRulesTest {

    @Rule
    public final AppTestRule appState = new AppTestRule();

    /** PixelRepository.setComplete writes {"complete":[...]}; loadCompleteSet reads it back. */
    @Test
    public void completedReadsTheCompleteKeyIntoAMutableSet() throws Exception {
        Completed completed = new ObjectMapper().readValue("{\"complete\":[\"animal/cat_01\"]}", Completed.class);

        assertTrue(completed.getCompleted().contains("animal/cat_01"));
        // add must not throw, so the set cannot be an unmodifiable or fixed-size collection.
        completed.getCompleted().add("food/apple_01");
        assertEquals(2, completed.getCompleted().size());
    }

    /** ImageSaver writes the clone on another thread while painting goes on. */
    @Test
    public void backupCloneIsIndependentOfFurtherPainting() throws Exception {
        Backup backup = new Backup();
        backup.grid = new int[][]{{-1, -1}, {-1, -1}};
        backup.rows = new ArrayList<>(Arrays.asList(new int[]{0, 0, 1}));

        Backup copy = backup.clone();
        // Three changes are made after cloning: a grid cell, a cell of an existing row, and a new
        // row. The copy keeping -1, one row and 1 shows that the grid rows, the list and each int
        // array were all copied.
        backup.grid[0][1] = 2;
        backup.rows.get(0)[2] = 3;
        backup.rows.add(new int[]{0, 1, 2});

        assertEquals(-1, copy.grid[0][1]);
        assertEquals(1, copy.rows.size());
        assertEquals(1, copy.rows.get(0)[2]);
    }

    /** The picture that comes back from the coloring screen is an unparcelled copy, found by name. */
    @Test
    public void unparcelledMetaIsFoundInItsCategory() {
        Catagory catagory = new Catagory("animal");
        catagory.setMetas(new ArrayList<Meta>());
        for (String name : new String[]{"animal/cat_01", "animal/fish_01"}) {
            Meta meta = new Meta();
            meta.setName(name);
            catagory.getMetas().add(meta);
        }
        catagory.getMetas().get(1).setRank(60);

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(catagory, 0);
        // The position is rewound before reading; otherwise the read would start past the written
        // data.
        parcel.setDataPosition(0);
        Catagory copy = parcel.readParcelable(Catagory.class.getClassLoader());
        parcel.recycle();

        Meta fish = copy.getMetas().get(1);
        assertEquals(60, fish.getRank());
        // indexOf uses equals, and the copy is a different object, so index 1 shows that Meta
        // equality follows content. Rank 60 checks that the field came through.
        assertEquals(1, catagory.getMetas().indexOf(fish));
    }
}
