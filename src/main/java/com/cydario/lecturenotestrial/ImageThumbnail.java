/*
 * Immutable record of a thumbnail's URI string, its file and a boolean flag, all set once in the
 * constructor and only read back through the getters; ImageThumbnailAdapter reads the URI string
 * to find or load each image.
 */
package com.cydario.lecturenotestrial;

import java.io.File;

public class ImageThumbnail
{
	@SuppressWarnings( "unused" )
    private static final String TAG = "LectureNotes";
	
	private static final boolean log = false;
	
    private final String  imageUriString;
    private final File    imageFile;
    private final boolean flag;
    
    public ImageThumbnail( String imageUriString, File imageFile, boolean flag )
    {
    	this.imageUriString = imageUriString;
        this.imageFile = imageFile;
        this.flag = flag;
    }
    
    public String getUriString()
    {
    	return imageUriString;
    }
    
    public File getFile()
    {
    	return imageFile;
    }
    
    public boolean getFlag()
    {
    	return flag;
    }
}
