// Stand-in for com.youth.banner.loader.ImageLoader (banner 1.x by youth5201314): the image loader a Banner uses for each page.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
