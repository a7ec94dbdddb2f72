package com.baidu.speech.spil.sdk.aec;

/**
 * Base AEC manager. This base implementation does nothing and returns fixed values;
 * use {@link #getInstance()} to obtain the working AecManager.
 * <pre>
 * 1. init resources: AecManager.getInstance().init(soName, enableChannelConvert, aecVersion)
 * 2. during use: AecManager.getInstance().getTtsData() / process(...)
 * 3. after use: AecManager.getInstance().free()
 * </pre>
 *
 */
public class BaseAecManager {

    /**
     * Named after AecManager, since callers reach the working manager through getInstance.
     */
    public static final String TAG = "AecManager";
    /**
     * Starts at -1 until something sets it.
     */
    public static int sLogLevel = -1;

    protected BaseAecManager() {
    }

    /**
     * Get the aec manager instance
     *
     * @return BaseAecManager instance
     */
    public static BaseAecManager getInstance() {
        // Always hands back the AecManager singleton, never a plain BaseAecManager.
        return AecManager.getInstance();
    }

    
	/**
     * init aec instance
     *
     * @param soName the aec so library path name
     * @param enableChannelConvert whether to using channel-convert function
     * @param aecVersion aec version
     * @return true if init aec manager success. false otherwise.
     */
    public boolean init(String soName, boolean enableChannelConvert, int aecVersion) {
        // Default reports failure; every method here returns a fixed fallback value.
        return false;
    }

  
    public boolean getHaveRef() {
        return false;
    }

    /**
     * set ref channel.
     * @param channels number of ref channels
     */
    public void setRefChannel(int channels) {

    }
    

    
    /**
     * After use
     */
    public void free() {
    }
    
    
    /**
     * before process
     */
    public void initSelect() {
    }
    /**
     * after process
     */
    public void freeSelect() {
    }
    
    
    public void setRefPrechargeFrame() {
    }
    
    
    public int selectProcess(byte[] batch, byte[] batchRef, byte[] output, int outputLen, int[] MicInfo) {
    	// -1 marks that no selection was made.
    	return -1;
    }
    
    /** 根据PCM数据和参考音音频确定选择哪路数据 */
    public synchronized int selectProcessByMicInfo(byte[] batch, byte[] batchRef, final int outputLen) {
    	return -1;
    }
    

    /**
     * Processes mic and ref audio.
     *
     * @param audio mic data
     * @param desOut ref data
     * @param currentTimestamp current timestamp
     */
    public int process(byte[] audio, byte[] desOut, int isFection, int aecFrameLen, int length,
                       long currentTimestamp) {
        return 0;
    }
    
    
    /**
     * get recorder audio data, called by client for aec
     */
    public byte[] getTtsData() {
        return null;
    }

    /**
     * 获取aec的能量值
     */
    public float[] getAecEnergyInfo(){
        return null;
    }

    /**
     * reset aec energy info
     */
    public int resetEnergyInfo() {
        // Fixed error codes: -10 here and -11 for both log-level calls, so callers can tell these
        // defaults apart.
        return -10;
    }

    /**
     * reset audio array
     */
    public void restAudioArray() {
    }

    public int getCurrentMicInfo() {
        return 0;
    }


    public void resetDebug(){
    }
    
    
    public int getRefSampleRate() {
    	return -1;
    }

    /**
     * set log level
     * @param level  aec log level
     */
    public int setLogLevel(int level) {
        return -11;
    }

    /**
     * get log level
     */
    public int getLogLevel() {
        return -11;
    }


    /**
     * True even though this base class does no processing.
     */
    public static boolean defaultEnableAec() {
        return true;
    }
    
};
