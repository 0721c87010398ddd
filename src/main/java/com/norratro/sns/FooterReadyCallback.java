/*
 * Once the footer resources are ready, starts FooterSetupStarter on a new thread unless the SNS
 * view's activity is finishing.
 */
package com.norratro.sns;

class FooterReadyCallback implements ResourceReadyCallback {

    FooterReadyCallback(SNSView snsView) {
        this.snsView = snsView;
    }

    @Override
    public void onResourcesReady() {
        if (!this.snsView.mActivity.isFinishing()) new Thread(new FooterSetupStarter(this)).start();
    }

    final SNSView snsView;
}
