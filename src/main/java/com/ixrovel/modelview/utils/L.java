package com.ixrovel.modelview.utils;

import android.util.Log;

/**
 * Simple logging handler.
 * 
 */
public class L
{
    /**
     * TAG for logging.
     */
    private static final String TAG = "mvpwork_演示:";
    private static final boolean CANCEL_TAG = true;
    /**
     * DEBUG gates info, warning and tagged error output, but e(String) logs regardless.
     */
    private static final boolean DEBUG = true;

    /**
     * Logging information with the fixed tag.
     *
     * @param message string.
     */
    public static void i(String message)
    {
        if (DEBUG)
        {
            Log.i(TAG, message);
        }
    }

    /**
     * Logging information; the given tag is ignored.
     *
     * @param tag     string.
     * @param message string.
     */
    public static void i(String tag, String message)
    {
        // The tag argument is dropped, so every line is logged under TAG.
        i(message);
    }

    /**
     * Logging warning with the fixed tag.
     *
     * @param message string.
     */
    public static void w(String message)
    {
        if (DEBUG)
        {
            Log.w(TAG, message);
        }
    }

    /**
     * Logging warning; the given tag is ignored.
     *
     * @param message string.
     */
    public static void w(String tag, String message)
    {
        if (DEBUG)
        {
            w(message);
        }
    }

    /**
     * Logging error with the fixed tag.
     *
     * @param message string.
     */
    public static void e(String message)
    {
        // This is not checked against DEBUG, so untagged errors are always logged.
        Log.e(TAG, message);
    }

    /**
     * Logging error; the given tag is ignored.
     *
     * @param message string.
     */
    public static void e(String tag, String message)
    {
        if (DEBUG)
        {
            e(message);
        }
    }

}
