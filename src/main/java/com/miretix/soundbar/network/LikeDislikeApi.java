package com.miretix.soundbar.network;

import b.c.o;
import b.c.s;

import c.b_2;

import com.miretix.soundbar.model.likedislike.LikeDislikeResponse;

public interface LikeDislikeApi {

    public interface LikeDislikeService {
        @o(a = "sound-bar/song/soundbar/{stream_name}/{artist}/{song}/like")
        b_2<LikeDislikeResponse> like(@s(a = "stream_name", b = true) String streamName,
                                      @s(a = "artist", b = true) String artistName,
                                      @s(a = "song", b = true) String songName);

        @o(a = "sound-bar/song/soundbar/{stream_name}/{artist}/{song}/dislike")
        b_2<LikeDislikeResponse> dislike(@s(a = "stream_name", b = true) String streamName,
                                         @s(a = "artist", b = true) String artistName,
                                         @s(a = "song", b = true) String songName);
    }

    LikeDislikeService getService();
}
