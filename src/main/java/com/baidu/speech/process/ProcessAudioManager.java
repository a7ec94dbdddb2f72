/*
 * Runs two- or three-microphone voice activity detection on a background thread and feeds the
 * results to the recognizer. Each step reads one fixed-size packet from each of two input streams.
 * It passes the 4-byte energy value at the end of each packet to EvadJni and turns the per-channel
 * VAD results into head/continue/tail states, which it records in static fields. It then copies
 * each packet, shifted by two bytes, into the buffers of the left and right InputStreamBEAM
 * streams. Callers must call processData with micCount above 1 to size packets and start the
 * thread, and setStop(true) to end it. The class also serializes init, uninit and run calls to
 * BDSSDKLoader.
 */
package com.baidu.speech.process;

import android.text.TextUtils;

import com.baidu.speech.SpeechConstant;
import com.baidu.speech.audio.BeamFileInputStream;
import com.baidu.speech.audio.InputStreamBEAM;
import com.baidu.speech.core.BDSSDKLoader;
import com.baidu.speech.utils.LogFile;
import com.baidu.speech.utils.LogUtil;
import com.baidu.speech.utils.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ProcessAudioManager {
    public static final String TAG = "ProcessAudioManager";


    // 用来控制左右声道上传规则
    private boolean policyUploadLeft = true;
    /**
     * With policyUploadLeft, true means the channel is waiting for a speech head packet. A head
     * packet sets it false, and only resetPolicyUpload* or initProcess sets it back to true.
     */
    private boolean policyUploadRight = true;

    /**
     * Non-null while a worker thread owns the session. setStop(true) nulls it, and the worker's
     * finally block compares against it to tell whether a newer session has started.
     */
    private Thread threadProcess;            //滤波线程
    public float energyLeft = 0;
    public float energyRight = 0;
    /**
     * Upper bound used by addLimit so that adding to mLimit cannot pass the largest long.
     */
    private double maxLong = Math.pow(2,63) - 1;
    public static long asrIndexLeft = 0;//asr左声道上传给识别引擎包的索引
    public static long asrIndexRight = 0;// asr右声道上传给识别引擎的包索引
    /**
     * Running count of output bytes, advanced by arrayLengthout for each processed packet pair;
     * VAD head and tail positions are recorded as this value.
     */
    private long mLimit = 0;
    private int mVadLeft = 0;
    private int mVadRight = 0;
    /**
     * Begin index holds mLimit at the head packet and Num holds the VAD value seen there; End
     * index holds mLimit at the first tail packet and stays 0 until one arrives. The same holds
     * for the Right fields.
     */
    public static long mVadBeginPkgIndexLeft = 0;   // mic0 vad将头包开始的位置存储
    public static int mVadBeginPkgNumLeft = 0;
    public static long mVadEndPkgIndexLeft = 0;   // mic0 vad将尾包开始的位置存储
    public static long mVadBeginPkgIndexRight = 0;   // mic1 vad将头包开始的位置存储
    public static int mVadBeginPkgNumRight = 0;
    public static long mVadEndPkgIndexRight = 0;   // mic1 vad将尾包开始的位置存储


    /**
     * Each string names one of the static stream getters below in "#class.method()" form.
     */
    private String infilePathBeam = "#com.baidu.speech.process.ProcessAudioManager.getBeamStream()";
    private String infilePathLeft = "#com.baidu.speech.process.ProcessAudioManager.getExtSourceLeft()";
    private String infilePathRight = "#com.baidu.speech.process.ProcessAudioManager.getExtSourceRight()";
    private String infilePathBeamLeft = "#com.baidu.speech.process.ProcessAudioManager.getBeamLeft()";
    private String infilePathBeamRight = "#com.baidu.speech.process.ProcessAudioManager.getBeamRight()";

    private boolean hasInit = false;
    private boolean enableAgc = false;

    private boolean isStop = true;
    private boolean isReadFile = false;
    private long waitTime = 800L;
    private long waitStreamTimeout = 2000L;
    private boolean isBeam = false;

    /**
     * Set by initInfileInputStream and returned by getBeamStream.
     */
    public static InputStream inputStreamBeam;

    /**
     * Created lazily by getExtSourceLeft/getExtSourceRight, filled by the worker thread, and
     * closed and nulled by resetBeam.
     */
    public static InputStreamBEAM leftBeam;
    public static InputStreamBEAM rightBeam;

    private String mFileName = "/sdcard/asr/input2";
    private int arrayLengthin; //输入是byte数组长度
    private int arrayLengthout;//输出是byte数组长度,返回给编码
    /**
     * Reused on every packet; getTwsUnpack fills them and the code shown reads them only for
     * logging.
     */
    private float[] leftunpack = new float[2];
    private float[] rightunpack = new float[2];
    private int beamEnergyIndex;

    /**
     * Number of packet bytes copied to the beam streams, that is, the input packet without its
     * trailing 4 energy bytes.
     */
    private int beamLength;

    private static class ProcessAudioManagerHolder {
        private static final ProcessAudioManager INSTANCE = new ProcessAudioManager();
    }

    public static ProcessAudioManager getInstance() {
        return ProcessAudioManagerHolder.INSTANCE;
    }


    /**
     * When the addition would reach the bound, mLimit is folded to its remainder modulo 491520
     * (1*2*240*1024) before adding, so the count restarts inside that window instead of
     * overflowing.
     */
    private void addLimit(long arrayLengthout) {

        if (maxLong - mLimit > arrayLengthout) {
            mLimit = mLimit + arrayLengthout;
        } else {
            mLimit = (mLimit % (1*2*240*1024) + arrayLengthout);
        }

    }

    /**
     * The cast applies to mLimit before the remainder is taken, so the int conversion happens
     * first.
     */
    private int getLimit() {
        return (int) mLimit % (1*2*240*1024);
    }

    /**
     * 释放资源
     *
     * @param closeable
     */
    public static void closeQuietly(Closeable... closeable) {
        // Null entries are skipped and an IOException is printed rather than thrown, so every
        // element gets a close attempt.
        for (Closeable c : closeable) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 初始化过程
     *
     */
    private void initProcess(int micCount) {
        LogUtil.e(TAG, "ProcessAudioManager initProcess " + isStop);
        // While a session is running, this returns without touching any state, so counters and
        // packet sizes cannot change under the worker thread.
        if (!isStop) {
            return;
        } else {
            mLimit = 0;
            mVadLeft = 0;
            mVadRight = 0;
            asrIndexLeft = 0;
            asrIndexRight = 0;
            isStop = false;
            isReadFile = false;
            policyUploadLeft = true;
            policyUploadRight = true;
            mVadBeginPkgIndexLeft = 0;   // mic0 vad将头包开始的位置存储
            mVadBeginPkgNumLeft = 0;
            mVadEndPkgIndexLeft = 0;   // mic0 vad将尾包开始的位置存储
            mVadBeginPkgIndexRight = 0;   // mic1 vad将头包开始的位置存储
            mVadBeginPkgNumRight = 0;
            mVadEndPkgIndexRight = 0;   // mic1 vad将尾包开始的位置存储
            // Any count other than 2 or 3 leaves the static packet sizes at whatever they held
            // before.
            if (micCount == 3) {
                InputStreamBEAM.PACKAGE_IN_BEAM = 64;
                InputStreamBEAM.PACKAGE_IN_PCM_COMPRESS = 56;
            } else if (micCount == 2) {
                InputStreamBEAM.PACKAGE_IN_BEAM = 64;
                InputStreamBEAM.PACKAGE_IN_PCM_COMPRESS = 0;
            }

            // 末尾4字节是滤波能量值
            arrayLengthin = InputStreamBEAM.PACKAGE_IN_BEAM + InputStreamBEAM.PACKAGE_IN_PCM_COMPRESS + 4;
            // With 3 mics the input packet is 64+56+4 = 124 bytes, the energy starts at byte 120,
            // beamLength is 120 and the output is 122 bytes; with 2 mics these are 68, 64, 64 and
            // 66.
            beamEnergyIndex = arrayLengthin - 4;
            beamLength = InputStreamBEAM.PACKAGE_IN_BEAM + InputStreamBEAM.PACKAGE_IN_PCM_COMPRESS;
            // The two extra output bytes sit at the front: each packet is copied to offset 2 of a
            // buffer that is allocated once and never written at bytes 0 and 1, so those stay
            // zero.
            arrayLengthout = InputStreamBEAM.PACKAGE_IN_BEAM + 2 + InputStreamBEAM.PACKAGE_IN_PCM_COMPRESS;   //输出是byte数组长度,返回给编码
        }
    }




    public void initInfileInputStream(InputStream inputStreamBeam, String infilePath) {
        // A null or empty path uses the given stream. Otherwise the file is opened, and if it is
        // missing the earlier inputStreamBeam stays in place.
        if (TextUtils.isEmpty(infilePath)) {
            ProcessAudioManager.inputStreamBeam = inputStreamBeam;
        } else {
            try {
                ProcessAudioManager.inputStreamBeam = new BeamFileInputStream(infilePath);  //读文件
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isBeam() {
        return isBeam;
    }

    /**
     * setStop acts only while this flag is true, so stopping the worker depends on it being set.
     */
    public void setBeam(boolean isBeam) {
        this.isBeam = isBeam;
    }

    /**
     *
     * @param leftInputStream
     * @param rightInputStream
     * @throws Exception
     */
    public void processData(InputStream leftInputStream, InputStream rightInputStream, int micCount) throws Exception {
        LogUtil.e(TAG, " processData type " + micCount);
        // A count of 1 goes to an overload that only logs. A count of 0 or less does nothing. For
        // more than one mic, EvadJni is initialized, state is reset, and the thread is started;
        // exceptions from these steps are printed, not thrown.
        if (micCount == 1) {
            processData(leftInputStream, rightInputStream);
        } else if (micCount > 1) {
            try {
                EvadJni.init();
                // This must run before processDataBeam, because the worker sizes its buffers from
                // arrayLengthin and arrayLengthout.
                initProcess(micCount);
                String version = EvadJni.getInfoVersion();
                LogUtil.e(TAG, "processData version" + version);
                processDataBeam(leftInputStream, rightInputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    private void processData(InputStream inputStreamOrigin, InputStream inputStream) {
        LogUtil.e(TAG, "processData start " );
    }



    /**
     * The target beam streams are fetched, or created, before the thread starts. A call made while
     * threadProcess is still set starts no thread, so its streams are not read.
     */
    private void processDataBeam(InputStream leftStream, InputStream rightStream) {
        //获取的beam
        LogUtil.e(TAG, "processData creat " );
        final InputStreamBEAM leftmInputStream = getExtSourceLeft();
        final InputStreamBEAM rigthmInputStream = getExtSourceRight();
        final InputStream finalLeftStream = leftStream;
        final InputStream finalRightStream = rightStream;
        if (threadProcess == null) {
            LogUtil.e(TAG, "processData  start");
            threadProcess = new Thread(new Runnable() {
                @Override
                public void run() {
                    Thread.currentThread().setName("sdk_process_read");
                    byte[] buffer = new byte[arrayLengthin];   //输入是byte数组长度
                    byte[] bufferRight = new byte[arrayLengthin];   //输入是byte数组长度
                    byte[] bufferbeam = new byte[arrayLengthout];   //输出是byte数组长度
                    byte[] bufferbeamRight = new byte[arrayLengthout];   //输出是byte数组长度
                    InputStream stream = finalLeftStream;
                    InputStream streamRight = finalRightStream;
                    int lengthLeft = 0;
                    int lengthRight = 0;

                    try {
                        LogUtil.e(TAG, "Beam,processData start  before while");
                        long startWaitTime = System.currentTimeMillis();
                        int statusLeft = 0;
                        int statusRight = 0;

                        while (!isStop) {
                            int i =0;
                            // Polls for at most about 20 one-millisecond sleeps until both streams
                            // hold a full packet. The inner loop below runs only when both do, so
                            // the outer loop keeps polling. An interrupt from setStop breaks the
                            // sleep and ends the thread through the catch block.
                            while (i< 20 && (stream.available() < arrayLengthin || streamRight.available() < arrayLengthin)) {
                                Thread.sleep(1);
                                i++;
                            }

                            LogUtil.e(TAG, "processData  run");
                            // Each read is issued only once available() covers a whole packet, and
                            // the lengths returned are only logged.
                            while (stream.available() >= arrayLengthin && streamRight.available() >= arrayLengthin && !isStop) {
                                //mic0
                                lengthLeft = stream.read(buffer);
                                //mic1
                                lengthRight = streamRight.read(bufferRight);
                                LogUtil.e(TAG, "processData  run" + "lengthRight:" + lengthRight + "lengthLeft" + lengthLeft);

                                // The same trailing 4 bytes are decoded twice: as a float energy
                                // passed to EvadJni.core, and as an int passed to getTwsUnpack.
                                energyLeft = Util.byte2float(buffer, beamEnergyIndex);
                                energyRight = Util.byte2float(bufferRight, beamEnergyIndex);
                                int beamLeftInt = Util.bytesToInt(buffer, beamEnergyIndex);
                                int beamRightInt = Util.bytesToInt(bufferRight, beamEnergyIndex);
                                float angleInOneBeam[] = new float[2];
                                angleInOneBeam[0] = energyLeft;
                                angleInOneBeam[1] = energyRight;
                                int position = EvadJni.core(angleInOneBeam, 1);
                                // mLimit is advanced before the VAD results are read, so recorded
                                // head and tail positions point past the current packet.
                                ProcessAudioManager.this.addLimit(arrayLengthout);

                                mVadLeft = EvadJni.podLeftVad();
                                mVadRight = EvadJni.podRightVad();

                                EvadJni.getTwsUnpack(leftunpack,beamLeftInt);
                                EvadJni.getTwsUnpack(rightunpack,beamRightInt);
                                if (SpeechConstant.isDebug) {
                                    String strPosition = "evad_process data ="+leftunpack[0]+" "+leftunpack[1]+" "+rightunpack[0]+" "+rightunpack[1]+" ｜ process return = "+position+"\n" +
                                            "evad_vad1 result : " + mVadLeft + "\n" +
                                            "evad_vad2 result : " + mVadRight + "\n";
                                    LogFile.getInstall().saveString(strPosition);
                                }
                                //左声道滤波数据
                                if (mVadLeft == 0 && policyUploadLeft) {
                                    statusLeft = 0;
                                } else if (mVadLeft > 0 && policyUploadLeft) {
                                    asrIndexLeft += 1;
                                    mVadBeginPkgIndexLeft = mLimit;//物理位置
                                    mVadBeginPkgNumLeft = mVadLeft;
                                    mVadEndPkgIndexLeft = 0;
                                    policyUploadLeft = false;
                                    statusLeft = 1; //头包
                                } else if (mVadLeft > 0 && !policyUploadLeft) {
                                    statusLeft = 2;
                                } else if (mVadLeft == 0 && !policyUploadLeft) {
                                    if (mVadEndPkgIndexLeft == 0) {
                                        mVadEndPkgIndexLeft = mLimit;
                                    }
                                    statusLeft = 3;//尾包
                                }
                                LogUtil.d(TAG, "Beam,mic0:mVadLeft="+mVadLeft+",statusLeft="+statusLeft+",policyUploadLeft"+policyUploadLeft+",mVadBeginPkgIndexLeft="+mVadBeginPkgIndexLeft+",mLimit="
                                        +mLimit+",postion:"+position+"leftunpack:"+leftunpack[0]+","+leftunpack[1]);

                                //右声道的判断
                                if (mVadRight == 0 && policyUploadRight) {
                                    statusRight = 0;//第一次从这里进来
                                } else if (mVadRight > 0 && policyUploadRight) {
                                    //asr发现头包存储需要上传的包数
                                    asrIndexRight += 1;
                                    mVadBeginPkgIndexRight = mLimit;
                                    mVadBeginPkgNumRight = mVadRight;
                                    mVadEndPkgIndexRight = 0;
                                    policyUploadRight = false;
                                    statusRight = 1;
                                } else if (mVadRight > 0 && !policyUploadRight) {
                                    statusRight = 2;
                                } else if (mVadRight == 0 && !policyUploadRight) {
                                    if (mVadEndPkgIndexRight == 0) {
                                        mVadEndPkgIndexRight = mLimit;
                                    }
                                    statusRight = 3;

                                }
                                LogUtil.d(TAG, "Beam,mic1:mVadRight="+mVadRight+",statusRight="+statusRight+",policyUploadRight"+policyUploadRight+",mVadBeginPkgIndexRight=" +
                                        ""+mVadBeginPkgIndexRight+",mLimit="+mLimit+",postion:"+position+"rightunpack:"+rightunpack[0]+","+rightunpack[1]);

                                //-- 接收算法传递过来的波束包，然后传递给编码器
                                // 左声道扔到编码器一分包

                                if (leftBeam != null) {
                                    System.arraycopy(buffer, 0, bufferbeam, 2, beamLength);
                                    LogUtil.e(TAG,"Beam,mic0:mVadLeft="+bufferbeam.length);
                                    // Writes at the stream's current limit and then advances it by
                                    // the same arrayLengthout, so the next packet lands just after
                                    // this one.
                                    System.arraycopy(bufferbeam, 0, leftmInputStream.mBeamBufferData, leftmInputStream.getLimit(), arrayLengthout);
                                    leftmInputStream.addLimit(arrayLengthout);
                                }

                                if (rightBeam != null) {
                                    System.arraycopy(bufferRight, 0, bufferbeamRight, 2, beamLength);
                                    System.arraycopy(bufferbeamRight, 0, rigthmInputStream.mBeamBufferData, rigthmInputStream.getLimit(), arrayLengthout);
                                    rigthmInputStream.addLimit(arrayLengthout);
                                }

                                startWaitTime = System.currentTimeMillis();
                                LogUtil.e(TAG, "startWaitTime" + startWaitTime);

                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "processData exception");
                        e.printStackTrace();
                    } finally {
                        // Unless a newer session has already started, this marks the stop and drops
                        // both beam streams, so the next processDataBeam builds fresh ones. The
                        // inputs are always closed.
                        if (threadProcess == Thread.currentThread() || (threadProcess == null && isStop)) {
                            setStop(true);
                            resetBeam();
                        }
                        closeQuietly(stream);
                        closeQuietly(streamRight);
                    }

                    LogUtil.e(TAG, "processData end  ");
                }

            });
            threadProcess.setName("threadProcess");
            threadProcess.start();
        }
    }

    /**
     * Each stream is closed and stopped, then nulled, so the next getExtSourceLeft/Right call
     * builds and inits a new one.
     */
    private void resetBeam() {
        closeQuietly(leftBeam);
        closeQuietly(rightBeam);
        if (leftBeam != null) {
            leftBeam.stop();
        }
        if (rightBeam != null) {
            rightBeam.stop();
        }
        leftBeam = null;
        rightBeam = null;
    }

    public void clearPolicy(){
        EvadJni.clear();
    }


    /**
     * 从文件中获取输入流
     *
     * @param filename
     * @return
     */
    public static ByteArrayInputStream retrieveByteArrayInputStream(String filename) {
        // readFileToByteArray returns null on failure, and the ByteArrayInputStream constructor
        // reads the array length, so a missing file ends in a NullPointerException here.
        byte[] bytes = readFileToByteArray(filename);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        return bais;
    }

    /**
     * 从文件中读取byte
     *
     * @param fileName
     * @return
     */
    public static byte[] readFileToByteArray(String fileName) {
        // Copies the file in 256-byte chunks and returns null on any exception. fis is closed in a
        // nested finally, so it is closed even when baos.close throws.
        File file = new File(fileName);
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        byte[] bytes = null;
        try {
            fis = new FileInputStream(file);
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int read;
            while ((read = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }
            bytes = baos.toByteArray();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bytes;
    }

    public float getQuality(short[] shortBufferOriginLeft, short[] shortBufferOriginRight) {
        float rms = ProcessAudio.getSnr(shortBufferOriginLeft, shortBufferOriginRight);
        return rms;
    }


    public synchronized void reset() {
        // Clearing hasInit makes the next init call run BDSSDKLoader.init again.
        hasInit = false;
        BDSSDKLoader.reset();
    }


    /**
     * 根据受到到停止指令来终止处理线程的运行
     *
     * @param stop
     */
    public void setStop(boolean stop) {
        // While isBeam is false, this does nothing. Otherwise isStop ends the worker loop, the
        // interrupt wakes its sleep, and threadProcess is nulled. EvadJni.release runs on every
        // call, whatever the argument.
        if (isBeam) {
            try {
                isStop = stop;
                LogUtil.e(TAG, "ProcessAudioManager setStop " + isStop);
                if (isStop) {
                    if (threadProcess != null) {
                        try {
                            threadProcess.interrupt();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        threadProcess = null;
                        LogUtil.e(TAG, " stop threadProcess");
                    }
                }
                EvadJni.release();
            } catch (Exception e) {

                e.printStackTrace();
            }


        }
    }

    /**
     * Re-arms the left channel so its next non-zero VAD is treated as a new head packet.
     */
    public void resetPolicyUploadLeft(){
        LogUtil.e(TAG,"Beam,mic0,resetPolicyUploadLeft,policyUploadLeft="+policyUploadLeft);
        policyUploadLeft = true;
    }

    /**
     * Re-arms the right channel in the same way.
     */
    public void resetUolicyUploadRight(){
        LogUtil.e(TAG, "Beam,mic1,resetPolicyUploadLeft,policyUploadRight=" + policyUploadRight);
        policyUploadRight = true;
    }




    public void setEnableAgc(boolean enableAgc) {
        this.enableAgc = enableAgc;
    }

    public boolean isEnableAgc() {
        return enableAgc;
    }


    public boolean isStop() {
        return isStop;
    }



    public long getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(long waitTime) {
        this.waitTime = waitTime;
    }

    public long getWaitStreamTimeout() {
        return waitStreamTimeout;
    }

    public void setWaitStreamTimeout(long waitStreamTimeout) {
        this.waitStreamTimeout = waitStreamTimeout;
    }

    public boolean isReadFile() {
        return isReadFile;
    }

    public void setReadFile(boolean readFile) {
        isReadFile = readFile;
    }

    public String getInfilePathBeam() {
        return infilePathBeam;
    }

    public String getLeftPath() {
        return infilePathLeft;
    }

    /**
     * Static and synchronized so that concurrent callers share one left stream; init runs once,
     * when the stream is created.
     */
    public static synchronized InputStreamBEAM getExtSourceLeft() {
        LogUtil.e(TAG, "InputStream getExtSource");
        if (leftBeam == null) {
            leftBeam = new InputStreamBEAM(true);
            leftBeam.init();
        }
        return leftBeam;
    }

    public String getBeamLeftPath() {
        return infilePathBeamLeft;
    }

    public String getRightPath() {
        return infilePathRight;
    }

    /**
     * Same lazy creation for the right stream, built with false instead of true.
     */
    public static synchronized InputStreamBEAM getExtSourceRight() {
        LogUtil.e(TAG, "InputStream getExtSource");
        if (rightBeam == null) {
            rightBeam = new InputStreamBEAM(false);
            rightBeam.init();
        }
        return rightBeam;
    }

    public String getBeamRightPath() {
        return infilePathBeamRight;
    }


    public static InputStream getBeamStream() throws Exception {
        LogUtil.e(TAG, "InputStream getBeamStream");
        return inputStreamBeam;
    }

    /**
     * May return null before the first getExtSourceLeft call or after resetBeam, and the same
     * holds for getBeamRight.
     */
    public static InputStream getBeamLeft() throws Exception {
        LogUtil.e(TAG, "InputStream getBeamStream");
        return leftBeam;
    }

    public static InputStream getBeamRight() throws Exception {
        LogUtil.e(TAG, "InputStream getBeamStream");
        return rightBeam;
    }

    /**
     * Repeat calls return early once hasInit is set. If the first init returns -1, the loader is
     * uninitialized and init is tried once more, and hasInit becomes true whatever that retry
     * returns.
     */
    public synchronized void init() {
        LogUtil.e(TAG, "hasInit " + hasInit);
        if (hasInit) {
            return;
        }

        int ret = BDSSDKLoader.init();
        LogUtil.e(TAG, " hasInit result" + ret);
        if (ret == -1) {
            BDSSDKLoader.uninit();
            ret = BDSSDKLoader.init();
            LogUtil.e(TAG, "current hasInit result" + ret);
        }

        hasInit = true;
    }

    public synchronized void uninit() {
        hasInit = false;
        BDSSDKLoader.uninit();
    }


    /**
     * Synchronized with init, uninit and reset, so a native run never overlaps them on this
     * instance.
     */
    public synchronized int run(short[] lOutData, short[] rOutData, short[] outDatas) {
        int idx = BDSSDKLoader.run(lOutData, rOutData, outDatas);
        return idx;
    }



}
