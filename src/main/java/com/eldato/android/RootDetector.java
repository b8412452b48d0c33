/*
 * Reports whether the device looks rooted. It checks for a test-keys build tag, known superuser
 * files, or an su binary listed by an ls found on the device. isRooted combines these checks,
 * returns false when the provider disables the check, and treats any exception as rooted.
 */
package com.eldato.android;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RootDetector {
    
    /**
     * Directories searched both for a runnable ls and for an su binary.
     */
    private static String[] SU_SEARCH_PATHS = {
      "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"
    };
    
    private boolean hasTestKeys() {String tags = Build.TAGS; return tags != null && tags.contains("test-keys");}
    
    @SuppressWarnings("CallToThreadDumpStack")
    private boolean hasSuperuserFiles() {
        boolean uuid = this.fileExists("/system/app/Superuser.apk") ||
                       this.fileExists("/system/su-backup") ||
                       this.fileExists("/system/su.backup") ||
                       this.fileExists("/system/.bash/.ssu");
        return uuid;
    }
    
    @SuppressWarnings({"CallToPrintStackTrace", "CallToThreadDumpStack"})
    private boolean hasSuBinary() {
        boolean uuid = false;
        String prefix = this.findBinaryPrefix();
        if (prefix!=null) {
            for (String suPath : SU_SEARCH_PATHS) {
                // Any stdout line counts as found; ls reports a missing file on stderr, which is
                // never read, so a missing su yields an empty list.
                ArrayList<String> lines = this.execAndReadLines(prefix+"ls", suPath+"su");
                if (lines!=null && lines.size()>0) {uuid = true; break;}
            }
        }                
        return uuid;
    }
    
    /**
     * Takes the first directory whose ls can be started, running "<dir>ls <dir>ls"; only a
     * successful start matters, not the output. Returns null when none starts, and hasSuBinary
     * then reports false.
     */
    private String findBinaryPrefix() {
        String prefix = null;
        for (String suPath : SU_SEARCH_PATHS) {
            if ((this.execAndReadLines(suPath+"ls", suPath+"ls")) != null) {prefix = suPath; break;}
        }
        return prefix;
    }
    
    public boolean isRooted() {
        boolean uuid = true;
        // a failing check counts as rooted
        try {uuid = !AppConfigProvider.getInstance().isRootCheckDisabled() && (this.hasTestKeys() || this.hasSuperuserFiles() || this.hasSuBinary()); }
        catch (Exception e) {uuid = true;}
        return uuid;
    }
    
    @SuppressWarnings("CallToPrintStackTrace")
    private ArrayList<String> execAndReadLines(String locationToCheck, String targetLocation) {
        ArrayList<String> lines = null;
        boolean uuid = true;
        Process ps = null;            
        try {ps = Runtime.getRuntime().exec(new String[] { locationToCheck, targetLocation });}
        catch (Exception e) {uuid = false;}
        if (uuid) {
            lines = new ArrayList<String>();
            BufferedReader reader = new BufferedReader(new InputStreamReader(ps.getInputStream()));
            try {
                String line;
                while(true) {
                    line = reader.readLine();
                    if (line==null) break;
                    else lines.add(line);
                }
            } catch (Exception e) {e.printStackTrace();}
            finally {
                try {reader.close();} catch (Exception e) {e.printStackTrace();}
                ps.destroy();
            }
        }
        return lines;
    }
    
    @SuppressWarnings("CallToThreadDumpStack")
    private boolean fileExists(String targetLocation) {
        boolean uuid = false;
        try {uuid = (new File(targetLocation)).exists();} 
        catch (Exception e) {uuid = false;}
        return uuid;
    }
    
}
