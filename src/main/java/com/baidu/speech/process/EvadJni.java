package com.baidu.speech.process;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * JNI interface of multi-module
 *
 */
public class EvadJni {

    /**
     * Loads the "bdspilevad" library through NativeRuntime found by reflection; any lookup or
     * invoke failure is thrown to the caller, and nothing in this class calls it.
     */
    private static void loadFromNativeRuntime() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        Class<?> mNativeRuntimeClass;

        mNativeRuntimeClass = Class.forName("com.baidu.platform.base.NativeRuntime");

        Method mGetRuntimeMethod = mNativeRuntimeClass.getDeclaredMethod("create");

        Object mNativeRuntime = mGetRuntimeMethod.invoke(null);

        // The String parameter type must match the declared signature exactly, otherwise
        // getDeclaredMethod throws NoSuchMethodException.
        Method loadLibrary = mNativeRuntimeClass.getDeclaredMethod("loadLibrary", new Class[] {String.class});

        // The receiver is the object returned by the static create call, so loadLibrary runs as an
        // instance method.
        loadLibrary.invoke(mNativeRuntime, "bdspilevad");
    }


    /**
     * Initial TWS decode.
     */
    public static synchronized native int init();

    /**
     * Release resource.
     */
    public static synchronized native int release();

    /**
     * Clear env cache.
     */
    public static synchronized native int clear();

    /**
     * start decoding.
     *
     * @param inputBuff input samples
     * @param sampleNum number of samples
     */
    public static synchronized native int core(float[] inputBuff, int sampleNum);

    /**
     * Get tws result.
     *
     * @param outBuff output buffer
     */
    public static synchronized native void getTwsUnpack(float[] outBuff, int len);

    /**
     * Get left vad status when in vad+tws mode.
     */
    public static synchronized native int podLeftVad();


    public static synchronized native int podRightVad();

    public static synchronized native float getInfoVersion();
}
