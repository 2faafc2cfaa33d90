/*
 * Loads an image URL into an ImageView through Glide, which ties the load to the given context.
 */
package app.chat.common.helper;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoader {

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }
}
