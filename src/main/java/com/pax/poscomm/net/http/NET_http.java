package com.pax.poscomm.net.http;

import com.pax.poscomm.config.CommCfg;
import com.pax.poscomm.entity.CommRequest;
import com.pax.poscomm.net.tcp.NET_tcp;

/**
 * HTTP over the socket: JSON data goes as a POST to /path, other data as the query of a GET;
 * read returns the raw reply, status line and headers included.
 */
public class NET_http extends NET_tcp {

    public NET_http(CommCfg commCfg) {
        super(commCfg);
    }

    @Override
    public int write(CommRequest request) {
        String data = request.getData();
        boolean post = data.startsWith("{");
        String host = "Host: " + ip + ":" + port + "\r\n";
        String http = post
                ? "POST /" + path + " HTTP/1.1\r\n" + host + "Content-Type: application/json\r\nContent-Length: "
                + data.length() + "\r\n\r\n" + data
                : "GET /" + path + "?" + data + " HTTP/1.1\r\n" + host + "\r\n";
        CommRequest wrapped = new CommRequest();
        wrapped.setData(http);
        wrapped.setTimeout(request.getTimeout());
        return super.write(wrapped);
    }
}
