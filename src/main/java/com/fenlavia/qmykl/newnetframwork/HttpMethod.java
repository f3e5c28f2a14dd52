/*
 * Request kinds for HttpRequest.executeAt; only GET, POST and UPLOAD send anything.
 */
package com.fenlavia.qmykl.newnetframwork;

public enum HttpMethod {
    GET, POST, POST_RAW, PUT, PUT_RAW, DELETE, UPLOAD, DOWNLOAD
}
