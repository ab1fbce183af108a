package net.ixtalio.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Static helpers for reading and writing private and external-storage files, splitting and
 * wrapping text against Paint metrics, font metrics, and package info.
 */
public class IxtalioTools {

	/**
     * save byte array into a file in the application data directory.
     * 
     * @param data the byte array
     * @param file the file name
     * @throws FileNotFoundException if the file cannot be found
     * @throws IOException issues writing the file
     * @throws NullPointerException if the data byte array is null.
     */
    static public final void saveByteArrayToFile(Context context, String file, byte[] data) 
        throws FileNotFoundException, IOException, NullPointerException {
       	// Mode 0 is Context.MODE_PRIVATE, so an existing file is replaced and only this
       	// application can read it.
       	saveByteArrayToFile(context, file, data, 0);
    }
    
    /**
     * save byte array into a file in the application data directory.
     * 
     * @param data the byte array
     * @param file the file name
     * @throws FileNotFoundException if the file cannot be found
     * @throws IOException issues writing the file
     * @throws NullPointerException if the data byte array is null.
     */
    static public final void saveByteArrayToFile(Context context, String file, byte[] data, int mode) 
        throws FileNotFoundException, IOException, NullPointerException {
        try {
        	// The check comes before openFileOutput, so null data never creates or truncates the
        	// file.
        	if (data == null)
        		throw new NullPointerException("data is null");

            FileOutputStream fos = context.openFileOutput(file, mode);
            try {
                fos.write(data);
            } finally {
                // Closing in finally releases the stream even when write throws.
                fos.close();
            }
        } catch (FileNotFoundException fnf) {
            throw fnf;
        } catch (IOException io) {
            throw io;
        } catch (NullPointerException npe) {
            throw npe;
        }
    }

    /**
     * load byte array from a file in the application data directory.
     * 
     * @param context the context
     * @param file the filename
     * @return output the byte array as loaded from the file
     * @throws FileNotFoundException if the file cannot be found
     * @throws IOException issues reading the file
     */
    static public final byte[] loadByteArrayFromFile(Context context, String file) 
        throws FileNotFoundException, IOException {

        try {
                FileInputStream fis = context.openFileInput(file); 
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Reads 128-byte chunks until end of stream, so the whole file is held in memory.
                byte[] b = new byte[128];
                int count = 0;
                try {
                    while ((count = fis.read(b)) > -1) 
                    	baos.write(b,0,count);
                } finally {
                    fis.close();
                }
                return baos.toByteArray();
        } catch (FileNotFoundException fnf) {
            throw fnf;
        } catch (IOException io) {
            throw io;
        }
    }
    
