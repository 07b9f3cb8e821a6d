/*
 * Holds one gallery image path and whether it is selected.
 */
package com.fensarex.panorama.pick;

public class CustomGallery {
    public String sdcardPath;
    public boolean isSeleted=false;
}
