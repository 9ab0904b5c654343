package com.talbeno.pocketpill.drugdictionary.util;

/**
 * The name many screens use for ServiceFactory's services without a token.
 */
public class ServiceFactory2 {

    public static <S> S createService(Class<S> serviceClass) {
        return ServiceFactory.createService(serviceClass);
    }
}
