/*
 * Retrofit declarations for the number API. Each call is a GET that carries the API key as the
 * Authorization header and answers with the order as a Number.
 */
package com.jalnotia.visi.API;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface APIService {

    /**
     * Buys a number for a country key. The other four calls act on an order by its numeric id.
     */
    @GET("buy/{country}")
    Call<Number> buyNumber(@Path("country") String countryKey, @Header("Authorization") String authKey);

    @GET("check/{id}")
    Call<Number> checkNumber(@Path("id") int id, @Header("Authorization") String authKey);

    @GET("cancel/{id}")
    Call<Number> cancelOrder(@Path("id") int id, @Header("Authorization") String authKey);

    @GET("ban/{id}")
    Call<Number> banOrder(@Path("id") int id, @Header("Authorization") String authKey);

    @GET("finish/{id}")
    Call<Number> finishOrder(@Path("id") int id, @Header("Authorization") String authKey);
}
