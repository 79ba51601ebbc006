/*
 * A plain mutable settings holder in which every field starts null or false. setup reads the
 * server address, the editor switch and the editor address when it runs, and also hands the object
 * itself to Environment and the engine.
 */
package com.apptimize;

/**
 * The app's settings for the SDK, handed to {@link Apptimize#setup}.
 * Addresses are settings: runs and tests point them at a local server.
 */
public class ApptimizeOptions {

    public enum LogLevel { VERBOSE, DEBUG, INFORMATIONAL, EXCEPTIONAL, ASSERTION }

    private String deviceName;
    private boolean liveEditorEnabled;
    private String editorUrl;
    private String serverUrl;

    /** The name the live editor shows for this device, or null for the model's name. */
    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /** False: setup registers the SDK on the app's lifecycle, the app doesn't report it by hand. */
    public boolean isManual() {
        return false;
    }

    public boolean isLiveEditorEnabled() {
        return liveEditorEnabled;
    }

    public void setLiveEditorEnabled(boolean liveEditorEnabled) {
        this.liveEditorEnabled = liveEditorEnabled;
    }

    /** The live editor's websocket address. */
    public String getEditorUrl() {
        return editorUrl;
    }

    public void setEditorUrl(String editorUrl) {
        this.editorUrl = editorUrl;
    }

    /** The base address of the configuration and results server. */
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Must be set before setup, which builds the downloader's ClientConfig from this value.
     */
    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }
}
