/*
 * Runs the footer set-up for the view reached through starter.callback.snsView. It appends each
 * non-empty visible-URL pattern from FooterResourceManager to that view's pattern list, then
 * builds the footer buttons and the footer menu and starts the footer open animation, in that
 * order. Because it touches views, it has to run on the UI thread.
 */
package com.norratro.sns;

import java.util.ArrayList;

class FooterSetup implements Runnable {

    FooterSetup(FooterSetupStarter starter) {
        this.starter = starter;
    }

    @Override
    public void run() {
        ArrayList<String> newVisibleUrls = FooterResourceManager.from(
                this.starter.callback.snsView.mActivity.getApplicationContext()).getVisibleUrlPatterns();

        if (null != newVisibleUrls && 0 != newVisibleUrls.size()) {
            for (String string : newVisibleUrls) {
                if (null != string && 0 != string.length()) {
                    this.starter.callback.snsView.mFooterVisibleUrlPatterns.add(string);
                }
            }

        }
        this.starter.callback.snsView.prepareFooter();
        this.starter.callback.snsView.prepareFooterMenu();
        this.starter.callback.snsView.footerOpen();
    }

    final FooterSetupStarter starter;
}