    /**
     * load byte array from a file in the SD card.
     * 
     * @param file the filename
     * @return output the byte array as loaded from the file, or null if the SD card is not mounted
     * @throws FileNotFoundException if the file cannot be found
     * @throws IOException issues reading the file
     */
    static public byte[] loadByteArrayFromExternalFile(String file) 
        throws FileNotFoundException, IOException {

    	try {
            String state = Environment.getExternalStorageState();
            // Reading also works on read-only media. In any other state the method returns null
            // rather than throwing.
            if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {

            	File sdRoot = Environment.getExternalStorageDirectory();
            	File sdFile = new File(sdRoot, file);
    	        
    	        FileInputStream fis = new FileInputStream(sdFile);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] b = new byte[128];
                int count = 0;
                try {
                    while ((count = fis.read(b)) > -1) 
                    	baos.write(b,0,count);
                } finally {
                    fis.close();
                }
                return baos.toByteArray();
            }
            // Null means storage is unavailable. An existing empty file gives a zero-length array
            // instead.
            return null;
        } catch (FileNotFoundException fnf) {
            throw fnf;
        } catch (IOException io) {
            throw io;
        }
    }

    /**
     * save byte array into a file on the sdcard.
     * 
     * @param data the byte array
     * @param file the file name
     * @throws FileNotFoundException if the file cannot be found
     * @throws IOException issues writing the file
     * @throws NullPointerException if the data byte array is null.
     */
    static public void saveByteArrayToExternalFile(String file, byte[] data) 
        throws FileNotFoundException, IOException, NullPointerException {
       	
    	try {
            String state = Environment.getExternalStorageState();
            // Writing needs fully mounted storage. In any other state the call returns without
            // writing and without an error.
            if (state.equals(Environment.MEDIA_MOUNTED)) {

            	File sdRoot = Environment.getExternalStorageDirectory();
            	File sdFile = new File(sdRoot, file);
    	        
    	        FileOutputStream fos = new FileOutputStream(sdFile);
    	        try {
    	            fos.write(data);
    	        } finally {
    	            fos.close();
    	        }
            }
        } catch (FileNotFoundException fnf) {
            throw fnf;
        } catch (IOException io) {
            throw io;
        } catch (NullPointerException npe) {
            throw npe;
        }
    }

    /**
     * return a list of files contained in a directory on the sdcard
     * 
     * @param dir the directory to list
     * @return a string array containing the names of the files contained in the directory passed in as parameter
     */
    static public String[] getExternalStorageFileList(String dir) {
    	String[] fileList = null;
    	
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
        	File sdRoot = Environment.getExternalStorageDirectory();
        	File sdPath = new File(sdRoot, dir);
        	// File.list returns null when the path is not a readable directory. Unmounted storage
        	// also gives null.
        	fileList = sdPath.list();
        }
        return fileList;
    }

	/**
	 * Takes a String containing delimeters and splits it by those delimiters into a Vector of Strings containing
	 * the delimited values
	 * 
	 * @param delim The delimter to split by in the string
	 * @param str   The String to split
	 * @return Vector containing Strings of values from the input string
	 */
	static public Vector<String> splitString(String delim, String str) 
	{
		// Consecutive delimiters give empty elements, a trailing delimiter adds no trailing
		// element, and an empty string gives an empty vector. For example, splitString(",",
		// "a,,b,") returns ["a", "", "b"].
		Vector<String> v = new Vector<String>();
		String rest = str;
		int length = rest.length();
		int div = delim.length();
		int ix;
		// Each found delimiter consumes text, so the loop is capped at one pass per input
		// character.
		for (int i=length; i!=0; i--) {
			ix = rest.indexOf(delim);
			if (ix >=0 ) {
				v.addElement(rest.substring(0, ix));
				rest = rest.substring(ix+div, rest.length());
			}
			else {
				if (rest.length() > 0) { 
					v.addElement(rest);
				}
				break;
			}
		}
		return v;
	}
	
	/**
	 * Given a string, paint and wrapping width, returns a string with CR's inserted every so often, to wrap the text.
	 * 
	 * @param text    Text to wrap
	 * @param paint   Paint which contains width metrics
	 * @param wrapWidth Width of area the text is supposed to be wrapped within
	 * @return System generated string, containing CR's
	 */
	static public String wrapToString(String text, Paint paint, int wrapWidth) {
		StringBuffer buf = new StringBuffer(""); // this buffer will be returned as string
	    Vector<String> lines = IxtalioTools.splitString("\n", text); // split into lines 
	    int lsize = lines.size();
	    // Widths are truncated to int, so the running line width can undercount by up to one pixel
	    // per word and space.
	    int spaceWidth = (int)paint.measureText(" "); // prevent plenty of calls to font metrics - store this as int
	    
	    for (int i=0; i<lsize; i++) {
	    	// Trimming drops leading and trailing spaces. Inner runs of spaces become empty words,
	    	// and each is written back as one extra space, so "a  b" keeps both spaces.
	    	Vector<String> words = IxtalioTools.splitString(" ", lines.elementAt(i).trim()); // split words
	    	int wsize = words.size(); 
	    	int linepos = 0;
	    	
	    	for (int j=0; j<wsize; j++) {
	    		String word = words.elementAt( j ); // get word
	    		int wordWidth = (int)paint.measureText( word );
	    		// The linepos > 0 guard places a word wider than wrapWidth on its own line
	    		// unsplit, so such a line can exceed wrapWidth. An exact fit also wraps: with
	    		// linepos 60, space 4, word 36 and width 100, 60 + 4 + 36 = 100 starts a new line.
	    		if (linepos > 0 && linepos + spaceWidth + wordWidth >= wrapWidth) { // currentposition + space + width of this word is too wide? 
	    			buf.append( '\n' ); // ..then start a new line
	    			buf.append( word );
	    			linepos = wordWidth;
	    		} else {
	    			if (linepos > 0) { // not start of line - add a space
	    				buf.append( ' ' ); 
	    				linepos += spaceWidth;
	    			}
	    			buf.append( word ); // ...add word
	    			linepos += wordWidth;
	    		}
	    	}
	    	// Every input line, including the last, ends in a newline. Blank input lines come back
	    	// as empty lines, and wrap() drops the final empty piece when it splits again.
	    	buf.append( "\n" );  // add new line after every line
	    }
	    	
	    return buf.toString();
	}

	/**
	 * Given a string, paint and wrapping width, returns a Vector of Strings, with the text in that string wrapped to that width
	 * 
	 * @param text    Text to wrap
	 * @param paint   Paint which contains width metrics
	 * @param wrapWidth Width of area the text is supposed to be wrapped within
	 * @return Vector of delimited single line Strings
	 */
	static public Vector<String> wrap(String text, Paint paint, int wrapWidth) {
		String wrappedText = wrapToString( text, paint, wrapWidth );
		return IxtalioTools.splitString( "\n", wrappedText );
	}

	/**
	 * returns the height of a text font given a Paint. 
	 * Useful to get the height of a font before drawing a string
	 * 
	 * @param p the paint holding the font
	 * @return ascent plus descent in pixels
	 */
	static public int fontHeight(Paint p) {
		Paint.FontMetricsInt fmi = p.getFontMetricsInt();
		// Android reports ascent as negative above the baseline. For example, ascent -11 and
		// descent 3 give 14.
		return Math.abs(fmi.ascent) + fmi.descent;
	}
	
	/**
	 * returns the font baseline offset given a Paint. 
	 * Useful to get the characters line-up when printing a string
	 * @param p the paint holding the font
	 * @return the ascent in pixels
	 */
	static public int fontBaseline(Paint p) {
		Paint.FontMetricsInt fmi = p.getFontMetricsInt();
		return Math.abs(fmi.ascent);
	}
	
	static public int random(int range) {
		// Gives 0 to range - 1 for a positive range and 0 for a range of zero.
		return (int)(Math.random()*range);
	}
	
	static public String getVersionNumber(Context context) {
		// "?" is returned when the package lookup fails.
		String version = "?";
		
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("getVersionNumber()", "Package name not found", e);
		}
		
		return version;
	}

	// load a text file from assets
	static public String loadText(Context context, String filename) {
        String ret = null;
        InputStream is = null;
        
        try { 
        	is = context.getAssets().open(filename);
        	
        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int count = 0;
            // Stops on the first non-positive read count.
            while ((count = is.read(b)) > 0) 
            	baos.write(b,0,count);
            // Decodes with the platform default charset.
            ret = baos.toString();
        } catch (Exception e) { Log.e("loadText()", "Unable to open " + filename); }
        finally {
            try { if (is != null) is.close(); } catch (IOException e) {}
        }
              
        return ret;
	}

}
