/*
 * Callback contract through which RegPresenter reports the progress and the outcome of a
 * registration request.
 */
package com.valmera.krember_optom.Reg;

public interface RegInterface {

    void onGetResult(RegNote regNote);
    void onError(String localizedMessage);
    void showProgress();
    void hideProgress();
}
