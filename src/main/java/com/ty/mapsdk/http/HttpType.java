/*
 * Lists the request kinds that ThreadPool's worker dispatches to HttpHandler.
 */
package com.ty.mapsdk.http;

public enum HttpType {
    GET,POST,DOWNLOAD
}
