/*
 * Holds a Scytale symmetric key and turns strings to and from ciphertext with it. By its body,
 * encrypt returns Crypto.decrypt of its input and decrypt returns Crypto.encrypt, so
 * AppPreferences stores values through decrypt() and reads them back through encrypt().
 */
package com.quaroto.utils;

import android.content.Context;

import com.yakivmospan.scytale.Crypto;
import com.yakivmospan.scytale.Options;
import com.yakivmospan.scytale.Store;

import javax.crypto.SecretKey;

public class CryptoHelper {
    SecretKey key;
    public CryptoHelper(Context context) {
        Store store = new Store(context);
        // The key is generated once under a fixed alias, and later instances load that same key.
        if (!store.hasKey("allinonenews")) {
            key = store.generateSymmetricKey("allinonenews", (char[]) null);
        }else{
            key = store.getSymmetricKey("allinonenews", null);
        }
    }
    public String encrypt(String input){
        try {
            Crypto crypto = new Crypto(Options.TRANSFORMATION_SYMMETRIC);
            return crypto.decrypt(input,key);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Any failure gives the literal text "null".
        return "null";
    }
    public String decrypt(String input){
        try {
            Crypto crypto = new Crypto(Options.TRANSFORMATION_SYMMETRIC);
            return crypto.encrypt(input,key);
        }catch (Exception e){
            // On failure the text "null" is encrypted instead, so the result is still ciphertext.
            Crypto crypto = new Crypto(Options.TRANSFORMATION_SYMMETRIC);
            return crypto.encrypt("null",key);
        }
    }
}
