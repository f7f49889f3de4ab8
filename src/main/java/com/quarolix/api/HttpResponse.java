/*
 * Carries an HTTP response's status code, header lists and raw body bytes, with value-style
 * equality and hashing, a readable string form and a UTF-8 text view of the body.
 */
package com.quarolix.api;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.text.Charsets;

public final class HttpResponse {
    public final byte[] body;
    public final Map<String, List<String>> headers;
    public final int status;

    /**
     * The map and array are stored as given, not copied, so later changes made through the
     * caller's references show up in this response.
     */
    public HttpResponse(int status, Map<String, List<String>> headers, byte[] body) {
        this.status = status;
        this.headers = headers;
        this.body = body;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof HttpResponse) {
                HttpResponse httpResponse = (HttpResponse) obj;
                if (this.status == httpResponse.status && this.headers.equals(httpResponse.headers) && this.body.equals(httpResponse.body)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Malformed UTF-8 sequences decode to replacement characters rather than failing.
     */
    public final String getText() {
        return new String(this.body, Charsets.UTF_8);
    }

    public final int hashCode() {
        // Computes (status·31 + headers hash)·31 + body content hash; e.g. status 200 gives 6200
        // before the headers hash is added.
        return Arrays.hashCode(this.body) + ((this.headers.hashCode() + (Integer.hashCode(this.status) * 31)) * 31);
    }

    public final String toString() {
        // The body prints as a list of signed byte numbers, not as text.
        return "HttpResponse(status=" + this.status + ", headers=" + this.headers + ", body=" + Arrays.toString(this.body) + ")";
    }
}
