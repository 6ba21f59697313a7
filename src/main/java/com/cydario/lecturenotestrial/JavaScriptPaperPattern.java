/*
 * Holds a JavaScript paper pattern's name, description, aspect ratio, example flag, id and script
 * code, all fixed by the constructor. Only the cached preview Picture can change, and its getter
 * and setter are synchronized so a rendering thread and the UI thread share one lock when swapping
 * the reference.
 */
package com.cydario.lecturenotestrial;

import android.graphics.Picture;

public class JavaScriptPaperPattern {

    private static final String TAG = "LectureNotes";
    private static final boolean log = false;

    private String name = null;
    private String description = null;
    private float aspectRatio = 0;
    private boolean isExample = false;
    private String id = null;
    private String code = null;

    private Picture picture = null;

    public JavaScriptPaperPattern(String name, String description, float aspectRatio, boolean isExample, String id, String code) {
        this.name = name;
        this.description = description;
        this.aspectRatio = aspectRatio;
        this.isExample = isExample;
        this.id = id;
        this.code = code;

        picture = null;
    }

    public String getName() {return this.name;}
    public String getDescription() {return this.description;}
    public float getAspectRatio() {return this.aspectRatio;}
    public boolean isExample() {return this.isExample;}
    public String getID() {return this.id;}
    public String getCode() {return this.code;}

    /**
     * Returns null until setPicture has been called with a rendered picture.
     */
    synchronized public Picture getPicture() {
        return this.picture;
    }
    synchronized public void setPicture(Picture picture) {
        this.picture = picture;
    }
}
