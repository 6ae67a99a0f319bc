/*
 * Turns a remote JSON config into the app's shared sticker catalogue and editor settings, then
 * loads native ads and broadcasts the outcome. startDownload requests the config, and
 * handleResponse passes each "common" object to loadConfig. loadConfig lists the local sticker,
 * frame and background folders, parses the entries with parseStickers and stores the result in
 * AppData.editState and AppData.editorSettings. loadAds then requests three native ads, and once
 * every callback has arrived it attaches the ad map to editState and calls sendResult. sendResult
 * broadcasts a status intent through the application context.
 */
package app.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.EditorSettings;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.EditState;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;
import com.drarerix.face.camera.live.filter.selfie.plugins.provider.mapping.AppController;

import ads.AdHelper;
import ads.AdLoadListener;

import data.AppData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import com.photo.frame.network.APIClient;

import utils.AppUtils;

import ads.NativeAdMaterial;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import session.SessionCleaner;

import sweet.face.camera.live.filter.selfie.R;

import config.ConfigHolder;
import config.ConfigRequester;

public class StickerDownloader {

    private Activity activity;
    private final String stickerType = "sticker";
    private final String frameType = "frames";
    private final String backgroundType = "bg";
    /**
     * Counts ad callbacks, loaded or failed, since the last loadAds call; it also indexes
     * adPositions, so ads take slots in the order their callbacks arrive.
     */
    private int callbackCount = 0;
    /**
     * Incremented once per ad request in loadAds; nothing in this class reads it.
     */
    private int requestCount = 0;
    /**
     * Sent as the "update_app" extra; no code in this class assigns it, so it stays 0.
     */
    private int updateAppVersion = 0;
    /**
     * Set once the last ad callback has been handled, so later callbacks do nothing; loadAds does
     * not clear it, so it stays true for the rest of this instance's life.
     */
    private boolean finished;
    /**
     * Holds the last intent built by sendResult, so sendBroadcastIntent can skip sending while
     * none exists.
     */
    private Intent broadcastIntent;
    private int loadedCount;
    /**
     * List slots reserved for ads, filled in request order by loadAds (1, 4, 7 for three ads).
     */
    private List<Integer> adPositions;

    public StickerDownloader(Activity ctx) {
        this.activity = ctx;
    }

