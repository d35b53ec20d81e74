/*
 * Parses a 16-bit PCM WAV file in two passes started by create. readHeader walks the RIFF chunks
 * and fills the format fields and the byte range of the audio; readFrames then streams that range
 * in blocks and stores one gain per block. WriteFile later reopens the source file, skips to a
 * chosen byte range and copies it behind a newly built 44-byte header. A frame here is 1024
 * samples per channel, so its byte size is 1024 times the block alignment, 2048 bytes for mono.
 */
package com.philips.dictation.speechlive.util.audio;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import util.audio.WavFormat;

/**
 * A 16-bit linear PCM WAV file (the format the app's recorder writes) read as frames of
 * {@link #getSamplesPerFrame()} samples, each with one gain value for drawing the waveform. It can
 * write a range of its frames to a new WAV file, which is how recordings are trimmed.
 */
public class CheapSoundFile {

    /**
     * Told the fraction of the file read so far; returning false stops reading.
     */
    public interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    }

    /**
     * Frame length in samples per channel; frame byte sizes in reading and writing both derive
     * from it.
     */
    private static final int SAMPLES_PER_FRAME = 1024;
    private static final int BYTES_PER_SAMPLE = 2;

    private final File file;
    private int sampleRate;
    private int channels;
    private int bitsPerSample;
    /**
     * dataOffset is the file position of the first audio byte; dataLength is the audio byte count,
     * already cut to the end of the file.
     */
    private long dataOffset;
    private long dataLength;
    private int numFrames;
    private int[] frameGains;

    private CheapSoundFile(File file) {
        this.file = file;
    }

    /**
     * Reads the file's header and audio. Returns null when the file is no 16-bit linear PCM WAV
     * (for instance another WAV encoding) or when the listener stops the reading; throws when the
     * file cannot be read or ends inside its header.
     */
    public static CheapSoundFile create(File file, ProgressListener listener) throws IOException {
        CheapSoundFile soundFile = new CheapSoundFile(file);
        if (!soundFile.readHeader() || !soundFile.readFrames(listener)) {
            return null;
        }
        return soundFile;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int getSamplesPerFrame() {
        return SAMPLES_PER_FRAME;
    }

    /**
     * One value per frame: the square root of the frame's loudest sample (averaged over the
     * channels), so 16-bit audio gives 0 (silence) to 181 and quiet speech still shows.
     */
    public int[] getFrameGains() {
        return frameGains;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Writes frames startFrame .. startFrame + numFrames (cut to the audio there is) as a WAV file
     * with this file's format.
     */
    public void WriteFile(File outputFile, int startFrame, int numFrames) throws IOException {
        // Example, mono, startFrame 2, numFrames 3, 10000 audio bytes: frames are 2048 bytes,
        // start is 4096 and length is min(6144, 5904) = 5904. A negative start counts as 0, and a
        // start past the end gives length 0.
        long frameBytes = (long) SAMPLES_PER_FRAME * blockAlign();
        long start = Math.min(Math.max(startFrame, 0) * frameBytes, dataLength);
        long length = Math.max(0, Math.min(numFrames * frameBytes, dataLength - start));

        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus the audio.
        // The byte rate is sampleRate times block alignment, 32000 for 16000 Hz mono.
        header.put(ascii("RIFF")).putInt((int) (36 + length)).put(ascii("WAVE"))
            .put(ascii("fmt ")).putInt(16).putShort((short) WavFormat.LINEAR_PCM.getId())
            .putShort((short) channels).putInt(sampleRate).putInt(sampleRate * blockAlign())
            .putShort((short) blockAlign()).putShort((short) bitsPerSample)
            .put(ascii("data")).putInt((int) length);

        try (InputStream in = new BufferedInputStream(new FileInputStream(file));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile))) {
            out.write(header.array());
            skipFully(in, dataOffset + start);
            byte[] buffer = new byte[8192];
            while (length > 0) {
                // Copies in chunks of at most 8 KB and never past the computed length.
                int count = in.read(buffer, 0, (int) Math.min(buffer.length, length));
                if (count < 0) {
                    throw new EOFException("Audio data ends early in " + file);
                }
                out.write(buffer, 0, count);
                length -= count;
            }
        }
    }

    /**
     * Walks the RIFF chunks to "fmt " and "data". A data size beyond the end of the file (a
     * recording whose header was not finished) is cut to what the file holds.
     */
    private boolean readHeader() throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] riff = new byte[12];
            in.readFully(riff);
            if (!isTag(riff, 0, "RIFF") || !isTag(riff, 8, "WAVE")) {
                return false;
            }
            boolean formatRead = false;
            byte[] chunk = new byte[8];
            long position = 12;
            // Stops when fewer than 8 bytes remain for another chunk header; leaving the loop this
            // way, with no data chunk found, ends in the EOFException below.
            while (position + chunk.length <= in.length()) {
                in.seek(position);
                in.readFully(chunk);
                // Read as unsigned 32 bits, so sizes above 2 GB stay positive.
                long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                position += chunk.length;
                if (isTag(chunk, 0, "fmt ")) {
                    byte[] fmt = new byte[16];
                    // Only the first 16 bytes of fmt are read; the position still advances by the
                    // full chunk size, so longer fmt chunks are stepped over.
                    in.readFully(fmt);
                    ByteBuffer format = ByteBuffer.wrap(fmt).order(ByteOrder.LITTLE_ENDIAN);
                    if (format.getShort(0) != WavFormat.LINEAR_PCM.getId()) {
                        return false;
                    }
                    channels = format.getShort(2);
                    sampleRate = format.getInt(4);
                    bitsPerSample = format.getShort(14);
                    formatRead = true;
                } else if (isTag(chunk, 0, "data")) {
                    // A data chunk before any fmt chunk, another bit depth or no channels means
                    // the file is refused.
                    if (!formatRead || bitsPerSample != 8 * BYTES_PER_SAMPLE || channels < 1) {
                        return false;
                    }
                    dataOffset = position;
                    dataLength = Math.min(size, in.length() - position);
                    return true;
                }
                // Chunks are padded to an even size.
                position += size + (size & 1);
            }
        }
        throw new EOFException("No audio data in " + file);
    }

    private boolean readFrames(ProgressListener listener) throws IOException {
        int frameBytes = SAMPLES_PER_FRAME * blockAlign();
        // Rounded up so a partial last frame counts: 5000 mono bytes give 3 frames, the last
        // holding 904 bytes.
        numFrames = (int) ((dataLength + frameBytes - 1) / frameBytes);
        frameGains = new int[numFrames];
        byte[] buffer = new byte[frameBytes];
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            skipFully(in, dataOffset);
            for (int frame = 0; frame < numFrames; frame++) {
                int wanted = (int) Math.min(frameBytes, dataLength - (long) frame * frameBytes);
                int count = 0;
                // read may return fewer bytes than asked, so the loop fills the frame before its
                // gain is taken.
                while (count < wanted) {
                    int read = in.read(buffer, count, wanted - count);
                    if (read < 0) {
                        throw new EOFException("Audio data ends early in " + file);
                    }
                    count += read;
                }
                frameGains[frame] = gain(buffer, count);
                // Fraction after each frame, e.g. 0.25 after the first of 4; empty audio yields no
                // frames and no progress calls.
                if (listener != null && !listener.reportProgress((frame + 1) / (double) numFrames)) {
                    return false;
                }
            }
        }
        return true;
    }

    private int gain(byte[] buffer, int count) {
        int peak = 0;
        // Steps one multichannel sample at a time; a trailing partial sample is ignored.
        for (int i = 0; i + blockAlign() <= count; i += blockAlign()) {
            int sum = 0;
            for (int channel = 0; channel < channels; channel++) {
                int offset = i + channel * BYTES_PER_SAMPLE;
                // Builds the signed 16-bit sample from its little-endian bytes; the cast to short
                // restores the sign before abs.
                sum += Math.abs((short) ((buffer[offset] & 0xff) | (buffer[offset + 1] << 8)));
            }
            peak = Math.max(peak, sum / channels);
        }
        // The square root compresses the range: a peak of 32768 gives 181, a peak of 100 gives 10.
        return (int) Math.sqrt(peak);
    }

    private int blockAlign() {
        return channels * BYTES_PER_SAMPLE;
    }

    private static void skipFully(InputStream in, long bytes) throws IOException {
        while (bytes > 0) {
            long skipped = in.skip(bytes);
            // InputStream.skip may skip less than asked; a return of zero or less is taken as the
            // end of the stream.
            if (skipped <= 0) {
                throw new EOFException("File ends before its audio data");
            }
            bytes -= skipped;
        }
    }

    private static boolean isTag(byte[] bytes, int offset, String tag) {
        return new String(bytes, offset, 4, StandardCharsets.US_ASCII).equals(tag);
    }

    private static byte[] ascii(String tag) {
        return tag.getBytes(StandardCharsets.US_ASCII);
    }
}
