/*
 * Singleton for the emoji load. load reads metadata from the font provider and records state and
 * data under a write lock. When a load ends either way, the views waiting in callbacks go to a
 * ListenerNotifier on the main looper. process scans text for the known emoji and reads data
 * without locking, so it needs a load that has finished successfully.
 */
package emojicore;

import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;

import app.emoji.WeakViewRef;

import dispatch.ListenerNotifier;

import fontprovider.EmojiFontProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Load states: 0 loading, 1 loaded, 2 failed, 3 not started.
 */
public final class EmojiManager {
    /**
     * volatile, so other threads see the manager that init publishes in full; a second init
     * replaces it.
     */
    public static volatile EmojiManager instance;

    public final EmojiFontProvider provider;
    public final ReadWriteLock lock = new ReentrantReadWriteLock();
    public final List<WeakViewRef> callbacks = new ArrayList<>();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public int loadState = 3;
    public EmojiData data;

    private EmojiManager(EmojiFontProvider provider) {
        this.provider = provider;
    }

    /**
     * Makes the single instance, not loaded yet.
     */
    public static EmojiManager init(EmojiFontProvider provider) {
        instance = new EmojiManager(provider);
        return instance;
    }

    public static EmojiManager get() {
        return instance;
    }

    public int getLoadState() {
        // The read lock pairs with setState's write lock, so readers see a state written together
        // with its data.
        lock.readLock().lock();
        try {
            return loadState;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Reads the metadata from the font provider on the calling thread. The views waiting for the
     * load are notified on the main looper.
     */
    public void load() {
        // State 0 keeps the waiting views; only the final state below releases them.
        setState(0, null, null);
        try {
            // Only RuntimeException maps to the failed state; an Error escapes with the state left
            // at 0.
            setState(1, new EmojiData(provider.metadata()), null);
        } catch (RuntimeException e) {
            setState(2, null, e);
        }
    }

    private void setState(int state, EmojiData loaded, Throwable error) {
        // Views are collected under the lock and notified after it, so the post happens outside
        // the lock.
        List<WeakViewRef> waiting = new ArrayList<>();
        lock.writeLock().lock();
        try {
            loadState = state;
            // Both the loading and failed states set data to null.
            data = loaded;
            if (state != 0) {
                waiting.addAll(callbacks);
                callbacks.clear();
            }
        } finally {
            lock.writeLock().unlock();
        }
        if (state != 0) {
            // One notifier per finished load, run later on the main thread.
            handler.post(new ListenerNotifier(waiting, state, error));
        }
    }

    /**
     * Marks each known emoji starting in start..end with an EmojiSpan, the longest sequence first.
     * Emoji already marked are left as they are.
     */
    public void process(CharSequence text, int start, int end) {
        // The index moves past each match or forward by one char, so no position is tried twice.
        for (int i = start; i < end; ) {
            int length = 0;
            // Keeps the longest emoji that matches at i. For example, with emoji "ab" and "abc",
            // text "abcd", i at 0 and end at 4, length ends as 3.
            for (String emoji : data.emoji) {
                // The bound check stops a match from crossing end.
                if (emoji.length() > length && i + emoji.length() <= end && TextUtils.regionMatches(text, i, emoji, 0, emoji.length())) {
                    length = emoji.length();
                }
            }
            if (length == 0) {
                i++;
                continue;
            }
            // The text must be Spannable, and a plain String throws ClassCastException here,
            // though only once a match is found.
            Spannable spannable = (Spannable) text;
            // Any EmojiSpan overlapping the range prevents a new one.
            if (spannable.getSpans(i, i + length, EmojiSpan.class).length == 0) {
                spannable.setSpan(new EmojiSpan(), i, i + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Skipping the whole match keeps shorter emoji inside it from being marked.
            i += length;
        }
    }
}
