/*
 * Loads four short WAV files from the bbcall/web/res folder under the external storage path into
 * one static SoundPool when the class is first used, then plays them by file name or through
 * dedicated methods.
 */
package com.lantelor.bbcall.util;

import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/** * 播放声音的工具类 * */
public class SoundPoolTool {

    private static HashMap<Integer, Integer> soundMap = new HashMap();
    private static SoundPool mSoundPool;

    static {
        // Allows at most 10 streams at once on the system stream. load() is asynchronous, so a
        // play call made right after class loading may stay silent until loading finishes.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundMap.put(1, mSoundPool.load(SDCardPathUtil.getExistSDCardPath() + "/bbcall/web/res/add.wav", 1));
        soundMap.put(2, mSoundPool.load(SDCardPathUtil.getExistSDCardPath() + "/bbcall/web/res/del.wav", 1));
        soundMap.put(3, mSoundPool.load(SDCardPathUtil.getExistSDCardPath() + "/bbcall/web/res/ok.wav", 1));
        soundMap.put(4, mSoundPool.load(SDCardPathUtil.getExistSDCardPath() + "/bbcall/web/res/pan.wav", 1));
    }


    /**
     * Names other than the four listed do nothing; a null name throws NullPointerException.
     */
    public static void play(String filename) {
        if(filename.equals("add.wav")){
            playAdd();
        }else if(filename.equals("del.wav")){
            playDel();
        }else if(filename.equals("ok.wav")){
            playOk();
        }else if(filename.equals("pan.wav")){
            playPlan();
        }

    }

    public static void playAdd() {
        // Plays at full left and right volume, with priority 1, no loop (0) and normal rate 1.0.
        mSoundPool.play(soundMap.get(1), 1.0F, 1.0F, 1, 0, 1.0F);
    }

    public static void playDel() {
        mSoundPool.play(soundMap.get(2), 1.0F, 1.0F, 1, 0, 1.0F);
    }

    public static void playOk() {
        mSoundPool.play(soundMap.get(3), 1.0F, 1.0F, 1, 0, 1.0F);
    }

    public static void playPlan() {
        mSoundPool.play(soundMap.get(4), 1.0F, 1.0F, 1, 0, 1.0F);
    }
}
