/*
 * Retrofit endpoints. login posts the user name and password as query parameters and parses the
 * reply into TiketsAuthResponce; token posts a token and returns the raw body.
 */
package ch.fenravia.titilisexplore.home.weather;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface WeatherApiInterface
{
    @POST("de/External/ChkExLogin")
    Call<TiketsAuthResponce> login(@Query("usr") String userName, @Query("pwd") String password);

    @POST("shop/DoExLoginByToken/de-CH")
    Call<ResponseBody> token(@Query("token") String token);
}
