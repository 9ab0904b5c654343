package com.talbeno.pocketpill.drugdictionary.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.talbeno.pocketpill.pillreminder.MedstacApplication;

import org.joda.time.DateTime;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the back end at the base URL of the settings
 * (AppPreferences.getBaseUrl); the service interfaces give their paths relative to it.
 */
public class ServiceFactory {

    /**
     * A service without an auth token.
     */
    public static <S> S createService(Class<S> serviceClass) {
        return createService(serviceClass, null);
    }

    /**
     * A service that sends the token, when there is one, in the "X-Auth-Token" header of every
     * request.
     */
    public static <S> S createService(Class<S> serviceClass, final String token) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (token != null && !token.isEmpty()) {
            client.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request().newBuilder().header("X-Auth-Token", token).build();
                    return chain.proceed(request);
                }
            });
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppPreferences.getBaseUrl(MedstacApplication.get()))
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create(gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }

    private static Gson gson() {
        return new GsonBuilder().registerTypeAdapter(DateTime.class, new DateTimeAdapter()).create();
    }

    /**
     * Joda DateTime values (the profile "dob") travel as ISO 8601 text; epoch milliseconds are
     * read too.
     */
    private static class DateTimeAdapter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {
        @Override
        public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonPrimitive value = json.getAsJsonPrimitive();
            return value.isNumber() ? new DateTime(value.getAsLong()) : new DateTime(value.getAsString());
        }

        @Override
        public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString());
        }
    }
}
