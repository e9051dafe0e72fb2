/*
 * Adds an HTTP Basic Authorization header, built by OkHttp's Credentials.basic from a fixed user
 * and password, to each request passing through the chain. header replaces any Authorization value
 * the request already had.
 */
package ch.fenravia.titilisexplore.home.weather;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor
{
    @Override
    public Response intercept(Chain chain) throws IOException
    {
        Request request = chain.request();

        // adds basic authentication to every request
        Request authRequest = request.newBuilder()
                .header("Authorization", Credentials.basic("YOUR_API_USER","YOUR_API_PASSWORD")).build();
        return chain.proceed(authRequest);
    }
}
