package com.ixsaren.easytaskprovider;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The host's part: Robolectric's legacy graphics cannot decode a picture from a file or content
 * Uri through ImageDecoder, which ImageView.setImageURI uses, so the picture is decoded as
 * BitmapFactory does it.
 */
@Implements(ImageView.class)
public class PictureShadow extends ShadowView {
    @RealObject
    ImageView image;

    @Implementation
    protected void setImageURI(Uri uri) throws IOException {
        try (InputStream in = image.getContext().getContentResolver().openInputStream(uri)) {
            image.setImageBitmap(BitmapFactory.decodeStream(in));
        }
    }
}
