/*
 * Declares Retrofit GET endpoints that hand back the raw response body, so parsing is left to
 * callers. Relative paths resolve against the base URL set when the Retrofit instance is built.
 */
package unnamed;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface MusicApi  {
    @GET
    @Headers(value = "Referer: com.example.musicplayer")
    Call<ResponseBody> getWithReferer(@Url String url);

    @GET
    Call<ResponseBody> getPlain(@Url String url);

    /**
     * Retrofit sends each map entry as a query parameter.
     */
    @GET(value = "api.php")
    @Headers(value = "Referer: com.example.musicplayer")
    Call<ResponseBody> getApi(@QueryMap HashMap<String, String> p);

    @GET(value = "api_search.php")
    @Headers(value = "Referer: com.example.musicplayer")
    Call<ResponseBody> searchApi(@QueryMap HashMap<String, String> p);

    @GET(value = "tracks")
    Call<ResponseBody> getTracks(@QueryMap HashMap<String, String> p);
}
