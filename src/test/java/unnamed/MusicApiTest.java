/*
 * Builds MusicApi with Retrofit against a local MockWebServer and sends each of its calls once.
 * For every call it checks the path and query that reach the server, the Referer header, and that
 * the response body comes back unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

import retrofit2.Call;
import retrofit2.Retrofit;

public class MusicApiTest {

    private final MockWebServer server = new MockWebServer();

    /**
     * The response is queued before the call runs because the server answers requests in queue
     * order. takeRequest then returns the request this call made. A null referer asserts that the
     * header was not sent.
     */
    private void check(Call<ResponseBody> call, String path, String referer) throws Exception {
        server.enqueue(new MockResponse().setBody("body of " + path));
        assertEquals("body of " + path, call.execute().body().string());
        RecordedRequest request = server.takeRequest();
        assertEquals(path, request.getPath());
        assertEquals(referer, request.getHeader("Referer"));
    }

    @Test
    public void eachCallSendsItsRequestAndReturnsTheBody() throws Exception {
        // The server has to be started before server.url can build the base URL on the next line.
        server.start();
        MusicApi api = new Retrofit.Builder().baseUrl(server.url("/")).build().create(MusicApi.class);
        HashMap<String, String> query = new HashMap<>();
        query.put("q", "dewi");
        String referer = "com.example.musicplayer";

        check(api.getApi(query), "/api.php?q=dewi", referer);
        check(api.searchApi(query), "/api_search.php?q=dewi", referer);
        // getTracks sends the same query map but no Referer.
        check(api.getTracks(query), "/tracks?q=dewi", null);
        // These two calls take a full URL, which replaces the base path. Of the two, only
        // getWithReferer adds the header.
        check(api.getWithReferer(server.url("/full/a.mp3").toString()), "/full/a.mp3", referer);
        check(api.getPlain(server.url("/full/b.mp3").toString()), "/full/b.mp3", null);
        server.shutdown();
    }
}
