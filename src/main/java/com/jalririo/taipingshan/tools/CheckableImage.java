/*
 * Pairs an image path, fixed at construction, with a public checked flag that callers may flip
 * directly.
 */
package com.jalririo.taipingshan.tools;

public class CheckableImage {

    public boolean checked;
    public final String pathOfImage;

    public CheckableImage(String pathOfImage, boolean checked) {
        super();
        this.checked = checked;
        this.pathOfImage = pathOfImage;
    }
}
