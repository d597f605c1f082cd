// Stand-in for GoogleAccountCredential (google-api-client-android), which gets an OAuth token from
// Google's token service through GoogleAuthUtil and so cannot work on this machine. DriveServiceHelper
// uses it only when DriveServiceHelper.rootUrl (or -Ddrive.rootUrl) points the Drive client at a
// replacement server such as DriveStubServer: every request then carries this fixed bearer token.
package drivestub;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

public class StubCredential implements HttpRequestInitializer {
    public static final String TOKEN = "stub-token";

    @Override
    public void initialize(HttpRequest request) {
        request.getHeaders().setAuthorization("Bearer " + TOKEN);
    }
}
