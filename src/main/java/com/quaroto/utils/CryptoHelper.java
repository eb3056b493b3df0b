package com.quaroto.utils;

import android.content.Context;

import javax.crypto.SecretKey;

public class CryptoHelper {
    SecretKey key;
    public CryptoHelper(Context context) {
        c.g.a.f_2 s = new c.g.a.f_2(context);
        if (!s.l("allinonenews")) {
            key = s.h("allinonenews", null);
        }else{
            key = s.i("allinonenews", null);
        }
    }
    public String encrypt(String input){
        try {
            c.g.a.a_2 crypto = new c.g.a.a_2(c.g.a.e_2.a);
            return crypto.f(input,key);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "null";
    }
    public String decrypt(String input){
        try {
            c.g.a.a_2 crypto = new c.g.a.a_2(c.g.a.e_2.a);
            return crypto.h(input,key);
        }catch (Exception e){
            c.g.a.a_2 crypto = new c.g.a.a_2(c.g.a.e_2.a);
            return crypto.h("null",key);
        }
    }
}
