package com.talbeno.pocketpill.drugdictionary.model;

/**
 * The content of a WordPress post, as rendered by the server.
 */
public class RenderedContent {
    private String rendered;

    /**
     *
     * @return
     *     The rendered content
     */
    public String getRendered() {
        return rendered;
    }
}
