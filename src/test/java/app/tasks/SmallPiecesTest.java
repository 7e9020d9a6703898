/*
 * Drives small helper classes directly, with no activity behind them. TaskRunnable is built from a
 * callback, an integer code and a payload, and run on the calling thread. The tests then check
 * which callback method received what. The last test checks how AppExecutors nests its pool, how
 * ObjectWrapper answers interface queries, and which ProductQuery kind LocaleSupplier yields for
 * kinds 1 to 5.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.net.Uri;

import app.channel.LocaleSupplier;
import app.dynamic.ObjectWrapper;
import app.executors.AppExecutors;
import app.executors.PoolThreadFactory;

import billing.ProductQuery;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import results.ResultCallback;

import filepicker.ChannelHolder;
import typeface.FontCallback;

import support.Reply;

@RunWith(RobolectricTestRunner.class)
public class SmallPiecesTest {
    @Test
    public void deliveriesAnswerTheirCallbacks() {
        // A one-element array lets the anonymous callback store the typeface while the local
        // variable stays effectively final.
        final Typeface[] font = new Typeface[1];
        new TaskRunnable(new FontCallback() {
            @Override
            public void onFontRetrieved(final Typeface typeface) {
                font[0] = typeface;
            }
        }, 5, Typeface.MONOSPACE).run();
        assertSame(Typeface.MONOSPACE, font[0]);

        // With code 8 and a file Uri, the reply value is the Uri's path. Code 6 passes a string
        // through unchanged. Code 9 with an IOException answers an error with a fixed code and the
        // exception's message.
        final Reply saved = new Reply();
        new TaskRunnable(new ChannelHolder(saved), 8, Uri.fromFile(new File("/tmp/a.txt"))).run();
        assertEquals("/tmp/a.txt", saved.value);
        final Reply picked = new Reply();
        new TaskRunnable(new ChannelHolder(picked), 6, "x").run();
        assertEquals("x", picked.value);
        final Reply failed = new Reply();
        new TaskRunnable(new ChannelHolder(failed), 9, new IOException("disk full")).run();
        assertEquals("Error while saving file", failed.code);
        assertEquals("disk full", failed.message);
    }

    @Test
    public void aPayloadTooLargeAnswersOutOfMemory() {
        final String[] code = new String[1];
        // success throws OutOfMemoryError. The test therefore expects TaskRunnable, run with code
        // 10, to catch it and report the error code out_of_memory rather than letting it escape
        // run.
        new TaskRunnable(new ChannelHolder(new ResultCallback() {
            public void success(final Object result) {
                throw new OutOfMemoryError();
            }

            public void error(final String c, final String message, final Object details) {
                code[0] = c;
            }

            public void notImplemented() {
            }
        }), 10, new byte[0]).run();
        assertEquals("out_of_memory", code[0]);
    }

    @Test
    public void executorsBinderAndProductQueries() {
        // The outer AppExecutors's delegate is itself an AppExecutors. That inner one's delegate
        // is a ThreadPoolExecutor built with a PoolThreadFactory.
        final AppExecutors inner = (AppExecutors) new AppExecutors(0).delegate;
        assertTrue(inner.delegate instanceof java.util.concurrent.ThreadPoolExecutor);
        assertTrue(((java.util.concurrent.ThreadPoolExecutor) inner.delegate).getThreadFactory() instanceof PoolThreadFactory);

        final ObjectWrapper wrapper = new ObjectWrapper("x");
        // The wrapper returns itself only for this exact descriptor; any other descriptor gives
        // null.
        assertSame(wrapper, wrapper.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper"));
        assertNull(wrapper.queryLocalInterface("other"));

        // Expected ProductQuery kinds for LocaleSupplier kinds 1 to 5, in order. For example, kind
        // 3 yields 2 and kind 5 yields 3.
        final int[] queries = {0, 0, 2, 1, 3};
        for (int kind = 1; kind <= 5; kind++) {
            assertEquals(queries[kind - 1], ((ProductQuery) new LocaleSupplier(kind).get()).kind);
        }
    }
}
