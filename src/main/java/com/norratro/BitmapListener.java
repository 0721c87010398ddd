package com.norratro;

import android.graphics.Bitmap;

/**
 * The Interface BitmapListener.
 */
public interface BitmapListener {
    /** @cond en */
    /**
     * When an error has occurred
     * 
     * @param errorCode
     *            error code
     */
    /** @endcond */
    public void onError(int errorCode);

    /** @cond en */
    /**
     * When the image can be obtained normally
     * 
     * @param bitmap
     *            image data
     */
    /** @endcond */
    public void onBitmap(Bitmap bitmap);
}
