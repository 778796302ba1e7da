// Stand-in for the content (short drama) SDK. init reads the config file named by configName (a file
// path, else an app asset): a JSON object whose "dramas" array is the catalogue the requests and
// views answer from. A missing or bad file fails the init.
package com.bytedance.sdk.dp;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import unnamed.DPWidgetDramaListModel.Drama;

public final class DPSdk {

    private static List<Drama> catalogue;

    private DPSdk() {
    }

    public static void init(Context context, String configName, DPSdkConfig config) {
        String message = "success";
        try (InputStream in = new File(configName).isFile()
                ? new FileInputStream(configName) : context.getAssets().open(configName)) {
            JSONArray dramas = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("dramas");
            List<Drama> list = new ArrayList<>();
            for (int i = 0; i < dramas.length(); i++) {
                JSONObject d = dramas.getJSONObject(i);
                list.add(new Drama(d.getLong("id"), d.getString("title"), d.optString("category"),
                        d.optString("cover"), d.optInt("total"), d.optString("desc")));
            }
            catalogue = list;
        } catch (IOException | JSONException e) {
            catalogue = null;
            message = "config " + configName + ": " + e.getMessage();
        }
        if (config.debug) {
            Log.d("DPSdk", "init " + configName + ": " + message);
        }
        if (config.initListener != null) {
            config.initListener.onInitComplete(catalogue != null, message);
        }
    }

    public static boolean isInitSuccess() {
        return catalogue != null;
    }

    public static DPWidgetFactory factory() {
        return new DPWidgetFactory(catalogue == null ? new ArrayList<>() : catalogue);
    }
}
