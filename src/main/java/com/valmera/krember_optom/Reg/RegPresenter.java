package com.valmera.krember_optom.Reg;

import android.content.Context;
import android.net.ConnectivityManager;

import com.valmera.krember_optom.ApiClient;
import com.valmera.krember_optom.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs the registration request and reports to a RegInterface. getRegInfo calls showProgress,
 * sends the telephone, password and mac through ApiInterface.g_reg, and queues the call
 * asynchronously. Each Retrofit callback calls hideProgress before anything else, then passes
 * either the parsed RegNote or an error message on, so the progress indicator is closed whichever
 * way the call ends.
 */
public class RegPresenter {
    RegInterface regInterface;
    public RegPresenter(RegInterface regInterface) {
        this.regInterface=regInterface;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is called twice, so the connection state it reports can change
        // between the null check and isConnected.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    void getRegInfo(String telefon, String parol, String mac){
        regInterface.showProgress();
        ApiInterface apiService =
                ApiClient.getApiclient().create(ApiInterface.class);
        Call<RegNote> call = apiService.g_reg(telefon, parol, mac);
        call.enqueue(new Callback<RegNote>() {
            @Override
            public void onResponse(Call<RegNote> call, Response<RegNote> response) {
                regInterface.hideProgress();
                // A 2xx response whose body Gson could not turn into a RegNote is reported as an
                // error, not as a result.
                if (response.isSuccessful() && response.body() != null){
                    regInterface.onGetResult(response.body());
                }else {
                    // response.message() is the HTTP reason phrase, which can be empty, so onError
                    // may receive an empty string.
                    regInterface.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<RegNote> call, Throwable t) {
                regInterface.hideProgress();
                // Network failures and parse exceptions reach this path, and getLocalizedMessage
                // may be null for some throwables.
                regInterface.onError(t.getLocalizedMessage());
            }
        });
    }
}
