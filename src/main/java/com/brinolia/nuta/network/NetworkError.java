package com.brinolia.nuta.network;

import org.json.JSONObject;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Turns the error of a network call into the message shown to the user: a connection failure
 * gets a fixed text, an HTTP error the "message" of its JSON body when it has one.
 */
public class NetworkError {
    public static final String NETWORK_ERROR_MESSAGE = "Tidak ada koneksi internet, silahkan coba lagi";
    private final Throwable error;

    public NetworkError(Throwable e) {
        this.error = e;
    }

    public String getMessage() {
        if (error instanceof IOException) return NETWORK_ERROR_MESSAGE;
        if (error instanceof HttpException) {
            try {
                String body = ((HttpException) error).response().errorBody().string();
                JSONObject json = new JSONObject(body);
                if (json.has("message")) return json.getString("message");
            } catch (Exception ignored) {
            }
        }
        return error.getMessage();
    }

    public Throwable getError() {
        return error;
    }
}
