/*
 * Runnable that routes one built entry. If the sink's profile-store config reports enabled, it
 * asks the syncer to upload the builder together with its store. Otherwise the builder is enqueued
 * in the store under a fixed tag. The enabled check happens when the task runs, not when it is
 * constructed, so the config in effect at execution time picks the route.
 */
package com.apptimize;

class EntryFlushTask implements Runnable {
    /**
     * Decoded once at class load and used only as the tag passed to enqueue.
     */
    private static final String LOG_TAG = decode("");

    final ExperimentSyncer syncer;
    final EntryBuilder builder;
    final EntryStore store;

    EntryFlushTask(ExperimentSyncer syncer, EntryBuilder builder, EntryStore store) {
        this.syncer = syncer;
        this.builder = builder;
        this.store = store;
    }

    @Override
    public void run() {
        if (this.syncer.sink.profileStore.getConfig().isEnabled()) {
            this.syncer.requestUpload(this.builder, this.store);
        } else {
            this.store.enqueue(LOG_TAG, this.builder);
        }
    }

    // Strings are stored XOR-obfuscated with a rotating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key used for a character depends on its index modulo 5, so index 5 uses the case
            // 0 key again.
            switch (i % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
