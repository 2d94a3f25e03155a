/*
 * Turns a recorded coloring session into an MP4 video. save starts a worker thread that draws the
 * grey starting picture into an ARGB frame. For each video frame it paints the next batch of
 * recorded steps, converts the frame to NV12 and feeds it to an H.264 MediaCodec encoder, whose
 * output a MediaMuxer writes to the file. Progress and the result are posted to a main-thread
 * handler. The volatile worker field is the only state shared between the threads: the loop runs
 * only while worker still points at its own thread, and the result runnable checks it again.
 */
package com.norsalix.box.loader;

import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.norsalix.box.bean.Backup;
import com.norsalix.box.bean.Board;
import com.norsalix.box.util.ColorUtils;
import com.norsalix.box.util.FileUtils;
import com.norsalix.box.util.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * Encodes the painting replay as DisplayView plays it (the grey picture, then each recorded step)
 * into an H.264 MP4 under Movies/PixelColor/, on a worker thread, reporting on the main thread.
 */
public class VideoExporter implements ProjectStore {

    private static final String MIME = "video/avc";

    // Square frames like DisplayView; a multiple of 16 as hardware encoders want.
    private static final int SIZE = 480;

    private static final int FRAME_RATE = 30;

    // Past this many steps several steps share one frame, so a replay lasts 10 s at most.
    private static final int MAX_FRAMES = 300;

    // The finished picture stays on screen for a second.
    private static final int HOLD_FRAMES = 30;

    /**
     * Ten milliseconds per dequeue wait, given in the microseconds MediaCodec expects.
     */
    private static final long TIMEOUT_US = 10000;

    private ProjectStoreCallback callback;

