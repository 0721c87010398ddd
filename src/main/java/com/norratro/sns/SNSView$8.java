package com.norratro.sns;

class SNSView$8 implements ResourceReadyCallback {

    SNSView$8(SNSView paramSNSView) {
        this.this$0 = paramSNSView;
    }

    /**
     * Skips footer setup when the activity is finishing; otherwise the setup runs on a new thread.
     */
    @Override
    public void onResourcesReady() {
        if (!this.this$0.mActivity.isFinishing()) new Thread(new SNSView$8$1(this)).start();
    }

    final SNSView this$0;
}
