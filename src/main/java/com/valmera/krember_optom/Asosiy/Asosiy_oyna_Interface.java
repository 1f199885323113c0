/*
 * Callbacks that Asosiy_oynaPresenter drives: a pair of progress toggles, one shared error method,
 * and one result method for each request type.
 */
package com.valmera.krember_optom.Asosiy;

import com.valmera.krember_optom.Reg.RegNote;

import java.util.List;

public interface Asosiy_oyna_Interface {

    void showProgress();

    void hideProgress();

    /**
     * All failing requests report here, including those that never called showProgress.
     */
    void onError(String message);


    void onGetResult_gt_tvr(List<gt_tvr> gt_tvr);

    void onGetResult_gt_brend(List<gt_brend> gt_brend);

    void onGetResult_gt_kontr(List<gt_kontr> gt_kontr);

    void onGetResult_gt_gruppa(List<gt_gruppa> gt_gruppa);

    void onGetResult_gt_rgn(List<gt_rgn> gt_rgn);

    void onGetResult_get_usr(RegNote regNote);

    void onGetResult_inby(String s);

    void onGetResult_intlv(String message);
}
