// Facade: Picasso's disk-cached Downloader under the name the code calls, over OkHttp 3 with a cache of the given size.
package com.squareup.a;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class s implements Downloader {

    private final Cache cache;
    private final OkHttpClient client;

    public s(Context context, long maxSize) {
        cache = new Cache(new File(context.getCacheDir(), "picasso-cache"), maxSize);
        client = new OkHttpClient.Builder().cache(cache).build();
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        Request.Builder request = new Request.Builder().url(uri.toString());
        if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
            request.cacheControl(CacheControl.FORCE_CACHE);
        } else if (networkPolicy != 0) {
            CacheControl.Builder cacheControl = new CacheControl.Builder();
            if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                cacheControl.noCache();
            }
            if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                cacheControl.noStore();
            }
            request.cacheControl(cacheControl.build());
        }
        okhttp3.Response response = client.newCall(request.build()).execute();
        ResponseBody body = response.body();
        if (response.code() >= 300) {
            body.close();
            throw new ResponseException(response.code() + " " + response.message(), networkPolicy, response.code());
        }
        return new Response(body.byteStream(), response.cacheResponse() != null, body.contentLength());
    }

    @Override
    public void shutdown() {
        try {
            cache.close();
        } catch (IOException ignored) {
            // Nothing to keep.
        }
    }
}
