package com.talbeno.pocketpill.drugdictionary.model;

/**
 * The excerpt of a WordPress post, as rendered by the server.
 */
public class Excerpt {
    private String rendered;

    /**
     *
     * @return
     *     The rendered excerpt
     */
    public String getRendered() {
        return rendered;
    }
}
