/*
 * Drives a capture loop across two threads. The constructor sets the reader hints, starts the
 * decode thread and asks for the first frame. The camera posts that frame to decodeHandler, whose
 * decode runs on the worker thread and replies to this handler on the main looper. A failure there
 * requests another frame, while a success goes to the screen and asks for nothing more.
 * quitSynchronously ends the loop.
 */
package com.ralrevel.android.code_scan.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ralrevel.android.activity.ScanBikeActivity;
import com.ralrevel.android.code_scan.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan: asks the camera for a preview frame, decodes it on a worker thread and hands a
 * decoded code to the scan screen (handleDecode); a frame without a code asks for the next one.
 * Null formats decode QR codes and the other formats zxing reads.
 */
public final class CaptureFragmentHandler extends Handler {

    /**
     * DECODE and QUIT go to decodeHandler; DECODE_SUCCEEDED and DECODE_FAILED come back to this
     * handler.
     */
    static final int DECODE = 1;
    static final int DECODE_SUCCEEDED = 2;
    static final int DECODE_FAILED = 3;
    static final int QUIT = 4;

    private final ScanBikeActivity activity;
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();

    public CaptureFragmentHandler(ScanBikeActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Bound to the main looper so replies, and the calls into activity they trigger, run on
        // the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // A null or empty set adds no POSSIBLE_FORMATS hint, so the reader tries every format it
        // supports.
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == QUIT) {
                    getLooper().quit();
                }
            }
        };
        // Needs CameraManager.init and an open, previewing camera by now. Otherwise get() is null,
        // or the request is dropped and no decode ever starts.
        requestFrame();
    }

    private void requestFrame() {
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        activity.drawViewfinder();
    }

    /** On the worker thread: the frame's luminance (its Y plane) read for a code. */
    private void decode(byte[] data, int width, int height) {
        // Uses the first width*height bytes as the luminance plane, which holds for the camera's
        // default NV21 preview format. The crop covers the whole frame, so the code may sit
        // anywhere in it.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
        } catch (ReaderException e) {
            obtainMessage(DECODE_FAILED).sendToTarget();
        } finally {
            // Clears the state decodeWithState keeps, so the next frame starts fresh whatever this
            // one produced.
            reader.reset();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == DECODE_SUCCEEDED) {
            activity.handleDecode((Result) message.obj, null);
        } else if (message.what == DECODE_FAILED) {
            // Each failed frame fetches the next, so scanning continues until a code is found or
            // quitSynchronously runs.
            requestFrame();
        }
    }

    /** Stops decoding and waits for the worker to end; no answer reaches the screen afterwards. */
    public void quitSynchronously() {
        decodeHandler.sendEmptyMessage(QUIT);
        try {
            // Waits at most 500 ms for the worker. An interrupt restores the thread's flag instead
            // of being lost.
            decodeThread.join(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Drops replies already queued, so none reaches the screen after quitting.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
