/*
 * Loads a stand image for a zero-based index. It maps the index to a one-based asset name and
 * passes it to EncryptedBitmapLoader with the key from LoadMakSekure.
 */
package zennonex.photo.frame.fluffyheart.MitUtils.encrypted;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import zennonex.photo.frame.fluffyheart.MitUtils.LoadMakSekure;

public class NumberedImageLoader {
    Context context;
    LoadMakSekure keyLoader;

    public NumberedImageLoader(Context context) {
        this.context = context;
        keyLoader = new LoadMakSekure(context);
    }

    public Bitmap loadImage(int num) {
        Bitmap loadedImage = null;
        // The index is zero-based but asset names start at one: num 0 loads standImage/img1.jpg
        // and num 4 loads img5.jpg.
        String imageName = "img" + (num + 1) + ".jpg";

        try {
            loadedImage = EncryptedBitmapLoader.loadEncryptedBitmap(
                    context, imageName, "standImage", keyLoader.xsdjzfrop()
            );
        } catch (IOException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException e) {
            // Failures are only logged, so a missing asset or a bad key yields a null result.
            e.printStackTrace();
        }
        return loadedImage;
    }
}
