package com.talbeno.pocketpill.drugdictionary.model;

/**
 * The title of a WordPress post, as rendered by the server.
 */
public class Title {
    private String rendered;

    /**
     *
     * @return
     *     The rendered title
     */
    public String getRendered() {
        return rendered;
    }
}
