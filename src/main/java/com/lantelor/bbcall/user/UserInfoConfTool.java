/*
 * Reads and writes a per-user config.txt under bbcall/<uid>/ on the SD card, treated as numbered
 * text lines. rfile always returns 50 strings and fills missing lines with "", so callers such as
 * RestoreUserDataTool can read configs[0] without null checks. wfileCover joins the given lines
 * with CRLF and writes them, creating the folder and file when they are absent.
 */
package com.lantelor.bbcall.user;

import com.lantelor.bbcall.util.SDCardPathUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;

/**
 * @description txt文件来存储用户信息
 */
public class UserInfoConfTool {
    /**
     * File name shared by rfile and wfileCover, joined onto bbcall/<uid>/.
     */
    public static String CONGIG_TXT = "config.txt";

    public static String[] rfile(int uid) {
        String[] lines = new String[50];

        int i = 0;


        // The array is pre-filled so it holds no nulls, even when the SD card or file is missing
        // or reading fails.
        for(i=0; 50 > i; i++) {
            lines[i] = "";
        }
        try
        {
            String path = SDCardPathUtil.getExistSDCardPath();
            if(path != null) {
                String filename = path + "/bbcall/" + uid + "/" + CONGIG_TXT;

                File file = new File(filename);
                if (file.exists()) {
                    FileInputStream fis = new FileInputStream(filename);
                    BufferedInputStream bis = new BufferedInputStream(fis);
                    BufferedReader dis = new BufferedReader(new InputStreamReader(bis,"UTF-8"));
                    String line = null;
                    // Lines past the fiftieth are ignored. A three-line file fills lines[0] to
                    // lines[2] and leaves the other 47 entries as "".
                    for(i=0; 50 != i; i++) { // 只读取50行
                        line = dis.readLine();
                        if(line == null) {
                            break;
                        }
                        lines[i] = line;
                    }
                    dis.close();
                    bis.close();
                    fis.close();
                }

            }
        }catch(IOException e){
            e.printStackTrace();
        }

        return lines;
    }


    public static  void wfileCover(int uid, String[] configs) {
        try {
            String path = SDCardPathUtil.getExistSDCardPath();
            if(path != null) {
                String filename = path + "/bbcall/" + uid + "/" + CONGIG_TXT;

                String txt = "";
                for(int i=0; i<configs.length; i++) {
                    // readLine accepts both CRLF and LF, so rfile reads these lines back without a
                    // trailing carriage return.
                    txt = txt + configs[i] + "\r\n";  //windows下换行是\r\n  Linux下是\n

                }

                File f = new File(filename);
                if(f.exists()) {
                    RandomAccessFile randomFile = new RandomAccessFile(f, "rw");
                    randomFile.writeBytes(txt);
                    randomFile.close();
                }else{
                    // Parent folders are created first so that createNewFile can succeed for a uid
                    // that has never been written.
                    f.getParentFile().mkdirs();
                    if(f.createNewFile()) {
                        RandomAccessFile randomFile = new RandomAccessFile(f, "rw");
                        randomFile.writeBytes(txt);
                        randomFile.close();
                    }
                }
            }
        }catch(IOException ioe){
            ioe.printStackTrace();
        }
    }

}
