package com.talbeno.pocketpill.drugdictionary.services;

import com.talbeno.pocketpill.drugdictionary.model.Post;

import d.c.f;
import d.c.r;
import d.c.s;
import rx.b_2;

import java.util.List;

/**
 * Endpoints for posts served from the WordPress JSON API under /wordpress/index.php.
 */
public interface WordpressService {
    @f(a = "/wordpress/index.php/wp-json/wp/v2/posts")
    b_2<List<Post>> getFeed();
    /**
     * The post id fills {postId}, and the action value is sent under the name "fields".
     */
    @f(a = "/wordpress/index.php/wp-json/wp/v2/posts/{postId}")
    b_2<Post>getFeedItem(@r(a = "postId")String postId,@s(a = "fields")String action);
}