    /**
     * Appends one StickerItem per element of rootObj[jsonKey] to stickerList and returns that same
     * list, collecting each keyword into keywordSet. A name found in existingFiles gives a kind-2
     * item built with its local .dat path; any other name gives a kind-1 item that keeps the cover
     * URL and stores the path via setFileName. A missing required key (name, type, is_new, thumb,
     * date, keyword, link, price) throws JSONException and stops the loop, leaving the entries
     * already added in the list.
     */
    private List<StickerItem> parseStickers(JSONObject rootObj, String jsonKey, File rootDir, List<String> existingFiles,
                                            List<StickerItem> stickerList, LinkedHashSet<String> keywordSet, int centerCrop) throws Exception {
        JSONArray jArray = rootObj.getJSONArray(jsonKey);
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject jStickerInfo = jArray.getJSONObject(i);
            String strFileName = jStickerInfo.getString("name").trim();
            String strType = jStickerInfo.getString("type");
            boolean isNew = jStickerInfo.getBoolean("is_new");
            int orderByPriority = jStickerInfo.getInt("thumb");
            int timeStamp = jStickerInfo.getInt("date");
            String strKeyword = jStickerInfo.getString("keyword");
            // Frames and backgrounds have their own folders (getTypeFolder), where the editors read them.
            int itemType = "Frame".equalsIgnoreCase(strKeyword) ? 2 : "Background".equalsIgnoreCase(strKeyword) ? 3 : centerCrop;
            // LinkedHashSet keeps keywords in first-seen order and stores each one only once.
            keywordSet.add(strKeyword);
            String imgURL = jStickerInfo.getString("link");
            String bgCoverColor = jStickerInfo.optString("material_bg_cover_color");
            String bgDetailColor = jStickerInfo.optString("material_bg_demo_color");
            String stickerInfo = jStickerInfo.optString("extension_demo");
            String stickerInfoIcon = jStickerInfo.optString("demo");

            JSONArray jTags;
            // A missing or non-array "tag" falls back to an empty array, so the item gets an empty
            // tag list instead of failing the parse.
            try {
                jTags = jStickerInfo.getJSONArray("tag");
            } catch (JSONException e) {
                jTags = new JSONArray();
            }
            List<String> stickerTags = new ArrayList<>();
            if (jTags != null) {
                for (int index = 0; index < jTags.length(); index++) {
                    stickerTags.add(jTags.optString(index));
                }
            }
            // price
            int price = jStickerInfo.getInt("price");
            // Null default, so a missing "bg" key yields a null cache key, not an empty string.
            String cacheKey = jStickerInfo.optString("bg", null);
            String imageUrlCarousel = jStickerInfo.optString("cover");
            // The name is trimmed first, so " cat " in folder D becomes D + "/cat.dat"; the same
            // trimmed name is checked against existingFiles.
            String filePath = rootDir.getAbsolutePath() + "/" + strFileName + ".dat";

            // exist
            // downloaded
            if (existingFiles.contains(strFileName)) {
                // Downloaded entry: the constructor receives the local path, and the cover URL is
                // stored with setName so the adapter can fall back to it when the file is missing.
                StickerItem sticker = new StickerItem(filePath, imgURL, strFileName, strType, strKeyword, price, timeStamp, bgCoverColor, bgDetailColor, stickerTags);
                sticker.setName(imageUrlCarousel);
                sticker.setSelected(isNew);
                sticker.setFilePath(stickerInfo);
                sticker.setIconPath(stickerInfoIcon);
                sticker.setPriority(orderByPriority);
                sticker.setCacheKey(cacheKey);
                sticker.setType(itemType);
                sticker.setKind(2);
                stickerList.add(sticker);
            } else {
                // Not yet on disk: the cover URL goes to the constructor as the image to show, and
                // the future local path is kept with setFileName.
                StickerItem item = new StickerItem(imageUrlCarousel, imgURL, strFileName, strType, orderByPriority, strKeyword, price, timeStamp, bgCoverColor, bgDetailColor, stickerTags);
                item.setFileName(filePath);
                item.setSelected(isNew);
                item.setFilePath(stickerInfo);
                item.setIconPath(stickerInfoIcon);
                item.setCacheKey(cacheKey);
                item.setType(itemType);
                item.setKind(1);
                stickerList.add(item);
            }
        }
        return stickerList;
    }

    /**
     * Requests adCount native ads and collects the loaded ones into a position-keyed map; the
     * final callback stores the map in editState and broadcasts success, even if every ad failed.
     * If editor settings are missing, the home list size is not positive, or editState is null, it
     * returns without broadcasting anything.
     */
    private void loadAds(final int adCount) {
        EditorSettings editorSettings = AppData.editorSettings;
        if (editorSettings == null) {
            return;
        }
        if (editorSettings.getHomeListSize() <= 0) {
            return;
        }
        if (AppData.editState == null) {
            return;
        }
        final Map<Integer, NativeAdMaterial> adMap = new LinkedHashMap<>();
        // Counters start from zero on each call because the listeners compare callbackCount with
        // adCount.
        callbackCount = 0;
        requestCount = 0;
        loadedCount = 0;
        adPositions = new ArrayList<>();
        // The first ad goes to slot 1 and each later one three slots on; with adCount 3 the slots
        // are 1, 4 and 7.
        int position = 1;
        for (int i = 0; i < adCount; i++) {
            requestCount++;
            adPositions.add(position);
            position = position + 3;
            AdLoadListener nativeAdListener = new AdLoadListener() {
                @Override
                public void onLoaded(Object nativeAd) {
                    // Ignores callbacks that arrive after the result has already been broadcast.
                    if (finished) {
                        return;
                    }
                    callbackCount++;
                    if (nativeAd != null) {
                        NativeAdMaterial material = new NativeAdMaterial(nativeAd);
                        // The second ad that loads gets kind 32 and every other loaded ad gets
                        // kind 4.
                        material.setKind(loadedCount == 1 ? 32 : 4);
                        // Slot is picked by arrival order: if the first callback to arrive is a
                        // load, it takes slot 1 whichever request it answers, and a failure uses
                        // up its slot with no entry.
                        adMap.put(adPositions.get(callbackCount - 1), material);
                        loadedCount++;
                    }
                    // The last callback, loaded or failed, publishes whatever ads were collected
                    // and reports success.
                    if (callbackCount >= adCount) {
                        AppData.editState.setNativeAdMap(adMap);
                        sendResult(true, updateAppVersion);
                        finished = true;
                    }
                }

                @Override
                public void onFailed() {
                    if (finished) {
                        return;
                    }
                    // Failures count toward adCount too, so the broadcast still fires when some or
                    // all ads fail.
                    callbackCount++;
                    if (callbackCount >= adCount) {
                        AppData.editState.setNativeAdMap(adMap);
                        sendResult(true, updateAppVersion);
                        finished = true;
                    }
                }
            };
            int adLayoutId = R.layout.rlayout_admob_unified;
            // Each request gets its own listener, but all of them share adMap and the counters
            // above.
            AdHelper.loadNativeAd(activity, null, adLayoutId, true, nativeAdListener);
        }
    }

    private Context getAppContext() {
        return AppController.getInstance().getApplicationContext();
    }

    /**
     * Builds the sticker catalogue and editor settings from jRoot[jsonKey]. Names of the files
     * already present in the three local folders become existingFiles, which decides between
     * downloaded and remote items. Only the "sticker" array is parsed, using the sticker folder
     * for local paths. A JSONException from the "configs" object reaches the caller after
     * editState has already been replaced.
     */
    private void loadConfig(JSONObject jRoot, String jsonKey) throws JSONException {
        // init directories and load item lists ..
        File stickerFolder = AppUtils.getDirectory(AppController.getInstance(), "/s/", "");
        File frameFolder = AppUtils.getDirectory(AppController.getInstance(), "/f/", "");
        File bgFolder = AppUtils.getDirectory(AppController.getInstance(), "/bg/", "");

        List<File> files = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, so each folder is
        // checked before its entries are added.
        File[] stickerFiles = stickerFolder.listFiles();
        if (stickerFiles != null && stickerFiles.length > 0) {
            files.addAll(Arrays.asList(stickerFiles));
        }
        File[] frameFiles = frameFolder.listFiles();
        if (frameFiles != null && frameFiles.length > 0) {
            files.addAll(Arrays.asList(frameFiles));
        }
        File[] backgroundFiles = bgFolder.listFiles();
        if (backgroundFiles != null && backgroundFiles.length > 0) {
            files.addAll(Arrays.asList(backgroundFiles));
        }
        // The names SessionCleaner returns are compared with each entry's trimmed name in
        // parseStickers.
        List<String> existingFiles = SessionCleaner.clean(files);
        List<StickerItem> stickerList = new ArrayList<>();
        List<StickerItem> frameList = new ArrayList<>();
        LinkedHashSet<String> keywordSet = new LinkedHashSet<>();
        JSONObject jCommon = jRoot.getJSONObject(jsonKey);
        JSONArray jStickerTypes = jCommon.getJSONArray("sticker_type");
        List<String> stickerTypeList = parseStringList(jStickerTypes);
        List<StickerItem> bgList;
        // A parse error is only logged, and editState is still built from whatever entries were
        // added before it.
        try {
            bgList = parseStickers(jCommon, stickerType, stickerFolder, existingFiles, stickerList, keywordSet, 1);
            // frameList becomes a copy of the same list parseStickers filled, so both lists hold
            // the same items.
            frameList = new ArrayList<>(bgList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Newest first, by date timestamp.
        Collections.sort(stickerList, (o1, o2) -> compareByDate(o1, o2));
        // Reversed sort
        AppData.editState = new EditState(stickerList, frameList, stickerTypeList, null, keywordSet);
        // Unlike the sticker parse, errors from here propagate to handleResponse, which then
        // broadcasts failure.
        JSONObject jConfig = jCommon.getJSONObject("configs");
        String materialBgCoverColor = jConfig.optString("material_bg_cover_color");
        String stickerBgColor = jConfig.optString("material_bg_demo_color");
        // integers
        int columnsHome = jConfig.optInt("home_list_size");
        int adsValue = jConfig.optInt("first_ads_position_shop");
        int adsInterval = jConfig.optInt("loop_ads_position_shop");
        // Required key: getInt throws if "load_more_shop" is missing, while the other numbers
        // default to 0.
        int itemsPerLoad = jConfig.getInt("load_more_shop");
        String urlApi = jConfig.optString("ads_app");
        // Splits at the last slash: "x/y/z" gives base "x/y/" for APIClient and "z" for
        // EditorSettings; with no slash the base is empty and the whole string goes to the
        // settings.
        int splitIndex = urlApi.lastIndexOf("/") + 1;
        APIClient.setUrl(urlApi.substring(0, splitIndex));
        AppData.editorSettings = new EditorSettings(materialBgCoverColor, stickerBgColor, columnsHome, urlApi.substring(splitIndex),
                adsValue, adsInterval, itemsPerLoad);
    }

    private List<String> parseStringList(JSONArray jsonArray) throws JSONException {
        List<String> stringList = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); index++) {
            stringList.add(jsonArray.getString(index));
        }
        return stringList;
    }

    /**
     * Orders by timestamp in descending order: timestamps 5 and 3 give -1, so 5 comes first; equal
     * timestamps give 0.
     */
    private static int compareByDate(StickerItem first, StickerItem second) {
        return first.getTimestamp() - second.getTimestamp() > 0L ? -1
                : (first.getTimestamp() - second.getTimestamp() == 0L ? 0 : 1);
    }

    /**
     * Sends through the application context, so the broadcast does not depend on the activity
     * still being alive.
     */
    private void sendBroadcastIntent() {
        if (broadcastIntent != null)
            getAppContext().sendBroadcast(broadcastIntent);
    }

    /**
     * Clears editState first, so a response without a "common" object leaves it null and loadAds
     * then returns without broadcasting. A null array sends nothing at all; any exception while
     * loading sends a failure result.
     */
    public void handleResponse(JSONArray jArray) {
        AppData.editState = null;
        if (jArray != null) {
            try {
                for (int index = 0; index < jArray.length(); index++) {
                    JSONObject jRoot = jArray.getJSONObject(index);
                    Iterator<String> iterator = jRoot.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Only "common" keys are loaded; each one found replaces editState and
                        // editorSettings, so the last one wins.
                        if (key.equals("common")) {
                            loadConfig(jRoot, "common");
                        }
                    }
                }
                // Reached only after every config loaded; the success broadcast comes from the ad
                // callbacks, not from here.
                loadAds(3);
            } catch (Exception e) {
                sendResult(false, updateAppVersion);
            }
        }
    }

    /**
     * Starts the config request; the response goes to handleResponse, and a failed request clears
     * editState and broadcasts failure with update version 0.
     */
    public void startDownload() {
        ConfigRequester configHandler = new ConfigRequester();
        configHandler.setCallback(new ConfigRequester.ResponseCallback() {
            @Override
            public void onSuccess(JSONArray jArray) {
                handleResponse(jArray);
            }

            @Override
            public void onFailure() {
                AppData.editState = null;
                sendResult(false, 0);
            }
        });
        configHandler.request(activity, ConfigHolder.getConfigUrl(activity), 22);
    }

    /**
     * Broadcasts the result: status 1 means success and 2 means failure, with the update version
     * in "update_app".
     */
    public void sendResult(boolean isSuccessful, int updateVersion) {
        broadcastIntent = new Intent();
        broadcastIntent.setAction("beautyroom.download.action");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("status", isSuccessful ? 1 : 2);
        broadcastIntent.putExtra("update_app", updateVersion);
        sendBroadcastIntent();
    }
}
