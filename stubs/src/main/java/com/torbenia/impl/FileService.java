/*
 * Stand-in for the HSM device's file service: a small HTTP server on 127.0.0.1 that takes the
 * "curl -F" uploads the console sends (only with an identify code the device issued for that
 * request id) and serves the log and image files the device's tasks make.
 */
package com.torbenia.impl;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class FileService {
    private static HttpServer server;
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final Map<String, String> identifies = new ConcurrentHashMap<>();
    private static final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    static class Upload {
        final String type;
        final String dev;
        final byte[] data;

        Upload(String type, String dev, byte[] data) {
            this.type = type;
            this.dev = dev;
            this.data = data;
        }
    }

    static synchronized String address() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/upload", FileService::upload);
            server.createContext("/files/", FileService::download);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A fresh identify code that an upload under requestId must carry. */
    static String issue(String requestId) {
        String identify = UUID.randomUUID().toString().replace("-", "");
        identifies.put(requestId, identify);
        return identify;
    }

    static Upload upload(String requestId) {
        return requestId == null ? null : uploads.get(requestId);
    }

    static String publish(String name, byte[] content) throws IOException {
        files.put(name, content);
        return address() + "/files/" + name;
    }

    private static void upload(HttpExchange exchange) throws IOException {
        String requestId = exchange.getRequestHeaders().getFirst("Requestid");
        String identify = exchange.getRequestHeaders().getFirst("Identify");
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = readAll(exchange.getRequestBody());
        if (requestId == null || identify == null || !identify.equals(identifies.get(requestId))) {
            answer(exchange, 403, "identify not issued for this request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // the first part of the multipart body is the file
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int boundaryAt = contentType.indexOf("boundary=");
        int start = text.indexOf("\r\n\r\n");
        int end = boundaryAt < 0 ? -1 : text.indexOf("\r\n--" + contentType.substring(boundaryAt + 9), start);
        if (start < 0 || end < 0) {
            answer(exchange, 400, "no file in the request".getBytes(StandardCharsets.UTF_8));
            return;
        }
        uploads.put(requestId, new Upload(exchange.getRequestHeaders().getFirst("Type"),
                exchange.getRequestHeaders().getFirst("Dev"), Arrays.copyOfRange(body, start + 4, end)));
        answer(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
    }

    private static void download(HttpExchange exchange) throws IOException {
        byte[] content = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
        if (content == null) {
            answer(exchange, 404, "no such file".getBytes(StandardCharsets.UTF_8));
        } else {
            answer(exchange, 200, content);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int status, byte[] content) throws IOException {
        exchange.sendResponseHeaders(status, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}
