/*
 * Supplies the API base URL from the api.host system property, else a fixed default.
 */
package com.fenlavia.qmykl.util;

public class ApiConfig {

    public String baseUrl=System.getProperty("api.host", "http://api.server.example");
}
