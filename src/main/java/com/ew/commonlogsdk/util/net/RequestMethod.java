/*
 * The two HTTP methods HttpRequest supports; their names go verbatim to setRequestMethod.
 */
package com.ew.commonlogsdk.util.net;

public enum RequestMethod {
    GET,
    POST
}
