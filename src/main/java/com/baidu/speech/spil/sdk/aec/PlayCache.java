/*
 * Caches reference (playback) audio in one process-wide ring buffer, read back through a single
 * shared reader. Only the lazily built singleton accepts writes; each write records the package's
 * length, timestamp and index, switches rate and resampler on a rate change, and appends the
 * bytes. The timestamp-based reset moves the reader back from the write position by the bytes not
 * yet played plus a fixed margin, or clears everything when all has played.
 */
package com.baidu.speech.spil.sdk.aec;

import android.text.TextUtils;
import android.util.Log;

import com.baidu.speech.aec.util.CycleBuffer;
import com.baidu.speech.utils.LogUtil;
import com.baidu.speech.utils.ResampleManager;
import com.baidu.speech.utils.audioproc.SigCommManager;

import java.util.Arrays;

/**
 * 播放器回调给wakeup的参考音数据。数据写入环形缓冲 cycleBuffer，由 readerCall 读取。
 * */
public class PlayCache {
    private static final String TAG = "BD>PlayCache";

    public final static int S_REF_SAMPLE_RATE = 16000;

    // 当前工作的实例
    private static PlayCache workingPlayCache;

    /**
     * Capacity in bytes, 1024 * 960 = 983040; reset(long) also uses it to wrap a negative read
     * position.
     */
    private static int cycleBufferSize = 1024 * 960;  // 960K

    /**
     * Static, so all callers share this buffer; readerCall is its one read cursor, moved by both
     * reset methods.
     */
    public static CycleBuffer cycleBuffer = new CycleBuffer(cycleBufferSize, "ref");
    public static CycleBuffer.CycleReader readerCall = cycleBuffer.reader();

    public static boolean isPlay = false;
    public static boolean isFirstData = false;

    private static int writeLen = 0;
    private int mCurrentSampleRate = S_REF_SAMPLE_RATE;
    private static int curTtsIndex = 0;
    private static int audioFeature = 0;

    /**
     * Holds the value returned by cycleBuffer.write; reset(long) treats it as a byte offset inside
     * the buffer.
     */
    private static int currentPosition = 0;
    private static long playCurrentTime = 0;

    private ResampleManager mResampleManager = null;
    private byte[] mBufferResample = null;

    public static long getCurrentPosition() {
        return PlayCache.currentPosition;
    }

    private static class SingletonHolder {
        private static final PlayCache INSTANCE = new PlayCache();
    }

    public static PlayCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PlayCache() {
        LogUtil.d(TAG, "new PlayCache");
        workingPlayCache = this;
        isFirstData = true;
        createResampleInstance();
    }

    private void createResampleInstance() {
        // No resampler is built at the reference rate 16000; an existing one is uninitialised
        // before it is replaced.
        if (mCurrentSampleRate != S_REF_SAMPLE_RATE) {
            if (mResampleManager != null) {
                mResampleManager.resampleUninit();
            }
            // init resample
            mResampleManager = new ResampleManager();
            mResampleManager.resampleInit(1, mCurrentSampleRate, S_REF_SAMPLE_RATE);
        }
    }


    public void setSampleRate(int sampleRate, String type) {

        // Only the type "recorder" changes the rate, and the resampler is not rebuilt here.
        if (!TextUtils.isEmpty(type) && "recorder".equals(type)) {
            Log.d(TAG, "setSampleRate only for test, sampleRate: " + sampleRate);
            mCurrentSampleRate = sampleRate;
        }
    }

    public int getSampleRate() {
        return mCurrentSampleRate;
    }

    public int getCurTtsIndex() {
        return curTtsIndex;
    }

    public int getAudioFeature() {
        return audioFeature;
    }

    public void reset(String why) {
        cycleBuffer.reset();
        readerCall.setPosition(0L);
        currentPosition = 0;
        isPlay = false;
        isFirstData = true;
        LogUtil.d(TAG, "reset source: " + why);
    }

    /**
     * Only logs, so write's call to it on a first package or rate change leaves buffer, reader and
     * position untouched.
     */
    public void reset() {
        LogUtil.d(TAG, "reset");
    }

    public void close() {
        LogUtil.d(TAG, "close");
    }

    public void write(byte[] data, int off, int len, int sampleRate, long currentTime) {
        write(data, off, len, sampleRate, currentTime, Integer.MAX_VALUE, 0);
    }

    public void writeLast(byte[] data, int off, int len, int sampleRate, long currentTime) {
        write(data, off, len, sampleRate, currentTime, -1, 0);
    }

