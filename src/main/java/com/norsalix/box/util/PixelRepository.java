/*
 * Keeps the picture catalogue and per-picture state in static fields: display order, locked,
 * unlockable, unlocked, completed, checked, new and hinted names, and categories. The data comes
 * from bundled asset JSON, with the file variant picked by the LOCK_INFO preference, and from JSON
 * strings kept in PrefsStore. init must run first, because it fixes LOCK_INFO and loads
 * deletedList before refreshOrder needs it. loadMeta combines these sets into a Meta for one
 * picture. Each setter rewrites its whole set to preferences as JSON after changing it.
 */
package com.norsalix.box.util;

import android.content.Context;
import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;
import com.norsalix.box.bean.Checked;
import com.norsalix.box.bean.Completed;
import com.norsalix.box.bean.Locked;
import com.norsalix.box.bean.Meta;
import com.norsalix.box.bean.Unlock;
import com.norsalix.box.bean.Unlockable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PixelRepository {

    /**
     * Names read from the deleted.json asset by init; loadNewAddedOrder passes it to removeAll, so
     * it must be loaded before any order refresh.
     */
    private static List<String> deletedList;
    /**
     * Names from the lock asset, loaded once and then cached.
     */
    private static Set<String> lockSet;
    /**
     * Names the user has unlocked, persisted under UNLOCK_PIC as {"unlock": [...]}.
     */
    private static Set<String> unlockSet;
    /**
     * Names from the unlockable asset; isLocked treats them as locked until they are unlocked.
     */
    private static Set<String> unlockableSet;

    /**
     * Maps each picture name to its category name; it is held weakly, so loadCategories rebuilds
     * it after the collector clears it.
     */
    private static WeakReference<Map<String, String>> categoryMap;
    /**
     * Category names in asset order, replaced by a new list on each category reload.
     */
    private static List<String> categoryNames;

    /**
     * Held weakly and mirrors the HINT_PIXEL_MAP preference; callers loop until they hold a strong
     * reference.
     */
    private static WeakReference<Set<String>> hintSet;
    /**
     * Full display order, with newly added names first and then the asset order; refreshOrder
     * refills this same list instance.
     */
    private static List<String> orderCache;
    /**
     * Pictures whose saved record loadMeta has already inspected, persisted under CHECKED_PIC.
     */
    private static Set<String> checkedSet;
    /**
     * Pictures flagged as new; it stays null until refreshOrder runs.
     */
    private static Set<String> newPicSet;
    /**
     * Pictures known to be finished, persisted under COMPLETE_PIC.
     */
    private static Set<String> completeSet;


    /**
     * Null until loadCategories has run, which init does.
     */
    public static List<String> getCategoryNames() {
        return categoryNames;
    }

    public static boolean isComplete(String pic) {
        if (completeSet == null) {
            completeSet = loadCompleteSet();
        }
        return completeSet.contains(pic);
    }

    /**
     * Built lazily on the first call; init normally builds it earlier.
     */
    public static List<String> getOrder() {
        if (orderCache == null) {
            orderCache = refreshOrder();
        }
        return orderCache;
    }

    /**
     * Never loads anything, so it returns false for every name before refreshOrder has run.
     */
    public static boolean isNewPic(String pic) {
        if (!TextUtils.isEmpty(pic) && newPicSet != null) {
            return newPicSet.contains(pic);
        }
        return false;
    }

    public static boolean isHinted(final String pic) {
        // The weak reference can be cleared by the collector, even right after a reload, so the
        // set is reloaded from the "HINT_PIXEL_MAP" preference until it is held here.
        Set<String> hints;
        while ((hints = hintSet == null ? null : hintSet.get()) == null) {
            hintSet = loadHintSet();
        }
        return hints.contains(pic);
    }

    /**
     * A name counts as locked when it is in the lock or unlockable set and not in the unlocked
     * set; for example, a name in unlockableSet becomes unlocked after markUnlocked. Unlike the
     * other checks, this one loads nothing and returns false while any of the three sets is null.
     */
    public static boolean isLocked(String fileName) {
        return !TextUtils.isEmpty(fileName) && lockSet != null && unlockableSet != null && unlockSet != null &&
                !unlockSet.contains(fileName) &&
                (lockSet.contains(fileName) || unlockableSet.contains(fileName));
    }

    /**
     * Loads UNLOCK_PIC lazily if init has not run yet.
     */
    public static boolean isUnlocked(String pic) {
        if (unlockSet == null) {
            unlockSet = loadUnlockSet();
        }

        return unlockSet.contains(pic);
    }

    /**
     * Caches the asset set here, because loadUnlockableSet re-reads the asset on every call.
     */
    public static boolean isUnlockable(String pic) {
        if (unlockableSet == null) {
            unlockableSet = loadUnlockableSet();
        }

        return unlockableSet.contains(pic);
    }

    /**
     * Loads CHECKED_PIC lazily.
     */
    public static boolean isChecked(String pic) {
        if (checkedSet == null) {
            checkedSet = loadCheckedSet();
        }
        return checkedSet.contains(pic);
    }

    /**
     * The order of steps matters: LOCK_INFO selects the asset files every later loader opens, and
     * deletedList must exist before refreshOrder calls loadNewAddedOrder.
     */
    public static void init() {
        // LOCK_INFO == 2 selects the "_1.3.13" asset files
        if (PrefsStore.getInt("LOCK_INFO") == 0) {
            // 0 means unset; once it is set to 1 or 2 here, it is never changed again in this
            // class, so each install keeps the same asset files across launches.
            if (ActivityTracker.isFirstInstall()) {
                PrefsStore.putInt("LOCK_INFO", 2);
            } else {
                PrefsStore.putInt("LOCK_INFO", 1);
            }
        }
        deletedList = PixelJson.readJsonList(ActivityTracker.getApplication(), "deleted.json", "deleted");
        // Besides the order, this also sets newPicSet and may rewrite the hint and new-picture
        // preferences.
        orderCache = refreshOrder();
        lockSet = loadLockSet();
        unlockableSet = loadUnlockableSet();
        unlockSet = loadUnlockSet();
        categoryMap = loadCategories();

    }

    /**
     * Builds the display order as the saved newly added names followed by the asset order. It
     * first merges any names left in the PIXEL_MAP_ORDER preference, then once per calendar day
     * adds up to five names from the update asset. It persists the newly added list, and refills
     * orderCache in place and returns it.
     */
    public static List<String> refreshOrder() {
        final ObjectMapper mapper = new ObjectMapper();
        final List<String> joinList = new ArrayList<>();
        InputStream inputStream = null;
        try {
            if (PrefsStore.getInt("LOCK_INFO") == 2) {

                inputStream = ActivityTracker.getApplication().getAssets().open("order_1.3.13.json");
            } else {
                inputStream = ActivityTracker.getApplication().getAssets().open("order.json");
            }
            // The asset is an object whose "order" array holds names; on an IOException, joinList
            // keeps whatever was read and the method continues.
            final JsonNode readValue = mapper.readValue(inputStream, JsonNode.class);
            final JsonNode picList = readValue.get("order");
            for (int i = 0; i < picList.size(); i++) {
                final JsonNode node = picList.get(i);
                joinList.add(node.asText());
            }
        } catch (final IOException e) {
            Logger.log(e);
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
        }

        List<String> newAddedOrder = loadNewAddedOrder();

        String pixelMapOrder = PrefsStore.getPixelMapOrder();
        if (!TextUtils.isEmpty(pixelMapOrder)) {
            // Leftover names from PIXEL_MAP_ORDER that the asset order lacks are appended to the
            // newly added list.
            String[] split = pixelMapOrder.split("\\s+");
            for (String s : split) {
                if (!joinList.contains(s)) {
                    newAddedOrder.add(s);
                }
            }
            // Clearing the preference makes this merge happen only once.
            PrefsStore.setPixelMapOrder("");
        }

        long lastNewShowTime = PrefsStore.getLong("LAST_NEW_PIC_TIME");
        // An unset (0) or future timestamp, as after the clock moves back, is reset to now, so the
        // daily step waits for the next calendar day.
        if (lastNewShowTime == 0 || lastNewShowTime > System.currentTimeMillis()) {
            lastNewShowTime = System.currentTimeMillis();
            PrefsStore.putLong("LAST_NEW_PIC_TIME", lastNewShowTime);
        }

        // The daily step below resets this count to 0; a positive value left in the preference
        // replaces newPicSet at the end.
        int newPicCount = PrefsStore.getInt("NEW_PIC_COUNT");

        // The set is copied because an instance returned by SharedPreferences.getStringSet must
        // not be modified.
        newPicSet = new HashSet<>(PrefsStore.getStringSet("NEW_PIC", new HashSet<>()));
        // Once a day, take up to five pictures from the update list that are not yet shown
        if (com.norsalix.box.util.DateUtils.daysBetween(lastNewShowTime, System.currentTimeMillis()) >= 1) {
            // This local set shadows the field; the field is cleared through the class name
            // further down.
            Set<String> hintSet = new HashSet<>();
            // Yesterday's new flags are dropped even if the update asset then fails to open.
            newPicSet.clear();
            try {
                if (PrefsStore.getInt("LOCK_INFO") == 2) {

                    inputStream = ActivityTracker.getApplication().getAssets().open("update_1.3.13.json");
                } else {
                    inputStream = ActivityTracker.getApplication().getAssets().open("update.json");
                }
                final JsonNode readValue = mapper.readValue(inputStream, JsonNode.class);
                final JsonNode picList = readValue.get("order");
                for (int i = 0; i < picList.size(); i++) {
                    String picName = picList.get(i).asText();
                    // A name is skipped if it is already in the asset order or was added on an
                    // earlier day.
                    if (!joinList.contains(picName)) {
                        if (!newAddedOrder.contains(picName)) {
                            newPicSet.add(picName);
                            // Each name is inserted at the front, so a batch read as A then B ends
                            // up as B, A at the head of the order.
                            newAddedOrder.add(0, picName);
                            hintSet.add(picName);
                            // The batch stops at five new names; the rest of the update list waits
                            // for later days.
                            if (newPicSet.size() >= 5) {
                                break;
                            }
                        }
                    }
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }finally {
                IoUtils.closeQuietly(inputStream);
            }
            newPicCount = 0;
            PrefsStore.putInt("NEW_PIC_COUNT", newPicCount);
            PrefsStore.putStringSet("NEW_PIC", newPicSet);
            // This stamp starts the next one-day wait.
            PrefsStore.putLong("LAST_NEW_PIC_TIME", System.currentTimeMillis());
            try {
                Map<String, Set<String>> map = new HashMap<>();
                map.put("hint", hintSet);
                // The preference is replaced by today's batch, so hints from earlier batches are
                // dropped.
                PrefsStore.putString("HINT_PIXEL_MAP", mapper.writeValueAsString(map));
                // the cached hints are stale now; isHinted reads the new ones
                PixelRepository.hintSet = null;
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }


        Map<String, List<String>> map = new HashMap<>();
        map.put("order", newAddedOrder);
        try {
            // Saving keeps the added names in front on later refreshes even though the asset order
            // lacks them.
            PrefsStore.putString("NEW_ADDED_ORDER", mapper.writeValueAsString(map));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        // The same list is refilled so callers still holding an earlier getOrder result see the
        // new contents.
        if (orderCache == null) {
            orderCache = new ArrayList<>();
        } else {
            orderCache.clear();
        }
        orderCache.addAll(newAddedOrder);
        orderCache.addAll(joinList);
        if (newPicCount > 0) {
            // The first newPicCount names of the full order, which are the most recently prepended
            // ones, become the new set.
            newPicSet = new HashSet<>(orderCache.subList(0, newPicCount));
        }
        return orderCache;
    }

    /**
     * Fills a Meta for one picture: the selected flag holds the locked result, rank holds the coin
     * cost, and favorite holds the completion result. Completion is decided in three ways: a
     * completeSet hit gives true, a checkedSet hit gives false without touching files, and any
     * other name has its content grid compared once with its record grid. A match is stored
     * through setComplete.
     */
    public static Meta loadMeta(String type, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        Meta meta = new Meta();
        try {
            meta.setName(fileName);
            meta.setSelected(isLocked(meta.getName()));
            if (meta.isSelected()) {
                // The two-coin cost applies first and is replaced by the one-coin cost when the
                // picture is in the unlockable set.
                meta.setRank(PrefsStore.getInt("UNLOCK_PIC_TWO_COIN_COST"));
                if (isUnlockable(meta.getName())) {
                    meta.setRank(PrefsStore.getInt("UNLOCK_PIC_ONE_COIN_COST"));
                }
            }

            meta.setNewPic(isNewPic(meta.getName()));

            // getDir returns a private app directory named by type, and the picture folder lives
            // inside it.
            File dir = ActivityTracker.getApplication().getDir(type, Context.MODE_PRIVATE);
            dir = new File(dir.getPath(), fileName);
            File contentJson = new File(dir, "content.json");
            if (!FileUtils.fileExists(contentJson)) {
                // Without content.json, the timestamp and favorite flag keep the values that Meta
                // gives them.
                return meta;
            }

            File maskPng = new File(dir, "mask.png");
            if (FileUtils.fileExists(maskPng)) {
                // The modification time of mask.png serves as the picture's timestamp when the
                // mask exists.
                meta.setTimestamp(maskPng.lastModified());
            }
            Board board;
            if (isComplete(fileName)) {
                meta.setFavorite(true);
            } else if (isChecked(fileName)) {
                meta.setFavorite(false);
            } else {
                // The name is marked checked before the record is checked, so a picture without a
                // record reads false on later calls until setComplete is called for it.
                markChecked(fileName);
                dir = new File(dir, "record.json");
                if (!FileUtils.fileExists(dir)) {
                    meta.setFavorite(false);


                    return meta;
                }
                String boardData = FileUtils.readString(contentJson);
                String actionData = FileUtils.readString(dir);
                board = PixelJson.parsePixelMap(boardData);
                Backup backup = PixelJson.parsePixelActions(actionData);
                // A saved record that equals the full board grid counts as complete.
                if (isSameMatrix(board.grid, backup.grid)) {
                    meta.setFavorite(true);
                    setComplete(fileName, true);
                } else {
                    meta.setFavorite(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meta;
    }

    /**
     * Reads catagory/catagory.json, an object whose "catagory" array holds entries with a "name"
     * and a "picture" array. A picture listed under two categories maps to the one read last.
     * Callers must call get() on the result, which can be null once collected; if reading fails,
     * the old reference is returned.
     */
    public static WeakReference<Map<String, String>> loadCategories() {
        if (categoryMap == null || categoryMap.get() == null) {
            InputStream is = null;
            try {
                Map<String, String> map = new HashMap<>();
                categoryNames = new ArrayList<>();

                is = ActivityTracker.getApplication().getAssets().open("catagory/catagory.json");
                final ObjectMapper mapper = new ObjectMapper();
                final JsonNode readValue = mapper.readValue(is, JsonNode.class);
                final JsonNode catagories = readValue.get("catagory");

                for (int i = 0; i < catagories.size(); i++) {
                    JsonNode node = catagories.get(i);
                    String category = node.get("name").asText();
                    categoryNames.add(category);
                    final JsonNode picNode = node.get("picture");
                    for (int j = 0; j < picNode.size(); j++) {
                        map.put(picNode.get(j).asText(), category);
                    }
                }
                categoryMap = new WeakReference<>(map);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(is);
            }
        }
        return categoryMap;
    }

    /**
     * Reads only when the field is null, stores the result in the field and returns it; an empty
     * preference gives an empty set.
     */
    public static Set<String> loadCompleteSet() {
        if (completeSet == null) {
            String complete = PrefsStore.getString("COMPLETE_PIC");
            if (!TextUtils.isEmpty(complete)) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    Completed completed = mapper.readValue(complete, Completed.class);
                    completeSet = completed.getCompleted();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                completeSet = new HashSet<>();
            }
        }
        return completeSet;
    }

    /**
     * An absent or empty preference stores an empty set. The returned reference can be cleared
     * before the caller dereferences it, which is why callers retry in a loop.
     */
    private static WeakReference<Set<String>> loadHintSet() {
        if (hintSet == null || hintSet.get() == null) {
            Set<String> nameSet = new HashSet<>();
            String mapNames = PrefsStore.getString("HINT_PIXEL_MAP");
            if (!TextUtils.isEmpty(mapNames)) {
                final ObjectMapper mapper = new ObjectMapper();
                try {
                    final JsonNode readValue = mapper.readValue(mapNames, JsonNode.class);
                    final JsonNode picList = readValue.get("hint");
                    for (int i = 0; i < picList.size(); i++) {
                        final JsonNode node = picList.get(i);
                        nameSet.add(node.asText());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            hintSet = new WeakReference<>(nameSet);
        }
        return hintSet;
    }

    /**
     * Reads the saved {"order": [...]} list, or starts empty, and then drops every name listed in
     * deletedList.
     */
    public static List<String> loadNewAddedOrder() {
        String newOrderOrigin = PrefsStore.getString("NEW_ADDED_ORDER");
        List<String> newAddedOrder = new ArrayList<>();
        if (!TextUtils.isEmpty(newOrderOrigin)) {
            final ObjectMapper mapper = new ObjectMapper();
            try {
                final JsonNode readValue = mapper.readValue(newOrderOrigin, JsonNode.class);
                final JsonNode picList = readValue.get("order");
                for (int i = 0; i < picList.size(); i++) {
                    final JsonNode node = picList.get(i);
                    newAddedOrder.add(node.asText());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        newAddedOrder.removeAll(deletedList);
        return newAddedOrder;
    }

    /**
     * The asset is parsed once; later calls return the cached set.
     */
    public static Set<String> loadLockSet() {
        if (lockSet == null) {
            InputStream inputStream = null;
            try {
                final ObjectMapper mapper = new ObjectMapper();
                if (PrefsStore.getInt("LOCK_INFO") == 2) {

                    inputStream = ActivityTracker.getApplication().getAssets().open("lock_1.3.13.json");
                } else {
                    inputStream = ActivityTracker.getApplication().getAssets().open("lock.json");
                }
                final Locked readValue = mapper.readValue(inputStream, Locked.class);
                lockSet = readValue.getLocked();
            } catch (final IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(inputStream);
            }
        }

        return lockSet;
    }

    /**
     * The whole checked set is written back on every call, even when the name was already present.
     */
    private static void markChecked(String picName) {
        if (checkedSet == null) {
            checkedSet = loadCheckedSet();
        }
        if (!checkedSet.contains(picName)) {
            checkedSet.add(picName);
        }

        final ObjectMapper mapper = new ObjectMapper();
        Map<String, Set<String>> map = new HashMap<>();
        map.put("checked", checkedSet);
        try {
            PrefsStore.putString("CHECKED_PIC", mapper.writeValueAsString(map));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Preferences are written only when the name is new; after this call, isLocked returns false
     * for the name.
     */
    public static void markUnlocked(String picName) {
        if (unlockSet == null) {
            unlockSet = loadUnlockSet();
        }
        if (!unlockSet.contains(picName)) {
            unlockSet.add(picName);
            final ObjectMapper mapper = new ObjectMapper();
            Map<String, Set<String>> map = new HashMap<>();
            map.put("unlock", unlockSet);
            try {
                PrefsStore.putString("UNLOCK_PIC", mapper.writeValueAsString(map));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same retry loop as isHinted, removes the name from the held set, and saves the
     * remaining hints back to HINT_PIXEL_MAP.
     */
    public static void removeHint(String file) {
        Set<String> strings;
        while ((strings = hintSet == null ? null : hintSet.get()) == null) {
            hintSet = loadHintSet();
        }
        strings.remove(file);
        final ObjectMapper mapper = new ObjectMapper();
        try {
            Map<String, Set<String>> map = new HashMap<>();
            map.put("hint", strings);
            PrefsStore.putString("HINT_PIXEL_MAP", mapper.writeValueAsString(map));
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Adds or removes the name, then writes the whole set to COMPLETE_PIC as {"complete": [...]}.
     */
    public static void setComplete(final String numberFileName, final boolean isComplete) {
        if (completeSet == null) {
            completeSet = loadCompleteSet();
        }
        if (isComplete) {
            completeSet.add(numberFileName);
        } else {
            completeSet.remove(numberFileName);
        }
        final ObjectMapper mapper = new ObjectMapper();
        Map<String, Set<String>> map = new HashMap<>();
        map.put("complete", completeSet);
        try {
            PrefsStore.putString("COMPLETE_PIC", mapper.writeValueAsString(map));
        } catch (final JsonProcessingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a new set and does not assign the field; callers store the result themselves.
     */
    private static Set<String> loadCheckedSet() {
        Set<String> completedSet = null;
        String completeSet = PrefsStore.getString("CHECKED_PIC");
        if (!TextUtils.isEmpty(completeSet)) {
            final ObjectMapper mapper = new ObjectMapper();
            try {
                Checked checked = mapper.readValue(completeSet, Checked.class);
                completedSet = checked.getChecked();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        } else {
            completedSet = new HashSet<>();
        }
        return completedSet;
    }

    /**
     * Opens and parses the asset on every call, with no caching here.
     */
    private static Set<String> loadUnlockableSet() {
        Set<String> unLockedSet = null;
        InputStream inputStream = null;
        try {
            final ObjectMapper mapper = new ObjectMapper();
            if (PrefsStore.getInt("LOCK_INFO") == 2) {

                inputStream = ActivityTracker.getApplication().getAssets().open("unlockable_1.3.13.json");
            } else {
                inputStream = ActivityTracker.getApplication().getAssets().open("unlockable.json");
            }
            final Unlockable readValue = mapper.readValue(inputStream, Unlockable.class);
            unLockedSet = readValue.getUnlockable();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return unLockedSet;
    }

    /**
     * An empty preference gives an empty set; callers keep the result in unlockSet.
     */
    private static Set<String> loadUnlockSet() {
        Set<String> unLockedSet = null;
        String pic = PrefsStore.getString("UNLOCK_PIC");
        if (!TextUtils.isEmpty(pic)) {
            final ObjectMapper mapper = new ObjectMapper();
            try {
                Unlock unlock = mapper.readValue(pic, Unlock.class);
                unLockedSet = unlock.getUnlock();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        } else {
            unLockedSet = new HashSet<>();
        }
        return unLockedSet;
    }

    /**
     * Walks the sizes of board1 only, returning false at the first cell that differs, so board2
     * needs at least as many rows and columns.
     */
    private static boolean isSameMatrix(int[][] board1, int[][] board2) {
        for (int i = 0; i < board1.length; i++) {
            for (int j = 0; j < board1[i].length; j++) {
                if (board1[i][j] != board2[i][j]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs once per install: the HAS_CHECK_DELETE_PIC flag is set before the loop, so an
     * interrupted run is not repeated. For each name in deleted.json, it deletes mask.png and
     * record.json under the library directory. Only deleted masks count toward DELETE_PIC_COUNT,
     * which is written only when the count is above zero.
     */
    public static void removeDeletedPics(Context context) {
        boolean hasChecked = PrefsStore.getBoolean("HAS_CHECK_DELETE_PIC");
        if (hasChecked) {
            return;
        }
        PrefsStore.putBoolean("HAS_CHECK_DELETE_PIC", true);
        List<String> deletedList = PixelJson.readJsonList(context, "deleted.json", "deleted");
        int deleteCount = 0;
        for (int i = 0; i < deletedList.size(); i++) {
            String picName = deletedList.get(i);
            File libraryDir = ActivityTracker.getApplication().getDir("library", Context.MODE_PRIVATE);
            File maskPng = new File(libraryDir, picName + File.separator + "mask.png");
            File recordJson = new File(libraryDir, picName + File.separator + "record.json");
            if (FileUtils.fileExists(maskPng)) {
                Logger.log("delete:" + picName);
                deleteCount++;
                FileUtils.delete(maskPng);
            }
            if (FileUtils.fileExists(recordJson)) {
                FileUtils.delete(recordJson);
            }
        }
        if (deleteCount > 0) {
            Logger.log("deleteCount:" + deleteCount);
            PrefsStore.putInt("DELETE_PIC_COUNT", deleteCount);
        }
    }
}
