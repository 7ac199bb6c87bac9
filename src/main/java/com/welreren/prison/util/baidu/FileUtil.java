/*
 * Reads whole files into memory, either as text decoded with the platform default charset or as
 * raw bytes. Both methods throw FileNotFoundException when the path does not exist, and
 * readFileAsString also rejects files over 1 GiB. Idcard uses readFileByBytes to load image data
 * before encoding it.
 */
package com.welreren.prison.util.baidu;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileUtil {

    /**
     * 读取一个文件，转换成String返回
     *
     * @param filePath 要读取的文件路径
     * @return 文件的内容；文件不存在、过大或IO出错时抛出异常
     */
    public static String readFileAsString(String filePath) throws IOException {
        java.io.File file = new java.io.File(filePath);
        if (!file.exists()) {
            throw new FileNotFoundException(filePath);
        }
        // 1024 * 1024 * 1024 is 1,073,741,824 and fits in an int, so this limit also keeps the int
        // cast below in range.
        if (file.length() > 1024 * 1024 * 1024) {
            throw new IOException("File is too large");
        }
        // The capacity is the byte count, which is at least the char count that the decoding can
        // produce.
        StringBuilder sb = new StringBuilder((int) (file.length()));
        // 创建字节输入流
        FileInputStream fis = new FileInputStream(filePath);
        // 创建一个长度为10240的Buffer
        byte[] bbuf = new byte[10240];
        // 用于保存实际读取的字节数
        int hasRead = 0;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Collects all chunks first; the loop ends when read returns -1 at end of file.
        while ( (hasRead = fis.read(bbuf)) > 0 ) {
            bytes.write(bbuf, 0, hasRead);
        }
        fis.close();
        // Decoded once with the platform default charset, so no character is split between chunks.
        sb.append(bytes.toString());
        return sb.toString();
    }
    public static byte[] readFileByBytes(String filePath) throws IOException {
        java.io.File file = new java.io.File(filePath);
        if (!file.exists()) {
            throw new FileNotFoundException(filePath);
        } else {
            // The output buffer is presized to the file length, so it does not have to grow.
            ByteArrayOutputStream bos = new ByteArrayOutputStream((int) file.length());
            BufferedInputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                short bufSize = 1024;
                byte[] buffer = new byte[bufSize];
                int len1;
                // Reads up to 1024 bytes per pass until read reports end of stream with -1.
                while (-1 != (len1 = in.read(buffer, 0, bufSize))) {
                    bos.write(buffer, 0, len1);
                }
                return bos.toByteArray();
            } finally {
                // A failure to close the input is printed, not thrown, so the bytes already
                // returned still reach the caller.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Closing a ByteArrayOutputStream has no effect, so this cannot disturb the
                // returned array.
                bos.close();
            }
        }
    }

}
