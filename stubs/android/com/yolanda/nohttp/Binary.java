/*
 * Stand-in for NoHttp (com.yolanda.nohttp): a value sent as a file part of a multipart body.
 */
package com.yolanda.nohttp;

public interface Binary {
    String getFileName();

    byte[] getBytes() throws java.io.IOException;
}
