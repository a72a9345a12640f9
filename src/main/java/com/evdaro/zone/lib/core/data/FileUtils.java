/*
 * Saves an image's bitmap as a PNG in the app's private imageFiles directory, naming the file
 * after the image's URL, or after the URL's path when it is a full http address. Before writing,
 * free internal storage must exceed the bitmap size plus a fixed margin. File names that resolve
 * outside that directory are refused. Failures are logged or printed rather than thrown.
 */
package com.evdaro.zone.lib.core.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Logger;

public class FileUtils {

	private static final Logger log = Logger.getLogger(FileUtils.class);
	
	public static void writeImageToFile(Context context, Image image) {
		
        StatFs sfs = new StatFs(Environment.getDataDirectory().getPath());
        // The cast to long makes the multiplication 64-bit, so large volumes do not overflow int.
        long avail = (long)sfs.getAvailableBlocks() * sfs.getBlockSize();
        
        // Keeps 100000 bytes of headroom beyond the raw bitmap size. For example, a 1000x1000
        // ARGB_8888 bitmap of 4000000 bytes needs more than 4100000 bytes free.
        if (avail > image.getBitmap().getByteCount() + 100000) {
        	
        	File sdDir;
        	
            sdDir = context.getDir("imageFiles", Context.MODE_PRIVATE);
            
            sdDir.mkdirs();
            
            String absFilePath = sdDir.getAbsolutePath();
    		
    		String fileNameStr2 = sdDir.getAbsolutePath() + "/" + image.getImageUrl();            
    		absFilePath = fileNameStr2;
            
            String imageFileNameStr = image.getImageUrl();
        	try
        	{
        		// for a full URL, only its path is used as the file name
        		if (imageFileNameStr.startsWith("http") == true) {
        		    URL url = new URL(imageFileNameStr);
        		    imageFileNameStr = url.getFile();
        		}
        		
                // Subfolders in the name, as in img/a.png, become nested directories, which mkdirs
                // on the parent creates before the stream opens.
                File imageFile = new File(sdDir.getAbsolutePath() + "/" + imageFileNameStr);
                String basePath = sdDir.getCanonicalPath() + File.separator;
                // Comparing canonical paths resolves .. segments and links, so a name like
                // ../x.png is rejected and nothing is written.
                if (!imageFile.getCanonicalPath().startsWith(basePath)) {
                	log.error("Image file name for " + image.getImageUrl() + " does not resolve inside the image folder");
                	return;
                }
                
                imageFile.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(imageFile);                
        		
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                image.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        		
                out.close();
        	}
        	catch(FileNotFoundException e)
        	{
        	    e.printStackTrace();
        	} catch (IOException e) {
        		e.printStackTrace();
		}
        	  
        } else {
    		// not enough internal space available to save image to the device
    		log.error("Internal space available:  " + avail + "...not enough to save image " + image.getImageUrl() + " to file...");
    	}
        
	}
	
}
