package unnamed;

import java.util.HashMap;

import okhttp3.ResponseBody;

public interface MusicApi  {
    @HttpGet
    @HttpHeaders(value = "Referer: com.example.musicplayer")
    HttpCall<ResponseBody> getWithReferer(@RequestUrl String url);

    @HttpGet
    HttpCall<ResponseBody> getPlain(@RequestUrl String url);

    @HttpGet(value = "api.php")
    @HttpHeaders(value = "Referer: com.example.musicplayer")
    HttpCall<ResponseBody> getApi(@QueryParams HashMap<String, String> p);

    @HttpGet(value = "api_search.php")
    @HttpHeaders(value = "Referer: com.example.musicplayer")
    HttpCall<ResponseBody> searchApi(@QueryParams HashMap<String, String> p);

    @HttpGet(value = "tracks")
    HttpCall<ResponseBody> getTracks(@QueryParams HashMap<String, String> p);
}
