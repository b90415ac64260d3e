/*
 * Holds one native codec instance behind synchronized static methods. init loads the audio library
 * on first use and opens the codec with the given mode, reopen closes and opens it again, and
 * release closes it and drops the instance. encode and decode work on that opened state, and
 * getInstance returns null before init or after release.
 */
package com.taldatec.voice.core;

public class Speex 
{
    private final static int OPEN_MODE = 4;
    private static Speex instance = null;
	
    public static synchronized void release() 
    {
        if (instance != null) 
        {
        	instance.close();
        }

        instance = null;
    }

    public static synchronized void init(int mode) 
    {
        if (instance == null) 
        {
            // The native methods below are bound by this library, so it must load before any of
            // them is called.
            System.loadLibrary("audio");
            instance = new Speex(); 
        }

        Speex.getInstance().open(mode);
    }

    public static synchronized Speex getInstance() 
    {
        return instance;
    }

    public static synchronized void reopen(int mode) 
    {
        if (instance != null) 
        {
            instance.close();
            instance.open(mode);
        }
    }

    public native int open(int compression);
    public native int getEncodeFrameSize();
    public native int getDecodeFrameSize();
    public native int decode(byte encoded[], short lin[], int size);
    public native int encode(short lin[], int offset, byte encoded[], int size);
    public native void close();
    
    public static int FRAME_SIZE  = 320;
    public static int FRAME_DURATION = 20;
}
