/*
 * Sends requests through a Retrofit ApiInterface and reports each outcome to the single
 * Asosiy_oyna_Interface view passed to the constructor. Each method builds the service from
 * ApiClient, enqueues the call and returns at once. The result arrives later in the Callback: a
 * successful response with a non-null body goes to the matching onGetResult_ method, and anything
 * else goes to onError. Only in_tlv, gt_gruppa, in_by and gt_tvr call showProgress and
 * hideProgress around the request. Calls can overlap and finish in any order, and each progress
 * call hides the indicator when it finishes, even if another call is still pending.
 */
package com.valmera.krember_optom.Asosiy;

import com.valmera.krember_optom.ApiClient;
import com.valmera.krember_optom.ApiInterface;
import com.valmera.krember_optom.Reg.RegNote;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Asosiy_oynaPresenter {

    /**
     * This is the one view that receives every progress, result and error callback. Nothing in
     * this class reassigns it after construction.
     */
    Asosiy_oyna_Interface asosiy_oyna_interface;

    public Asosiy_oynaPresenter(Asosiy_oyna_Interface asosiy_oyna_interface) {
        this.asosiy_oyna_interface = asosiy_oyna_interface;
    }


    /**
     * The parameter has the same name as its class, so inside this method in_tlv refers to the
     * object. Its eight getters are passed in the order that ApiInterface.in_tlv expects.
     */
    public void in_tlv(in_tlv in_tlv) {
        // The indicator is shown before the request is enqueued. Whichever callback runs,
        // onResponse or onFailure, then hides it.
        asosiy_oyna_interface.showProgress();
        ApiInterface apiInterface = ApiClient.getApiclient().create(ApiInterface.class);
        Call<String> call = apiInterface.in_tlv(in_tlv.getId(), in_tlv.getUs_id(), in_tlv.getReg_id(), in_tlv.getKontr_id(),in_tlv.getSumma(), in_tlv.getVaqti(), in_tlv.getIzox(),in_tlv.getSumma_perech());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                asosiy_oyna_interface.hideProgress();
                // Success needs both a 2xx status and a non-null body. A 2xx response with no body
                // goes to onError with response.message(), which is the HTTP reason phrase.
                if (response.isSuccessful() && response.body() != null) {
                    asosiy_oyna_interface.onGetResult_intlv(response.body());
                } else {
                    asosiy_oyna_interface.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Progress is hidden here too. This path passes on the throwable's message, which
                // may be null.
                asosiy_oyna_interface.hideProgress();
                // A transport failure such as no connection or a parse error takes this path
                // instead of onResponse.
                asosiy_oyna_interface.onError(t.getLocalizedMessage());
            }
        });
    }


    /**
     * Follows the same flow as in_tlv but sends no arguments. The parsed list goes to
     * onGetResult_gt_gruppa and may be empty.
     */
    public void gt_gruppa() {
        asosiy_oyna_interface.showProgress();
        ApiInterface apiInterface = ApiClient.getApiclient().create(ApiInterface.class);
        Call<List<gt_gruppa>> call = apiInterface.gt_gruppa();
        call.enqueue(new Callback<List<gt_gruppa>>() {

            @Override
            public void onResponse(Call<List<gt_gruppa>> call, Response<List<gt_gruppa>> response) {
                asosiy_oyna_interface.hideProgress();
                if (response.isSuccessful() && response.body() != null) {
                    asosiy_oyna_interface.onGetResult_gt_gruppa(response.body());
                } else {
                    asosiy_oyna_interface.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<gt_gruppa>> call, Throwable t) {
                asosiy_oyna_interface.hideProgress();
                asosiy_oyna_interface.onError(t.getLocalizedMessage());
            }
        });
    }


    /**
     * Ten String values are sent in the order of ApiInterface.in_by. None is parsed or checked
     * here, including soni and narxi.
     */
    public void in_by(String id,
                      String agent_id,
                      String kontr_id,
                      String tovar_id,
                      String tovar_nomi,
                      String soni,
                      String narxi,
                      String qaysi,
                      String vaqti,
                      String z_raqam) {
        // Progress handling and the success test are the same as in in_tlv. A successful String
        // body goes to onGetResult_inby.
        asosiy_oyna_interface.showProgress();
        ApiInterface apiInterface = ApiClient.getApiclient().create(ApiInterface.class);
        // The argument order here must match ApiInterface.in_by. Because all ten values are
        // Strings, the compiler cannot catch two of them being swapped.
        Call<String> call = apiInterface.in_by(id, agent_id, kontr_id, tovar_id, tovar_nomi, soni, narxi, qaysi, vaqti, z_raqam);
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call,
                                   Response<String> response) {
                asosiy_oyna_interface.hideProgress();
                if (response.isSuccessful() && response.body() != null) {
                    asosiy_oyna_interface.onGetResult_inby(response.body());
                } else {
                    asosiy_oyna_interface.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                asosiy_oyna_interface.hideProgress();
                asosiy_oyna_interface.onError(t.getLocalizedMessage());
            }
        });
    }


    /**
     * Fetches the gt_tvr list with progress shown and passes a non-null body to
     * onGetResult_gt_tvr.
     */
    public void gt_tvr() {
        asosiy_oyna_interface.showProgress();
        ApiInterface apiInterface = ApiClient.getApiclient().create(ApiInterface.class);
        Call<List<gt_tvr>> call = apiInterface.gt_tvr();
        call.enqueue(new Callback<List<gt_tvr>>() {

            @Override
            public void onResponse(Call<List<gt_tvr>> call, Response<List<gt_tvr>> response) {
                asosiy_oyna_interface.hideProgress();
                if (response.isSuccessful() && response.body() != null) {
                    asosiy_oyna_interface.onGetResult_gt_tvr(response.body());
                } else {
                    asosiy_oyna_interface.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<gt_tvr>> call, Throwable t) {
                asosiy_oyna_interface.hideProgress();
                asosiy_oyna_interface.onError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * This method never calls showProgress or hideProgress. The view therefore gets results or
     * errors with no progress calls before or after them.
     */
    public void gt_brend() {
        ApiInterface apiInterface = ApiClient.getApiclient().create(ApiInterface.class);
        Call<List<gt_brend>> call = apiInterface.gt_brend();
        call.enqueue(new Callback<List<gt_brend>>() {
            @Override
            public void onResponse(Call<List<gt_brend>> call, Response<List<gt_brend>> response) {
                // An empty JSON array still counts as success here; only a null body is sent to
                // onError.
                if (response.isSuccessful() && response.body() != null) {
                    asosiy_oyna_interface.onGetResult_gt_brend(response.body());
                } else {
                    asosiy_oyna_interface.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<gt_brend>> call, Throwable t) {
                asosiy_oyna_interface.onError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Uses the same flow as gt_brend, also without progress calls. The region list goes to
     * onGetResult_gt_rgn.
     */
    public void gt_rgn() {
        ApiInterface apiInterface = ApiClient.getApiclient().create(ApiInterface.class);
        Call<List<gt_rgn>> call = apiInterface.gt_rgn();
        call.enqueue(new Callback<List<gt_rgn>>() {
            @Override
            public void onResponse(Call<List<gt_rgn>> call, Response<List<gt_rgn>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    asosiy_oyna_interface.onGetResult_gt_rgn(response.body());
                } else {
                    asosiy_oyna_interface.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<gt_rgn>> call, Throwable t) {
                asosiy_oyna_interface.onError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Uses the same flow as gt_brend, without progress calls. A non-null list goes to
     * onGetResult_gt_kontr.
     */
    public void gt_kontr() {
        ApiInterface apiInterface = ApiClient.getApiclient().create(ApiInterface.class);
        Call<List<gt_kontr>> call = apiInterface.gt_kontr();
        call.enqueue(new Callback<List<gt_kontr>>() {
            @Override
            public void onResponse(Call<List<gt_kontr>> call, Response<List<gt_kontr>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    asosiy_oyna_interface.onGetResult_gt_kontr(response.body());
                } else {
                    asosiy_oyna_interface.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<List<gt_kontr>> call, Throwable t) {
                asosiy_oyna_interface.onError(t.getLocalizedMessage());
            }
        });
    }

    /**
     * This method is package-private. It passes id unchanged to ApiInterface.gt_usr and sends the
     * parsed RegNote to onGetResult_get_usr, without progress calls.
     */
    void getRegInfo(String id) {
        ApiInterface apiInterface = ApiClient.getApiclient().create(ApiInterface.class);
        Call<RegNote> call = apiInterface.gt_usr(id);
        call.enqueue(new Callback<RegNote>() {
            @Override
            public void onResponse(Call<RegNote> call, Response<RegNote> response) {
                if (response.isSuccessful() && response.body() != null) {
                    asosiy_oyna_interface.onGetResult_get_usr(response.body());
                } else {
                    asosiy_oyna_interface.onError(response.message());
                }
            }

            @Override
            public void onFailure(Call<RegNote> call, Throwable t) {
                asosiy_oyna_interface.onError(t.getLocalizedMessage());
            }
        });
    }
}
