/*
 * Static helpers for file copying and cleanup, raw byte and 16-bit PCM conversion, version-string
 * comparison, device and application lookup by reflection, and zip extraction. The class holds no
 * state except the cached Application in sApplication, which getApp fills on its first successful
 * lookup. Most methods stand alone and report failure by logging and returning false, 0, "" or
 * null rather than throwing. A few build on each other: the concat overloads chain into the
 * three-argument form, deleteAllFiles recurses and calls deleteFile, and saveDebugAudio hands off
 * to saveOutfile.
 */
package com.baidu.speech.utils;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.common.util.DeviceId;
import com.baidu.searchbox.common.security.DeviceIdBag;
import com.baidu.searchbox.common.security.a;
import com.baidu.speech.utils.audioproc.SigCommManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 工具类
 */
public final class Util {
    private static final String TAG = "Util";
    /**
     * Joined into "get" + DEVICE_NAME + "Id" by getDevId, giving the method name getDeviceId that
     * is looked up on TelephonyManager.
     */
    private static final String DEVICE_NAME = "Device";

    /**
     * Filled once by getApp and then returned by every later call; it is guarded by getApp's
     * synchronized lock.
     */
    private static Application sApplication;

    /**
     * 判断文件是否存在，如果不存在，则尝试拷贝assets或者本地文件
     *
     * @param souceFilePath 指资源文件名，可以为assets、app内文件
     * @param targetFilePath 本地文件路径
     * @return 是否成功
     */
    public static boolean CheckMD5AndCopyFile(String souceFilePath, String targetFilePath) {
        // Both paths are required; an empty or null one fails before any file is touched.
        if (TextUtils.isEmpty(souceFilePath) || TextUtils.isEmpty(targetFilePath)) {
            Log.w(TAG, "souceFilePath or targetFilePath is null");
            return false;
        }
        File targetFile = new File(targetFilePath);
        // When the target already exists, its MD5 decides the outcome: a match returns true with
        // no copy, and a mismatch deletes the target so the copy below starts from an empty file.
        if (targetFile.exists()) {
            try {
                // If no MD5 can be obtained for the source, an existing target is left in place
                // and the call fails rather than overwriting it.
                String sinatureHtml  = MD5Util.getModleFileMD5String(souceFilePath);  // 获取预置模型的md5
                if (TextUtils.isEmpty(sinatureHtml)) {
                    Log.w(TAG, "targetFile exists and souceFilePath invalid : " + souceFilePath);
                    return false;
                }
                String fileMD5String = MD5Util.getFileMD5String(targetFile); // 目标文件的md5
                if (sinatureHtml.equals(fileMD5String)) {
                    return true;
                }
                targetFile.delete();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        InputStream in = null;
        RandomAccessFile randomAccessFile = null;
        try {
            File file = new File(souceFilePath);
            if (file.exists()) {
                in = new FileInputStream(souceFilePath);
            } else {
                // transform to uri relative path
                Pattern pattern = Pattern.compile("(.*?)://(.*)");
                Matcher matcher = pattern.matcher(souceFilePath);
                if (matcher.find()) {
                    String protocol = matcher.group(1);
                    String fileName = matcher.group(2);
                    if (protocol.equalsIgnoreCase("file")) {
                        in = new FileInputStream(fileName);
                    } else if (protocol.equalsIgnoreCase("asset") || protocol.equalsIgnoreCase("assets")) {
                        String prefix = fileName.startsWith("/") ? "" : "/";
                        String path = "/assets" + prefix + fileName;
                        in = Util.class.getResourceAsStream(path);
                    } else if (protocol.equalsIgnoreCase("res")) {
                        in = Util.class.getResourceAsStream(fileName);
                    }
                }
            }
            // Reached with a null stream for an unknown scheme, a string without "://", or a
            // classpath resource that is missing.
            if (in == null) {
                Log.w(TAG, "souceFilePath invalid : " + souceFilePath);
                return false;
            }
            byte[] bytes = new byte[1024];
            int length;
            File toFile = new File(targetFilePath);
            // The "rw" mode creates the target if needed and writes from offset 0.
            randomAccessFile = new RandomAccessFile(toFile, "rw");
            while ((length = in.read(bytes)) > 0) {
                randomAccessFile.write(bytes, 0, length);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将float数组转换为以", "分隔的字符串
     * @param data
     * @return
     */
    public static String arrayToString(float[] data) {
        // Null and empty arrays both give "".
        if (data == null || data.length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (float value : data) {
            sb.append(value);
            sb.append(", ");
        }
        if (sb.length() < 3) {
            return "";
        }
        // Drops the trailing ", " left by the loop; for example {1.0f, 2.5f} builds "1.0, 2.5, "
        // and returns "1.0, 2.5".
        return sb.substring(0, sb.length() - 2);
    }

    /**
     * 将byte[] 转换为float
     * @param bytes
     * @param index
     * @return
     */
    public static float byte2float(byte[] bytes, int index) {
        // Reads four bytes from index as a little-endian IEEE-754 bit pattern. Each mask clears
        // the sign extension of the byte just merged, and the long shift is narrowed back to int
        // by the compound assignment. Example: 00 00 80 3F gives 0x3F800000, which is 1.0f.
        // Requires index + 3 < bytes.length.
        int l;
        l = bytes[index + 0];
        l &= 0xff;
        l |= ((long) bytes[index + 1] << 8);
        l &= 0xffff;
        l |= ((long) bytes[index + 2] << 16);
        l &= 0xffffff;
        l |= ((long) bytes[index + 3] << 24);
        return Float.intBitsToFloat(l);
    }

    /**
     * 将byte[] 转换为int
     * @param bytes
     * @param index
     * @return
     */
    public static int bytesToInt(byte[] bytes, int index) {
        // Little-endian assembly of four bytes; each shifted byte is masked to its own eight bits
        // so that a negative byte does not set the higher bits. Example: FF 00 00 00 gives 255.
        int addr = bytes[index] & 0xff;
        addr |= ((bytes[index + 1] << 8) & 0xff00);
        addr |= ((bytes[index + 2] << 16) & 0xff0000);
        addr |= ((bytes[index + 3] << 24) & 0xff000000);
        return addr;
    }

    /**
     * 将value的低两位二进制位写入data[index]和data[index + 1]，高位在前
     * @param data
     * @param value
     * @param index
     * @return
     */
    public static byte[] intToBytes(byte[] data, int value, int index) {
        // Writes digits from the low end backwards, so data[index + 1] gets the lowest bit and
        // data[index] the next. Example: value 6 gives data[index] = 1 and data[index + 1] = 0. A
        // negative odd value gives -1, because Java's remainder keeps the sign.
        for (int i = index+1; i >= index; --i) {
            data[i] =  (byte)(value % 2);  // 取余数，即当前最低的二进制位
            value /= 2;    // 除以2，去掉已取出的位
        }
        return data;
    }

    /**
     * 清空输出文件
     * @param destFile
     */
    public static void clearOutFile(String destFile) {
        if (null == destFile || "".equals(destFile)) {
            return;
        }
        OutputStream oStream = null;
        try {
            // Opening without append truncates the file to zero length and creates it if it is
            // missing; the empty write adds nothing.
            oStream = new FileOutputStream(destFile);
            oStream.write("".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != oStream) {
                try {
                    oStream.close();  // 关闭流
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 释放资源，不做其他事
     * @param closeable
     */
    public static void closeSilent(Closeable closeable) {
        // A null argument is ignored, and a failure on close is printed, never thrown.
        if (null == closeable) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 释放资源
     * @param closeable
     */
    public static void closeSlient(Closeable closeable) {
        // Same behaviour as closeSilent; the audio converters in this class close their outputs
        // through this spelling.
        if (null == closeable) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拼接byte[]
     * @param data1
     * @param data2
     * @return
     */
    public static byte[] concat(byte[] data1, byte[] data2) {
        // data2.length is read before any null check, so data2 must be non-null in this overload.
        return concat(data1, data2, data2.length);
    }

    /**
     * 拼接多个byte[]
     * @param data
     * @return
     */
    public static byte[] concat(byte[]... data) {
        // Folds left starting from null. The first step returns data[0] itself, so one argument
        // comes back as the same array object, and zero arguments give null.
        byte[] res = null;
        for (int i=0; i < data.length; i++) {
            res = concat(res, data[i]);
        }
        return res;
    }

    /**
     * 拼接两个byte[]
     * @param data1
     * @param data2
     * @param dataLen
     * @return
     */
    public static byte[] concat(byte[] data1, byte[] data2, int dataLen) {
        // If either side is null the other is returned as it is, without a copy and without
        // applying dataLen.
        if (data1 == null && data2 == null) {
            return null;
        } else if (data1 == null) {
            return data2;
        } else if (data2 == null) {
            return data1;
        }
        int len1 = data1.length;
        // Only the first dataLen bytes of data2 are appended. Example: lengths 3 and 5 with
        // dataLen 2 give a 5-byte array.
        byte[] data = Arrays.copyOf(data1, len1 + dataLen);
        System.arraycopy(data2, 0, data, len1, dataLen);
        return data;
    }

    /**
     * 判断包含有特殊字符
     * @param str 待检测字符串
     * @return true 含有特殊字符 false 不包含特殊字符
     */
    public static boolean containsInvalidChar(String str) {
        String regEx = "[`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // find() succeeds on a single character from the set anywhere in str. For example "hello
        // world" is true because of the space, and "hello" is false.
        return m.find();
    }

    /**
     * 从交错的双声道pcm中只保留每隔一个的样本，type为1时先跳过第一个样本
     *
     * @param from
     * @param to
     * @param type
     * @return
     */
    public static int convertDoubleAudios(String from, String to, int type) {
        try {
            File ofile = new File(to);
            FileInputStream fis = new FileInputStream(from);
            // The output is opened in append mode, so repeated calls add to an existing file
            // rather than replacing it.
            FileOutputStream fos = new FileOutputStream(ofile, true);
            byte[] inputBuf = new byte[2];
            int idx = 0;
            // Skipping one 2-byte unit shifts which channel is kept. For input L0 R0 L1 R1, type 0
            // writes L0 L1 and type 1 writes R0 R1.
            if (type == 1) {
                fis.read(inputBuf);
            }
            while (fis.read(inputBuf) > 0) {
                // Only even-numbered units after the optional skip are written, so the output
                // holds half of the units read.
                if (idx % 2 == 0) {
                    try {
                        fos.write(inputBuf);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                idx++;
            }
            Log.i("convertDoubleAudios", "success!");
            fis.close();
            closeSlient(fos);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("convertDoubleAudios", "fail!");
            return 0;
        }

        // 1 means the whole file was processed; any exception earlier returns 0.
        return 1;
    }

    /**
     * 创建文件夹
     * @param dirPath
     */
    public static boolean createDir(String dirPath) {
        File dir = new File(dirPath);
        // An existing directory counts as failure, so callers cannot use false alone to tell
        // whether the directory is missing.
        if (dir.exists()) {
            LogUtil.i(TAG, "创建目录失败，目标目录已存在！ " + dirPath);
            return false;
        }
        // Only the logged path uses the adjusted dirPath; dir was built before it.
        if (!dirPath.endsWith(File.separator)) {  // 若目录不是以文件分隔符结尾，则拼接一个文件分隔符
            dirPath = dirPath + File.separator;
        }
        // mkdirs also creates any missing parent directories.
        boolean creatDir = dir.mkdirs();  // 创建文件夹
        if (creatDir) {
            LogUtil.i(TAG, "创建成功！" + dirPath);
            return true;
        } else {
            LogUtil.e(TAG, "创建目录失败！" + dirPath);
            return false;
        }
    }

    /**
     * 将两个pcm流按样本交叉合并为一个流
     *
     * @param from1
     * @param from2
     * @param to
     * @return
     */
    public static int createDoubleAudios(String from1, String from2, String to) {
        try {
            File ifile1 = new File(from1);
            FileInputStream fis1 = new FileInputStream(ifile1);
            File ifile2 = new File(from2);
            FileInputStream fis2 = new FileInputStream(ifile2);
            FileOutputStream fos = new FileOutputStream(to, true);
            byte[] inputBuf1 = new byte[2];
            byte[] inputBuf2 = new byte[2];
            // Stops as soon as either input runs out, so the output length follows the shorter
            // file. Inputs A0 A1 and B0 B1 give A0 B0 A1 B1, appended to the target.
            while (fis1.read(inputBuf1) > 0 && fis2.read(inputBuf2) > 0) {
                try {
                    fos.write(inputBuf1);
                    fos.write(inputBuf2);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.i("createDoubleAudios", "success!");
            fis1.close();
            fis2.close();
            closeSlient(fos);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("createDoubleAudios", "fail!");
            return 0;
        }

        // 1 on success, 0 if any file could not be opened or read.
        return 1;
    }

    /**
     * 删除file文件夹下的所有文件，但不包含文件夹本身
     * @param file
     */
    public static void deleteAllFiles(String file) {
        LogUtil.d(TAG, "deleteAllFiles");
        if (TextUtils.isEmpty(file)) {
            return;
        }
        try {
            File folder = new File(file);
            // A path that is a regular file is deleted itself; a missing path does nothing.
            if (!folder.exists() || !folder.isDirectory()) {
                if (folder.exists() && !folder.isDirectory()) {
                    deleteFile(file);
                }
                return;
            }

            File[] tempList = folder.listFiles();
            if (tempList != null) {
                for (File temp : tempList) {
                    // Subdirectories are emptied recursively, but the directory entries themselves
                    // are kept, so the whole tree of folders remains.
                    if (temp.exists() && temp.isDirectory()) {
                        deleteAllFiles(temp.getAbsolutePath());
                    } else if (temp.exists()) {
                        LogUtil.d(TAG, "delete file = " + temp.getAbsolutePath());
                        deleteFile(temp.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据path，删除文件
     * @param path
     */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        // The result of delete() is ignored; failure is silent.
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Synchronized so that concurrent first calls resolve and cache a single instance.
     */
    public static synchronized Application getApp() {
        if (sApplication != null) {
            return sApplication;
        }

        Application app = null;
        try {
            // Reaches the hidden ActivityThread by reflection and calls currentActivityThread()
            // and then getApplication() on it.
            Class<?> atClass = Class.forName("android.app.ActivityThread");
            // 获取主线程对象
            Object thread = atClass.getMethod("currentActivityThread").invoke(null);
            // 获取Application对象
            Object app2 = atClass.getMethod("getApplication").invoke(thread);
            if (app2 == null) {
                throw new NullPointerException("u should init first");
            }
            app = (Application) app2;
            sApplication = app;
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure, including a null application, surfaces as NullPointerException, so
            // callers see one exception type.
            throw new NullPointerException("u should init first");
        }

        return sApplication;
    }

    public static String getDevId(TelephonyManager mTm) {
        if (mTm == null) {
            return "";
        }
        // Stays "" when the call fails or returns something other than a String.
        String devId = "";
        try {
            String kn = "get" + getDevName() + "Id";
            Method method = mTm.getClass().getMethod(kn);
            Object mDeviceId = method.invoke(mTm);
            if (mDeviceId instanceof String) {
                devId = (String) mDeviceId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devId;
    }

    private static String getDevName() {
        return DEVICE_NAME;
    }

    /**
     * 根据映射类型获取设备标识
     * @return
     */
    public static String getDeviceModel() {
        // getMappingType() is read again in the else-if; its value selects between the two
        // lookups, and any other value yields "".
        if (ConfigUtil.getMappingType() == 1) {
            DeviceIdBag deviceIdBag = a.a_4.x("speech", "speech");
            String deviceId = deviceIdBag.a;
            LogUtil.d(TAG, "deviceId:" + deviceIdBag.a + "d:" + deviceIdBag.b);
            return deviceId;
        } else if (ConfigUtil.getMappingType() == 0) {

            String deviceId = "";
            try {
                // Creates MappingMessage reflectively and calls its declared getModel(); a
                // reflection failure leaves deviceId as "".
                MappingMessage mappingMessage = MappingMessage.class.newInstance();
                Method method = MappingMessage.class.getDeclaredMethod("getModel");
                deviceId = (String) method.invoke(mappingMessage);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            LogUtil.d(TAG, "deviceId:" + deviceId);
            return deviceId;
        }else {
            return "";
        }
    }

    /**
     * 隐去token信息，Bearer开头的token和BDUSS
     * @param body
     * @return
     */
    public static String hideToken(String body) {
        // Null and empty input both give "".
        if (TextUtils.isEmpty(body)) {
            return "";
        }
        // Bearer开头的token，最多隐去其后70位，BDUSS最多隐去其后180位
        return body.replaceAll("(Bearer.{0,70})|(BDUSS.{0,180})", "***");
    }

    /**
     * 版本是否小于新版本
     * @param curVersion 当前版本
     * @param updateVersion 升级版本
     * @return 小于返回true，大于或者等于返回false
     */
    public static boolean isCurVersionLess(String curVersion, String updateVersion) {
        LogUtil.d(TAG, "isCurVersionLess");
        if (TextUtils.isEmpty(updateVersion)) {
            LogUtil.e(TAG, "updateVersion is empty");
            return false;
        }
        if (TextUtils.isEmpty(curVersion)) {
            LogUtil.e(TAG, "curVersion is empty");
            return false;
        }

        try {
            String[] arrayCurVersion = curVersion.split("\\.");
            int build_current = Integer.parseInt(arrayCurVersion[3]);

            String[] arrayUpdateVersion = updateVersion.split("\\.");
            int build_update = Integer.parseInt(arrayUpdateVersion[3]);

            LogUtil.d(TAG, "curVersion = " + build_current + ", updateV = " + build_update);

            if (build_current < build_update) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            LogUtil.d(TAG, "parse error");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断是否需要更新
     * @param curVersion 当前版本
     * @param updateVersion 升级版本
     * @param oldMd5 老版本md5
     * @param newMd5 新版本的md5
     * @return 需要更新返回true，否则返回false
     */
    public static boolean isNeedUpdate(String curVersion, String updateVersion, String oldMd5, String newMd5) {
        LogUtil.d(TAG, "isNeedUpdate");
        if (TextUtils.isEmpty(updateVersion)) {
            LogUtil.e(TAG, "updateVersion is empty");
            return false;
        }
        if (TextUtils.isEmpty(curVersion)) {
            LogUtil.e(TAG, "curVersion is empty");
            return false;
        }

        try {
            String[] arrayCurVersion = curVersion.split("\\.");
            int build_current = Integer.parseInt(arrayCurVersion[3]);

            String[] arrayUpdateVersion = updateVersion.split("\\.");
            int build_update = Integer.parseInt(arrayUpdateVersion[3]);

            // With equal build numbers, an update is needed only when oldMd5 is non-empty and
            // differs from newMd5; a null newMd5 counts as different. A higher current build gives
            // false.
            if (build_current == build_update) {
                if (TextUtils.isEmpty(oldMd5)) {
                    return false;
                }
                return !oldMd5.equals(newMd5);
            } else if (build_current < build_update) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 版本是否匹配
     * @param curVersion 当前版本
     * @param updateVersion 升级版本
     * @return 相等返回true，否则返回false
     */
    public static boolean isVersionMatch(String curVersion, String updateVersion) {
        LogUtil.d(TAG, "isVersionMatch");
        if (TextUtils.isEmpty(updateVersion)) {
            LogUtil.e(TAG, "updateVersion is empty");
            return false;
        }
        if (TextUtils.isEmpty(curVersion)) {
            LogUtil.e(TAG, "curVersion is empty");
            return false;
        }

        try {
            String[] arrayCurVersion = curVersion.split("\\.");
            int build_current = Integer.parseInt(arrayCurVersion[3]);

            String[] arrayUpdateVersion = updateVersion.split("\\.");
            int build_update = Integer.parseInt(arrayUpdateVersion[3]);

            if (build_current == build_update) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 创建/data/local/ipc
     */
    public static void mkDir() {
        // The fixed absolute path is created with any missing parents.
        File dip = new File("/data/local/ipc");
        if (!dip.exists()) {
            dip.mkdirs();
            Log.i(TAG, "/data/local/ipc mkdir succ!");
        } else {
            Log.i(TAG, "/data/local/ipc mkdir already exist!");
        }
    }

    /**
     * 查看音频文件
     * @param from
     * @param type
     * @return
     */
    public static int parseAudioSeq(String from, int type) {
        try {
            FileInputStream fis = new FileInputStream(from);
            byte[] inputBuf = new byte[1024];
            // Each 1024-byte block read is passed to SigCommManager.getTagFromPCM and the tag is
            // logged; nothing is written to disk.
            while (fis.read(inputBuf) > 0) {
                Log.d("parseAudioSeq", "sig=" + SigCommManager.getInstance().getTagFromPCM(inputBuf));
            }
            Log.d("parseAudioSeq", "success!");

            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("parseAudioSeq", "fail!");
            return 0;
        }
        // 1 after the whole file is logged, 0 on any exception.
        return 1;
    }

    /**
     * 获取平台信息
     * pfm
     * @param context
     * @return
     * @throws SecurityException
     */
    public static String pfm(Context context) throws SecurityException {
        // wifi or 3g
        String network = Utility.isUsingWifi(context) ? "&1" : "&3";

        // 平台
        String platform = Utility.generatePlatformString();
        // Builds platform + "&1" on Wi-Fi or "&3" otherwise, then "&" + deviceId when one is
        // available. Example: platform P with id D on Wi-Fi gives "P&1&D".
        platform += network;

        // 标识符
        String deviceId = DeviceId.getDeviceID(context);
        if (!TextUtils.isEmpty(deviceId)) {
            platform += "&" + deviceId;
        }
        return platform;
    }


    /**
     * To read small file to String.
     *
     * @param fileName
     * @return
     */
    public static String readToString(final String fileName) {
        File f = new File(fileName);
        // File.length() is 0 for a missing file, so a missing file yields "" and the failure is
        // only logged.
        Long filelength = f.length();
        byte[] filecontent = new byte[filelength.intValue()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            in.read(filecontent);
            in.close();
        } catch (FileNotFoundException e) {
            Log.i(TAG, "file not found !");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Decodes with the platform default charset.
        return new String(filecontent);
    }

    /**
     * 保存音频数据文件，用于调试
     * @param data
     * @param path
     * @param name
     */
    public static void saveDebugAudio(byte[] data, String path, String name) {
        if (data == null || data.length == 0) {
            return;
        }
        // Resolves name relative to path; data is appended, so repeated calls with the same name
        // grow one file.
        String file = new File(path, name).getAbsolutePath();
        saveOutfile(data, file);
    }

    /**
     * 保存文件
     * @param data
     * @param destFile
     */
    public static void saveOutfile(byte[] data, String destFile) {
        if (null == data || TextUtils.isEmpty(destFile)) {
            return;
        }
        OutputStream oStream = null;
        try {
            // Append mode creates the file if it is missing and otherwise adds to its end.
            oStream = new FileOutputStream(destFile, true);
            oStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != oStream) {
                try {
                    oStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将二进制内容 md5成字符串
     * @param data
     * @param isLowerCase
     * @return
     */
    public static String toMd5(byte[] data, boolean isLowerCase) {

        return MD5Util.toMd5(data, isLowerCase);
    }

    /**
     * 解压
     * @param zipPath
     * @param targetPath
     * @return
     */
    public static boolean unzip(String zipPath, String targetPath) {
        LogUtil.d(TAG, "unzip file = " + zipPath + ", path = " + targetPath);
        long start = System.currentTimeMillis();
        ZipInputStream inZip;
        try {
            inZip = new ZipInputStream (new FileInputStream(zipPath));
            // Reading through this wrapper stops at the end of each entry, because the zip stream
            // returns -1 there, so each output file receives only its own entry's bytes.
            BufferedInputStream in = new BufferedInputStream(inZip);
            ZipEntry zipEntry;
            try {
                while((zipEntry = inZip.getNextEntry()) != null){//文件
                    // Directory entries are skipped; the folders they name are still created
                    // through the parent mkdirs of the files inside them.
                    if(!zipEntry.isDirectory()){
                        File f = new File(targetPath, zipEntry.getName());//放在指定路径下面
                        // 跳过解压后会落在目标目录之外的条目
                        String basePath = new File(targetPath, ".").getCanonicalPath() + File.separator;
                        // The canonical forms resolve ".." and symbolic links. For example an
                        // entry "../x" under target "/d" resolves to "/x", which does not start
                        // with "/d/", so it is skipped.
                        if (!f.getCanonicalPath().startsWith(basePath)) {
                            continue;
                        }
                        // Creates the parent directories of an entry whose path includes
                        // subfolders.
                        if (!f.exists()) {
                            new File(f.getParent()).mkdirs();
                        }
                        FileOutputStream out = new FileOutputStream(f);//写入本地路径
                        BufferedOutputStream bos = new BufferedOutputStream(out);
                        int i;
                        while((i=in.read())!=-1){//将文件写到本地
                            bos.write(i);
                        }
                        bos.close();
                        out.close();
                        LogUtil.d(TAG, f+" unzip success");
                    }
                }
                in.close();
                inZip.close();
                LogUtil.d(TAG, "unzip cost " + (System.currentTimeMillis() - start) + " ms");
                // True only after every entry has been read; an exception at any point leads to
                // false after the elapsed time is logged.
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.d(TAG, "unzip cost " + (System.currentTimeMillis() - start) + " ms");
        return false;
    }

}
