/*
 * Exposes two native audio-processing calls, an SNR measure over mic and reference samples and a
 * run call that fills two output arrays, and loads their native library once when the class
 * initialises. The library is loaded through the runtime loader when that works, and through the
 * system loader otherwise.
 */
package com.baidu.speech.process;

import com.baidu.speech.utils.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProcessAudio {

    static {
        try {
            synchronized (ProcessAudio.class) {
                    // The runtime loader is tried first; any exception from it, such as its class
                    // being absent, falls back to System.loadLibrary with a different library
                    // name.
                    try {
                        loadFromNativeRuntime();
                        LogUtil.i("ProcessAudio", "load so for hox fix");
                    } catch (Exception e) {
                        LogUtil.i("ProcessAudio", "load so through system");
                        System.loadLibrary("bdSPILAudioProc");
                    }

        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the static create() reflectively, then loadLibrary(String) on the returned object;
     * reflection failures propagate to the static initialiser.
     */
    private static void loadFromNativeRuntime() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class<?> mNativeRuntimeClass;

        mNativeRuntimeClass = Class.forName("com.baidu.platform.base.NativeRuntime");

        Method mGetRuntimeMethod = mNativeRuntimeClass.getDeclaredMethod("create");

        Object mNativeRuntime = mGetRuntimeMethod.invoke(null);

        Method loadLibrary = mNativeRuntimeClass.getDeclaredMethod("loadLibrary", new Class[] {String.class});

        loadLibrary.invoke(mNativeRuntime, "bdspilaec");
    }

    /**
     * Not instantiable; every member is static.
     */
    private ProcessAudio() {
    }

    /**
     * @param miMic Mic data
     * @param refMic Ref data
     */
    public synchronized static native float getSnr(short[] miMic, short[] refMic);

    /**
     *  run aec
     * @param in Mic data
     * @param input Ref data
     */
    public synchronized static native int run(short[] in, short[] input, short[] out, short[] outPost);
}
