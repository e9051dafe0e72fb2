/*
 * Login screen for the ticket shop. It prefills email and password from ApiCache and sends them
 * through the WeatherApi login call. On success it stores name, password and token, hands a URL
 * built from the token to AppContext and closes. The isLogout flag decides what the action button
 * does: when set, it confirms and then clears the stored name, token and password; otherwise it
 * reads the fields and sends the login. Editing either field clears the flag. The SHOP intent
 * extra picks which string resource the URL is built from.
 */
package ch.fenravia.titilisexplore.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import ch.fenravia.titilisexplore.R;
import ch.fenravia.titilisexplore.home.weather.ApiCache;
import ch.fenravia.titilisexplore.home.weather.TiketsAuthResponce;
import ch.fenravia.titilisexplore.home.weather.WeatherApi;
import ch.fenravia.titilisexplore.home.weather.WeatherApiInterface;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.BaseActionBarActivity;
import ch.ntb.fenravia.explore.ui.FontTextView;

import java.io.InvalidObjectException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class TitlisTicketActivity extends BaseActionBarActivity {


    EditText user, password;
    ImageView back;
    FontTextView not_registered;
    FontTextView shoptitle;
    FontTextView amelden;
    FontTextView datensch;

    /**
     * Captured when the button is tapped and saved in the login callback, so edits made while the
     * request runs do not change what is stored.
     */
    String emailUser;
    String passwordUser = "";

    /**
     * Set when a stored password exists or after a successful login; cleared by any edit in either
     * field.
     */
    boolean isLogout = false;
    boolean isShop = false;

    /**
     * Intent extra key; true opens the shop URL after login, false (the default) the profile URL.
     */
    public static final String SHOP = "SHOP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tickets);

        isShop = getIntent().getBooleanExtra(SHOP, false);

        user = (EditText) findViewById(R.id.email_edit);

        shoptitle = (FontTextView) findViewById(R.id.shop_titie);
        // Overrides whatever text the layout gives the title.
        shoptitle.setText("Ticket Shop Anmeldung");

        datensch = (FontTextView) findViewById(R.id.datensch);
        datensch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://www.mountain-resort.example/de/information/about-us/Datenschutzbestimmungen";
                // Opens the privacy page in an external browser through ACTION_VIEW.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });

        // The prefill runs before the watcher is added, so it does not clear isLogout or relabel
        // the button.
        user.setText(ApiCache.getUserName(this));
        user.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any keystroke returns to login mode, so the next tap sends a login instead of
                // offering logout.
                isLogout = false;
                amelden.setText("ANMELDEN");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        password = (EditText) findViewById(R.id.pass_edit);
        // Same order as for the email field: prefill first, watcher second.
        password.setText(ApiCache.getPassword(this));
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                isLogout = false;
                amelden.setText("ANMELDEN");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        not_registered = (FontTextView) findViewById(R.id.not_registered);

        not_registered.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://ticketshop.example/de/External/ToRegister";
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });
        back = (ImageView) findViewById(R.id.backbtn);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Login mode comes from the stored password, while the button label below comes from the
        // stored user name.
        if (!ApiCache.getPassword(this).isEmpty()) {
            isLogout = true;
            not_registered.setVisibility(View.GONE);
        }

        ApiCache.getUserName(this);

        // Assigned after the watchers that use it were added; they only fire on later edits, when
        // it is already set.
        amelden = (FontTextView) findViewById(R.id.amelden);
        amelden.setText(ApiCache.getUserName(this).isEmpty() ? "ANMELDEN" : "ABMELDEN");
        amelden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLogout) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TitlisTicketActivity.this);
                    builder.setCancelable(true)
                            .setTitle("Möchten Sie sich in der App abmelden?")
                            .setPositiveButton("Bestätigen", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                        // Clearing all three entries makes the next start of this
                                        // screen begin in login mode with empty fields.
                                        ApiCache.saveUserName(TitlisTicketActivity.this, "");
                                        ApiCache.saveMessageToken(TitlisTicketActivity.this, "");
                                        ApiCache.savePassword(TitlisTicketActivity.this, "");
                                    finish();
                                }
                            })
                            .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    AlertDialog alert = builder.create();
                    // Making the dialog itself non-cancelable overrides the builder's setting, so
                    // only the two buttons close it.
                    alert.setCancelable(false);
                    alert.show();
                } else {
                    emailUser = user.getText().toString();
                    passwordUser = password.getText().toString();
                    // A login is sent when at least one field has text. Example: email "a@b" with
                    // an empty password is still sent; two empty fields do nothing.
                    if (!emailUser.isEmpty() || !passwordUser.isEmpty()) {
                        sendLogin(emailUser, passwordUser);
                    }
                }
            }
        });


    }

    /**
     * Builds a new Retrofit client on each call and sends the request asynchronously. The result
     * arrives in the callbacks below after this method has returned.
     */
    private void sendLogin(String usr, String pwd) {
        WeatherApi w = new WeatherApi();
        WeatherApiInterface apiInterface = w.getClient().create(WeatherApiInterface.class);
        Call<TiketsAuthResponce> call = apiInterface.login(usr, pwd);
        call.enqueue(new retrofit2.Callback<TiketsAuthResponce>() {
            @Override
            public void onResponse(Call<TiketsAuthResponce> call, Response<TiketsAuthResponce> response) {
                if (response.isSuccessful()) {
                    Log.d("", "");
                    // The HTTP call can succeed while the service still rejects the credentials;
                    // this flag tells the two cases apart.
                    if(response.body().getSuccess()) {
                        // Stores the values captured at tap time, not the method parameters.
                        ApiCache.saveUserName(TitlisTicketActivity.this, emailUser);
                        ApiCache.savePassword(TitlisTicketActivity.this, passwordUser);
                        ApiCache.saveMessageToken(TitlisTicketActivity.this, response.body().getToken());

                        not_registered.setVisibility(View.GONE);
                        isLogout = true;
                        amelden.setText("ABMELDEN");
                        try {
                            String s = "";
                            if(isShop){
                                // The token is passed as the format argument of the chosen string
                                // resource.
                                s = getString(R.string.titlisticketingToken, response.body().getToken());
                            } else {
                                s = getString(R.string.titlisticketingProfile, response.body().getToken());
                            }

                            AppContext.instance().setWebsiteURL(s);
                            // The URL must be set before the website command starts, since that
                            // command is launched by ID with no URL argument.
                            AppContext.instance().startActivityByID("kFenraviaShowWebsiteURLCommand");
                            finish();
                        } catch (InvalidObjectException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // Rejected login: the stored name and token are cleared here; the password
                        // is cleared when the dialog's Ok is tapped.
                        ApiCache.saveUserName(TitlisTicketActivity.this, "");
                        ApiCache.saveUserName(TitlisTicketActivity.this, "");
                        ApiCache.saveMessageToken(TitlisTicketActivity.this, "");
                        showDialog();
                    }
                } else {
                    // An HTTP error status gets the same handling as rejected credentials.
                    ApiCache.saveUserName(TitlisTicketActivity.this, "");
                    ApiCache.saveUserName(TitlisTicketActivity.this, "");
                    ApiCache.saveMessageToken(TitlisTicketActivity.this, "");
                    showDialog();
                }
            }

            @Override
            public void onFailure(Call<TiketsAuthResponce> call, Throwable t) {
                // On a network failure nothing is cleared here; the dialog's Ok clears the stored
                // name, token and password.
                showDialog();
                Log.d("", "");
            }
        });
    }

    /**
     * Because the dialog can't be cancelled, the user must tap Ok, which clears the stored name,
     * token and password. The text fields and isLogout are left as they are.
     */
    private void showDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true)
                .setMessage("Bitte Prüfen Sie Ihre Profil-Daten. Das Login auf dem Ticket-Shop ist zur Zeit nicht möglich")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ApiCache.saveUserName(TitlisTicketActivity.this, "");
                        ApiCache.saveMessageToken(TitlisTicketActivity.this, "");
                        ApiCache.savePassword(TitlisTicketActivity.this, "");
                    }
                });
        AlertDialog alert = builder.create();
        alert.setCancelable(false);
        alert.show();
    }

    private void callToken(String token){
        WeatherApi w = new WeatherApi();
        WeatherApiInterface apiInterface = w.getClient().create(WeatherApiInterface.class);
        Call<ResponseBody> call = apiInterface.token(token);
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d("", "");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly, the same as the back button in the layout.
        finish();
    }
}
