package com.eldato.cnf;

import android.content.Context;
import android.util.Log;

import com.eldato.android.DialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 
 * Cache for CNF XML files referenced by remote URLs. The first time a remote
 * URL is requested it is downloaded into a local temporary directory; from
 * then on the local copy is returned. If the download fails the remote URL is
 * returned instead. Cached files are never checked for changes on the remote
 * side.
 * 
 */
public class CNFXMLCache {
	
	private static final CNFXMLCache instance = new CNFXMLCache();
	
	/**
	 * Singleton implementation; use CNFXMLCache.getInstance();
	 */
    private CNFXMLCache() {
	}
    
    static private File getTempCnfDirectory(Context context) {
    	
    	// Created lazily on each call; the mkdir result is not checked, so a failed create
    	// surfaces later as a write failure in downloadFile.
    	File result = new File(getCvFileDirectory(context), "tempCNF/");
    	if( !result.exists() ) {
    		result.mkdir();
    	}
    	return result;
    }
    
    /**
     * Deletes only the plain files directly inside the temp directory; list() returns null when
     * the directory cannot be read, and that case is skipped.
     */
    static public void cleanup(Context context) {
    	
    	File cnfDir = getTempCnfDirectory(context);
    	String[] files = cnfDir.list();
    	if( files != null ) {
    		for(String filename : files ) {
    			File cnf = new File(cnfDir, filename);
    			cnf.delete();
    		}
    	}

    }
    
    /**
	 * Return the directory used for Eldato data: the external files
	 * directory if it exists and is writable, otherwise the internal files
	 * directory.
	 * 
	 * @param context - app context
	 * @return - pointer to the data directory
	 */
    static public File getCvFileDirectory(Context context) {
    	
    	// Returns null when shared storage is unavailable, which is why null is checked before
    	// exists and canWrite.
    	File f = context.getExternalFilesDir(null);
		if (f == null || !f.exists() || !f.canWrite() ) {
			f = context.getFilesDir();
        }
		return f;
    }
    /**
     * 
     * @return singleton instance
     */
    public static CNFXMLCache getInstance() {
	   return instance;
    }


    /**
     * return local file path of the cached copy of remoteURL, downloading it first if needed;
     * if the download fails, return remoteURL
     * @param remoteURL - String with remote URL
     * @return - local file path of the cached copy, or remoteURL if it could not be downloaded
     */
    public String getLocalURL(Context context, String remoteURL) {
    	
    	// A file that exists in the cache is returned as is, so a remote change is never picked up
    	// until cleanup runs.
    	File cacheDir = getTempCnfDirectory(context);
    	File theFile = new File(cacheDir, toCacheFileName(remoteURL));
    	String result;
    	if( !theFile.exists() ) {
    		/*
			 * Download the file into the cache.
			 */
    		try {
    			// A failed download removes any partial file, so a later call tries again.
    			downloadFile(theFile, remoteURL);
    			result = "file:///" + theFile.getAbsolutePath();
    		} catch(IOException e) {
    			// The error is shown to the user and the remote URL is returned, so callers always
    			// get a usable string.
    			theFile.delete();
    			DialogHelper.showError(e);
    			result = remoteURL;
    		}
    	} else {
    		/*
    		 * URL cached locally, return local version
    		 */
    		result = "file:///" + theFile.getAbsolutePath();
    	}
    	return result;
    }

	/**
	 * Download theURL into the local file theFile.
	 * 
	 * @param theFile - local file to write
	 * @param theURL - String with remote URL
	 * @throws IOException 
	 */
    private void downloadFile(File theFile, String theURL) throws IOException {
    	
        InputStream input = null;
        OutputStream output = null;

        try {
            byte data[] = new byte[4096];
            int count;
            int total = 0;
            
            URL remoteURL = new URL(theURL);
            HttpURLConnection ucon = (HttpURLConnection) remoteURL.openConnection();
            input = ucon.getInputStream();
            
        	// This is -1 when the server sends no length, and then the progress log shows "of -1".
        	int lengthOfFile = ucon.getContentLength();
            output = new FileOutputStream(theFile);

            // The loop ends on the -1 that marks end of stream; read never returns 0 for a
            // non-empty buffer, so "> 0" ends it at the same point.
            while ((count = input.read(data)) > 0 ) {
                output.write(data, 0, count);
                total += count;
                
                Log.d("eldato", "Download progress: " + total + " of " + lengthOfFile);
                
            }

        } finally {
            // Both streams are closed here even when the copy throws; if closing input throws,
            // output is not closed.
            if ( input != null ) {
                input.close();
            }
            if ( output != null ) {
                output.close();
            }
        }
    }

    private String toCacheFileName(String remoteURL) {
    	
    	String result = URLEncoder.encode(remoteURL);
    	
        // add the file extension
    	int last = remoteURL.lastIndexOf(".");
    	if( last > -1 && remoteURL.indexOf('/', last) == -1 ){
    		result = result + remoteURL.substring(last);
    	}
    	
    	return result;
    }

}
