/*
 * Declares the server endpoints as Retrofit calls, resolved against the base URL that ApiClient
 * configures. Five parameterless GETs each return a JSON list of one reference type. Four
 * form-encoded POSTs send string fields: gt_usr and g_reg return a parsed RegNote, and in_tlv and
 * in_by return the response as a String.
 */
package com.valmera.krember_optom;

import com.valmera.krember_optom.Asosiy.gt_brend;
import com.valmera.krember_optom.Asosiy.gt_gruppa;
import com.valmera.krember_optom.Asosiy.gt_kontr;
import com.valmera.krember_optom.Asosiy.gt_rgn;
import com.valmera.krember_optom.Asosiy.gt_tvr;
import com.valmera.krember_optom.Reg.RegNote;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiInterface {

    /**
     * Each path is relative with no leading slash, so it is appended to the base URL, which must
     * end with "/".
     */
    @GET("gt_rgn.php")
    Call<List<gt_rgn>> gt_rgn();

    @GET("gt_kontr.php")
    Call<List<gt_kontr>> gt_kontr();

    @GET("gt_gruppa.php")
    Call<List<gt_gruppa>> gt_gruppa();

    @GET("gt_brend.php")
    Call<List<gt_brend>> gt_brend();

    @GET("gt_tvr.php")
    Call<List<gt_tvr>> gt_tvr();

    @FormUrlEncoded
    @POST("gt_usr.php")
    Call<RegNote> gt_usr(
            @Field("id") String id
    );

    @FormUrlEncoded
    @POST("g_reg.php")
    Call<RegNote> g_reg(
            @Field("tel") String tel,
            @Field("parol") String parol,
            @Field("mac") String mac
    );

    /**
     * Form field names are case-sensitive, so "Id" here is a different field from "id" in gt_usr.
     */
    @FormUrlEncoded
    @POST("in_tlv.php")
    Call<String> in_tlv(
            @Field("Id") String Id,
            @Field("us_id") String us_id,
            @Field("reg_id") String reg_id,
            @Field("dok_id") String dok_id,
            @Field("summa") String summa,
            @Field("vaqti") String vaqti,
            @Field("izox") String izox,
            @Field("summa_perech") String summa_perech
    );

    /**
     * Every value, numeric ones such as quantity and price included, is sent as a String, so the
     * caller decides its exact text format.
     */
    @FormUrlEncoded
    @POST("in_by.php")
    Call<String> in_by(
            @Field("Id") String Id,
            @Field("agent_id") String agent_id,
            @Field("kontr_id") String kontr_id,
            @Field("tovar_id") String tovar_id,
            @Field("tovar_nomi") String tovar_nomi,
            @Field("soni") String soni,
            @Field("narxi") String narxi,
            @Field("qaysi") String qaysi,
            @Field("vaqti") String vaqti,
            @Field("z_raqam") String z_raqam
    );
}
