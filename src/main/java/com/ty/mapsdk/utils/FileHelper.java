/*
 * Static file helpers for the cache: an existence check, a whole-file read that turns any failure
 * into an empty string, and a recursive clear.
 */
package com.ty.mapsdk.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File calls for the local map cache.
 */
public class FileHelper {

    public static boolean fileExists(String path){
        return new File(path).exists();
    }

    /**
     * The whole file as UTF-8 text, or an empty string when it can't be read.
     */
    public static String readFile(String path){
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Deletes everything under dir, subfolders included, and keeps dir itself.
     */
    public static void clearCacheDir(String dir){
        File[] files = new File(dir).listFiles();
        // listFiles gives null when dir is missing or is not a folder, so clearing it does
        // nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // The subfolder is emptied first because File.delete fails on a folder that still
                // has entries. Failed deletes are ignored.
                clearCacheDir(file.getPath());
            }
            file.delete();
        }
    }
}
