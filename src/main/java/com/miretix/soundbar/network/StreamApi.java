package com.miretix.soundbar.network;

import b.c.f;

import c.b_2;

import com.miretix.soundbar.model.stream.StreamResponse;

public interface StreamApi {

    public interface StreamService {
        @f(a = "api/v1/streams/")
        b_2<StreamResponse> fetchStreams();
    }

    StreamService getService();
}