    /**
     * Bound to the main looper, so progress and result callbacks run on the UI thread whichever
     * thread posts them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // The running encode; dispose() clears it and the encode stops at its next frame.
    private volatile Thread worker;

    public VideoExporter(ProjectStoreCallback callback) {
        this.callback = callback;
    }

    @Override
    public void save(final String path, final Board content, final Backup backup) {
        // Each save replaces worker, so an earlier encode that is still running sees worker !=
        // self and stops at its next pass.
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                encode(path, content, backup);
            }
        });
        worker.start();
    }

    @Override
    public void dispose() {
        // Only clears the field; the worker notices on its next pass, and its result runnable then
        // deletes the file and reports a cancel.
        worker = null;
    }

    private void encode(String name, Board content, Backup backup) {
        // Captured so the loop and the posted result can tell whether this encode is still the
        // current one.
        final Thread self = Thread.currentThread();
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "PixelColor/" + name + ".mp4");
        // Cells are laid out as DisplayView does: the longer grid side fills the frame, centred.
        int[][] grid = content.grid;
        // Example: a 30 x 40 grid gives 480 / 40 = 12 px cells and 12 * 30 = 360 px of width, so
        // left = (480 - 360) / 2 = 60 and top = (480 - 480) / 2 = 0.
        int cellSize = Math.max(1, SIZE / Math.max(grid.length, grid[0].length));
        int left = (SIZE - cellSize * grid[0].length) / 2;
        int top = (SIZE - cellSize * grid.length) / 2;
        // One grey shade per palette colour, used for cells not yet painted and for cells a step
        // clears.
        int[] grayColors = new int[content.cells.length];
        for (int i = 0; i < grayColors.length; i++) {
            grayColors[i] = ColorUtils.toGrayscale(content.cells[i], .5f);
        }
        int[] pixels = new int[SIZE * SIZE];
        Arrays.fill(pixels, Color.WHITE);
        // Cells holding -1 stay white; every other cell takes the grey of its palette index.
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[i].length; j++) {
                if (grid[i][j] != -1) {
                    fill(pixels, left + j * cellSize, top + i * cellSize, cellSize, grayColors[grid[i][j]]);
                }
            }
        }
        List<int[]> rows = backup.rows;
        // Rounds up: 750 steps give perFrame = (750 + 299) / 300 = 3, while zero steps give
        // perFrame 0.
        int perFrame = (rows.size() + MAX_FRAMES - 1) / MAX_FRAMES;
        // For 750 steps at 3 per frame this is 250 drawing frames plus 30 held frames, 280 in all;
        // with no steps only the 30 held frames of the grey picture remain. The held frames draw
        // nothing new because drawn has already reached rows.size().
        final int total = (perFrame == 0 ? 0 : (rows.size() + perFrame - 1) / perFrame) + HOLD_FRAMES;
        // NV12 stores a full Y plane plus quarter-size U and V samples interleaved: 480 * 480 * 3
        // / 2 = 345600 bytes.
        byte[] yuv = new byte[SIZE * SIZE * 3 / 2];

        MediaCodec codec = null;
        MediaMuxer muxer = null;
        boolean success = false;
        try {
            FileUtils.ensureFile(file);
            MediaFormat format = MediaFormat.createVideoFormat(MIME, SIZE, SIZE);
            // This layout must match what toYuv writes: YUV420 semi-planar with U before V.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 2000000);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            // Asks for a key frame every second.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // Created now, but started only once the encoder reports its output format, because a
            // track needs that format.
            muxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int track = -1;
            int frame = 0;
            int drawn = 0;
            boolean inputDone = false;
            // Runs until the end of the stream is written or until save or dispose replaces
            // worker.
            while (worker == self) {
                if (!inputDone) {
                    int input = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (input >= 0) {
                        // Presentation time in microseconds: frame 45 at 30 fps is 45 * 1000000 /
                        // 30 = 1500000.
                        long time = frame * 1000000L / FRAME_RATE;
                        // After the last frame an empty buffer flagged END_OF_STREAM tells the
                        // encoder to flush; from then on the loop only drains output.
                        if (frame == total) {
                            codec.queueInputBuffer(input, 0, 0, time, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            // Frame f shows the first f * perFrame steps; -1 puts the grey back.
                            for (int end = Math.min(rows.size(), frame * perFrame); drawn < end; drawn++) {
                                int[] step = rows.get(drawn);
                                fill(pixels, left + step[1] * cellSize, top + step[0] * cellSize, cellSize,
                                        step[2] != -1 ? content.cells[step[2]] : grayColors[grid[step[0]][step[1]]]);
                            }
                            toYuv(pixels, yuv);
                            // Frame 0 adds no steps, because its end is 0 * perFrame = 0, so the
                            // first frame is the grey picture.
                            codec.getInputBuffer(input).put(yuv);
                            codec.queueInputBuffer(input, 0, yuv.length, time, 0);
                            // frame is incremented here, so done counts queued frames from 1 to
                            // total and is final for the posted runnable.
                            final int done = ++frame;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(done, total);
                                }
                            });
                        }
                    }
                }
                // Output is polled without waiting while input is still being fed, and with the
                // timeout once only draining remains, so input is never held up and the drain does
                // not spin.
                int output = codec.dequeueOutputBuffer(info, inputDone ? TIMEOUT_US : 0);
                if (output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The encoder reports its format before its first encoded sample, so the track
                    // is added and the muxer started before any writeSampleData call.
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (output >= 0) {
                    // The codec config (SPS/PPS) travels in the track format, not as a sample.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        muxer.writeSampleData(track, codec.getOutputBuffer(output), info);
                    }
                    // Every dequeued buffer is handed back, whether it was written or not, so the
                    // encoder keeps free output buffers.
                    codec.releaseOutputBuffer(output, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        // stop finishes the MP4 file, and success is set only after it returns.
                        muxer.stop();
                        success = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Video export failed", e);
        } finally {
            if (codec != null) {
                // Released in finally, so a failed or cancelled run still frees the encoder.
                codec.release();
            }
            try {
                if (muxer != null) {
                    muxer.release();
                }
            } catch (IllegalStateException e) {
                // A muxer started without a sample cannot stop.
                Logger.error("Video muxer release failed", e);
            }
        }

        // Copied into a final local so the posted runnable can read it.
        final boolean finished = success;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread, where dispose() runs: a disposed encode never
                // reports a finished file.
                if (worker != self) {
                    // A cancelled or failed run deletes the partly written file, so no broken
                    // video is left behind.
                    FileUtils.delete(file);
                    callback.onCancelled();
                } else if (finished) {
                    callback.onFinished(true, file.getPath());
                } else {
                    FileUtils.delete(file);
                    callback.onFinished(false, null);
                }
            }
        });
    }

    /**
     * Paints a size x size square with its top-left corner at (x, y), one row span per line;
     * callers keep the square inside the 480 x 480 frame, since nothing here checks bounds.
     */
    private static void fill(int[] pixels, int x, int y, int size, int color) {
        for (int i = y; i < y + size; i++) {
            Arrays.fill(pixels, i * SIZE + x, i * SIZE + x + size, color);
        }
    }

    /**
     * ARGB to NV12 (YUV420 semi-planar, BT.601): the Y plane, then U and V interleaved per 2x2
     * block.
     */
    private static void toYuv(int[] pixels, byte[] yuv) {
        // Chroma starts right after the 480 * 480 luma bytes.
        int uv = SIZE * SIZE;
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                int color = pixels[y * SIZE + x];
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                // Integer luma in the 16..235 range: white (255, 255, 255) gives ((66 + 129 + 25)
                // * 255 + 128) >> 8 = 219, plus 16 = 235.
                yuv[y * SIZE + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is taken once per 2 x 2 block, from its top-left pixel, and written U
                // then V.
                if ((y & 1) == 0 && (x & 1) == 0) {
                    yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }
}
