// Part of the plain Facebook login stand-in (see GraphRequest): the answer to a Graph request (the app
// reads the JSON object handed to the callback).
package com.facebook;

public class GraphResponse {
}
