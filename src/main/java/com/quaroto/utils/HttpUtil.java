package com.quaroto.utils;

import f.a0;
import f.w;
import f.z;

import java.util.concurrent.TimeUnit;

public class HttpUtil {
    public static String post(String url, a0 formBody){
        w client = new w.b_2()
                .c(60000, TimeUnit.MILLISECONDS)
                .d(60000, TimeUnit.MILLISECONDS)
                .a();

        z request;

        z.a_2 builder = new z.a_2();
        request = builder
                .h(url)
                .f(formBody)
                .a();
        try {
            return client.a(request).C().b().E();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

}
