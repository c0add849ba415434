package com.miretix.soundbar.network;

import b.c.f;
import b.c.t;

import c.b_2;

import com.miretix.soundbar.model.albumArt.AlbumArtResponse;

public interface AlbumArtApi {

    public interface AlbumArtService {
        @f(a = "search")
        b_2<AlbumArtResponse> searchAlbumArt(@t(a = "term") String searchQuery,
                                             @t(a = "media") String media,
                                             @t(a = "limit") int limit);
    }

    AlbumArtService getService();
}
