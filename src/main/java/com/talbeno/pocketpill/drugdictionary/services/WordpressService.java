/*
 * Reads blog posts, either as a list or as one post by id.
 */
package com.talbeno.pocketpill.drugdictionary.services;

import com.talbeno.pocketpill.drugdictionary.model.Post;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import rx.Observable;

import java.util.List;

public interface WordpressService {
    /**
     * The leading slash makes Retrofit resolve these paths from the host root, discarding any path
     * segments in the base URL.
     */
    @GET("/wordpress/index.php/wp-json/wp/v2/posts")
    Observable<List<Post>> getFeed();
    @GET("/wordpress/index.php/wp-json/wp/v2/posts/{postId}")
    Observable<Post>getFeedItem(@Path("postId")String postId,@Query("fields")String action);
}
