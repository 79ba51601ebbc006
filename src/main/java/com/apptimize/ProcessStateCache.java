/*
 * Decides for the running process whether SDK log output is enabled, and collects state that is
 * later sent to the environment's error reporter. The constructor resolves this process's name,
 * loads two timestamped records from ConfigStore under process-specific keys, reads and then
 * deletes a cache file, derives storedToken, and matches CommonUtils.label() against label sets
 * kept in SettingsStore. After that, applyRemoteSets can switch logging on from a remote set, log
 * adds a prefix and routes messages to Logger while enabled, and flush sends the gathered record
 * and token. The enabled flag is read and written under the instance lock.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessStateCache {
    private static final String TAG = ProcessStateCache.class.getSimpleName();

    /**
     * True when the current label was in the stored set read by the constructor; it is final, so
     * later changes to that set do not affect this instance.
     */
    private final boolean blocked;
    private final boolean verbose;
    private final Context appContext;

    private final File cacheFile;

    /**
     * Starts false; set true on the constructor's early exits, when the label is in the stored or
     * remote whitelist, or through setEnabled.
     */
    private boolean enabled;
    /**
     * Set together with enabled from a whitelist; it makes log use the label-bearing prefix in
     * preference to the verbose one.
     */
    private boolean flagged;

    /**
     * Loaded once by the constructor; flush reports it and then clears it, so it is sent at most
     * once.
     */
    TimestampedValue primaryRecord;
    TimestampedValue secondaryRecord;
    private String processName;
    /**
     * Comes from the cache file or is derived from the records; when it is non-empty, flush
     * reports it and skips the blocked report.
     */
    private String storedToken;

    public ProcessStateCache(Context context, Environment cacheConfig, boolean lookupProcessName, boolean verbose) {
        processName = "";
        this.primaryRecord = null;
        this.secondaryRecord = null;
        storedToken = null;
        enabled = false;
        flagged = false;

        appContext = context.getApplicationContext();
        this.verbose = verbose;

        // Neither verbose output nor a name lookup was asked for, so nothing is read and logging
        // is on at once; cacheFile stays null here, and the file methods dereference it.
        if (!verbose && !lookupProcessName) {
            this.cacheFile = null;
            this.blocked = false;
            storedToken = null;
            flagged = false;
            enabled = true;
            return;
        }

        // Below API level 14 the same minimal state is used, and the platform is reported as
        // unsupported.
        if (Build.VERSION.SDK_INT < 14) {
            this.cacheFile = null;
            this.blocked = false;
            storedToken = null;
            flagged = false;
            enabled = true;
            Apptimize.reportUnsupported(strings[14]);
            return;
        }

        // Scans the running processes for this pid; if there is no match or any exception,
        // processName stays "" and the keys and file name use their process-less forms.
        if (lookupProcessName) {
            try {
                int myPid = android.os.Process.myPid();
                ActivityManager manager = (ActivityManager) context.getSystemService(strings[11]);
                for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                    if (info.pid == myPid) {
                        processName = info.processName;
                        break;
                    }
                }
            } catch (Exception err) {
                // the process name stays empty
            }
        }

        // The keys are built from processName, so these loads must come after the lookup.
        primaryRecord = ConfigStore.loadRecord(context, cacheConfig, configKey());
        if (primaryRecord != null) {
            Logger.trace(TAG, strings[13] + primaryRecord.getTimestamp().getTime() + " " + primaryRecord.getTimestamp() + strings[5] + primaryRecord.getValue());
        }

        secondaryRecord = ConfigStore.loadSecondaryRecord(context, cacheConfig, fallbackKey());
        if (secondaryRecord != null) {
            Logger.trace(TAG, strings[6] + secondaryRecord.getTimestamp().getTime() + " " + secondaryRecord.getTimestamp());
        }

        // Temporarily allows disk reads on this thread; the finally block restores the previous
        // policy even if the read throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
        try {
            cacheFile = new File(context.getCacheDir(), cacheFileName());
            storedToken = readCacheFile();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }

        // A token found in the file records the label in the settings store, and the file is then
        // deleted so a later start does not read it again.
        if (storedToken != null) {
            saveIdentifier();
            cacheFile.delete();
        }

        // When the primary record's value is non-empty and the first element of its split equals a
        // stored marker, a fixed token is set and the label saved.
        if (null != this.primaryRecord && null != this.primaryRecord.getValue() && this.primaryRecord.getValue().length() > 0) {
            String[] portions = this.primaryRecord.getValue().split("");
            if (portions.length > 0 && portions[0].equals(strings[7])) {
                this.storedToken = strings[8];
                saveIdentifier();
            }
        }

        // Primary record written less than a minute after the secondary one
        if (null == this.storedToken && null != this.primaryRecord && null != this.secondaryRecord && this.primaryRecord.getTimestamp().getTime() < this.secondaryRecord.getTimestamp().getTime() + 60 * 1000) {
            // Reached only when neither the file nor the marker set a token. Example: secondary at
            // 1,000,000 ms and primary at 1,030,000 ms gives 1,030,000 < 1,060,000, so the token
            // is set; a primary at 1,060,000 ms is not.
            this.storedToken = strings[3];
            saveIdentifier();
        }

        Set<String> packageList = loadSet(strings[9]);
        this.blocked = packageList.contains(CommonUtils.label());
        Logger.trace(TAG, strings[12] + blocked + strings[4] + packageList);

        // Membership in this stored set turns logging on and flags it from the start.
        Set<String> whitelistedPackages = loadSet(strings[10]);
        if (whitelistedPackages.contains(CommonUtils.label())) {
            flagged = true;
            enabled = true;
        }

        if (Logger.toggleFlag) {
            Apptimize.flowFlag = !Apptimize.flowFlag;
        }
    }

    /**
     * Returns null when the file is missing or reading fails; an empty file makes Scanner.next
     * throw, which is logged and also yields null.
     */
    public String readCacheFile() {
        if (!cacheFile.exists()) {
            return null;
        }
        Scanner scanner = null;
        String id = null;
        try {
            scanner = new Scanner(cacheFile, strings[16]);
            id = scanner.useDelimiter(strings[17]).next();
        } catch (Exception ex) {
            Logger.trace(TAG, strings[15] + ex);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }
        return id;
    }

    /**
     * Reads the set under one key, adds this label (a duplicate is absorbed by the HashSet) and
     * stores the result as a JSON array under another key.
     */
    private void saveIdentifier() {
        String label = CommonUtils.label();
        Logger.notice(TAG, strings[31] + storedToken);
        Set<String> labels = loadSet(strings[33]);
        labels.add(label);
        storeValue(strings[32], new JSONArray(labels).toString());
    }

    /**
     * The whitelist is parsed first and checked in finally, so it takes effect even if storing the
     * blacklist throws. The decision to notify is made under the lock, but the callback runs
     * outside it and only on a false-to-true change, so repeated calls notify once.
     */
    public void applyRemoteSets(JSONObject globalBlacklist) {
        Set<String> whitelist = parseSet(globalBlacklist, strings[36]);
        try {
            Set<String> blacklist = parseSet(globalBlacklist, strings[38]);
            storeValue(strings[37], new JSONArray(blacklist).toString());
        } finally {
            if (whitelist.contains(CommonUtils.label())) {
                boolean notify = false;

                synchronized (this) {
                    if (!enabled) {
                        notify = true;
                    }

                    enabled = true;
                    flagged = true;
                }

                if (notify) {
                    Apptimize.onLoggingEnabled();
                }
            }
        }
    }

    /**
     * With no process name the file name is a prefix plus the label; otherwise it also embeds the
     * process name, giving each process its own file.
     */
    private String cacheFileName() {
        if (processName.equals("")) {
            return strings[22] + CommonUtils.label();
        }
        return strings[21] + this.processName + "" + CommonUtils.label();
    }

    private String configKey() {
        if (processName.equals("")) {
            return strings[30];
        }
        return strings[29] + this.processName;
    }

    private String fallbackKey() {
        if (processName.equals("")) {
            return strings[1];
        }
        return strings[0] + this.processName;
    }

    public synchronized boolean getEnabled() {
        return enabled;
    }

    public String getCacheFilePath(Context context) {
        return ConfigStore.getFile(context, configKey()).getAbsolutePath();
    }

    public synchronized void setEnabled(boolean value) {
        this.enabled = value;
    }

    /**
     * Returns false without output while disabled. The prefix is chosen in the order flagged,
     * verbose, default; a level with no case here is dropped but still returns true.
     */
    public boolean log(ApptimizeOptions.LogLevel level, String tag, String message) {
        if (!getEnabled()) {
            return false;
        }

        String prefix = strings[25];
        if (flagged) {
            prefix = strings[24] + CommonUtils.label() + strings[23];
        } else if (verbose) {
            prefix = strings[26];
        }

        message = prefix + message;

        switch (level) {
            case VERBOSE:
                Logger.verbose(tag, message);
                break;
            case DEBUG:
                Logger.debug(tag, message);
                break;
            case INFORMATIONAL:
                Logger.info(tag, message);
                break;
            case EXCEPTIONAL:
                Logger.error(tag, message);
                break;
            case ASSERTION:
                Logger.critical(tag, message);
                break;
        }

        return true;
    }

    /**
     * Overwrites the file. The result is false if encoding, writing or closing throws; a failed
     * close returns false from finally, replacing the earlier true.
     */
    public synchronized boolean writeCacheFile(String contents) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            FileOutputStream stream = null;

            try {
                stream = new FileOutputStream(cacheFile);
                byte[] bytes = contents.getBytes(strings[35]);
                stream.write(bytes, 0, bytes.length);
                stream.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        return false;
                    }
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }

    }

    /**
     * Deletes the file under the instance lock, with disk writes allowed only for this call.
     */
    public synchronized void clearCache() {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            cacheFile.delete();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * True only when the label is neither blocked nor enabled; blocked with enabled false gives
     * false.
     */
    public synchronized boolean shouldSkip() {
        return !blocked && !enabled;
    }

    /**
     * A missing key gives an empty set. Malformed JSON is logged, and the set returned holds only
     * what was read before the failure.
     */
    private synchronized Set<String> loadSet(String setName) {
        Set<String> labels = new HashSet<>();

        String labelString = SettingsStore.getInstance().getString(appContext, setName, null);
        if (labelString != null) {
            try {
                JSONArray labelJson = new JSONArray(labelString);
                for (int i = 0; i < labelJson.length(); ++i) {
                    labels.add(labelJson.getString(i));
                }
            } catch (JSONException ex) {
                Logger.error(TAG, strings[2], ex);
            }
        }
        return labels;
    }

    private synchronized void storeValue(String key, String value) {
        SettingsStore.getInstance().putString(appContext, key, value);
    }

    /**
     * A missing or non-array key gives an empty set; unreadable elements are logged and skipped
     * one at a time.
     */
    private static Set<String> parseSet(JSONObject parent, String key) {
        Set<String> labels = new HashSet<>();

        JSONArray labelJson = parent.optJSONArray(key);
        if (labelJson != null) {
            for (int i = 0; i < labelJson.length(); ++i) {
                try {
                    labels.add(labelJson.getString(i));
                } catch (JSONException ex) {
                    Logger.error(TAG, strings[34], ex);
                }
            }
        }
        return labels;
    }

    /**
     * The record's value is attached only when non-empty. A non-empty token is reported and
     * returns early, so the blocked report is sent only when there is no token.
     */
    public void flush(Environment config) {
        if (null != primaryRecord) {
            Map properties = new HashMap<>();

            if (null != primaryRecord.getValue() && primaryRecord.getValue().length() > 0) {
                properties.put(strings[27], primaryRecord.getValue());
            }

            config.getErrorReporter().reportWithProperties(ErrorCode.RECORD_PRESENT, properties);

            primaryRecord = null;
        }

        if (storedToken != null && storedToken.length() != 0) {
            Map properties = new HashMap<>();
            properties.put(strings[28], storedToken);

            config.getErrorReporter().reportWithProperties(ErrorCode.STATE_FLAGGED, properties);

            return;
        }

        if (blocked) {
            config.getErrorReporter().report(ErrorCode.STATE_FLAGGED);
        }
    }

    /**
     * Returns when the listing is null or empty; otherwise each file whose name starts with one of
     * three prefixes is loaded through ConfigStore.loadRecord.
     */
    public static void cleanOldFiles(Context context, Environment config) {
        File configDir = ConfigStore.getDirectory(context);
        File[] caches = configDir.listFiles();
        if (caches == null || caches.length <= 0) {
            return;
        }
        for (File file : caches) {
            if (file.getName().startsWith(strings[19]) || file.getName().startsWith(strings[20]) || file.getName().startsWith(strings[18])) {
                ConfigStore.loadRecord(context, config, file.getName());
            }
        }
    }

    /**
     * Filled once by the static initializer; code throughout the class looks entries up by fixed
     * index, so their order must not change.
     */
    private static final String[] strings;

    static {
        String[] strs_ = new String[]{
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // Each entry is decoded in place, and strings is assigned only after the loop ends.
        for (int n = 0; n < strs_.length; n++) {
            strs_[n] = decode(strs_[n]);
        }
        strings = strs_;
    }

    // XOR-decodes a stored string with a repeating five-value key
    private static String decode(String value) {
        // The key cycles on n % 5; for example, position 7 gives 7 % 5 = 2, key 24. XOR is its own
        // inverse, so applying the routine twice returns the input.
        char[] chars = value.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

}
