/*
 * Decrypts an AES-encrypted image from the app's assets and decodes it into a Bitmap.
 * loadEncryptedBitmap opens assetDir/fileName and wraps its stream in a CipherInputStream built
 * from the key string. BitmapFactory then reads the plaintext directly from that stream. The
 * method is synchronized because it keeps its streams and context in static fields that every call
 * overwrites.
 */
package zennonex.photo.frame.fluffyheart.MitUtils.encrypted;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("StaticFieldLeak")
public class EncryptedBitmapLoader {
    private static AssetFileDescriptor assetDescriptor;
    private static FileInputStream encryptedStream;
    private static CipherInputStream cipherStream;
    private static Context appContext;
    public static synchronized Bitmap loadEncryptedBitmap(
            Context context,
            String fileName,
            String assetDir,
            String encryptionKey
    ) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

        appContext = context;
        assetDescriptor = appContext.getAssets().openFd(assetDir + "/" + fileName);
        try {
            encryptedStream = assetDescriptor.createInputStream();


            // The key string's bytes in the platform default charset become the raw AES key, and
            // AES accepts only 16, 24 or 32 bytes. Any other length makes init throw
            // InvalidKeyException.
            SecretKeySpec keySpec = new SecretKeySpec(encryptionKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);

            cipherStream = new CipherInputStream(encryptedStream, cipher);

            // Decryption happens as BitmapFactory pulls bytes. If the decrypted data is not a
            // decodable image, it returns null rather than throwing.
            Bitmap loadedBitmap = BitmapFactory.decodeStream(cipherStream, null, null);

            cipherStream.close();
            return loadedBitmap;
        } finally {
            // Runs even when key setup or decoding throws, so the asset descriptor is released on
            // every path.
            assetDescriptor.close();
        }
    }
}
