package com.miretix.soundbar.network;

import a.u;
import a.x;

import b.a.a.e;
import b.l;

public class LikeDislikeClient implements LikeDislikeApi {

    private final LikeDislikeService service;

    public LikeDislikeClient() {
        this("http://api.backend.example/");
    }

    public LikeDislikeClient(String endPoint) {
        final x httpClient = buildClient();
        final l rest = new l.a_2()
                .a(endPoint)
                .a(b.b.a.a_2.a())
                .a(e.a())
                .a(httpClient)
                .a();

        service = rest.a(LikeDislikeService.class);
    }

    @Override
    public LikeDislikeService getService() {
        return service;
    }

    private x buildClient() {
        a.b.a_2 interceptor = new a.b.a_2();
        interceptor.a(a.b.a_2.a_3.BODY);
        u resInterceptor = chain -> chain.a(chain.a());
        // Adds the JSON accept header to every request
        u reqInterceptor = chain -> chain.a(chain.a().e().b("Accept", "application/json").a());

        x.a_2 builder = new x.a_2();
        builder.a(interceptor);
        builder.a(resInterceptor);
        builder.a(reqInterceptor);
        return builder.a();
    }
}
