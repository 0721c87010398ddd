package com.norratro.sns;

import java.util.ArrayList;

class SNSView$8$1$1 implements Runnable {

    SNSView$8$1$1(SNSView$8$1 next) {
        this.this$2 = next;
    }

    /**
     * Adds every non-empty URL pattern, then builds the footer and menu before opening, since
     * footerOpen needs the animation that prepareFooter creates.
     */
    @Override
    public void run() {
        ArrayList<String> newVisibleUrls = FooterResourceManager.from(
                this.this$2.this$1.this$0.mActivity.getApplicationContext()).getVisibleUrlPatterns();

        if (null != newVisibleUrls && 0 != newVisibleUrls.size()) {
            for (String string : newVisibleUrls) {
                if (null != string && 0 != string.length()) {
                    this.this$2.this$1.this$0.mFooterVisibleUrlPatterns.add(string);
                }
            }

        }
        this.this$2.this$1.this$0.prepareFooter();
        this.this$2.this$1.this$0.prepareFooterMenu();
        this.this$2.this$1.this$0.footerOpen();
    }

    final SNSView$8$1 this$2;
}
