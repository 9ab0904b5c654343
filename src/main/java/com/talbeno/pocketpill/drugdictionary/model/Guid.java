package com.talbeno.pocketpill.drugdictionary.model;

/**
 * The guid of a WordPress post, as rendered by the server.
 */
public class Guid {
    private String rendered;

    /**
     *
     * @return
     *     The rendered guid
     */
    public String getRendered() {
        return rendered;
    }
}
