/*
 * Callback carrying the outcome of a vote request.
 */
package com.belvalin.mvp.ui.elections;

import com.simple.mvp.MvpView;

public interface VoteResultView extends MvpView {
    void onVoteResult(Boolean isSucc);
}
