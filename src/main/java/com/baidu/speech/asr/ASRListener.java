package com.baidu.speech.asr;

/**
 * 回调数据处理函数，将离线数据集成到统一回调接口
 */
public interface ASRListener {
    /**
     * 回调函数
     * @param name   回调事件名
     * @param params 回调数据
     * @param data   不使用
     * @param offset 不使用
     * @param length 不使用
     */
    void onEvent(String name, String params, byte[] data, int offset, int length);
    
    /**
     * 回调函数，带了确认每包音频是否已接收的容错机制，每添加一包音频后将会回调一次该函数
     * @param name       回调事件名
     * @param params     回调数据
     * @param data       音频数据流
     * @param offset     音频流偏移
     * @param length     音频流长度
     * @param dataIsSent 表示该包数据是否成功加入了SDK内部队列，true:成功，false:失败;
     *                   <br>如果该值为false，表示获得了队列防溢出信息，此次数据包将不会送入ASR，请调用者停止数据的输入直至SDK进入下一事件(STATUS_READY)，然后可继续开始输入;
     *                   如该值为true，表示此次数据包将被进行ASR，调用API可继续填充数据
     */
    void onEvent(String name, String params, byte[] data, int offset, int length, boolean dataIsSent);
}
