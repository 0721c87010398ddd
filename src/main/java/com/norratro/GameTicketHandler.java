/*
 * Specializes TicketHandler for the game web view, passing only the context to the base class and
 * leaving the progress and completion callbacks empty.
 */
package com.norratro;

import android.content.Context;

import com.norratro.ticket.TicketHandler;

/**
 * 入場券取得、削除用のクラスです。
 *
 */
class GameTicketHandler extends TicketHandler {

    /**
     * コンストラクタ
     *
     * @param owner         GameWebViewControllerのインスタンス
     * @param context      コンテキスト
     */
    protected GameTicketHandler(GameWebViewController owner, Context context) {
        super(context);
    }

    @Override
    public void onProgress( final boolean progress ) {

    }

    @Override
    public void onComplete() {
    }
}
