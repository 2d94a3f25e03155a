/*
 * Converts between JSON and board objects with Jackson trees. A target board JSON holds a
 * "palette" object and a "pixel_map" array of index rows. A progress JSON holds "actions" and a
 * "pixel_map", and toJson writes exactly the keys and shapes that parsePixelActions reads back.
 * Parse failures that raise IOException, Jackson parse errors among them, are printed, and the
 * partly filled object is still returned.
 */
package com.norsalix.box.util;

import android.content.Context;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PixelJson {

    public static Board parsePixelMap(String pixel) {
        ObjectMapper jackson = new ObjectMapper();
        Board pixelMap = null;

        try {
            // 创建PixelMap对象
            pixelMap = new Board();

            JsonNode root = jackson.readValue(pixel, JsonNode.class);

            JsonNode palette = root.get("palette");
            pixelMap.cells = new int[palette.size()];

            for (int i = 0; i < palette.size(); i++) {
                // Palette entries are looked up by their string index "0", "1" and so on. Each
                // value is three whitespace-separated floats from 0 to 1.
                String[] strs = palette.get("" + i).asText().split("\\s+");
                float red = Float.parseFloat(strs[0]);
                float green = Float.parseFloat(strs[1]);
                float blue = Float.parseFloat(strs[2]);

                // Each channel is scaled to 0 to 255 and rounded, with full alpha. For example, "1
                // 0.5 0" gives 255, 128 and 0, which is 0xFFFF8000.
                int color = 0xFF000000 | ((int) (red * 255 + 0.5f) << 16) | ((int) (green * 255 + 0.5f) << 8) | ((int) (blue * 255 + 0.5f));
                pixelMap.cells[i] = color;
            }

            JsonNode pixel_map = root.get("pixel_map");
            int rows = pixel_map.size();
            // The column count comes from the first row, so the grid is assumed to be rectangular.
            int cols = pixel_map.get(0).size();
            pixelMap.grid = new int[rows][cols];

            for (int i = 0; i < pixel_map.size(); i++) {
                for (int j = 0; j < pixel_map.get(i).size(); j++) {
                    int value = pixel_map.get(i).get(j).asInt();
                    pixelMap.grid[i][j] = value;
                    if (value != -1) {
                        // size counts the cells that need filling, meaning those not marked -1.
                        pixelMap.size++;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return pixelMap;
    }

    public static Backup parsePixelActions(String pixel) {
        ObjectMapper jackson = new ObjectMapper();
        Backup pixelActions = null;

        try {
            // 创建Backup对象
            pixelActions = new Backup();
            pixelActions.rows = new ArrayList<>();

            JsonNode root = jackson.readValue(pixel, JsonNode.class);

            JsonNode actions = root.get("actions");
            for (int i = 0; i < actions.size(); i++) {
                JsonNode actionNodes = actions.get(i);
                // Each action holds three ints. Shorter JSON entries leave the remaining slots at
                // 0.
                int[] action = new int[3];
                for (int j = 0; j < actionNodes.size(); j++) {
                    action[j] = actionNodes.get(j).asInt();
                }
                pixelActions.rows.add(action);
            }

            JsonNode pixel_map = root.get("pixel_map");
            int rows = pixel_map.size();
            int cols = pixel_map.get(0).size();
            // The recorded grid is copied as given, and no fill count is kept for it.
            pixelActions.grid = new int[rows][cols];

            for (int i = 0; i < pixel_map.size(); i++) {
                for (int j = 0; j < pixel_map.get(i).size(); j++) {
                    pixelActions.grid[i][j] = pixel_map.get(i).get(j).asInt();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return pixelActions;
    }

    public static String toJson(Backup backup) {
        ObjectMapper mapper = new ObjectMapper();
        Map<String, Object> data = new HashMap<>();

        // 构建pixel_map字段
        List<List<Integer>> pixelMap = new ArrayList<>();
        // The 2D array becomes nested lists, which Jackson writes as nested JSON arrays.
        for (int i = 0; i < backup.grid.length; i++) {
            List<Integer> row = new ArrayList<>();
            for (int j = 0; j < backup.grid[i].length; j++) {
                row.add(backup.grid[i][j]);
            }
            pixelMap.add(row);
        }
        data.put("pixel_map", pixelMap);

        // 构建actions字段
        List<List<Integer>> actions = new ArrayList<>();
        for (int[] action : backup.rows) {
            List<Integer> actionList = new ArrayList<>();
            // Action arrays are written at full length, so each one round-trips as three ints.
            for (int i = 0; i < action.length; i++) {
                actionList.add(action[i]);
            }
            actions.add(actionList);
        }
        data.put("actions", actions);

        // 将数据保存为JSON字符串
        String json = null;
        try {
            // A HashMap fixes no key order, so "pixel_map" and "actions" may appear in either
            // order.
            json = mapper.writeValueAsString(data);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        // Null means serialization failed.
        return json;
    }

    public static List<String> readJsonList(Context context, String assetName, String key) {
        ObjectMapper mapper = new ObjectMapper();
        List<String> list = new ArrayList<>();
        InputStream is = null;
        try {
            is = context.getAssets().open(assetName);
            JsonNode jsonNode = mapper.readValue(is, JsonNode.class);

            // key must name an array in the asset's top-level object. asText below gives the text
            // form of each element.
            JsonNode listNode = jsonNode.get(key);
            for (int i = 0; i < listNode.size(); i++) {
                JsonNode packageNode = listNode.get(i);
                list.add(packageNode.asText());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(is);
        }
        // On an IOException the list holds whatever was read before the failure, which may be
        // nothing.
        return list;
    }
}
