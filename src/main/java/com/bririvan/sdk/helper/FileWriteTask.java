/*
 * Writes a byte array to a file on whatever thread runs the task and logs the outcome with the
 * given tag.
 */
package com.bririvan.sdk.helper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 在子线程把数据写入文件.
 */
public class FileWriteTask implements Runnable {

    public final File file;

    public final byte[] data;

    public final String tag;

    public FileWriteTask(File file, byte[] data, String tag) {
        this.file = file;
        this.data = data;
        this.tag = tag;
    }

    @Override
    public void run() {
        // FileOutputStream truncates an existing file. Try-with-resources closes the stream even
        // when write throws, and any Throwable is logged rather than propagated.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(data);
            Logger.debug(tag + "文件保存成功 : " + file);
        } catch (Throwable e) {
            Logger.error(tag + "文件保存异常 : " + e);
        }
    }
}
