// Stand-in for GraphResponse of the Facebook SDK (a sign-in service).
package com.facebook;

/**
 * Holds no error or data here, unlike the SDK's response.
 */
public class GraphResponse {
    GraphResponse() {
    }
}
