/*
 * Lazily created singleton, using double-checked locking on a volatile field, whose load() starts
 * an ImageLoaderBuilder for one URL.
 */
package com.garmevex.sdklib.utils.cache;

/** 简单图片加载入口 */
public class ImageLoader {
    private static volatile ImageLoader sInstance;

    private ImageLoader() {
    }

    public static ImageLoader get() {
        if (sInstance == null) {
            synchronized (ImageLoader.class) {
                if (sInstance == null) sInstance = new ImageLoader();
            }
        }
        return sInstance;
    }

    public ImageLoaderBuilder load(String url) {
        return new ImageLoaderBuilder(url);
    }
}