    private void write(byte[] data, int off, int len, int sampleRate, long currentTime, int ttsIndex, int feature) {
        // Writes through any instance other than the registered singleton are dropped.
        if (this != workingPlayCache) {
            LogUtil.e(TAG, "bad PlayCache instance or len error: " + len);
            return;
        }

        // An empty package gets rate -1, which then counts as a rate change below.
        if (len == 0) {
            sampleRate = -1;
        }

        // write passes Integer.MAX_VALUE and writeLast passes -1, so writeLast's data always
        // returns here without being buffered or changing any state.
        boolean isLastPackage = ttsIndex <= 0 ? true : false;

        if (isLastPackage) {
            LogUtil.d(TAG, "write isLastPackage: " + isLastPackage + ", ttsIndex: " + ttsIndex);
            return;

        }

        //重置tts 开始数据
        if ((ttsIndex == 1) || mCurrentSampleRate != sampleRate) {
            LogUtil.i(TAG, "first package of tts data or sample rate changed, before: "
                    + mCurrentSampleRate + ", now: " + sampleRate);
            reset();
        }

        //重置resample change
        if (mCurrentSampleRate != sampleRate) {
            LogUtil.i(TAG, "write sample changed, before: " + mCurrentSampleRate + ", now: " + sampleRate);
            // Stored first because createResampleInstance reads mCurrentSampleRate to build the
            // converter to 16000.
            mCurrentSampleRate = sampleRate;
            createResampleInstance();
        }

        writeLen = len;
        curTtsIndex = ttsIndex;
        playCurrentTime = currentTime;
        audioFeature = feature;

        LogUtil.v(TAG, "write thread name: " + Thread.currentThread().getName() + ", ref sample: " + mCurrentSampleRate + ", off: " + off
                + ", len: " + len + ", ttsIndex: " + ttsIndex + ", wm: " + SigCommManager.getInstance().getTagFromPCM(data) + ", currentTime: " + currentTime
                + ", isLastPackage: " + isLastPackage + ", feature: " + feature);

        if (cycleBuffer != null && len > 0) {
            PlayCache.isPlay = true;
            currentPosition = cycleBuffer.write(data, off, len);
            LogUtil.d(TAG, "write currentPosition: " + currentPosition);
        }
    }


    /**
     * Converts from the current source rate to 16000 into outData; nothing is written when
     * sampleRate is 16000, an array is null, or no resampler exists.
     */
    public void resample(int sampleRate, byte[] data, byte[] outData) {
    	if (S_REF_SAMPLE_RATE == sampleRate || null == data || null == outData) {
    		return;
    	}
    	
    	LogUtil.v(TAG, "resample sample: " + sampleRate);
    	
    	int outLen = outData.length;
    	if (mResampleManager != null) {
	    	if (null == mBufferResample || mBufferResample.length != outLen) {
	        	mBufferResample = new byte[outLen];
	        }
	    	
	    	// Zeroing leaves silence where the resampler writes nothing; the whole scratch buffer,
	    	// outData's length, is then copied.
	    	Arrays.fill(mBufferResample, (byte) 0);
	    	mResampleManager.resampleProcess(data, mBufferResample);
	    	
	    	System.arraycopy(mBufferResample, 0, outData, 0, mBufferResample.length);
    	}
    }

    public void reset(long currentTime) {
    	// Nothing to rewind before any write or after a full reset.
    	if (currentPosition <= 0) {
    		return;
    	}
    	
    	int time = (int) (currentTime - playCurrentTime);
        // Bytes played since the last write at 2 bytes per sample: 16000 Hz over 10 ms gives 16 *
        // 10 * 2 = 320. The rate is divided first, so 44100 counts as 44 samples per ms.
        int playOffsetTime = mCurrentSampleRate / 1000 * time * 2;
        // With writeLen 3200 this leaves 2880 unplayed; zero or less means the package has all
        // played and the buffer is fully reset.
        int remainedPlayTime = writeLen - playOffsetTime;

        LogUtil.d(TAG, "time:" + time + ", playOffsetTime:" + playOffsetTime + ", surplusPlayTime:" + remainedPlayTime + ", lastPackageTtsLength:" + writeLen);
        if(remainedPlayTime > 0) {
            LogUtil.d(TAG, "reset currentPosition: " + currentPosition);
            // From currentPosition 10000 the reader goes back to 7120.
            int setPos = currentPosition - remainedPlayTime;
            if(setPos < 0) {
                // Wraps past the start: currentPosition 1000 with 2880 unplayed gives 983040 -
                // 1880 = 981160.
                setPos = cycleBufferSize - (remainedPlayTime - currentPosition);
            }
            //往回偏移132ms
            int debugTime = 132;
            // A further 132 ms, 16 * 132 * 2 = 4224 bytes at 16000 Hz, turns 7120 into 2896.
            setPos -= (mCurrentSampleRate/1000 * debugTime * 2); //*2  字节
            if(setPos < 0) {
                // Wraps to the end only once the buffer has been filled past its capacity;
                // otherwise the position is clamped to 0.
                long limit = cycleBuffer.getLimit();
                if(limit > cycleBufferSize) {
                    setPos += cycleBufferSize;
                } else {
                    setPos = 0;
                }
            }
            readerCall.setPosition(setPos);
            LogUtil.d(TAG, "reset setPosition: " + setPos);
        } else {
            reset("inner");
        }
    }
}
