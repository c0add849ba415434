package com.miretix.soundbar.network;

import a.u;
import a.x;

import b.a.a.e;
import b.l;

public class StreamClient implements StreamApi {

    private final StreamService service;

    public StreamClient() {
        this("http://api.backend.example/");
    }

    public StreamClient(String endPoint) {
        final x httpClient = buildClient();
        final l rest = new l.a_2()
                .a(endPoint)
                .a(b.b.a.a_2.a())
                .a(e.a())
                .a(httpClient)
                .a();

        service = rest.a(StreamService.class);
    }
    @Override
    public StreamService getService() {
        return service;
    }

    private x buildClient() {
        u resInterceptor = chain -> chain.a(chain.a());
        // Adds the JSON accept header to every request
        u reqInterceptor = chain -> chain.a(chain.a().e().b("Accept", "application/json").a());

        x.a_2 builder = new x.a_2();
        builder.a(resInterceptor);
        builder.a(reqInterceptor);
        return builder.a();
    }
}
